/*
 * Binds two kinds of rows from one generic list. Coupon items show either a discount-coupon panel
 * or a certificate panel, chosen by template type. Voucher.ListBean items get a ticket row with a
 * selector and a share button. Each getView call checks the item's runtime class, inflates the
 * matching layout when no view is recycled, and fills it through ViewHolder lookups. Voucher rows
 * keep their position in view tags, so click handlers report the current position to the
 * MyCouponAdapterListener. setCopyMore turns multi-select on or off and rebinds the rows, while
 * the selection itself lives on each voucher's isChoose flag rather than in the adapter.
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

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Coupon;
import com.zalmeren.eClass.bean.Voucher;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyCouponAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Shown as the title of every voucher row when it is non-empty; setting it does not refresh
     * the list, so a new title appears only on the next bind.
     */
    private String mCouponTitle;
    /**
     * Multi-select mode for voucher rows; it changes through setCopyMore, so visible rows are
     * rebound with the new selector visibility.
     */
    private boolean isCopyMore;
    /**
     * Optional listener; every callback site checks it for null, so with no listener a tap only
     * changes the voucher's own state.
     */
    private MyCouponAdapterListener mCouponAdapterListener;

    public MyCouponAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row kind is decided per item by its runtime class, so one list can mix Coupon and
        // Voucher.ListBean entries.
        if (getItem(position) instanceof Coupon) {
            Coupon coupon = (Coupon) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
            }
            //通券
            RelativeLayout couponCertificateLayout = ViewHolder.get(convertView, R.id.rl_coin_certificate);
            //优惠券
            LinearLayout discountCouponLayout = ViewHolder.get(convertView, R.id.ll_discount_coupon);
            // Template type 1 shows the discount panel and type 2 the certificate panel; each
            // branch also hides the other panel, because a recycled view may have shown it.
            if (coupon.getTempletType() == 1) {
                couponCertificateLayout.setVisibility(View.GONE);
                discountCouponLayout.setVisibility(View.VISIBLE);
                TextView discountPriceTv = ViewHolder.get(convertView, R.id.tv_discount_pirce);
                TextView useTimeTv = ViewHolder.get(convertView, R.id.tv_use_time);
                CircleImageView circleLogoIv = ViewHolder.get(convertView, R.id.civ_circle_logo);
                TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
                TextView usePermissionTv = ViewHolder.get(convertView, R.id.tv_use_permission);

                discountPriceTv.setText(StringUtils.getKeepTwoDecimalsOrInteger(coupon.getDiscount()));
                useTimeTv.setText("有效期：" + DateFormatUtil.getFormatDateYMD(coupon.getInvalidTime()) + "前使用");
                ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(coupon.getIcon()), circleLogoIv, MyApplication.getInstance().mCircleDefaultLogoOptions);
                circleNameTv.setText(coupon.getCircleName());

                //使用范围

                if (coupon.getCircleId() > 0 && coupon.getLimitType() == 0 && coupon.getLimitGoods() == 0) {
                    // Reached for a positive circle id with no kind limit and no goods limit; the
                    // two branches below add the kind name from getLimitTypeName and, when
                    // limitGoods is set, the goods name as the second format argument.
                    usePermissionTv.setText(mContext.getString(R.string.use_permission_circle_all));
                } else if (coupon.getCircleId() > 0 && coupon.getLimitType() > 0 && coupon.getLimitGoods() == 0) {
                    usePermissionTv.setText(String.format(mContext.getString(R.string.use_permission_circle_appoint_all), getLimitTypeName(coupon.getLimitType())));
                } else if (coupon.getCircleId() > 0 && coupon.getLimitType() > 0 && coupon.getLimitGoods() > 0) {
                    usePermissionTv.setText(String.format(mContext.getString(R.string.use_permission_circle_appoint), getLimitTypeName(coupon.getLimitType()), coupon.getGoodsName()));
                }
            } else if (coupon.getTempletType() == 2) {
                couponCertificateLayout.setVisibility(View.VISIBLE);
                discountCouponLayout.setVisibility(View.GONE);
                TextView titleTv = ViewHolder.get(convertView, R.id.tv_title);
                TextView couponNumTv = ViewHolder.get(convertView, R.id.tv_coupon_num);
                // limitType 1, 2 and 3 select the same three kinds as getLimitTypeName and prefix
                // the template name; any other value leaves the title text as it was.
                if (coupon.getLimitType() == 1) {
                    titleTv.setText(mContext.getString(R.string.lecture_order) + coupon.getTempletName());
                } else if (coupon.getLimitType() == 2) {
                    titleTv.setText(mContext.getString(R.string.theme_order) + coupon.getTempletName());
                } else if (coupon.getLimitType() == 3) {
                    titleTv.setText(mContext.getString(R.string.circle_order) + coupon.getTempletName());
                }
                // The ticket_num format receives maxNum as its first argument and nowNum as its
                // second.
                couponNumTv.setText(String.format(mContext.getResources().getString(R.string.ticket_num), coupon.getMaxNum(), coupon.getNowNum()));
            }
        } else if (getItem(position) instanceof Voucher.ListBean) {
            final Voucher.ListBean voucher = (Voucher.ListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_tiket, parent, false);
            }
            final ImageView chooseIv = ViewHolder.get(convertView, R.id.iv_ticket_choose);
            TextView titleTv = ViewHolder.get(convertView, R.id.tv_ticket_title);
            TextView ticketNoTv = ViewHolder.get(convertView, R.id.tv_ticket_NO);
            TextView shareTv = ViewHolder.get(convertView, R.id.tv_coupon_share);
            LinearLayout activateLayout = ViewHolder.get(convertView, R.id.ll_activate);
            TextView usernameTv = ViewHolder.get(convertView, R.id.tv_username_tiket);

            // The position rides on the view tags so the click handlers below report the position
            // of the latest bind, even after the view is recycled for another row.
            chooseIv.setTag(position);
            shareTv.setTag(position);

            if (!TextUtils.isEmpty(mCouponTitle)) {
                titleTv.setText(mCouponTitle);
            }
            ticketNoTv.setText(voucher.getCouponId());

            // A positive userId marks the voucher as already taken by a user: the share button is
            // hidden and that user's name is shown instead.
            if (voucher.getUserId() > 0) {
                shareTv.setVisibility(View.GONE);
                activateLayout.setVisibility(View.VISIBLE);
                usernameTv.setText(voucher.getUserName());
                // INVISIBLE still reserves the selector's space in multi-select mode; outside that
                // mode GONE removes it from the layout.
                if (isCopyMore) {
                    chooseIv.setVisibility(View.INVISIBLE);
                } else {
                    chooseIv.setVisibility(View.GONE);
                }
            } else {
                shareTv.setVisibility(View.VISIBLE);
                activateLayout.setVisibility(View.GONE);
                if (isCopyMore) {
                    chooseIv.setVisibility(View.VISIBLE);
                    // The check image follows the voucher's own isChoose flag, so the selection is
                    // shown again after scrolling or rebinding.
                    if (voucher.isChoose()) {
                        chooseIv.setImageResource(R.drawable.coupon_checked);
                    } else {
                        chooseIv.setImageResource(R.drawable.coupon_unchecked);
                    }
                } else {
                    chooseIv.setVisibility(View.GONE);
                }
            }
            // A new listener is set on each bind and captures this row's voucher. Each tap flips
            // isChoose, swaps the image to match, then calls onChoose or onCancelChoose with the
            // tagged position.
            chooseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (voucher.isChoose()) {
                        chooseIv.setImageResource(R.drawable.coupon_unchecked);
                        voucher.setIsChoose(false);
                        if (mCouponAdapterListener != null) {
                            mCouponAdapterListener.onCancelChoose((int) v.getTag());
                        }
                    } else {
                        chooseIv.setImageResource(R.drawable.coupon_checked);
                        voucher.setIsChoose(true);
                        if (mCouponAdapterListener != null) {
                            mCouponAdapterListener.onChoose((int) v.getTag());
                        }
                    }

                }
            });

            shareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCouponAdapterListener != null) {
                        mCouponAdapterListener.onShare(view, (int) view.getTag());
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Maps limitType 1, 2 and 3 to the kind name used in the scope text; any other value,
     * including 0, yields an empty string.
     */
    private String getLimitTypeName(int limitType) {
        if (limitType == 1) {
            return "讲座";
        } else if (limitType == 2) {
            return "专题";
        } else if (limitType == 3) {
            return "学习圈";
        } else {
            return "";
        }
    }

    public interface MyCouponAdapterListener {
        void onShare(View view, int position);

        void onChoose(int position);

        void onCancelChoose(int position);
    }

    public void setCouponTitle(String couponTitle) {
        mCouponTitle = couponTitle;
    }

    public void setCopyMore(boolean copyMore) {
        isCopyMore = copyMore;
        // Rebinding every visible row applies the new selector visibility at once.
        notifyDataSetChanged();
    }

    public void setMyCouponAdapterListener(MyCouponAdapterListener couponAdapterListener) {
        mCouponAdapterListener = couponAdapterListener;
    }
}
