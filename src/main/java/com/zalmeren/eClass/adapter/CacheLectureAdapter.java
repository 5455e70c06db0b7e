/*
 * Binds cached lectures to swipeable list rows and turns row taps into select, open or delete
 * actions. getView casts each item to CacheLecture and fills cover, title, author, job title, tags
 * and a download area chosen by the item's type. One delete-mode flag decides, on every bind and
 * every tap, whether the row shows a checkbox or a delete button, and whether a tap on the left
 * part toggles selection or opens the lecture. Clicks arrive at onClick, which reads the row
 * position back from the view tag set in getView and reports it to an optional listener.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.ui.createlive.view.SlideLayout;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.FlowLayout;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CacheLectureAdapter<T> extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged; every element must be a CacheLecture, because both getView and onClick
     * cast to it.
     */
    private List<T> mDataList;
    private Context mContext;
    /**
     * Delete mode, false at start. It is read on every bind to choose checkbox or delete button,
     * and in onClick to choose toggle-select or open.
     */
    private boolean mIsDelete = false;
    /**
     * Optional; while it is null, open and delete taps do nothing.
     */
    private CacheLectureAdapterListener mCacheLectureAdapterListener;

    public CacheLectureAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mDataList = list;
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

    public boolean getmIsDelete() {
        return mIsDelete;
    }

    /**
     * Flips the mode rather than taking a value, so two calls restore it. Nothing is refreshed
     * here, so rows change only when the list next redraws.
     */
    public void setmIsDelete() {
        mIsDelete = !mIsDelete;
    }


    public void setCacheLectureAdapterListener(CacheLectureAdapterListener cacheLectureAdapterListener) {
        this.mCacheLectureAdapterListener = cacheLectureAdapterListener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CacheLecture item = (CacheLecture) getItem(position);

        View view = convertView;
        if (convertView == null) {
            // A new row is a SlideLayout built around item_cache_lecture; a reused view is cast to
            // SlideLayout as well, and resetScrollView then runs for new and reused rows alike.
            view = new SlideLayout(mContext, R.layout.item_cache_lecture);
        }
        ((SlideLayout) view).resetScrollView();

        LinearLayout lLleft = (LinearLayout) ViewHolder.get(view, R.id.ll_left);
        ImageView selectIv = (ImageView) ViewHolder.get(view, R.id.iv_select);
        ImageView itemIv = (ImageView) ViewHolder.get(view, R.id.iv_item);
        TextView titleTv = (TextView) ViewHolder.get(view, R.id.tv_item_title);
        TextView nameTv = (TextView) ViewHolder.get(view, R.id.tv_item_name);
        ImageView identityFlagIv = (ImageView) ViewHolder.get(view, R.id.iv_item_identity_flag);
        TextView jobTitleTv = (TextView) ViewHolder.get(view, R.id.tv_item_jobtitle);
        FlowLayout tagNameFlowLayout = (FlowLayout) ViewHolder.get(view, R.id.fl_tag_name);
        TextView deleteLectureTv = (TextView) ViewHolder.get(view, R.id.tv_delete_item);
        // One listener, the adapter itself, serves every row, so the position goes into the tag
        // and onClick reads it back.
        deleteLectureTv.setOnClickListener(this);
        deleteLectureTv.setTag(position);
        LinearLayout dataDownLl = (LinearLayout) ViewHolder.get(view, R.id.ll_downLoad_data);
        ProgressBar dataDownPb = (ProgressBar) ViewHolder.get(view, R.id.pb_download_source);
        TextView sizeTv = (TextView) ViewHolder.get(view, R.id.tv_lecture_size);
        TextView percentageTv = (TextView) ViewHolder.get(view, R.id.tv_percentage);

        lLleft.setOnClickListener(this);
        lLleft.setTag(Integer.valueOf(position));


        // item图片
        String imageUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_LECTURE, item.getCoverurl(), true));
        ImageLoader.getInstance().displayImage(imageUrl, itemIv);

        // 直播标题
        titleTv.setText(item.getName());

        // The name and the identity badge both depend on a non-empty username; with none, both are
        // cleared so a reused row keeps nothing from its previous item.
        if (!TextUtils.isEmpty(item.getUsername())) {
            // item用户名或者手机号码
            if (StringUtils.isMobileNumber(item.getUsername())) {
                nameTv.setText(StringUtils.changeMobileNumber(item.getUsername()));
            } else {
                nameTv.setText(item.getUsername());
            }
            // item身份认证标识
            if (item.getIdentityCheckFlag() == 1) {
                identityFlagIv.setVisibility(View.VISIBLE);
            } else {
                identityFlagIv.setVisibility(View.GONE);
            }
        } else {
            nameTv.setText("");
            identityFlagIv.setVisibility(View.GONE);
        }
        // item职位
        if (!TextUtils.isEmpty(item.getJobname())) {
            jobTitleTv.setText(item.getJobname());
        } else {
            // Cleared explicitly because the view may be recycled from a row that had a job name.
            jobTitleTv.setText("");
        }

        // item标签
        if (!TextUtils.isEmpty(item.getTagname())) {
            tagNameFlowLayout.setVisibility(View.VISIBLE);
            tagNameFlowLayout.setTags(StringUtils.splitString(item.getTagname()), false);
        } else {
            tagNameFlowLayout.setVisibility(View.GONE);
        }

        tagNameFlowLayout.setSingleLine();

        // 是否进入删除模式
        if (mIsDelete) {
            // In delete mode the checkbox replaces the delete button; outside it the button
            // returns and the checkbox hides.
            selectIv.setVisibility(View.VISIBLE);
            deleteLectureTv.setVisibility(View.GONE);
        } else {
            selectIv.setVisibility(View.GONE);
            deleteLectureTv.setVisibility(View.VISIBLE);
        }

        // 是否选中
        if (item.isSelect()) {
            // The icon is set even while the checkbox is hidden, so it is already correct when
            // delete mode turns on.
            selectIv.setBackgroundResource(R.drawable.res_checked);
        } else {
            selectIv.setBackgroundResource(R.drawable.res_unchecked);
        }

        // item有直播数据下载
        if (item.getType() == CacheLecture.TYPE_CACHE_BEING) {
            // This block runs after the tag block and can override it. Types 1, 2 and 3 always
            // hide the tag row. Any other type shows it only when tagname is not empty.
            dataDownLl.setVisibility(View.VISIBLE);
            // Downloading and waiting rows use the same layout and differ only in progress
            // drawable and percentage colour: green for TYPE_CACHE_BEING, gray for
            // TYPE_CACHE_WAIT. Neither shows the size text.
            dataDownPb.setProgress(item.getProgress());
            dataDownPb.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.cloud_progressbar_bg));
            percentageTv.setText(item.getPercentage());
            percentageTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
            tagNameFlowLayout.setVisibility(View.GONE);
            sizeTv.setVisibility(View.GONE);
        } else if (item.getType() == CacheLecture.TYPE_CACHE_WAIT) {
            // item直播数据下载暂停
            dataDownLl.setVisibility(View.VISIBLE);
            dataDownPb.setProgress(item.getProgress());
            dataDownPb.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.cloud_progressbar_gray_bg));
            percentageTv.setText(item.getPercentage());
            percentageTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
            tagNameFlowLayout.setVisibility(View.GONE);
            sizeTv.setVisibility(View.GONE);
        } else if (item.getType() == CacheLecture.TYPE_CACHE_FINISH) {
            // item直播数据下载完成
            dataDownLl.setVisibility(View.GONE);
            tagNameFlowLayout.setVisibility(View.GONE);
            // A finished download hides the progress area and shows the lecture size text instead.
            sizeTv.setVisibility(View.VISIBLE);
            sizeTv.setText(item.getLectureSize());
        } else {
            // Any other type shows neither the download area nor the size text.
            dataDownLl.setVisibility(View.GONE);
            tagNameFlowLayout.setVisibility(TextUtils.isEmpty(item.getTagname()) ? View.GONE : View.VISIBLE);
            sizeTv.setVisibility(View.GONE);

        }


        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in getView and is unboxed here; both handled views carry one.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.ll_left:
                if (mIsDelete) {
                    // In delete mode a tap flips the item's select flag and redraws the whole list
                    // so its checkbox icon updates; nothing is removed here.
                    if (((CacheLecture) mDataList.get(position)).isSelect()) {
                        ((CacheLecture) mDataList.get(position)).setSelect(false);
                    } else {
                        ((CacheLecture) mDataList.get(position)).setSelect(true);
                    }
                    notifyDataSetChanged();
                } else {
                    if (mCacheLectureAdapterListener != null) {
                        mCacheLectureAdapterListener.onOpenLecture(position);
                    }
                }
                break;

            case R.id.tv_delete_item:
                if (mCacheLectureAdapterListener != null) {
                    // The adapter does not remove anything itself; any removal is left to the
                    // listener, which receives only the position.
                    mCacheLectureAdapterListener.onDeleteLecture(position);
                }
                break;
        }
    }

    /**
     * Both callbacks receive the adapter position, an index into the list given to the
     * constructor.
     */
    public interface CacheLectureAdapterListener {
        void onDeleteLecture(int position);

        void onOpenLecture(int position);
    }
}
