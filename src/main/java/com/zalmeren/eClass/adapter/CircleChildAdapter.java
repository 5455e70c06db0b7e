/*
 * Renders the child circles of one parent entry as second- or third-level rows and forwards taps
 * to a listener with both the parent index and the child index. Each item is a LearningCircle, and
 * its level picks which half of the shared item_second_circle layout is visible. Second-level rows
 * show an expand/collapse icon when they have sub-circles; tapping it flips the circle's click
 * flag, reports the new state and locks further expand taps until the owner unlocks them through
 * setmIsChildClickAble. Row taps on either level go to onChildItemClick.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 学习圈数据适配器
 */
public class CircleChildAdapter<T> extends BaseAdapter implements View.OnClickListener {
    // ---------- 成员变量 ----------
    private List<T> mDataList;
    private Context mContext;
    private CircleChildListener mCircleChildListener;
    /**
     * Lock for expand taps. It starts true, turns false on each reported expand tap, and only
     * setmIsChildClickAble sets it back.
     */
    private boolean mIsChildClickAble = true;
    /**
     * Index of the parent row this child list belongs to; fixed at construction and passed as the
     * first argument of every callback.
     */
    private int mParentPosition;

    // ---------- 构造方法 ----------

    public CircleChildAdapter(Context context, List<T> list, int parentPosition) {
        this.mContext = context;
        this.mDataList = list;
        this.mParentPosition = parentPosition;
    }

    // ---------- 内部接口 ----------

    public interface CircleChildListener {
        void onChildSpread(int parent, int child, int open);

        void onChildItemClick(int parent, int child);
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
        LearningCircle childCircle = (LearningCircle) getItem(position);
        // Both levels inflate the same layout and toggle ll_second_circles and ll_third_circles,
        // so a recycled view from either level can serve the other.
        if (childCircle.getLevel() == 2) {
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_second_circle, viewGroup, false);
            }

            CircleImageView civSecondCircleImage = (CircleImageView) ViewHolder.get(view, R.id.civ_second_circle_image);
            TextView tvSencondCircleName = (TextView) ViewHolder.get(view, R.id.tv_second_circle_name);
            TextView tvSecondCirclePeopleNumber = (TextView) ViewHolder.get(view, R.id.tv_second_circle_people_number);
            ImageView ivSecondCircleStatue = (ImageView) ViewHolder.get(view, R.id.iv_second_circle_status);
            LinearLayout llSecondCircles = (LinearLayout) ViewHolder.get(view, R.id.ll_second_circles);
            LinearLayout llThirdCircles = (LinearLayout) ViewHolder.get(view, R.id.ll_third_circles);
            llSecondCircles.setVisibility(View.VISIBLE);
            llThirdCircles.setVisibility(View.GONE);

            String circleImageUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, childCircle.getIcon(), true));
            ImageLoader.getInstance().displayImage(circleImageUrl, civSecondCircleImage, MyApplication.getInstance().mCircleDefaultLogoOptions);
            tvSencondCircleName.setText(childCircle.getName());
            // For 12 members and 3 lectures this reads "12个成员 | 3个讲座".
            tvSecondCirclePeopleNumber.setText(childCircle.getMembernum() + "个成员 | " + childCircle.getLecturenum() + "个讲座");
            // The icon follows getIsClick, up when set and unfold otherwise; it is hidden when
            // getSubNum is 0 or less, so such rows offer no expand tap.
            if (childCircle.getIsClick()) {
                ivSecondCircleStatue.setImageResource(R.drawable.all_second_circle_up);
            } else {
                ivSecondCircleStatue.setImageResource(R.drawable.all_second_circle_unfold);
            }
            if (childCircle.getSubNum() > 0) {
                ivSecondCircleStatue.setVisibility(View.VISIBLE);
            } else {
                ivSecondCircleStatue.setVisibility(View.GONE);
            }
            // The position is stored in the tag because one listener, the adapter, serves all rows
            // and onClick reads the index back from it.
            ivSecondCircleStatue.setTag(position);
            ivSecondCircleStatue.setOnClickListener(this);
            llSecondCircles.setTag(position);
            llSecondCircles.setOnClickListener(this);
        } else if (childCircle.getLevel() == 3) {
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_second_circle, viewGroup, false);
            }
            CircleImageView civThirdCircleImage = (CircleImageView) ViewHolder.get(view, R.id.civ_third_circle_image);
            TextView tvThirdCircleName = (TextView) ViewHolder.get(view, R.id.tv_third_circle_name);
            TextView tvThirdCirclePeopleNumber = (TextView) ViewHolder.get(view, R.id.tv_third_circle_people_number);
            LinearLayout llSecondCircles = (LinearLayout) ViewHolder.get(view, R.id.ll_second_circles);
            LinearLayout llThirdCircles = (LinearLayout) ViewHolder.get(view, R.id.ll_third_circles);
            llSecondCircles.setVisibility(View.GONE);
            llThirdCircles.setVisibility(View.VISIBLE);

            String circleImageUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, childCircle.getIcon(), true));
            ImageLoader.getInstance().displayImage(circleImageUrl, civThirdCircleImage, MyApplication.getInstance().mCircleDefaultLogoOptions);
            tvThirdCircleName.setText(childCircle.getName());
            tvThirdCirclePeopleNumber.setText(childCircle.getMembernum() + "个成员 | " + childCircle.getLecturenum() + "个讲座");
            llThirdCircles.setTag(position);
            llThirdCircles.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_second_circle_status:// 点击伸缩
                Log.e("mjnchild", mIsChildClickAble + "");
                // While locked, a tap only shows a loading toast and changes nothing.
                if (!mIsChildClickAble) {
                    ToastUtil.showToast(mContext, "数据正在加载中，不可点击！");
                    return;
                }
                if (mCircleChildListener != null) {
                    // The lock is taken only when a listener exists; without one the tap does
                    // nothing and expand taps stay enabled.
                    mIsChildClickAble = false;
                    final int childPosition = (int) view.getTag();
                    LearningCircle circle = (LearningCircle) mDataList.get(childPosition);
                    int spread;
                    // A set flag is cleared and the unfold icon shown with spread 1; an unset flag
                    // is set and the up icon shown with spread 0. So tapping a row that shows the
                    // up icon reports (parent, child, 1).
                    if (circle.getIsClick()) {
                        circle.setisClick(false);
                        ((ImageView) view).setImageResource(R.drawable.all_second_circle_unfold);
                        spread = 1;
                    } else {
                        circle.setisClick(true);
                        ((ImageView) view).setImageResource(R.drawable.all_second_circle_up);
                        spread = 0;
                    }
                    mCircleChildListener.onChildSpread(mParentPosition, childPosition, spread);
                }
                break;
            case R.id.ll_second_circles:// 点击二级学习圈
                if (mCircleChildListener != null) {
                    int childPosition = (int) view.getTag();
                    // Second- and third-level row taps go through this same callback, which
                    // carries no level argument.
                    mCircleChildListener.onChildItemClick(mParentPosition, childPosition);
                }
                break;
            case R.id.ll_third_circles:// 点击三级学习圈
                if (mCircleChildListener != null) {
                    int childPosition = (int) view.getTag();
                    mCircleChildListener.onChildItemClick(mParentPosition, childPosition);
                }
                break;
        }
    }

    // ---------- 设置监听 ----------

    public void setmIsChildClickAble(boolean mIsChildClickAble) {
        this.mIsChildClickAble = mIsChildClickAble;
    }

    public void setCircleChildListener(CircleChildListener circleChildListener) {
        this.mCircleChildListener = circleChildListener;
    }
}
