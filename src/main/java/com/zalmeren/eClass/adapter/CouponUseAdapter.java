/*
 * Renders a list of coupons as list rows and reports taps on a row's action button back to a
 * listener. getView picks one of three row layouts by coupon type, fills in amount, threshold,
 * validity and sponsor, and sets the action label from the adapter-wide use type and the coupon's
 * claimed state. Callers set the use type, circle name and listener before the list draws, because
 * getView reads all three on every bind. After a coupon is claimed, updataView or updataMyListView
 * finds the row for a position and rewrites only its action label, without a full rebind.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.ui.pay.CouponUseStateFragment;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.MyListView;
import com.zalmeren.eClass.view.xListView.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Declared generic, but only items that are Coupon instances are bound in getView; for any other
 * item type the recycled view comes back untouched.
 */
public class CouponUseAdapter<T> extends BaseAdapter implements View.OnClickListener {

    /**
     * Used for inflating rows, reading string and color resources, and building label text, so it
     * must stay valid for as long as the adapter is attached.
     */
    private Context mContext;
    /**
     * Stored by reference, not copied, so later changes the caller makes to this list show up once
     * the list view is told the data changed; it must not be null, as getCount reads its size
     * directly.
     */
    private List<T> mDataList;
    /**
     * Optional; when null, onClick swallows taps on the action buttons.
     */
    private CouponUseAdapterListener mCouponUseAdapterListener;
    /**
     * Used as the name on member (limit type 3) goods-limited coupons whose own circle name is
     * empty; it starts as an empty string, so such rows show a blank name until setCircleName is
     * called.
     */
    private String mCircleName = "";


    /**
     * 优惠券使用状态
     * 2=已使用，3=已过期
     */
    private int mUseType = 0;

    /**
     * Nothing else is set up here: use type, circle name and listener keep their defaults until
     * their setters run.
     */
    public CouponUseAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * The row count equals the list size, so an empty list shows no rows.
     */
    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);

    }

    /**
     * The position doubles as the id, so ids are not stable when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;

    }

    /**
     * Builds or refreshes one row; the same inflated layout holds all three coupon variants, and
     * the coupon type decides which of the three containers is visible.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem is called twice, once for the type check and once for the cast; both read the
        // same list index.
        if (getItem(position) instanceof Coupon) {
            Coupon coupon = (Coupon) getItem(position);
            if (convertView == null) {
                // Only inflated when there is no recycled view, so a recycled row keeps whatever
                // visibility, text, color and backgrounds the last bind left on it unless this
                // bind sets them again.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_coupons,
                        parent, false);
            }
            // Every child view of all three variants is looked up on each bind, even though only
            // one variant's views are filled for a given coupon.
            LinearLayout commonUseLl = ViewHolder.get(convertView, R.id.common_use_ll);
            TextView commonUseMoney = ViewHolder.get(convertView, R.id.tv_common_use_money);
            TextView commonUseStrategy = ViewHolder.get(convertView, R.id.tv_common_use_strategy);
            TextView commonUseStartTime = ViewHolder.get(convertView, R.id.tv_common_use_starttime);
            TextView commonUseEndTime = ViewHolder.get(convertView, R.id.tv_common_use_endtime);
            TextView commonUseValidityDay = ViewHolder.get(convertView, R.id.tv_common_use_validity_day);
            LinearLayout commonUse = ViewHolder.get(convertView, R.id
                    .ll_common_immediate_use);
            TextView commonUseText = ViewHolder.get(convertView,
                    R.id.tv_common_immediate_use);
            LinearLayout llCommonUseLeft = ViewHolder.get(convertView, R.id.ll_common_use_left);
            RelativeLayout rlCommonUseRight = ViewHolder.get(convertView, R.id.rl_common_use_right);
            View viewCommonUseLine = ViewHolder.get(convertView, R.id.view_common_use_line);
            TextView tvCommonUseTitle = ViewHolder.get(convertView, R.id.tv_common_use_title);
            LinearLayout llCommonUseBottom = ViewHolder.get(convertView, R.id.ll_common_use_bottom);
            CircleImageView CivCommonUseSponsorIcon = ViewHolder.get(convertView, R.id
                    .civ_common_use_sponsorIcon);
            TextView tvCommonUseSponsor = ViewHolder.get(convertView, R.id.tv_common_use_sponsor);
            LinearLayout limitKindLl = ViewHolder.get(convertView, R.id.limit_kind_ll);
            TextView limitKindMoney = ViewHolder.get(convertView, R.id.tv_limit_kind_money);
            TextView limitKindStrategy = ViewHolder.get(convertView, R.id.tv_limit_kind_strategy);
            TextView tvLimitKind = ViewHolder.get(convertView, R.id.tv_limit_kind);
            TextView tvLimitKindStartTime = ViewHolder.get(convertView, R.id.tv_limit_kind_starttime);
            TextView tvLimitKindEndTime = ViewHolder.get(convertView, R.id.tv_limit_kind_endtime);
            TextView tvLimitKindValidityDay = ViewHolder.get(convertView, R.id.tv_limit_kind_validity_day);
            LinearLayout llLimitKindImmediateUse = ViewHolder.get(convertView, R.id
                    .ll_limit_kind_immediate_use);
            TextView tvLimitKindImmediateUse = ViewHolder.get(convertView, R.id.tv_limit_kind_immediate_use);
            LinearLayout llLimitKindLeft = ViewHolder.get(convertView, R.id.ll_limit_kind_left);
            RelativeLayout rlLimitKindRight = ViewHolder.get(convertView, R.id.rl_limit_kind_right);
            View viewLimitKindLine = ViewHolder.get(convertView, R.id.view_limit_kind_line);
            LinearLayout llLimitKindBottom = ViewHolder.get(convertView, R.id.ll_limit_kind_bottom);
            CircleImageView CivLimitKindSponsorIcon = ViewHolder.get(convertView, R.id
                    .civ_limit_kind_sponsorIcon);
            TextView tvLimitKindSponsor = ViewHolder.get(convertView, R.id.tv_limit_kind_sponsor);

            LinearLayout limitGoodsLl = ViewHolder.get(convertView, R.id.limit_goods_ll);
            TextView limitGoodsMoney = ViewHolder.get(convertView, R.id.tv_limit_goods_money);
            TextView limitGoodsStrategy = ViewHolder.get(convertView, R.id.tv_limit_goods_strategy);
            TextView tvLimitGoods = ViewHolder.get(convertView, R.id.tv_limit_goods);
            TextView tvLimitGoodsName = ViewHolder.get(convertView, R.id.tv_limit_goods_name);
            TextView tvLimitGoodsStartTime = ViewHolder.get(convertView, R.id.tv_limit_goods_starttime);
            TextView tvLimitGoodsEndTime = ViewHolder.get(convertView, R.id.tv_limit_goods_endtime);
            TextView tvLimitGoodsValidityDay = ViewHolder.get(convertView, R.id.tv_limit_goods_validity_day);
            LinearLayout llLimitGoodsImmediateUse = ViewHolder.get(convertView, R.id
                    .ll_limit_goods_immediate_use);
            TextView tvLimitGoodsImmediateUse = ViewHolder.get(convertView, R.id.tv_limit_goods_immediate_use);
            LinearLayout llLimitGoodsLeft = ViewHolder.get(convertView, R.id.ll_limit_goods_left);
            RelativeLayout rlLimitGoodsRight = ViewHolder.get(convertView, R.id.rl_limit_goods_right);
            View viewLimitGoodsLine = ViewHolder.get(convertView, R.id.view_limit_goods_line);
            LinearLayout llLimitGoodsBottom = ViewHolder.get(convertView, R.id.ll_limit_goods_bottom);
            CircleImageView CivLimitGoodsSponsorIcon = ViewHolder.get(convertView, R.id
                    .civ_limit_goods_sponsorIcon);
            TextView tvLimitGoodsSponsor = ViewHolder.get(convertView, R.id.tv_limit_goods_sponsor);
            // A new formatter per bind; Date(long) treats the coupon's times as epoch milliseconds
            // and formats them in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // Coupon type 1 shows the common container and hides the other two; a type other than
            // 1, 2 or 3 changes none of the containers, so the row keeps its previous visibility.
            if (coupon.getCouponType() == 1) {
                commonUseLl.setVisibility(View.VISIBLE);
                limitKindLl.setVisibility(View.GONE);
                limitGoodsLl.setVisibility(View.GONE);
                // The discount goes through getKeepTwoDecimalsOrInteger in both the amount and the
                // threshold text, while getMinRequire is appended as it is; for a minimum of 100
                // and a discount of 20, the threshold line reads 满, then the minimum, then 减, then
                // the formatted discount, then 元.
                commonUseMoney.setText("￥" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
                commonUseStrategy.setText("满" + coupon.getMinRequire()
                        + "减" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()) + "元");

                // The start time is always shown; only the end part switches between a fixed end
                // time and a length in days.
                commonUseStartTime.setText(mContext.getString(R.string.valid_time) + sdf.format(new Date(coupon.getValidTime())));
                // A positive getValidLen means validity is counted in days, so the days line
                // replaces the end date; zero or a negative value shows the absolute invalid time
                // instead.
                if (coupon.getValidLen() > 0) {
                    commonUseEndTime.setVisibility(View.GONE);
                    commonUseValidityDay.setVisibility(View.VISIBLE);
                    commonUseValidityDay.setText(mContext.getString(R.string.validity_day_colon) + coupon.getValidLen() + "天");
                } else {
                    commonUseEndTime.setVisibility(View.VISIBLE);
                    commonUseValidityDay.setVisibility(View.GONE);
                    commonUseEndTime.setText(mContext.getString(R.string.invalid_time) + sdf.format(new
                            Date(coupon.getInvalidTime())));
                }
                // The label is chosen by the adapter-wide mUseType, not by any field on the
                // coupon, so every row in one adapter shares the same state branch.
                if (mUseType == CouponUseStateFragment.TYPE_OVERDUE) {
                    commonUseText.setText(mContext.getString(R.string.overdue));
                } else if (mUseType == CouponUseStateFragment.TYPE_ALREADY_USE) {
                    commonUseText.setText(mContext.getString(R.string.aleardy_used));
                } else if (mUseType == CouponUseStateFragment.TYPE_UNUSED) {
                    // A coupon counts as already claimed if isGet is true or it has a positive get
                    // time; either one alone is enough to show the use label.
                    if (coupon.isGet() || coupon.getGetTime() > 0) {
                        commonUseText.setText(mContext.getString(R.string.immediate_use));
                    } else {
                        commonUseText.setText(mContext.getString(R.string.immediate_get));
                    }
                } else {
                    // The fallback branch covers any use type other than the three constants,
                    // including the initial 0 if that matches none of them; only here is the stock
                    // check made.
                    if (coupon.isGet() || coupon.getGetTime() > 0) {
                        commonUseText.setText(mContext.getString(R.string.immediate_use));
                    } else if (coupon.getNowNum() == coupon.getMaxNum()) {
                        commonUseText.setText(mContext.getString(R.string.get_no_coupon));
                    } else {
                        commonUseText.setText(mContext.getString(R.string
                                .immediate_get));
                    }
                }
                // The position is stored as an Integer tag so onClick can report which row was
                // tapped; it has to be set again on every bind because recycled rows move to new
                // positions.
                commonUse.setTag(position);
                commonUse.setOnClickListener(this);
                // With no sponsor name, the row falls back to the app icon and the app's support
                // string; the icon is forced visible because an earlier bind of this recycled view
                // may have hidden it.
                if (TextUtils.isEmpty(coupon.getSponsor())) {
                    CivCommonUseSponsorIcon.setVisibility(View.VISIBLE);
                    CivCommonUseSponsorIcon.setImageResource(R.drawable.icon);
                    tvCommonUseSponsor.setText(mContext.getString(R.string.zalmeren_support));
                } else {
                    tvCommonUseSponsor.setText(coupon.getSponsor());
                    // With a sponsor name but no icon path, the icon view is hidden and no image
                    // is loaded.
                    if (TextUtils.isEmpty(coupon.getSponsorIcon())) {
                        CivCommonUseSponsorIcon.setVisibility(View.GONE);
                    } else {
                        CivCommonUseSponsorIcon.setVisibility(View.VISIBLE);
                        // The sponsor icon path is passed through getFullUrl before it is handed
                        // to ImageLoader together with the icon view.
                        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coupon
                                .getSponsorIcon()), CivCommonUseSponsorIcon);
                    }
                }
                // Used and expired states switch the row to gray backgrounds and white text;
                // nothing here sets the normal colors back, so other states keep whatever styling
                // the view already carries.
                if (mUseType == CouponUseStateFragment.TYPE_ALREADY_USE || mUseType == CouponUseStateFragment.TYPE_OVERDUE) {
                    llCommonUseLeft.setBackgroundResource(R.drawable.coupon_gray_left);
                    rlCommonUseRight.setBackgroundResource(R.drawable.coupon_gray_right);
                    viewCommonUseLine.setBackgroundResource(R.drawable.shape_coupon_gray_line);
                    tvCommonUseTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                    commonUseText.setTextColor(mContext.getResources().getColor(R.color.white));
                    llCommonUseBottom.setBackgroundResource(R.drawable.coupon_gray_bottom);
                    tvCommonUseSponsor.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                }
            } else if (coupon.getCouponType() == 2) {
                // Coupon type 2 uses the limit-kind container; its fields mirror the common
                // variant, plus a line naming the restricted category.
                commonUseLl.setVisibility(View.GONE);
                limitKindLl.setVisibility(View.VISIBLE);
                limitGoodsLl.setVisibility(View.GONE);
                limitKindMoney.setText("￥" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
                limitKindStrategy.setText("满" + coupon.getMinRequire()
                        + "减" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()) + "元");
                tvLimitKindStartTime.setText(mContext.getString(R.string.valid_time) + sdf.format(new Date(coupon.getValidTime())));
                if (coupon.getValidLen() > 0) {
                    tvLimitKindEndTime.setVisibility(View.GONE);
                    tvLimitKindValidityDay.setVisibility(View.VISIBLE);
                    tvLimitKindValidityDay.setText(mContext.getString(R.string.validity_day_colon) + coupon.getValidLen() + "天");
                } else {
                    tvLimitKindEndTime.setVisibility(View.VISIBLE);
                    tvLimitKindValidityDay.setVisibility(View.GONE);
                    tvLimitKindEndTime.setText(mContext.getString(R.string.invalid_time) + sdf.format
                            (new Date(coupon.getInvalidTime())));
                }
                if (mUseType == CouponUseStateFragment.TYPE_OVERDUE) {
                    tvLimitKindImmediateUse.setText(mContext.getString(R.string.overdue));
                } else if (mUseType == CouponUseStateFragment.TYPE_ALREADY_USE) {
                    tvLimitKindImmediateUse.setText(mContext.getString(R.string.aleardy_used));
                } else if (mUseType == CouponUseStateFragment.TYPE_UNUSED) {
                    if (coupon.isGet() || coupon.getGetTime() > 0) {
                        tvLimitKindImmediateUse.setText(mContext.getString(R.string.immediate_use));
                    } else {
                        tvLimitKindImmediateUse.setText(mContext.getString(R.string
                                .immediate_get));
                    }
                } else {
                    if (coupon.isGet() || coupon.getGetTime() > 0) {
                        tvLimitKindImmediateUse.setText(mContext.getString(R.string.immediate_use));
                    } else if (coupon.getNowNum() == coupon.getMaxNum()) {
                        tvLimitKindImmediateUse.setText(mContext.getString(R.string
                                .get_no_coupon));
                    } else {
                        tvLimitKindImmediateUse.setText(mContext.getString(R.string
                                .immediate_get));
                    }
                }
                llLimitKindImmediateUse.setTag(position);
                llLimitKindImmediateUse.setOnClickListener(this);
                // Limit types 1, 2 and 3 select one of three fixed category lines; any other value
                // leaves the text from the previous bind.
                if (coupon.getLimitType() == 1) {
                    tvLimitKind.setText("仅限购买讲座");
                } else if (coupon.getLimitType() == 2) {
                    tvLimitKind.setText("仅限购买专题");
                } else if (coupon.getLimitType() == 3) {
                    tvLimitKind.setText("仅限购买会员");
                }
                if (TextUtils.isEmpty(coupon.getSponsor())) {
                    CivLimitKindSponsorIcon.setVisibility(View.VISIBLE);
                    CivLimitKindSponsorIcon.setImageResource(R.drawable.icon);
                    tvLimitKindSponsor.setText(mContext.getString(R.string.zalmeren_support));
                } else {
                    tvLimitKindSponsor.setText(coupon.getSponsor());
                    if (TextUtils.isEmpty(coupon.getSponsorIcon())) {
                        CivLimitKindSponsorIcon.setVisibility(View.GONE);
                    } else {
                        CivLimitKindSponsorIcon.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coupon
                                .getSponsorIcon()), CivLimitKindSponsorIcon);
                    }
                }
                if (mUseType == CouponUseStateFragment.TYPE_ALREADY_USE || mUseType == CouponUseStateFragment.TYPE_OVERDUE) {
                    llLimitKindLeft.setBackgroundResource(R.drawable.coupon_gray_left);
                    rlLimitKindRight.setBackgroundResource(R.drawable.coupon_gray_right);
                    viewLimitKindLine.setBackgroundResource(R.drawable.shape_coupon_gray_line);
                    // The category line is whitened here along with the action label, since it
                    // sits where the common variant shows its title.
                    tvLimitKind.setTextColor(mContext.getResources().getColor(R.color.white));
                    tvLimitKindImmediateUse.setTextColor(mContext.getResources().getColor(R.color.white));
                    llLimitKindBottom.setBackgroundResource(R.drawable.coupon_gray_bottom);
                    tvLimitKindSponsor.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                }
            } else if (coupon.getCouponType() == 3) {
                // Coupon type 3 uses the limit-goods container, which adds a category label and a
                // specific item name.
                commonUseLl.setVisibility(View.GONE);
                limitKindLl.setVisibility(View.GONE);
                limitGoodsLl.setVisibility(View.VISIBLE);
                limitGoodsMoney.setText("￥" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
                limitGoodsStrategy.setText("满" + coupon.getMinRequire()
                        + "减" + StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()) + "元");
                tvLimitGoodsStartTime.setText(mContext.getString(R.string.valid_time) + sdf.format(new Date(coupon.getValidTime())));
                tvLimitGoodsEndTime.setText(mContext.getString(R.string.invalid_time) + sdf.format
                        (new Date(coupon.getInvalidTime())));
                if (coupon.getValidLen() > 0) {
                    tvLimitGoodsEndTime.setVisibility(View.GONE);
                    tvLimitGoodsValidityDay.setVisibility(View.VISIBLE);
                    tvLimitGoodsValidityDay.setText(mContext.getString(R.string.validity_day_colon) + coupon.getValidLen() + "天");
                } else {
                    tvLimitGoodsEndTime.setVisibility(View.VISIBLE);
                    tvLimitGoodsValidityDay.setVisibility(View.GONE);
                    tvLimitGoodsEndTime.setText(mContext.getString(R.string.invalid_time) + sdf.format
                            (new Date(coupon.getInvalidTime())));
                }
                if (mUseType == CouponUseStateFragment.TYPE_OVERDUE) {
                    tvLimitGoodsImmediateUse.setText(mContext.getString(R.string.overdue));
                } else if (mUseType == CouponUseStateFragment.TYPE_ALREADY_USE) {
                    tvLimitGoodsImmediateUse.setText(mContext.getString(R.string.aleardy_used));
                } else if (mUseType == CouponUseStateFragment.TYPE_UNUSED) {
                    if (coupon.isGet() || coupon.getGetTime() > 0) {
                        tvLimitGoodsImmediateUse.setText(mContext.getString(R.string.immediate_use));
                    } else {
                        tvLimitGoodsImmediateUse.setText(mContext.getString(R.string
                                .immediate_get));
                    }
                } else {
                    if (coupon.isGet() || coupon.getGetTime() > 0) {
                        tvLimitGoodsImmediateUse.setText(mContext.getString(R.string.immediate_use));
                    } else if (coupon.getNowNum() == coupon.getMaxNum()) {
                        tvLimitGoodsImmediateUse.setText(mContext.getString(R.string
                                .get_no_coupon));
                    } else {
                        tvLimitGoodsImmediateUse.setText(mContext.getString(R.string
                                .immediate_get));
                    }
                }
                llLimitGoodsImmediateUse.setTag(position);
                llLimitGoodsImmediateUse.setOnClickListener(this);
                if (TextUtils.isEmpty(coupon.getSponsor())) {
                    CivLimitGoodsSponsorIcon.setVisibility(View.VISIBLE);
                    CivLimitGoodsSponsorIcon.setImageResource(R.drawable.icon);
                    tvLimitGoodsSponsor.setText(mContext.getString(R.string.zalmeren_support));
                } else {
                    tvLimitGoodsSponsor.setText(coupon.getSponsor());
                    if (TextUtils.isEmpty(coupon.getSponsorIcon())) {
                        CivLimitGoodsSponsorIcon.setVisibility(View.GONE);
                    } else {
                        CivLimitGoodsSponsorIcon.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coupon
                                .getSponsorIcon()), CivLimitGoodsSponsorIcon);
                    }
                }
                // For lecture (1) and topic (2) limits, the item name comes from the coupon's
                // template name.
                if (coupon.getLimitType() == 1) {
                    tvLimitGoods.setText("讲座优惠券");
                    tvLimitGoodsName.setText(coupon.getTempletName());
                } else if (coupon.getLimitType() == 2) {
                    tvLimitGoods.setText("专题优惠券");
                    tvLimitGoodsName.setText(coupon.getTempletName());
                } else if (coupon.getLimitType() == 3) {
                    tvLimitGoods.setText("会员优惠券");
                    // For membership (3) limits, the coupon's own circle name wins; when it is
                    // empty, the adapter-level mCircleName set by setCircleName is used.
                    if (TextUtils.isEmpty(coupon.getCircleName())) {
                        tvLimitGoodsName.setText(mCircleName);
                    } else {
                        tvLimitGoodsName.setText(coupon.getCircleName());
                    }

                }
                if (mUseType == CouponUseStateFragment.TYPE_ALREADY_USE || mUseType == CouponUseStateFragment.TYPE_OVERDUE) {
                    llLimitGoodsLeft.setBackgroundResource(R.drawable.coupon_gray_left);
                    rlLimitGoodsRight.setBackgroundResource(R.drawable.coupon_gray_right);
                    viewLimitGoodsLine.setBackgroundResource(R.drawable.shape_coupon_gray_line);
                    tvLimitGoods.setTextColor(mContext.getResources().getColor(R.color.white));
                    // The item name line is also whitened, as it is the extra line only this
                    // variant carries.
                    tvLimitGoodsName.setTextColor(mContext.getResources().getColor(R.color.white));
                    tvLimitGoodsImmediateUse.setTextColor(mContext.getResources().getColor(R.color.white));
                    llLimitGoodsBottom.setBackgroundResource(R.drawable.coupon_gray_bottom);
                    tvLimitGoodsSponsor.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                }
            }
        }
        return convertView;
    }

    /**
     * 获取ListView对应位置的View，此方法自带判断滑进滑出效果
     */
    public View getViewByMyListViewPosition(int pos, MyListView listView) {
        // Finds the live row for data position pos in a plain list where list positions match data
        // positions one to one; the last visible position is derived from the first one plus the
        // child count.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        // For an off-screen position, a new detached row is built through the adapter with no
        // recycled view, so changes made to it do not appear in the list; for example, with first
        // visible 5 and 4 children (last 8), pos 10 takes this path.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // Child views are indexed from the first visible row; with first visible 5, pos 7 maps
            // to child index 2.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * 获取ListView对应位置的View，此方法自带判断滑进滑出效果
     */
    public View getViewByPosition(int pos, XListView listView) {
        // Same lookup as above, but for XListView, where list position pos + 1 is taken to hold
        // data position pos.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // The visibility test uses the shifted position; with first visible 5 and 4 children (last
        // 8), pos 8 shifts to 9, falls outside, and a detached view is built for list position 9.
        if (pos + 1 < firstListItemPosition || pos + 1 > lastListItemPosition) {
            return listView.getAdapter().getView(pos + 1, null, listView);
        } else {
            // The child index includes the same one-position shift: with first visible 5, pos 6
            // maps to child index 6 - 5 + 1 = 2.
            final int childIndex = pos - firstListItemPosition + 1;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three action containers register this adapter as their click listener in
        // getView, so these cases cover every click it receives.
        switch (v.getId()) {
            case R.id.ll_common_immediate_use:
            case R.id.ll_limit_goods_immediate_use:
            case R.id.ll_limit_kind_immediate_use:
                // 点击立即获取或立即使用
                if (mCouponUseAdapterListener != null) {
                    // The tag is the Integer position set during the last bind and is unboxed
                    // here; the listener receives a data position, not a list position.
                    mCouponUseAdapterListener.onGetCoupon((int) v.getTag());
                }
                break;
        }
    }

    /**
     * Takes effect on the next bind only; rows already drawn keep their labels and colors until
     * the list is refreshed.
     */
    public void setUseType(int mUseType) {
        this.mUseType = mUseType;
    }

    /**
     * Passing null turns off click reporting without removing the click listeners from the rows.
     */
    public void setCouponUseAdapterListener(CouponUseAdapterListener couponUseAdapterListener) {
        mCouponUseAdapterListener = couponUseAdapterListener;
    }

    /**
     * Implemented by the host to react when the claim-or-use button on a row is tapped.
     */
    public interface CouponUseAdapterListener {
        void onGetCoupon(int position);
    }

    /**
     * Only affects member goods-limited coupons with an empty circle name, and only at their next
     * bind.
     */
    public void setCircleName(String CircleName) {
        mCircleName = CircleName;
    }

    /**
     * Rewrites the action label of one row in a MyListView after a coupon's claimed state changes;
     * the coupon is passed in by the caller and is not read from mDataList.
     */
    public void updataMyListView(int position, MyListView listView, Coupon coupon) {
        View view = getViewByMyListViewPosition(position, listView);
        // Unlike getView, this only chooses between the use and get labels: it ignores mUseType
        // and the sold-out check, and it leaves colors and other fields unchanged.
        if (coupon.getCouponType() == 1) {
            // The row is assumed to hold the layout inflated in getView; the label is found by id
            // inside the view that the position lookup returns.
            TextView commonUseText = (TextView) view.findViewById(R.id.tv_common_immediate_use);
            if (coupon.isGet() || coupon.getGetTime() > 0) {
                commonUseText.setText(mContext.getString(R.string.immediate_use));
            } else {
                commonUseText.setText(mContext.getString(R.string.immediate_get));
            }
        } else if (coupon.getCouponType() == 2) {
            TextView tvLimitKindImmediateUse = (TextView) view.findViewById(R.id
                    .tv_limit_kind_immediate_use);
            if (coupon.isGet() || coupon.getGetTime() > 0) {
                tvLimitKindImmediateUse.setText(mContext.getString(R.string.immediate_use));
            } else {
                tvLimitKindImmediateUse.setText(mContext.getString(R.string
                        .immediate_get));
            }
        } else if (coupon.getCouponType() == 3) {
            TextView tvLimitGoodsImmediateUse = (TextView) view.findViewById(R.id.tv_limit_goods_immediate_use);
            if (coupon.isGet() || coupon.getGetTime() > 0) {
                tvLimitGoodsImmediateUse.setText(mContext.getString(R.string.immediate_use));
            } else {
                tvLimitGoodsImmediateUse.setText(mContext.getString(R.string
                        .immediate_get));
            }
        }
    }

    /**
     * Same label refresh as updataMyListView, but for an XListView, so the row is found through
     * the shifted position lookup.
     */
    public void updataView(int position, XListView listView, Coupon coupon) {
        View view = getViewByPosition(position, listView);
        // Coupon types other than 1, 2 or 3 leave the row untouched.
        if (coupon.getCouponType() == 1) {
            TextView commonUseText = (TextView) view.findViewById(R.id.tv_common_immediate_use);
            if (coupon.isGet() || coupon.getGetTime() > 0) {
                commonUseText.setText(mContext.getString(R.string.immediate_use));
            } else {
                commonUseText.setText(mContext.getString(R.string.immediate_get));
            }
        } else if (coupon.getCouponType() == 2) {
            TextView tvLimitKindImmediateUse = (TextView) view.findViewById(R.id
                    .tv_limit_kind_immediate_use);
            if (coupon.isGet() || coupon.getGetTime() > 0) {
                tvLimitKindImmediateUse.setText(mContext.getString(R.string.immediate_use));
            } else {
                tvLimitKindImmediateUse.setText(mContext.getString(R.string
                        .immediate_get));
            }
        } else if (coupon.getCouponType() == 3) {
            TextView tvLimitGoodsImmediateUse = (TextView) view.findViewById(R.id.tv_limit_goods_immediate_use);
            if (coupon.isGet() || coupon.getGetTime() > 0) {
                tvLimitGoodsImmediateUse.setText(mContext.getString(R.string.immediate_use));
            } else {
                tvLimitGoodsImmediateUse.setText(mContext.getString(R.string
                        .immediate_get));
            }
        }
    }
}
