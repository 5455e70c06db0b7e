/*
 * Shows coupons as selectable rows and tells a listener when one is chosen or unchosen. getView
 * fills only items that are Coupon instances: it shows the discount block, hides the
 * coin-certificate block and the use button, and writes discount, expiry, usage scope, circle logo
 * and circle name. The chosen state lives on each Coupon object; the checkbox click flips it,
 * updates the icon directly, then reports to the optional listener. getLimitTypeName turns a
 * coupon's limitType into the word placed in the usage-scope string.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 选择优惠券适配器
 */
public class ChooseCouponAdapter<T> extends BaseAdapter {
    // ---------- 成员变量 ----------
    private List<T> mDataList;
    private Context mContext;
    /**
     * Optional; while it is null, taps still flip a coupon's chosen state but no one is told.
     */
    private ChooseCouponAdapterListener mCouponAdapterListener;

    // ---------- 构造方法 ----------

    public ChooseCouponAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    // ---------- 内部回调借口 ----------
    public interface ChooseCouponAdapterListener {
        void onCancelChoose();

        void onChoose(int position);
    }

    // ---------- 重写方法 ----------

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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // Items that are not Coupon instances are not bound, and convertView is returned
        // unchanged.
        if (getItem(position) instanceof Coupon) {
            final Coupon coupon = (Coupon) getItem(position);

            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, viewGroup, false);
            }

            RelativeLayout rlCoinCertificate = (RelativeLayout) ViewHolder.get(view, R.id.rl_coin_certificate);
            LinearLayout llDiscountCoupon = (LinearLayout) ViewHolder.get(view, R.id.ll_discount_coupon);
            TextView tvUseCoupon = (TextView) ViewHolder.get(view, R.id.tv_use_coupon);
            TextView tvUsePermission = (TextView) ViewHolder.get(view, R.id.tv_use_permission);
            final ImageView ivChoose = (ImageView) ViewHolder.get(view, R.id.iv_choose);

            // The layout holds both a coin-certificate block and a discount block; every bind
            // shows only the discount block and the choose icon, whatever a recycled view showed
            // before.
            rlCoinCertificate.setVisibility(View.GONE);
            llDiscountCoupon.setVisibility(View.VISIBLE);
            tvUseCoupon.setVisibility(View.GONE);
            ivChoose.setVisibility(View.VISIBLE);

            TextView tvDiscountPrice = (TextView) ViewHolder.get(view, R.id.tv_discount_pirce);
            TextView tvUseTime = (TextView) ViewHolder.get(view, R.id.tv_use_time);
            CircleImageView civCircleLogo = (CircleImageView) ViewHolder.get(view, R.id.civ_circle_logo);
            TextView tvCircleName = (TextView) ViewHolder.get(view, R.id.tv_circle_name);

            tvDiscountPrice.setText(StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
            // The expiry time goes through getFormatDateYMD and is wrapped in a fixed prefix and
            // suffix.
            tvUseTime.setText("有效期：" + DateFormatUtil.getFormatDateYMD(coupon.getInvalidTime()) + "前使用");

            // Only coupons with circleId > 0 get a usage line: the whole circle, all goods of one
            // kind, or one named good. For example, limitType 2 with limitGoods 0 formats the
            // string with "专题". Other combinations clear the text.
            if (coupon.getCircleId() > 0 && coupon.getLimitType() == 0 && coupon.getLimitGoods() == 0) {
                tvUsePermission.setText(mContext.getString(R.string.use_permission_circle_all));
            } else if (coupon.getCircleId() > 0 && coupon.getLimitType() > 0 && coupon.getLimitGoods() == 0) {
                tvUsePermission.setText(String.format(mContext.getString(R.string.use_permission_circle_appoint_all),
                        getLimitTypeName(coupon.getLimitType())));
            } else if (coupon.getCircleId() > 0 && coupon.getLimitType() > 0 && coupon.getLimitGoods() > 0) {
                tvUsePermission.setText(String.format(mContext.getString(R.string.use_permission_circle_appoint),
                        getLimitTypeName(coupon.getLimitType()), coupon.getGoodsName()));
            } else {
                tvUsePermission.setText("");
            }
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coupon.getIcon()), civCircleLogo, MyApplication.getInstance().mCircleDefaultLogoOptions);
            tvCircleName.setText(coupon.getCircleName());

            // The icon mirrors the stored chosen flag, so a recycled row never shows another
            // coupon's state.
            if (coupon.isChoose()) {
                ivChoose.setImageResource(R.drawable.res_checked);
            } else {
                ivChoose.setImageResource(R.drawable.res_unchecked);
            }

            // A new listener is set on each bind. It captures this row's coupon and position and
            // replaces whatever listener a recycled view held for an older item.
            ivChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only this coupon's flag changes, and the list is not refreshed, so the icon
                    // is set here by hand. onCancelChoose gets no position, while onChoose gets
                    // the row position.
                    if (coupon.isChoose()) {
                        ivChoose.setImageResource(R.drawable.res_unchecked);
                        coupon.setChoose(false);
                        if (mCouponAdapterListener != null) {
                            mCouponAdapterListener.onCancelChoose();
                        }
                    } else {
                        ivChoose.setImageResource(R.drawable.res_checked);
                        coupon.setChoose(true);
                        if (mCouponAdapterListener != null) {
                            mCouponAdapterListener.onChoose(position);
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * Maps 1, 2 and 3 to their names; any other value, 0 included, gives an empty string. For
     * example, limitType 3 returns "学习圈".
     */
    private String getLimitTypeName(int limitType) {
        String result = "";
        switch (limitType) {
            case 1:
                result = "讲座";
                break;
            case 2:
                result = "专题";
                break;
            case 3:
                result = "学习圈";
                break;
        }
        return result;
    }

    // ---------- 设置监听 ----------

    public void setChooseCouponAdapterListener(ChooseCouponAdapterListener circleCouponAdapterListener) {
        this.mCouponAdapterListener = circleCouponAdapterListener;
    }
}
