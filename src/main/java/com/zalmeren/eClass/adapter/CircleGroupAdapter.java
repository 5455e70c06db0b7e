/*
 * Binds a mixed list of second-level circle rows and their third-level child rows into one shared
 * item layout, keeping at most one highlighted row of each level. Each level has a preset position
 * field that the host sets before a refresh, plus the views highlighted most recently, which a
 * click re-colours directly without a rebind. Clicks on second-level rows report through
 * onToThircClass and sometimes onSecondGoCircle, and clicks on third-level rows report through
 * onThirdClassClick. The listener is optional.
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

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CircleGroup;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * The adapter reads each item at runtime to pick its branch. Only
 * CircleGroup.SecondLevelCirclesBean and its nested ChildrenListBean are drawn.
 */
public class CircleGroupAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    /**
     * Optional; when it is null, every click still updates the highlight but reports nothing.
     */
    private CircleGroupAdapterListener mCircleGroupAdapterListener;

    /**
     * These four fields hold the views of the second-level row drawn as selected. They are always
     * set together, so checking mItemRl alone is enough before clearing them.
     */
    private RelativeLayout mItemRl;
    private ImageView mLeftIv, mRightIv;
    private TextView mNameIv;

    /**
     * A value of -1 matches no position, so no second-level row is highlighted on bind until
     * setChoosePosition is called.
     */
    private int mChoosePosition = -1;

    private int mThreeChoosePosition = -1; // 记录三级标签选中的位置
    private ImageView mThreeLeftIv;
    private TextView mThreeNameTv;

    public CircleGroupAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * Turns the remembered third-level row back to grey and drops the references. It does nothing
     * when no row is remembered, and mThreeChoosePosition is left as it is.
     */
    public void clearThreeView() {
        if (mThreeLeftIv != null) {
            mThreeLeftIv.setImageResource(R.drawable.oval_gray);
            mThreeNameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));

            mThreeLeftIv = null;
            mThreeNameTv = null;
        }
    }

    /**
     * Only affects rows bound after this call, so the host must refresh the list for it to show.
     */
    public void setThreeChoosePosition(int position) {
        mThreeChoosePosition = position;
    }

    /**
     * Clicks never write this field, so after a refresh the highlight follows the value set here,
     * not the last click.
     */
    public void setChoosePosition(int position) {
        mChoosePosition = position;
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

    /**
     * Items of any other type skip both branches, and convertView is returned as it was passed in.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getItem is called once for the type test and again for the cast; both return the same
        // list element.
        if (getItem(position) instanceof CircleGroup.SecondLevelCirclesBean) {
            final CircleGroup.SecondLevelCirclesBean circlesBean = (CircleGroup.SecondLevelCirclesBean) getItem
                    (position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_group, parent, false);
            }
            // The views are captured as final locals so that the click listeners created below act
            // on this row's views.
            final RelativeLayout itemRl = ViewHolder.get(convertView, R.id.rl_item_group);
            final ImageView leftIv = ViewHolder.get(convertView, R.id.iv_left_oval);
            final TextView nameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            final LinearLayout linearRight = ViewHolder.get(convertView, R.id.ll_right_arrow);
            final ImageView rightIv = ViewHolder.get(convertView, R.id.iv_right_arrow);

            nameTv.setText(circlesBean.getName());
            // A name click selects the row. It first greys out the previously selected views, then
            // turns this row white and green and records its views as the new selection.
            nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemRl != null) {
                        mItemRl.setBackgroundResource(R.color.transparent);
                        mLeftIv.setImageResource(R.drawable.oval_gray);
                        mNameIv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                        mRightIv.setImageResource(R.drawable.group_arrow_gray);
                    }
                    itemRl.setBackgroundResource(R.color.white);
                    leftIv.setImageResource(R.drawable.oval_green);

                    nameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                    rightIv.setImageResource(R.drawable.group_arrow);

                    mItemRl = itemRl;
                    mLeftIv = leftIv;
                    mNameIv = nameTv;
                    mRightIv = rightIv;

                    // Both callbacks receive the same position, always in this order:
                    // onToThircClass first, then onSecondGoCircle.
                    if (mCircleGroupAdapterListener != null) {
                        mCircleGroupAdapterListener.onToThircClass(position);
                    }
                    if (mCircleGroupAdapterListener != null) {
                        mCircleGroupAdapterListener.onSecondGoCircle(position);
                    }
                }
            });
            // The right-arrow area shows only when the row has at least one child; a null or empty
            // children list hides it.
            if (circlesBean.getChildrenList() != null && circlesBean.getChildrenList().size() > 0) {
                linearRight.setVisibility(View.VISIBLE);
            } else {
                linearRight.setVisibility(View.GONE);
            }
            // Example: with mChoosePosition = 2, row 2 gets a white background and green icons and
            // becomes the recorded selection, while rows 0, 1 and 3 get a transparent background
            // and grey icons.
            if (position == mChoosePosition) {
                itemRl.setBackgroundResource(R.color.white);
                leftIv.setImageResource(R.drawable.oval_green);
                nameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                rightIv.setImageResource(R.drawable.group_arrow);

                mItemRl = itemRl;
                mLeftIv = leftIv;
                mNameIv = nameTv;
                mRightIv = rightIv;
            } else {
                itemRl.setBackgroundResource(R.color.transparent);
                leftIv.setImageResource(R.drawable.oval_gray);
                nameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                rightIv.setImageResource(R.drawable.group_arrow_gray);
            }
            // The arrow area repeats the selection steps of the name click but reports only
            // onToThircClass, without onSecondGoCircle.
            linearRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemRl != null) {
                        mItemRl.setBackgroundResource(R.color.transparent);
                        mLeftIv.setImageResource(R.drawable.oval_gray);
                        mNameIv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                        mRightIv.setImageResource(R.drawable.group_arrow_gray);
                    }
                    itemRl.setBackgroundResource(R.color.white);
                    leftIv.setImageResource(R.drawable.oval_green);

                    nameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                    rightIv.setImageResource(R.drawable.group_arrow);

                    mItemRl = itemRl;
                    mLeftIv = leftIv;
                    mNameIv = nameTv;
                    mRightIv = rightIv;

                    if (mCircleGroupAdapterListener != null) {
                        mCircleGroupAdapterListener.onToThircClass(position);
                    }
                }
            });
        } else if (getItem(position) instanceof CircleGroup.SecondLevelCirclesBean.ChildrenListBean) {
            // Third-level rows reuse item_circle_group, but they have no right-arrow image and
            // never show the arrow area.
            final CircleGroup.SecondLevelCirclesBean.ChildrenListBean childrenListBean = (CircleGroup
                    .SecondLevelCirclesBean.ChildrenListBean) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_group, parent, false);
            }
            final RelativeLayout itemRl = ViewHolder.get(convertView, R.id.rl_item_group);
            final ImageView leftIv = ViewHolder.get(convertView, R.id.iv_left_oval);
            final TextView nameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            final LinearLayout linearRight = ViewHolder.get(convertView, R.id.ll_right_arrow);

            // Every bind at this position records its views, because a recycled convertView may
            // now show this row while the views held before show another.
            if (position == mThreeChoosePosition) {
                leftIv.setImageResource(R.drawable.oval_green);
                nameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));

                mThreeLeftIv = leftIv;
                mThreeNameTv = nameTv;
            } else {
                leftIv.setImageResource(R.drawable.oval_gray);
                nameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
            }


            // Here the whole row takes the click rather than just the name. Only the icon and text
            // colour change; the background stays as it is.
            itemRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mThreeNameTv is always assigned together with mThreeLeftIv, so this single
                    // null check covers both.
                    if (mThreeLeftIv != null) {
                        mThreeLeftIv.setImageResource(R.drawable.oval_gray);
                        mThreeNameTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                    }
                    leftIv.setImageResource(R.drawable.oval_green);
                    nameTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));

                    mThreeLeftIv = leftIv;
                    mThreeNameTv = nameTv;

                    if (mCircleGroupAdapterListener != null) {
                        mCircleGroupAdapterListener.onThirdClassClick(position);
                    }
                }
            });

            // Hiding the arrow area is needed because a recycled second-level view may have left
            // it visible.
            linearRight.setVisibility(View.GONE);
            nameTv.setText(childrenListBean.getName());
        }
        return convertView;
    }

    public void setCircleGroupAdapterListener(CircleGroupAdapterListener circleGroupAdapterListener) {
        mCircleGroupAdapterListener = circleGroupAdapterListener;
    }

    /**
     * Each method receives the adapter position of the clicked row in the combined list.
     */
    public interface CircleGroupAdapterListener {
        void onToThircClass(int position);

        void onSecondGoCircle(int position);

        void onThirdClassClick(int position);
    }
}
