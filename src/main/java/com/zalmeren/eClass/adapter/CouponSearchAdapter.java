/*
 * Lists the circles or goods a coupon applies to, showing only each item's name. getView accepts
 * CouponCircle or SimpleGoods.RowsBean items and binds both to the same item_circle_class layout
 * and tv_circle_name view. Because the layout is shared, a recycled row fits either type. Items of
 * any other type get convertView back as it was passed in.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CouponCircle;
import com.zalmeren.eClass.bean.SimpleGoods;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class CouponSearchAdapter<T> extends BaseAdapter
{
	private Context mContext;
	private List<T> mDataList;
	
	public CouponSearchAdapter(Context context, List<T> dataList)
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// 优惠券的适用范围是学习圈
		if (getItem(position) instanceof CouponCircle)
		{
			CouponCircle circle = (CouponCircle) getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_class, parent, false);
			}
			TextView name = ViewHolder.get(convertView, R.id.tv_circle_name);
			name.setText(circle.getName());
		}
		// 优惠券的适用范围是商品
		else if (getItem(position) instanceof SimpleGoods.RowsBean)
		{
			// Goods use the circle row layout unchanged; only the source of the name text differs
			// from the circle branch.
			SimpleGoods.RowsBean goods = (SimpleGoods.RowsBean) getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_class, parent, false);
			}
			TextView name = ViewHolder.get(convertView, R.id.tv_circle_name);
			name.setText(goods.getName());
		}
		return convertView;
	}
}
