/*
 * Shows purchase prompts for circles or themes, one row per item, each with a description and a
 * buy button in the shared item_circles_and_themes layout. getView branches on whether the item is
 * a CirclesAndThemes.CircleListBean or a ThemeListBean. It puts the bean itself on the button's
 * tag and routes taps to onClick, which hands the bean to the BuyListener. The list is expected to
 * hold only one kind, because onClick picks the bean type from the first item rather than from the
 * tapped row.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CirclesAndThemes;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class CirclesAndThemesAdapter<T> extends BaseAdapter implements View.OnClickListener
{
	private BuyListener mListener;

	private Context mContext;
	private List<T> mDataList;

	public CirclesAndThemesAdapter(Context context, List<T> dataList)
	{
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount()
	{
		return mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// 学习圈
		if (getItem(position) instanceof CirclesAndThemes.CircleListBean)
		{
			CirclesAndThemes.CircleListBean circle = (CirclesAndThemes.CircleListBean) getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circles_and_themes, parent, false);
			}
			TextView description = ViewHolder.get(convertView, R.id.tv_description);
			TextView buyCircle = ViewHolder.get(convertView, R.id.tv_buy_circle_or_theme);
			double price;
			// The promotion price is used whenever it is above zero; otherwise the regular circle
			// price is shown. For example, a promotion of 0 and a circle price of 99 give
			// "99.0元起购买会员", because a double is concatenated.
			if (circle.getPromotionPrice() > 0)
			{
				price = circle.getPromotionPrice();
			}
			else
			{
				price = circle.getCirclePrice();
			}
			description.setText("「" + circle.getCircleName() + "」会员可免费收看，" + price + "元起购买会员，享有更多讲座内容。");
			buyCircle.setText("购买会员");
			// The bean rides on the button's tag so onClick can pass it back without looking up a
			// position.
			buyCircle.setTag(circle);
			buyCircle.setOnClickListener(this);
		}
		// 专题
		else if (getItem(position) instanceof CirclesAndThemes.ThemeListBean)
		{
			CirclesAndThemes.ThemeListBean theme = (CirclesAndThemes.ThemeListBean) getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circles_and_themes, parent, false);
			}
			TextView description = ViewHolder.get(convertView, R.id.tv_description);
			TextView buyTheme = ViewHolder.get(convertView, R.id.tv_buy_circle_or_theme);
			double price;
			if (theme.getPromotionPrice() > 0)
			{
				price = theme.getPromotionPrice();
			}
			else
			{
				price = theme.getThemePrice();
			}
			description.setText("本讲座还可以通过购买「" + theme.getThemeName() + "」专题拥有，" + price + "元享有更多讲座内容。");
			buyTheme.setText("购买专题");
			buyTheme.setTag(theme);
			buyTheme.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_buy_circle_or_theme)
		{
			// Requires a non-empty, single-kind list: item 0 decides how the tag is cast, and the
			// other argument is passed as null.
			if (getItem(0) instanceof CirclesAndThemes.CircleListBean)
			{
				// mListener is called without a null check, so setBuyListener must be called
				// before any buy button is tapped.
				mListener.onBuy((CirclesAndThemes.CircleListBean) v.getTag(), null);
			}
			else
			{
				mListener.onBuy(null, (CirclesAndThemes.ThemeListBean) v.getTag());
			}
		}
	}

	public void setBuyListener(BuyListener listener)
	{
		mListener = listener;
	}

	public interface BuyListener
	{
		void onBuy(CirclesAndThemes.CircleListBean circle, CirclesAndThemes.ThemeListBean theme);
	}
}
