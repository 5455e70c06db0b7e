/*
 * Shows favorited lectures as slide rows with a cover, live status, speaker, job title, tags and a
 * delete button, plus a batch-select mode. Each element is cast to LectureListEntity. mIsDelete,
 * flipped by setmIsDelete, decides whether a row shows a checkbox or the delete button. In select
 * mode a row tap toggles the entity's select flag and redraws the list. Otherwise row taps and
 * delete taps go by position to the FavoriteAdapterListener. setmIsDelete does not redraw
 * anything, so rows change only on the next getView.
 */
package com.zalmeren.eClass.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.NewChairs.LectureListEntity;
import com.zalmeren.eClass.ui.createlive.view.SlideLayout;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.FlowLayout;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FavoriteAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<T> mDataList;
    /**
     * Starts false, so rows first show the delete button rather than the checkbox.
     */
    private boolean mIsDelete = false;
    private FavoriteAdapterListener mFavoriteAdapterListener;

    public FavoriteAdapter(Context context, List<T> dataList) {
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LectureListEntity lecture = (LectureListEntity) getItem(position);
        if (convertView == null) {
            // Rows are SlideLayout instances built around item_favorit_lecture; a recycled row is
            // reused as it is.
            convertView = new SlideLayout(mContext, R.layout.item_favorit_lecture);
        }
        ((SlideLayout) convertView).resetScrollView();
        LinearLayout contentLayout = ViewHolder.get(convertView, R.id.ll_left);
        contentLayout.setOnClickListener(this);
        // The position tag is rewritten on each bind, so a tap on a recycled row resolves to its
        // current item.
        contentLayout.setTag(position);
        ImageView checkIv = ViewHolder.get(convertView, R.id.iv_select);
        ImageView imageView = ViewHolder.get(convertView, R.id.iv_item);
        ImageView liveStatusIv = ViewHolder.get(convertView, R.id.iv_item_live);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_item_title);
        TextView speakerTv = ViewHolder.get(convertView, R.id.tv_item_name);
        ImageView idCheckIv = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
        TextView titleTv = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
        View liveTimeLayout = ViewHolder.get(convertView, R.id.ll_item_home);
        TextView liveTimeTv = ViewHolder.get(convertView, R.id.tv_item_home_time);
        FlowLayout labelLayout = ViewHolder.get(convertView, R.id.fl_tag_name);
        FrameLayout freePayLayout = ViewHolder.get(convertView, R.id.fl_pay_lecture);
        TextView pricTv = ViewHolder.get(convertView, R.id.tv_lecture_fee);
        ImageView freeVipTagIv = ViewHolder.get(convertView, R.id.iv_member_tag);
        TextView deleteTv = ViewHolder.get(convertView, R.id.tv_delete_item);
        deleteTv.setOnClickListener(this);
        deleteTv.setTag(position);
        // Passes ICON_STATE_LECTURE, the cover path and true to getImageUrl, then getFullUrl turns
        // the result into the URL ImageLoader loads.
        String url = StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, lecture.getCoverurl(), true);
        String imgUrl = StringUtils.getFullUrl(url);
        ImageLoader.getInstance().displayImage(imgUrl, imageView);
        // Only state 2 shows the status badge; every other state hides it, so a recycled row loses
        // a badge left over from an earlier item.
        if (lecture.getState() == 2) {
            if (lecture.isTeacherExist() || lecture.getLiveStyle() == Constants.LIVE_STYLE_MAJOR) {
                //老师在
                liveStatusIv.setImageResource(R.drawable.living_bj);
            } else {
                //老师不在
                liveStatusIv.setImageResource(R.drawable.living_teacher_not_in);
            }
            liveStatusIv.setVisibility(View.VISIBLE);
        } else {
            liveStatusIv.setVisibility(View.GONE);
        }
        // Only state 3 shows the start-time block, formatted by getNoticeStartTime; other states
        // hide it.
        if (lecture.getState() == 3) {
            liveTimeLayout.setVisibility(View.VISIBLE);
            liveTimeTv.setText(DateFormatUtil.getNoticeStartTime(lecture.getStarttime()));
        } else {
            liveTimeLayout.setVisibility(View.GONE);
        }
        nameTv.setText(lecture.getName());
        // Every branch sets both the speaker text and the badge visibility, so a recycled row
        // never keeps the previous lecture's values.
        if (!TextUtils.isEmpty(lecture.getUsername())) {
            // A username that isMobileNumber accepts is passed through changeMobileNumber before
            // it is shown.
            if (StringUtils.isMobileNumber(lecture.getUsername())) {
                speakerTv.setText(StringUtils.changeMobileNumber(lecture.getUsername()));
            } else {
                speakerTv.setText(lecture.getUsername());
            }
            // The identity badge appears only when identityCheckFlag is 1 and a username is
            // present.
            if (lecture.getIdentityCheckFlag() == 1) {
                idCheckIv.setVisibility(View.VISIBLE);
            } else {
                idCheckIv.setVisibility(View.GONE);
            }
        } else {
            speakerTv.setText("");
            idCheckIv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(lecture.getJobname())) {
            titleTv.setText(lecture.getJobname());
        } else {
            titleTv.setText("");
        }
        if (!TextUtils.isEmpty(lecture.getTagname())) {
            labelLayout.setVisibility(View.VISIBLE);
            // splitString turns the tag string into a list for the FlowLayout; setTags gets false
            // as its second argument.
            List<String> names = StringUtils.splitString(lecture.getTagname());
            labelLayout.setTags(names, false);
        } else {
            labelLayout.setVisibility(View.GONE);
        }
        // The member tag is hidden on every row, whatever the lecture.
        freeVipTagIv.setVisibility(View.GONE);
        labelLayout.setSingleLine();
        // In select mode the checkbox replaces the delete button, so delete cannot be tapped while
        // selecting.
        if (mIsDelete) {
            checkIv.setVisibility(View.VISIBLE);
            deleteTv.setVisibility(View.GONE);
        } else {
            checkIv.setVisibility(View.GONE);
            deleteTv.setVisibility(View.VISIBLE);
        }
        // The checkbox background follows the select flag even while hidden, so it is already
        // right when select mode turns on.
        if (lecture.isSelect()) {
            checkIv.setBackgroundResource(R.drawable.res_checked);
        } else {
            checkIv.setBackgroundResource(R.drawable.res_unchecked);
        }
        return convertView;
    }

    public boolean getmIsDelete() {
        return mIsDelete;
    }

    public void setmIsDelete() {
        mIsDelete = !mIsDelete;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views get their position tag in getView, so this cast always finds an
        // Integer.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.ll_left:
                if (mIsDelete) {
                    // The flag is flipped on the data object itself, so selections live in the
                    // caller's list and survive recycling and redraws.
                    if (((LectureListEntity) mDataList.get(position)).isSelect()) {
                        ((LectureListEntity) mDataList.get(position)).setSelect(false);
                    } else {
                        ((LectureListEntity) mDataList.get(position)).setSelect(true);
                    }
                    // Needed so the tapped row's checkbox background is redrawn with the new
                    // state.
                    notifyDataSetChanged();
                } else if (mFavoriteAdapterListener != null) {
                    mFavoriteAdapterListener.onOpenLecture(position);
                }
                break;
            case R.id.tv_delete_item:
                if (mFavoriteAdapterListener != null) {
                    mFavoriteAdapterListener.onDeleteLecture(position);
                }
                break;
        }
    }

    public void setFavoriteAdapterListener(FavoriteAdapterListener favoriteAdapterListener) {
        mFavoriteAdapterListener = favoriteAdapterListener;
    }

    public interface FavoriteAdapterListener {
        void onOpenLecture(int position);

        void onDeleteLecture(int position);
    }
}
