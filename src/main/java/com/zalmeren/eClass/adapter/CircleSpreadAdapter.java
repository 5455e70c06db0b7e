/*
 * Shows top-level learning circles in swipeable rows. Each row can expand into a nested list of
 * child circles, served by a CircleChildAdapter per parent position. The expanded flag lives on
 * each LearningCircle, while the child lists and their adapters live in two maps keyed by parent
 * position, filled by setmChildCircles. Tapping the expand arrow locks every expand control,
 * parent and child, and reports the change through onSpread. The host loads the children, passes
 * them to setmChildCircles, and unlocks with setmIsParentClickAble(true). Child-row events arrive
 * through the CircleChildListener methods and are forwarded with the parent position attached.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.ui.createcircle.MyAllCirclesActivity;
import com.zalmeren.eClass.ui.createlive.view.SlideLayout;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;
import com.zalmeren.eClass.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Items are cast to LearningCircle in both getView and onClick, so the list must hold only
 * LearningCircle objects.
 */
public class CircleSpreadAdapter<T> extends BaseAdapter implements View.OnClickListener, CircleChildAdapter
        .CircleChildListener {
    private Context mContext;
    private List<T> mDataList;
    private CircleParentAdapterListener mCircleParentListener;
    private CircleChildAdapter mCircleChildAdapter;
    /**
     * This flag is shared with every child adapter through setmIsParentClickAble. While it is
     * false, a tap on the expand arrow only shows a toast.
     */
    private boolean mIsParentClickAble = true;// 父列是否可以点击
    // 为 0 时显示删除按钮
    private int mPublishType = MyAllCirclesActivity.TYPE_PUBLISH;
    // 子列表
    private HashMap<Integer, List<LearningCircle>> mChildCirclesHas;
    /**
     * This map holds the adapter for each parent position. Each adapter wraps the list stored
     * under the same key in mChildCirclesHas, so updating that list updates the adapter's data.
     */
    private HashMap<Integer, CircleChildAdapter> mChildAdapterHas;

    public CircleSpreadAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
        mChildCirclesHas = new HashMap<>();
        mChildAdapterHas = new HashMap<>();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LearningCircle learningCircle = (LearningCircle) getItem(position);
        if (convertView == null) {
            // SlideLayout builds the row from item_first_circle itself, so no LayoutInflater is
            // used here.
            convertView = new SlideLayout(mContext, R.layout.item_first_circle);
        }
        ((SlideLayout) convertView).resetScrollView();
        CircleImageView itemLogoCiv = ViewHolder.get(convertView, R.id.civ_first_circle_img);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_first_circle_name);
        TextView peopleTv = ViewHolder.get(convertView, R.id.tv_first_circle_people_number);
        ImageView spreadIv = ViewHolder.get(convertView, R.id.iv_first_circle_status);
        MyListView childCirlcesMlv = ViewHolder.get(convertView, R.id.mlv_child_circles);
        LinearLayout contentLl = ViewHolder.get(convertView, R.id.ll_first_circles);
        TextView deleteTv = ViewHolder.get(convertView, R.id.tv_delete_item);
        // The delete button shows only when mPublishType equals
        // MyAllCirclesActivity.TYPE_NO_PUBLISH, and its tap reports the tagged parent position
        // with child -1.
        deleteTv.setOnClickListener(this);
        deleteTv.setTag(position);
        if (mPublishType == MyAllCirclesActivity.TYPE_NO_PUBLISH) {
            deleteTv.setVisibility(View.VISIBLE);
        } else {
            deleteTv.setVisibility(View.GONE);
        }
        // 设置子列表数据
        childCirlcesMlv.setVisibility(View.GONE);
        // The child list is hidden first. It is shown again only when the row is expanded and an
        // adapter exists for this position, so an expanded row whose children were never set stays
        // collapsed in view. mCircleChildAdapter is reused here as a temporary variable for each
        // bind.
        if (learningCircle.getIsClick()) {
            mCircleChildAdapter = mChildAdapterHas.get(position);
            if (mCircleChildAdapter != null) {
                childCirlcesMlv.setAdapter(mCircleChildAdapter);
                childCirlcesMlv.setVisibility(View.VISIBLE);
                mCircleChildAdapter.notifyDataSetChanged();
            }
            spreadIv.setImageResource(R.drawable.all_second_circle_up);
        } else {
            spreadIv.setImageResource(R.drawable.all_second_circle_unfold);
        }

        // The arrow shows only for circles with a positive getSubNum(), whatever the expanded flag
        // is.
        if (learningCircle.getSubNum() > 0) {
            spreadIv.setVisibility(View.VISIBLE);
        } else {
            spreadIv.setVisibility(View.GONE);
        }

        String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, learningCircle.getIcon(),
                true));
        ImageLoader.getInstance().displayImage(url, itemLogoCiv, MyApplication.mCircleDefaultLogoOptions);
        nameTv.setText(learningCircle.getName());
        // Example: 12 members and 3 lectures give "12个成员 | 3个讲座".
        peopleTv.setText(learningCircle.getMembernum() + "个成员 | " + learningCircle.getLecturenum() + "个讲座");

        spreadIv.setTag(position);
        spreadIv.setOnClickListener(this);
        contentLl.setTag(position);
        contentLl.setOnClickListener(this);
        return convertView;
    }

    /**
     * Parent-level events always pass -1 as the child position, which separates them from events
     * that come from a child list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_first_circles:
                if (mCircleParentListener != null) {
                    int position = (Integer) v.getTag();
                    mCircleParentListener.onItemClicked(position, -1);
                }
                break;
            case R.id.tv_delete_item:
                if (mCircleParentListener != null) {
                    mCircleParentListener.onDeleteCircle((Integer) v.getTag(), -1);
                }
                break;
            case R.id.iv_first_circle_status:
                Log.e("mjnparent", "" + mIsParentClickAble);
                // The lock is checked before the listener, so a locked tap never changes the
                // expanded flag or the icon.
                if (!mIsParentClickAble) {
                    ToastUtil.showToast(mContext, "数据正在加载中，不可点击！");
                    break;
                }
                if (mCircleParentListener != null) {
                    // The lock is applied before the flag is toggled and onSpread is called. It
                    // also reaches every child adapter, and stays until the host calls
                    // setmIsParentClickAble(true).
                    setmIsParentClickAble(false);
                    int position = (Integer) v.getTag();
                    LearningCircle learningCircle = (LearningCircle) mDataList.get(position);
                    //state 1 关闭， 0 展开
                    int state;
                    // Only the flag and the arrow icon change here. The nested list appears or
                    // hides on the next getView, after the host refreshes the adapter.
                    if (learningCircle.getIsClick()) {
                        learningCircle.setisClick(false);
                        ((ImageView) v).setImageResource(R.drawable.all_second_circle_unfold);
                        state = 1;
                    } else {
                        learningCircle.setisClick(true);
                        ((ImageView) v).setImageResource(R.drawable.all_second_circle_up);
                        state = 0;
                    }
                    mCircleParentListener.onSpread(position, -1, state);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the event unchanged; the child adapter supplies its own parent index, which
     * setmChildCircles gave it as i.
     */
    @Override
    public void onChildItemClick(int parentPosition, int childPosition) {
        mCircleParentListener.onItemClicked(parentPosition, childPosition);
    }

    /**
     * A child expand locks every level the same way a parent expand does, then reports both
     * positions and the state.
     */
    @Override
    public void onChildSpread(int parentPosition, int childPosition, int state) {
        setmIsParentClickAble(false);
        mCircleParentListener.onSpread(parentPosition, childPosition, state);
    }

    public void setCircleParentListener(CircleParentAdapterListener listener) {
        mCircleParentListener = listener;
    }

    public void setPublishType(int publishType) {
        this.mPublishType = publishType;
    }

    /**
     * Fills the maps the first time, and again after the parent list grows. Example: with 5
     * parents and empty maps, keys 0 to 4 each get an empty list and a child adapter built with
     * that index, and this adapter as listener. Later calls only add keys from the current map
     * size upward, so keys always run 0 to n-1 without gaps. position must be below the filled
     * size, or get returns null at the clear call.
     */
    public void setmChildCircles(int position, List<LearningCircle> circles) {
        if (mChildCirclesHas.size() != mDataList.size()) {
            for (int i = mChildCirclesHas.size(); i < mDataList.size(); i++) {
                List<LearningCircle> mChildCircles = new ArrayList<>();
                mChildCirclesHas.put(i, mChildCircles);
                CircleChildAdapter mChildAdapter = new CircleChildAdapter(mContext, mChildCircles, i);
                mChildAdapter.setCircleChildListener(this);
                mChildAdapterHas.put(i, mChildAdapter);

            }
        }


        // The list is cleared and refilled in place rather than replaced, because the child
        // adapter for this key holds that same list object.
        mChildCirclesHas.get(position).clear();
        mChildCirclesHas.get(position).addAll(circles);
    }


    /**
     * Applies the same clickable state to the parent rows and to every child adapter, so one call
     * locks or unlocks all levels.
     */
    public void setmIsParentClickAble(boolean isParentClickAble) {
        Log.e("mjn", "setmIsParentClickAble(  )");
        this.mIsParentClickAble = isParentClickAble;

        // get(i) relies on the keys being 0 to size-1 without gaps, which setmChildCircles keeps.
        for (int i = 0; i < mChildAdapterHas.size(); i++) {
            mChildAdapterHas.get(i).setmIsChildClickAble(isParentClickAble);
        }
    }

    /**
     * childPosition is -1 for events on a parent row. For onSpread, state 1 means collapse and 0
     * means expand.
     */
    public interface CircleParentAdapterListener {
        void onItemClicked(int parentPosition, int childPosition);

        void onSpread(int parentPosition, int childPosition, int state);

        void onDeleteCircle(int parentPosition, int childPosition);
    }
}
