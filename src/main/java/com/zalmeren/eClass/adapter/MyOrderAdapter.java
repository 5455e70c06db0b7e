/*
 * Fills order rows from a list of OrderDetail, each row shown in a SlideLayout that wraps
 * item_one_order. getView picks the icon and name prefix from the item type and a membership label
 * from the cycle code. It then sets the fee line and the submit time, and shows or hides the
 * status views according to the pay state. The adapter is itself the click listener for the row
 * body and the delete view; both carry their position in a tag, and onClick dispatches by view id
 * to the SlideClickListener.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.OrderDetail;
import com.zalmeren.eClass.ui.createlive.view.SlideLayout;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的订单列表
 */

public class MyOrderAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<T> mDataList;
    private MyOrderAdapter.SlideClickListener mListener;
    /**
     * One formatter is reused for every row's submit time.
     */
    private SimpleDateFormat mSimpleDateFormat;

    public MyOrderAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
        // Every item is cast to OrderDetail, so the list may hold only that type.
        OrderDetail orderDetail = (OrderDetail) getItem(position);
        if (convertView == null) {
            convertView = new SlideLayout(mContext, R.layout.item_one_order);
        }
        ((SlideLayout) convertView).resetScrollView();
        LinearLayout mLeftLayout = ViewHolder.get(convertView, R.id.ll_left);
        // Tags carry the position because one onClick serves every row and cannot capture a single
        // position.
        mLeftLayout.setTag(position);
        mLeftLayout.setOnClickListener(this);
        CircleImageView mAvatarIv = ViewHolder.get(convertView, R.id.civ_order_icon);
        TextView mNameTv = ViewHolder.get(convertView, R.id.tv_order_name);
        TextView mTypeTv = ViewHolder.get(convertView, R.id.tv_term_member);
        TextView mFeeTv = ViewHolder.get(convertView, R.id.tv_true_fee);
        TextView mTimeTv = ViewHolder.get(convertView, R.id.tv_order_time);
        TextView mPayTv = ViewHolder.get(convertView, R.id.tv_status_no_pay);
        TextView mCancelTv = ViewHolder.get(convertView, R.id.tv_status_pay_finish);
        TextView mOnePriceTv = ViewHolder.get(convertView, R.id.tv_one_price);
        TextView mDeleteTv = ViewHolder.get(convertView, R.id.tv_cancel_order);
        mDeleteTv.setTag(position);
        mDeleteTv.setOnClickListener(this);
        String itemTypeStr = "";
        // Item type 3 loads the circle's logo by URL; types 1, 2, 4, 5 and 6 load fixed drawable
        // URIs, with 5 and 6 sharing one image. Any other type sets no icon and leaves the name
        // prefix empty.
        if (orderDetail.getItemType() == 3) {
            String logoUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, orderDetail.getUrl(), true));
            ImageLoader.getInstance().displayImage(logoUrl, mAvatarIv,
                    MyApplication.getInstance().mCircleDefaultLogoOptions);
            itemTypeStr = mContext.getString(R.string.circle_order);
        } else if (orderDetail.getItemType() == 1) {
            String lectureUrl = "drawable://2131165923";
            ImageLoader.getInstance().displayImage(lectureUrl, mAvatarIv);
            itemTypeStr = mContext.getString(R.string.lecture_order);
        } else if (orderDetail.getItemType() == 2) {
            String themeUrl = "drawable://2131165927";
            ImageLoader.getInstance().displayImage(themeUrl, mAvatarIv);
            itemTypeStr = mContext.getString(R.string.theme_order);
        } else if (orderDetail.getItemType() == 4) {
            String sendUrl = "drawable://2131165921";
            ImageLoader.getInstance().displayImage(sendUrl, mAvatarIv);
            itemTypeStr = mContext.getString(R.string.send_order);
        } else if (orderDetail.getItemType() == 5) {
            String sendUrl = "drawable://2131165922";
            ImageLoader.getInstance().displayImage(sendUrl, mAvatarIv);
            itemTypeStr = mContext.getString(R.string.order_exam_pool);
        } else if (orderDetail.getItemType() == 6) {
            String sendUrl = "drawable://2131165922";
            ImageLoader.getInstance().displayImage(sendUrl, mAvatarIv);
            itemTypeStr = mContext.getString(R.string.exam_pool_report);
        }
        mNameTv.setText(itemTypeStr + orderDetail.getName());
        // The cycle code is a unit letter followed by a count and needs at least two characters:
        // "y1" gives 1年会员, "m3" gives 3个月会员, and any other letter, as in "d7", is read as days. A
        // null or one-character code hides the label.
        if (orderDetail.getCycle() != null && orderDetail.getCycle().length() > 1) {
            String tipStr;
            if (orderDetail.getCycle().substring(0, 1).equals("y")) {
                tipStr = orderDetail.getCycle().substring(1) + "年会员";
            } else if (orderDetail.getCycle().substring(0, 1).equals("m")) {
                tipStr = orderDetail.getCycle().substring(1) + "个月会员";
            } else {
                tipStr = orderDetail.getCycle().substring(1) + "天会员";
            }
            mTypeTv.setText(tipStr);
            mTypeTv.setVisibility(View.VISIBLE);
        } else {
            mTypeTv.setVisibility(View.GONE);
        }
        // Type 4 orders show the total count with the amount paid, plus the unit price; other
        // types show only the amount paid.
        if (orderDetail.getItemType() == 4) {
            mFeeTv.setText(mContext.getString(R.string.total) + orderDetail.getMaxNum() + mContext.getString(R.string.actual_num_payments) + StringUtils.getKeepTwoDecimals(orderDetail.getPayments()));
            mOnePriceTv.setVisibility(View.VISIBLE);
            mOnePriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getPrice()));
        } else {
            mFeeTv.setText(mContext.getString(R.string.actual_payments) + StringUtils.getKeepTwoDecimals(orderDetail.getPayments()));
            mOnePriceTv.setVisibility(View.GONE);
        }
        // submitTime is taken as epoch milliseconds and shown down to the second.
        mTimeTv.setText(mSimpleDateFormat.format(new Date(orderDetail.getSubmitTime())));
        // Paid orders show the finished text with no pay or delete view. Unpaid orders still
        // within the time limit show pay and delete. Any other order shows the invalid text and
        // keeps delete.
        if (orderDetail.getPayState() == 1) { //支付完成
            mCancelTv.setText(mContext.getString(R.string.order_finish));
            mPayTv.setVisibility(View.GONE);
            mCancelTv.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.GONE);
        } else if (orderDetail.isLimitTime()) {
            mPayTv.setVisibility(View.VISIBLE);
            mCancelTv.setVisibility(View.GONE);
            mDeleteTv.setVisibility(View.VISIBLE);
        } else {
            mCancelTv.setText(mContext.getString(R.string.order_invalid));
            mPayTv.setVisibility(View.GONE);
            mCancelTv.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by id because the adapter listens to two different views; with no listener
        // set, a click does nothing.
        switch (view.getId()) {
            case R.id.ll_left:
                if (mListener != null) {
                    mListener.onOpen((int) view.getTag());
                }
                break;
            case R.id.tv_cancel_order:
                if (mListener != null) {
                    mListener.onCancelOrder((int) view.getTag());
                }
                break;
        }
    }

    /**
     * onOpen receives taps on the row body and onCancelOrder taps on tv_cancel_order, each with
     * the tagged position.
     */
    public interface SlideClickListener {
        void onOpen(int position);

        void onCancelOrder(int position);
    }

    public void setListener(SlideClickListener listener) {
        mListener = listener;
    }
}
