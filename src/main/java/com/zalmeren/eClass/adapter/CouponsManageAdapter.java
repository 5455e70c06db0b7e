/*
 * Binds one of two row layouts depending on each list element's runtime type: Coupon elements get
 * the admin coupon card and CouponData elements get the per-user claim row. Coupon cards take
 * their background, icon, colours and which buttons show from the coupon's state, receive time,
 * coupon type, limit type and target user. Each action button is tagged with its row position and
 * uses this adapter as its click handler, so clicks reach onClick, which maps the view id to one
 * listener callback. Elements of any other type get the recycled view back untouched.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.bean.CouponData;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 优惠券
 */

public class CouponsManageAdapter<T> extends BaseAdapter implements View.OnClickListener {
    /**
     * Used for inflating rows and resolving strings, colours and drawables in every getView call.
     */
    private Context mContext;
    /**
     * Backing list, used directly rather than copied, so changes made by the caller show up after
     * the list is redrawn; it may mix Coupon and CouponData elements.
     */
    private List<T> mDataList;
    /**
     * Receives button clicks; while it is null, onClick ignores every click.
     */
    private CouponsManageAdapterListener mCouponAdapterListener;

    /**
     * No listener is set here; call setCouponsManageAdapterListener before clicks are expected to
     * do anything.
     */
    public CouponsManageAdapter(Context mContext, List<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * The row id is just the position, so ids change whenever the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the layout from the element's class. A recycled view is reused whenever one is passed
     * in, and every child is then reset from the current element so no values are left over from
     * an earlier row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Coupon rows come first; this branch fills the admin coupon card and ends by wiring the
        // action buttons.
        if (getItem(position) instanceof Coupon) {
            Coupon coupon = (Coupon) getItem(position);
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_admin_coupon, parent, false);
            }
            LinearLayout llDiscountInfo = (LinearLayout) ViewHolder.get(view,
                    R.id.ll_discount_info);
            ImageView ivCouponState = (ImageView) ViewHolder.get(view,
                    R.id.iv_coupon_state);
            TextView tvCouponType = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_type);
            TextView tvLimitGoodsMony = (TextView) ViewHolder.get(view,
                    R.id.tv_limit_goods_money);
            TextView tvLimitGoodsStrategy = (TextView) ViewHolder.get(view,
                    R.id.tv_limit_goods_strategy);
            TextView tvCouponKind = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_kind);
            TextView tvTargetUser = (TextView) ViewHolder.get(view,
                    R.id.tv_target_user);
            TextView tvGetStartTime = (TextView) ViewHolder.get(view,
                    R.id.tv_get_goods_starttime);
            TextView tvCourseStarTime = (TextView) ViewHolder.get(view,
                    R.id.tv_limit_goods_starttime);
            TextView tvCouponGoodsName = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_goods_name);
            TextView tvIssueNum = (TextView) ViewHolder.get(view,
                    R.id.tv_issue_num);
            TextView tvIssueNumLeft = (TextView) ViewHolder.get(view,
                    R.id.tv_issue_num_left);
            View rlEndTime = (RelativeLayout) ViewHolder.get(view,
                    R.id.rl_coupon_endtime);
            TextView tvCouponEndTime = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_endtime);
            TextView tvCouponEndTimeLeft = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_endtime_left);
            View rlValidityDay = (RelativeLayout) ViewHolder.get(view,
                    R.id.rl_validity_day);
            TextView tvVliidityDay = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_validity_day);
            TextView tvVliidityDayLeft = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_validity_day_left);
            View tvModify = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_modify);
            TextView tvCouponCircleName = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_circle_name);
            View llUnusedOperate = (LinearLayout) ViewHolder.get(view,
                    R.id.ll_unused_operate);
            View tvDeleteCoupon = (TextView) ViewHolder.get(view,
                    R.id.tv_delete_coupon);
            View tvEditCoupon = (TextView) ViewHolder.get(view,
                    R.id.tv_edit_coupon);
            View tvStartUseCoupon = (TextView) ViewHolder.get(view,
                    R.id.tv_start_use_coupon);
            View tvStopUseCoupon = (TextView) ViewHolder.get(view,
                    R.id.tv_stop_use_coupon);
            ImageView ivPrivate = (ImageView) ViewHolder.get(view,
                    R.id.tv_coupon_private);

            // Times in this card are formatted down to the minute; a new formatter is built for
            // each row.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            LinearLayout sponsorRootView = (LinearLayout) ViewHolder.get(view, R.id.ll_sponsor);
            TextView tvSponsorOne = (TextView) ViewHolder.get(view, R.id.tv_sponsor_one);
            TextView tvSponsorTwo = (TextView) ViewHolder.get(view, R.id.tv_sponsor_two);
            TextView tvSponsorThree = (TextView) ViewHolder.get(view, R.id.tv_sponsor_three);
            // An empty or null sponsor hides the whole sponsor block; otherwise all three sponsor
            // views are shown.
            if (TextUtils.isEmpty(coupon.getSponsor())) {
                sponsorRootView.setVisibility(View.GONE);
            } else {
                sponsorRootView.setVisibility(View.VISIBLE);
                tvSponsorTwo.setText(coupon.getSponsor());
                tvSponsorOne.setText(coupon.getSponsor());
                // The third sponsor view keeps only the last 12 characters: a 15-character sponsor
                // gives substring(3), its final 12 characters, and exactly 12 characters gives
                // substring(0), the whole string.
                if (coupon.getSponsor().length() >= 12) {
                    tvSponsorThree.setText(coupon.getSponsor().substring(coupon.getSponsor().length() - 12));
                } else {
                    tvSponsorThree.setText(coupon.getSponsor());
                }
            }


            // State 0 draws the card in gray, shows the unused-coupon operation panel and hides
            // the stop button, and every detail text and left-hand label goes gray_dd.
            if (coupon.getState() == 0) {
                llDiscountInfo.setBackgroundResource(R.drawable.coupon_admin_goods_gray);
                ivCouponState.setImageResource(R.drawable.coupon_unused);
                llUnusedOperate.setVisibility(View.VISIBLE);
                tvStopUseCoupon.setVisibility(View.GONE);
                // In state 0 the receive start time is replaced by the "unspecified" string
                // instead of a formatted date.
                tvGetStartTime.setText(mContext.getString(R.string.get_coupon_starttime_colon) + mContext.getString(R.string.unspecified));

                tvCouponKind.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                tvTargetUser.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                tvGetStartTime.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                tvCourseStarTime.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                tvCouponGoodsName.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                tvIssueNum.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                tvVliidityDay.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                tvCouponEndTime.setTextColor(mContext.getResources().getColor(R.color.gray_dd));

                tvIssueNumLeft.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                tvCouponEndTimeLeft.setTextColor(mContext.getResources().getColor(R.color.gray_dd));
                tvVliidityDayLeft.setTextColor(mContext.getResources().getColor(R.color.gray_dd));

            } else {
                // For any non-zero state, a receive time still in the future gives the yellow icon
                // with no buttons, and a past or current receive time gives the green icon with
                // only the stop button, compared against the device clock in milliseconds.
                if (coupon.getReceiveTime() > System.currentTimeMillis()) {
                    ivCouponState.setImageResource(R.drawable.coupon_use_yellow);
                    llUnusedOperate.setVisibility(View.GONE);
                    tvStopUseCoupon.setVisibility(View.GONE);
                } else {
                    ivCouponState.setImageResource(R.drawable.coupon_use_green);
                    llUnusedOperate.setVisibility(View.GONE);
                    tvStopUseCoupon.setVisibility(View.VISIBLE);
                }

                // The card background follows the coupon type only in the non-zero state; state 0
                // always keeps the gray background set above.
                if (coupon.getCouponType() == 1) {
                    llDiscountInfo.setBackgroundResource(R.drawable.coupon_type_common_green);
                } else if (coupon.getCouponType() == 2) {
                    llDiscountInfo.setBackgroundResource(R.drawable.coupon_type_limit_blue);
                } else if (coupon.getCouponType() == 3) {
                    llDiscountInfo.setBackgroundResource(R.drawable.coupon_type_goods_violet);
                }

                // The receive time is treated as epoch milliseconds, e.g. it prints as "yyyy-MM-dd
                // HH:mm" in the device's default time zone.
                tvGetStartTime.setText(mContext.getResources().getString(R.string.get_coupon_starttime_colon) + format.format(new Date(coupon.getReceiveTime())));

                tvCouponKind.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                tvTargetUser.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                tvGetStartTime.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                tvCourseStarTime.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                tvCouponGoodsName.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                tvIssueNum.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                tvVliidityDay.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                tvCouponEndTime.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));

                tvIssueNumLeft.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                tvCouponEndTimeLeft.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                tvVliidityDayLeft.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));

            }

            // Coupon type chooses the title string and whether the goods-name line shows; types 1
            // and 2 hide it but keep its space (INVISIBLE), and type 3 shows it.
            if (coupon.getCouponType() == 1) {
                tvCouponType.setText(mContext.getString(R.string.common_use_coupon));
                tvCouponGoodsName.setVisibility(View.INVISIBLE);
                // Type 1 has no limit type, so the kind line always gets this fixed literal after
                // the colon label.
                tvCouponKind.setText(mContext.getString(R.string.limit_kind_colon) + "通用");
            } else if (coupon.getCouponType() == 2) {
                tvCouponType.setText(mContext.getString(R.string.limit_kind_coupon));
                tvCouponGoodsName.setVisibility(View.INVISIBLE);
                // For types 2 and 3 the kind line's literal suffix comes from the limit type, with
                // values 1, 2 or 3 each mapping to its own literal.
                if (coupon.getLimitType() == 1) {
                    tvCouponKind.setText(mContext.getString(R.string.limit_kind_colon) + "讲座");
                } else if (coupon.getLimitType() == 2) {
                    tvCouponKind.setText(mContext.getString(R.string.limit_kind_colon) + "专题");
                } else if (coupon.getLimitType() == 3) {
                    tvCouponKind.setText(mContext.getString(R.string.limit_kind_colon) + "会员");
                }
            } else if (coupon.getCouponType() == 3) {
                tvCouponType.setText(mContext.getString(R.string.limit_goods_coupon));
                tvCouponGoodsName.setVisibility(View.VISIBLE);
                // The goods-name line shows the template name by default for type 3.
                tvCouponGoodsName.setText(mContext.getString(R.string.goods_name_colon) + coupon.getTempletName());
                if (coupon.getLimitType() == 1) {
                    tvCouponKind.setText(mContext.getString(R.string.limit_kind_colon) + "讲座");
                } else if (coupon.getLimitType() == 2) {
                    tvCouponKind.setText(mContext.getString(R.string.limit_kind_colon) + "专题");
                } else if (coupon.getLimitType() == 3) {
                    tvCouponKind.setText(mContext.getString(R.string.limit_kind_colon) + "会员");
                    // With limit type 3, the goods-name line is overwritten to show the circle
                    // name instead of the template name.
                    tvCouponGoodsName.setText(mContext.getString(R.string.goods_name_colon) + coupon.getCircleName());
                }
            }

            // The discount goes through StringUtils.getKeepTwoDecimalsOrInteger both here and in
            // the strategy line, so the two views always show the same amount.
            tvLimitGoodsMony.setText("￥" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
            // The minimum spend is concatenated as is, while the discount is formatted; e.g. a
            // minRequire of 100 yields a line built from the literal prefix, 100, the literal
            // middle, the formatted discount and the currency suffix.
            tvLimitGoodsStrategy.setText("满" + coupon.getMinRequire() + "减" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()) + "元");

            // Target user values 1, 2 and 3 map to the inside, outside and all circle strings.
            if (coupon.getTargetUser() == 1) {
                tvTargetUser.setText(mContext.getString(R.string.target_user_colon) + mContext.getString(R.string.circle_inside));
            } else if (coupon.getTargetUser() == 2) {
                tvTargetUser.setText(mContext.getString(R.string.target_user_colon) + mContext.getString(R.string.circle_outside));
            } else if (coupon.getTargetUser() == 3) {
                tvTargetUser.setText(mContext.getString(R.string.target_user_colon) + mContext.getString(R.string.circle_all));
            }

            // The validity start always comes from validTime, whatever the state or validity mode.
            tvCourseStarTime.setText(mContext.getString(R.string.coupon_starttime_colon) + format.format(new Date(coupon.getValidTime())));
            // Shows issued against maximum as plain numbers, e.g. nowNum 3 and maxNum 50 give
            // "3/50".
            tvIssueNum.setText(coupon.getNowNum() + "/" + coupon.getMaxNum());

            // A positive validLen means a validity length in days, so only the day row shows (7
            // gives "7" plus the day suffix). Zero or less switches to the fixed end-time row,
            // formatted from invalidTime.
            if (coupon.getValidLen() > 0) {
                rlEndTime.setVisibility(View.GONE);
                rlValidityDay.setVisibility(View.VISIBLE);
                tvVliidityDay.setText(coupon.getValidLen() + "天");
            } else {
                rlEndTime.setVisibility(View.VISIBLE);
                rlValidityDay.setVisibility(View.GONE);
                tvCouponEndTime.setText(format.format(new Date(coupon.getInvalidTime())));

            }

            tvCouponCircleName.setText(coupon.getCircleName());

            // The private marker shows only for coupons that are not public.
            if (coupon.ispublic()) {
                ivPrivate.setVisibility(View.GONE);
            } else {
                ivPrivate.setVisibility(View.VISIBLE);
            }

            // Each button stores its row position as a boxed Integer tag, which onClick unboxes to
            // tell the listener which element was acted on. The tag is reset on every bind, so a
            // recycled view always reports its current position.
            tvModify.setTag(position);
            tvModify.setOnClickListener(this);
            tvDeleteCoupon.setTag(position);
            tvDeleteCoupon.setOnClickListener(this);
            tvEditCoupon.setTag(position);
            tvEditCoupon.setOnClickListener(this);
            tvStartUseCoupon.setTag(position);
            tvStartUseCoupon.setOnClickListener(this);
            tvStopUseCoupon.setTag(position);
            tvStopUseCoupon.setOnClickListener(this);
            return view;
        } else if (getItem(position) instanceof CouponData) {
            CouponData couponData = (CouponData) getItem(position);
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_details, parent, false);
            }
            TextView tvNickName = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_nickname);
            TextView tvTel = (TextView) ViewHolder.get(view,
                    R.id.tv_coupon_tel);
            TextView tvGetTime = (TextView) ViewHolder.get(view,
                    R.id.tv_get_time);
            TextView tvUseTime = (TextView) ViewHolder.get(view,
                    R.id.tv_use_time);
            View viewUnused = ViewHolder.get(view,
                    R.id.unused_view);

            // Dates here are shown without a time part.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            tvNickName.setText(couponData.getUsername());

            // The telephone is displayed through StringUtils.getHideTelephone rather than shown
            // raw.
            tvTel.setText(StringUtils.getHideTelephone(couponData.getTelephone()));

            tvGetTime.setText(format.format(new Date(couponData.getGetTime())));

            // A used time of zero or less counts as not yet used, which hides the used time and
            // shows the unused placeholder view.
            if (couponData.getUsedTime() > 0) {
                tvUseTime.setVisibility(View.VISIBLE);
                viewUnused.setVisibility(View.GONE);

                tvUseTime.setText(format.format(new Date(couponData.getUsedTime())));
            } else {
                tvUseTime.setVisibility(View.GONE);
                viewUnused.setVisibility(View.VISIBLE);
            }
            return view;
        }
        // Any element that is neither a Coupon nor a CouponData falls through here, returning the
        // recycled view, which is null when none was passed in.
        return convertView;
    }

    /**
     * Dispatches by the clicked view's id, so these ids must match the buttons tagged in getView;
     * the position comes from the tag set there.
     */
    @Override
    public void onClick(View v) {
        // Ids not listed, including any view without a matching id, are ignored.
        switch (v.getId()) {
            case R.id.tv_delete_coupon:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onDelete((int) v.getTag());
                }
                break;
            case R.id.tv_edit_coupon:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onEdit((int) v.getTag());
                }
                break;
            case R.id.tv_start_use_coupon:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onStartUse((int) v.getTag());
                }
                break;
            case R.id.tv_stop_use_coupon:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onStopUse((int) v.getTag());
                }
                break;
            case R.id.tv_coupon_modify:
                if (mCouponAdapterListener != null) {
                    mCouponAdapterListener.onModify((int) v.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off all click callbacks.
     */
    public void setCouponsManageAdapterListener(CouponsManageAdapterListener couponsManageAdapterListener) {
        this.mCouponAdapterListener = couponsManageAdapterListener;
    }

    /**
     * Each callback receives the list position of the row whose button was clicked, not a Coupon
     * object; look the element up in the same list the adapter shows.
     */
    public interface CouponsManageAdapterListener {
        void onDelete(int position);

        void onEdit(int position);

        void onStartUse(int position);

        void onStopUse(int position);

        void onModify(int position);
    }
}
