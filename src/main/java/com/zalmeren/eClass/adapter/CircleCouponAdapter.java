/*
 * Shows a circle's coupons as tiles coloured by coupon type, with the discount amount and whether
 * the coupon has been claimed. Only items that are Coupon instances are bound, and the layout is
 * inflated only when no view is recycled.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * 学习圈优惠券适配器
 */
public class CircleCouponAdapter<T> extends BaseAdapter {
    private List<T> mDataList;
    private Context mContext;

    public CircleCouponAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // Items that are not Coupon instances are not bound, and convertView is returned
        // unchanged.
        if (getItem(position) instanceof Coupon) {
            Coupon coupon = (Coupon) getItem(position);

            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_coupons, viewGroup, false);
            }

            RelativeLayout rlCoupon = (RelativeLayout) ViewHolder.get(view, R.id.rl_coupon);
            TextView tvCouponDiscount = (TextView) ViewHolder.get(view, R.id.tv_coupon_discount);
            TextView tvCouponGetState = (TextView) ViewHolder.get(view, R.id.tv_coupon_get_state);

            // Types 1, 2 and 3 choose green, blue and violet backgrounds. Any other type sets
            // none, so the tile keeps the background from the layout or from an earlier binding of
            // a reused view.
            if (coupon.getCouponType() == 1) {
                rlCoupon.setBackgroundResource(R.drawable.coupon_circle_green);
            } else if (coupon.getCouponType() == 2) {
                rlCoupon.setBackgroundResource(R.drawable.coupon_circle_blue);
            } else if (coupon.getCouponType() == 3) {
                rlCoupon.setBackgroundResource(R.drawable.coupon_circle_violet);
            }
            // The amount from getKeepTwoDecimalsOrInteger gets a yuan sign in front.
            tvCouponDiscount.setText("￥" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
            // isGet true shows 已领 (claimed) and false shows 领取 (claim); both branches set the text
            // so a reused tile never keeps the old state.
            if (coupon.isGet()) {
                tvCouponGetState.setText("已领");
            } else {
                tvCouponGetState.setText("领取");
            }
        }
        return view;
    }
}
