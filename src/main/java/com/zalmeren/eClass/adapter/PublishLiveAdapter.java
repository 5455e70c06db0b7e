/*
 * Shows LearningCircle rows in one of two modes chosen by the constructor flag. Flag 1 uses
 * item_circle with the full StringUtils icon chain and supports a default circle that is selected
 * once. Flag 2 uses item_more_circle and passes the icon only through getFullUrl. In both modes,
 * tapping a selected row clears its isClick flag and icon right away. Tapping an unselected row
 * changes nothing here: it hands the position and its select ImageView to
 * OnPublishClickListener.onSurePublish. getPositionForSection maps an initial letter to the first
 * row whose pinyin starts with it.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PublishLiveAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<LearningCircle> mDataList;
    /**
     * Only values 1 and 2 produce a bound row; for any other value getView returns convertView
     * unchanged.
     */
    private int mActivityFlag;
    private OnPublishClickListener mListener;
    /**
     * Zero means no pending default. It is cleared once matched, so the default selection fires a
     * single time.
     */
    private int mDefaultCircleId;

    public PublishLiveAdapter(Context context, List<LearningCircle> tList, int flag) {
        this.mContext = context;
        this.mDataList = tList;
        this.mActivityFlag = flag;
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
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // This is a linear scan that returns the first match. For example, section 'B' (66)
        // matches pinyin "beijing", since its upper-cased first char is 'B'; with no match the
        // result is -1. An empty pinyin string makes charAt(0) throw.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mDataList.get(i).getPinyin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (getItem(position) instanceof LearningCircle && mActivityFlag == 1) {
            final LearningCircle circle = (LearningCircle) getItem(position);
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_circle, parent, false);
            }
            ImageView ivCover = ViewHolder.get(view, R.id.iv_circle_cover);
            final ImageView mCircleSelect = ViewHolder.get(view, R.id.iv_circle_select);
            final TextView tvName = ViewHolder.get(view, R.id.tv_name_circle);
            final LinearLayout llOne = ViewHolder.get(view, R.id.ll_one_circle);
            String icon = circle.getIcon();
            String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, icon, true));
            ImageLoader.getInstance().displayImage(url, ivCover);
            tvName.setText(circle.getName());
            mCircleSelect.setTag(position);
            // mDefaultCircleId is cleared before the listener is called, so the default applies to
            // one row only, even if the row is bound again.
            if (mDefaultCircleId != 0 && mDefaultCircleId == circle.getCircleId()) {
                mDefaultCircleId = 0;
                mCircleSelect.setBackgroundResource(R.drawable.one_circle_selected);
                if (this.mListener != null) {
                    // The default is reported as if the row had been tapped. The icon that remains
                    // afterwards is decided by getIsClick below, which is read after this listener
                    // has returned.
                    mListener.onSurePublish(position, mCircleSelect);
                }
            } else {
                mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
            }
            // This overrides the background chosen above, so the model's isClick flag has the
            // final say on the icon.
            if (circle.getIsClick()) {
                mCircleSelect.setBackgroundResource(R.drawable.one_circle_selected);
            } else {
                mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
            }
            // A new listener is set on every bind, capturing this bind's circle, position and icon
            // view, so a recycled row acts on its current item.
            llOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (circle.getIsClick()) {
                        circle.setisClick(false);
                        mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
                    } else {
                        if (mListener != null) {
                            mListener.onSurePublish(position, mCircleSelect);
                        }
                    }
                }
            });
        } else if (getItem(position) instanceof LearningCircle && mActivityFlag == 2) {
            final LearningCircle circle = (LearningCircle) getItem(position);
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_more_circle, parent, false);
            }
            final ImageView ivCover = ViewHolder.get(view, R.id.iv_circle_cover);
            final ImageView mCircleSelect = ViewHolder.get(view, R.id.iv_circle_select);
            final TextView tvName = ViewHolder.get(view, R.id.tv_name_circle);
            final LinearLayout llOne = ViewHolder.get(view, R.id.ll_one_circle);
            String icon = circle.getIcon();
            // Unlike mode 1, the icon is not passed through getImageUrl first.
            String url = StringUtils.getFullUrl(icon);
            ImageLoader.getInstance().displayImage(url, ivCover);
            tvName.setText(circle.getName());
            mCircleSelect.setTag(position);
            if (circle.getIsClick()) {
                mCircleSelect.setBackgroundResource(R.drawable.one_circle_selected);
            } else {
                mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
            }
            llOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (circle.getIsClick()) {
                        circle.setisClick(false);
                        mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
                    } else {
                        if (mListener != null) {
                            mListener.onSurePublish(position, mCircleSelect);
                        }
                    }
                }
            });
        }
        return view;
    }

    /**
     * 设置默认选中的发布直播的圈子id
     */
    public void setDefaultChooseCircleId(int circleId) {
        // Applies once, on the next getView call for that circle. Passing 0 means no default.
        this.mDefaultCircleId = circleId;
    }

    public void setOnPublishClickListener(OnPublishClickListener listener) {
        this.mListener = listener;
    }

    public interface OnPublishClickListener {
        /**
         * The select icon is passed along so the listener can set its background when it accepts
         * the choice.
         */
        void onSurePublish(int position, ImageView view);
    }

}
