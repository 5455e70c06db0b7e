/*
 * Binds a mixed list of circle-related items to rows of an AdapterView, picking the layout and
 * bindings from each item's runtime type. getView tests the item with instanceof in a fixed order
 * (LearningCircle, String, SearchAll.CircleListBean, Find.Circle, CircleClassInfo). It inflates
 * that type's layout only when no recycled view is passed in. Images load through Universal Image
 * Loader's singleton, mostly with the application's default circle logo options. Row taps reach
 * the owner through the CircleOpereateListener given to setCircleOpereateListener. Delete buttons
 * go through this adapter's onClick, while Find.Circle rows carry their own click listener.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CircleClassInfo;
import com.zalmeren.eClass.bean.Find;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.bean.SearchAll;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CirclesAdapter<T> extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Receives delete and circle-click callbacks. It may stay null, and then both callbacks are
	 * skipped.
	 */
	private CircleOpereateListener mListener;

	private Context mContext;
	/**
	 * Held by reference, so changes the owner makes to this list show up on the next getCount or
	 * getView.
	 */
	private List<T> mDataList;

	public CirclesAdapter(Context context, List<T> dataList)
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
		// Row ids are just positions, so an id follows the index and not the item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// 学习圈
		if (getItem(position) instanceof LearningCircle)
		{
			LearningCircle circle = (LearningCircle) getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_hot_circle, parent, false);
			}
			ImageView icon = ViewHolder.get(convertView, R.id.iv_circle_icon);
			TextView name = ViewHolder.get(convertView, R.id.tv_circle_name);
			ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(circle.getIcon()), icon,
					MyApplication.getInstance().mCircleDefaultLogoOptions);
			name.setText(circle.getName());
			TextView personCount = ViewHolder.get(convertView, R.id.tv_person_count);
			TextView lecCount = ViewHolder.get(convertView, R.id.tv_lecture_count);
			personCount.setText("成员：" + circle.getMembernum() + "人");
			lecCount.setText(circle.getLecturenum() + " 个讲座");
		}
		// 分享到
		else if (getItem(position) instanceof String)
		{
			String circleInfo = (String) getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_circle, parent, false);
			}
			CircleImageView icon = ViewHolder.get(convertView, R.id.civ_circle_avatar);
			TextView circleName = ViewHolder.get(convertView, R.id.tv_share_circle_name);
			FrameLayout delete = ViewHolder.get(convertView, R.id.fl_delete_share_circle);
			// The row position is stored on the delete button so the shared onClick can report
			// which row was tapped. It is set on every bind because a recycled view still carries
			// the position of its previous row.
			delete.setTag(position);
			delete.setOnClickListener(this);

			// The string must hold at least three '&'-separated fields: avatar, nickname and info.
			// With fewer, the index access throws ArrayIndexOutOfBoundsException. For example,
			// "a.png&Tom&hi" loads an icon built from a.png and shows the text "Tom，hi".
			String avatar = circleInfo.split("&")[0];
			String nickname = circleInfo.split("&")[1];
			String info = circleInfo.split("&")[2];
			String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, avatar, true));
			ImageLoader.getInstance().displayImage(url, icon, MyApplication
					.getInstance().mCircleDefaultLogoOptions);
			circleName.setText(nickname + "，" + info);
		}
		// 搜索-学习圈
		else if (getItem(position) instanceof SearchAll.CircleListBean)
		{
			SearchAll.CircleListBean circle = (SearchAll.CircleListBean) getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_circles, parent, false);
			}
			ImageView icon = ViewHolder.get(convertView, R.id.iv_search_circle_icon);
			TextView name = ViewHolder.get(convertView, R.id.tv_search_circle_name);
			String url = com.zalmeren.eClass.util.StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, circle.getIcon(), true));
			ImageLoader.getInstance().displayImage(url, icon,
					MyApplication.getInstance().mCircleDefaultLogoOptions);
			name.setText(circle.getName());
		}
		// 发现——学习圈
		else if (getItem(position) instanceof Find.Circle)
		{
			Find.Circle circle = (Find.Circle) getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_circle, parent, false);
			}
			LinearLayout wholeItem = ViewHolder.get(convertView, R.id.ll_whole_item);
			ImageView cover = ViewHolder.get(convertView, R.id.iv_home_circle_cover);
			CircleImageView icon = ViewHolder.get(convertView, R.id.civ_home_circle_icon);
			TextView name = ViewHolder.get(convertView, R.id.tv_home_circle_name);

			String url1 = StringUtils.getFullUrl(circle.getBackground());
			ImageLoader.getInstance().displayImage(url1, cover);
			String url2 = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, circle.getIcon(), true));

			ImageLoader.getInstance().displayImage(url2, icon, MyApplication.getInstance()
					.mCircleDefaultLogoOptions);
			name.setText(circle.getName());
			// A new listener is attached on every bind and captures this call's final position, so
			// a recycled row reports its current position rather than the one it was first built
			// for.
			wholeItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener != null) {
						mListener.onFindCircleClick(position);
					}
				}
			});
			// When TimeUtils.isShowNewYear() returns true, the whole row gets the new-year yellow
			// background.
			if (TimeUtils.isShowNewYear()) {
				wholeItem.setBackgroundResource(R.color.yellow_new_year_bg);
			}
		} else if (getItem(position) instanceof CircleClassInfo) {
			CircleClassInfo circleClassInfo = (CircleClassInfo) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_class, parent, false);
			}
			TextView tvCircleName = ViewHolder.get(convertView, R.id.tv_circle_name);
			tvCircleName.setText(circleClassInfo.getName());
		}
		// For an item of none of the handled types, convertView is returned as it was passed in.
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.fl_delete_share_circle && mListener != null)
		{
			// getView boxed the position as an Integer tag, and this cast unboxes it back to the
			// row index.
			int position = (int) v.getTag();
			mListener.onDelete(position);
		}
	}

	public void setCircleOpereateListener(CircleOpereateListener listener)
	{
		mListener = listener;
	}

	public interface CircleOpereateListener
	{
		void onDelete(int position);

		void onFindCircleClick(int position);
	}
}
