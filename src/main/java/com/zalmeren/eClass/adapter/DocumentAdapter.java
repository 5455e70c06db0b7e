/*
 * Binds a list of cloud courseware items, each cast to CloudCourseware, into rows that show a type
 * icon, a name, an upload time, and either a conversion status or file details. getView rebuilds
 * each row from its item and from two pieces of adapter state. The first is the choose-box flag,
 * which shows a selection checkbox in place of the expand control. The second is mUnfoldPosition,
 * the single row whose operation bar is open. Each bind records that row's expand icon and
 * operation bar by position, so the expand click and clearMapValue can collapse every recorded row
 * before one is opened. Share, delete, rename, move and open taps all reach onClick, which reads
 * the position from the view tag and forwards item data to the listener.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.AppIds;
import com.zalmeren.eClass.bean.CloudCourseware;
import com.zalmeren.eClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * des  课件适配器
 */
public class DocumentAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context     mContext;
    private List<T>     mDataList;
    /**
     * Both maps are keyed by position and always hold the same keys. The loops that reset all rows
     * call get(i) for each key, so gaps between keys are allowed.
     */
    private Map<Integer, View> mUnfoldViewMap  = new HashMap<>();
    private Map<Integer, View> mOperateViewMap = new HashMap<>();
    /**
     * When true, getView shows the checkbox area and hides the expand control; it only affects
     * rows bound after it changes.
     */
    private boolean isNeedShowChooseBox;
    /**
     * Position of the row whose operation bar is open, or -1 when none is; getView reads it so a
     * recycled row shows the correct open or closed state.
     */
    private int     mUnfoldPosition            = -1;
    private DocumentAdapterListener mListener;

    public DocumentAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * Collapses each recorded row directly on its stored views and forgets the open position, so
     * the change shows without waiting for a rebind.
     */
    public void clearMapValue() {
        for (int i : mUnfoldViewMap.keySet()){
            mUnfoldViewMap.get(i).setBackgroundResource(R.drawable.cloud_unfold);
            mOperateViewMap.get(i).setVisibility(View.GONE);
        }
        mUnfoldPosition = -1;
    }

    @Override public int getCount() {
        return mDataList.size();
    }

    @Override public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * The position doubles as the id, so an id names a slot in the list rather than a particular
     * item.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Every item is cast to CloudCourseware, and a non-matching item throws ClassCastException.
     * Because convertView may be a recycled row, most visibilities and texts are reset on each
     * bind before the item-specific branches run.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        final CloudCourseware cloudCourseware = (CloudCourseware) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.create_live_document, parent, false);
        }
        final LinearLayout linearLayout   = (LinearLayout) ViewHolder.get(
                convertView, R.id.ll_choose_file);
        final TextView     folderName     = (TextView) ViewHolder.get(
                convertView, R.id.tv_folder_name);
        final TextView     uploadTime     = (TextView) ViewHolder.get(
                convertView, R.id.tv_upload_time);
        LinearLayout       folderContent  = (LinearLayout) ViewHolder.get(
                convertView, R.id.ll_folder_content);
        ImageView          folderState    = (ImageView) ViewHolder.get(
                convertView, R.id.iv_folder_state);
        TextView           cloudShare     = (TextView) ViewHolder.get(
                convertView, R.id.tv_cloud_share);
        TextView           cloudDelete    = (TextView) ViewHolder.get(
                convertView, R.id.tv_cloud_delete);
        TextView           cloudRename    = (TextView) ViewHolder.get(
                convertView, R.id.tv_cloud_rename);
        TextView           cloudMove      = (TextView) ViewHolder.get(
                convertView, R.id.tv_cloud_move);
        LinearLayout       isUnfoldLl     = (LinearLayout) ViewHolder.get(
                convertView, R.id.ll_is_unfold);
        final ImageView    mUnfoldIv      = (ImageView) ViewHolder.get(
                convertView, R.id.iv_is_unfold);
        final LinearLayout mOperateLl     = (LinearLayout) ViewHolder.get(
                convertView, R.id.ll_folder_operate);
        final ImageView    converting     = (ImageView) ViewHolder.get(
                convertView, R.id.iv_converting);
        final TextView     convertingText = (TextView) ViewHolder.get(
                convertView, R.id.tv_convert_result);
        FrameLayout        flFileInfo     = (FrameLayout) ViewHolder.get(
                convertView, R.id.ll_file_information);
        TextView           tvQuoteNum     = (TextView) ViewHolder.get(
                convertView, R.id.tv_quote_num);
        TextView           tvFileLength   = (TextView) ViewHolder.get(
                convertView, R.id.tv_file_leanth);
        TextView           tvShareNum     = (TextView) ViewHolder.get(
                convertView, R.id.tv_share_num);
        if (isNeedShowChooseBox) {
            linearLayout.setVisibility(View.VISIBLE);
            isUnfoldLl.setVisibility(View.GONE);
        } else {
            linearLayout.setVisibility(View.GONE);
            isUnfoldLl.setVisibility(View.VISIBLE);
        }
        final ImageView resCheckbox = (ImageView) ViewHolder.get(
                convertView, R.id.iv_res_checkbox);
        // The checkbox icon is rebuilt from the item's own flag, so a recycled row never keeps the
        // previous item's check state.
        if (cloudCourseware.isSelected()) {
            resCheckbox.setImageResource(R.drawable.res_checked);
        } else {
            resCheckbox.setImageResource(R.drawable.res_unchecked);
        }
        ((LinearLayout) ViewHolder.get(convertView, R.id.ll_choose_file)).setOnClickListener(
                new View.OnClickListener() {
                    // Flips the flag on the item itself so the choice survives scrolling and
                    // rebinds, and swaps the icon directly instead of rebinding the list.
                    @Override public void onClick(View v) {
                        CloudCourseware item = (CloudCourseware) getItem(position);
                        if (item.isSelected()) {
                            resCheckbox.setImageResource(R.drawable.res_unchecked);
                            item.setIsSelected(false);
                        } else {
                            resCheckbox.setImageResource(R.drawable.res_checked);
                            item.setIsSelected(true);
                        }
                    }
                });
        // Restores the open or closed look from mUnfoldPosition; without this, a recycled row
        // could keep another row's open bar.
        if (mUnfoldPosition == position) {
            mUnfoldIv.setBackgroundResource(R.drawable.cloud_pack_up);
            mOperateLl.setVisibility(View.VISIBLE);
        } else {
            mUnfoldIv.setBackgroundResource(R.drawable.cloud_unfold);
            mOperateLl.setVisibility(View.GONE);
        }

        //1图片2视频3ppt4doc5pdf6Mp37zip8文件夹9其他
        if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_JPG) {
            folderState.setImageResource(R.drawable.cloud_jpg);
        } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_MP4) {
            folderState.setImageResource(R.drawable.cloud_mp4);
        } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_PPT) {
            folderState.setImageResource(R.drawable.cloud_ppt);
        } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_DOC) {
            folderState.setImageResource(R.drawable.cloud_doc);
        } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_PDF) {
            folderState.setImageResource(R.drawable.cloud_pdf);
        } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_MP3) {
            folderState.setImageResource(R.drawable.cloud_mp3);
        } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_ZIP) {
            folderState.setImageResource(R.drawable.cloud_zip);
        } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
            folderState.setImageResource(R.drawable.cloud_folder);
        } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_OTHER) {
            folderState.setImageResource(R.drawable.cloud_other);
        }

        // Defaults before the type and page checks: details hidden, converting icon and status
        // text hidden, upload time shown.
        flFileInfo.setVisibility(View.GONE);
        if (AppIds.isApp3()) cloudShare.setText(mContext.getString(R.string.share));
        converting.setVisibility(View.GONE);
        uploadTime.setVisibility(View.VISIBLE);
        convertingText.setVisibility(View.GONE);
        // Folders skip the conversion checks. For files, page acts as a status: 0 means still
        // converting, so the upload time gives way to the converting icon and gray text; -1 shows
        // red failure text; any other value, for example 12, shows the quote count, the file size
        // and, in App3, the share count.
        if (cloudCourseware.getType() != CloudCoursewareActivity.FOLDER_TYPE_FILE) {
            if (cloudCourseware.getPage() == 0) {
                converting.setVisibility(View.VISIBLE);
                uploadTime.setVisibility(View.GONE);
                convertingText.setText(mContext.getString(R.string.transforming));
                convertingText.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
                convertingText.setVisibility(View.VISIBLE);
                tvFileLength.setVisibility(View.GONE);
            } else if (cloudCourseware.getPage() == -1) {
                convertingText.setText(mContext.getString(R.string.transform_fail));
                convertingText.setTextColor(mContext.getResources().getColor(R.color.red));
                convertingText.setVisibility(View.VISIBLE);
                tvFileLength.setVisibility(View.GONE);
            } else {
                flFileInfo.setVisibility(View.VISIBLE);
                tvQuoteNum.setText(mContext.getString(R.string.quote_number) + cloudCourseware.getLinkNum());
                if (AppIds.isApp3()) {
                    tvShareNum.setText(mContext.getString(R.string.share_number) + cloudCourseware.getShareTimes());
                    // A file shared at least once, for example with shareTimes 2, gets the
                    // share-and-revoke label; 0 keeps the plain share label.
                    if (cloudCourseware.getShareTimes() > 0) {
                        cloudShare.setText(mContext.getString(R.string.share_and_revoke));
                    } else {
                        cloudShare.setText(mContext.getString(R.string.share));
                    }
                } else {
                    tvShareNum.setVisibility(View.GONE);
                }
                tvFileLength.setVisibility(View.VISIBLE);
                // The raw original size is formatted by getNewFileSize with 1 as its second
                // argument.
                tvFileLength.setText(StringUtils.getNewFileSize(cloudCourseware.getOriSize(), 1));
            }
        } else {
            tvFileLength.setVisibility(View.GONE);
        }

        // A position's views are stored on every bind, whatever the order, so each bound row is
        // recorded and a row bound again replaces its earlier views.
        mUnfoldViewMap.put(position, mUnfoldIv);
        mOperateViewMap.put(position, mOperateLl);

        // Collapses every recorded row first. If the tapped row was already open, all rows stay
        // closed and the position resets to -1. Otherwise this row's bar opens and its tag becomes
        // the open position. For example, with row 3 open, tapping row 3 leaves nothing open,
        // while tapping row 5 closes row 3 and stores 5.
        isUnfoldLl.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The index comes from the tag set on isUnfoldLl further down in this bind.
                int index = (int) v.getTag();
                for (int i : mUnfoldViewMap.keySet()){
                    mUnfoldViewMap.get(i).setBackgroundResource(R.drawable.cloud_unfold);
                    mOperateViewMap.get(i).setVisibility(View.GONE);
                }
                if (mUnfoldPosition == position) {
                    mUnfoldPosition = -1;
                } else {
                    mUnfoldIv.setBackgroundResource(R.drawable.cloud_pack_up);
                    mOperateLl.setVisibility(View.VISIBLE);
                    mUnfoldPosition = index;
                }
            }
        });
        // The displayed name is built from name, postfix and source URL by getFileNameNoPostFix
        // rather than taken raw.
        folderName.setText(StringUtils.getFileNameNoPostFix(
                cloudCourseware.getName(), cloudCourseware.getPostfix(),
                cloudCourseware.getSourceurl()));
        uploadTime.setText(TimeUtils.s_long_2_str(cloudCourseware.getCreatetime()));
        // Tags carry the position so the shared onClick can find the item; they are reset on every
        // bind because recycled views still hold old tags.
        folderContent.setTag(position);
        isUnfoldLl.setTag(position);
        cloudDelete.setTag(position);
        cloudMove.setTag(position);
        cloudRename.setTag(position);
        cloudShare.setTag(position);
        // All four action views and the content area share this adapter's onClick, which tells
        // them apart by view id.
        cloudShare.setOnClickListener(this);
        cloudDelete.setOnClickListener(this);
        cloudRename.setOnClickListener(this);
        cloudMove.setOnClickListener(this);
        folderContent.setOnClickListener(this);
        return convertView;
    }

    public void isNeedshowChooseBox(boolean isNeedShowChooseBox) {
        this.isNeedShowChooseBox = isNeedShowChooseBox;
    }

    /**
     * The position tag selects the item, and the view id picks the callback. With no listener set,
     * taps do nothing; ids outside the five cases are ignored.
     */
    @Override public void onClick(View v) {
        CloudCourseware cloudCourseware = (CloudCourseware) mDataList.get((int) v.getTag());
        if (cloudCourseware == null) return;
        switch (v.getId()) {
            case R.id.tv_cloud_share:
                if (mListener != null) {
                     int index = (int) v.getTag();
                    // Share passes the source id and the position, while delete, rename, move and
                    // open pass the folder id.
                    mListener.onShareCourseware(cloudCourseware.getSourceId(),index);
                }
                break;
            case R.id.tv_cloud_delete:
                if (mListener != null) {
                    mListener.onDeleteCourseware(cloudCourseware.getFolderId(), (int) v.getTag());
                }
                break;
            case R.id.tv_cloud_rename:
                if (mListener != null) {
                    mListener.onRenameCourseware(
                            cloudCourseware.getFolderId(), cloudCourseware.getName());
                }
                break;
            case R.id.tv_cloud_move:
                if (mListener != null) {
                    mListener.onMoveCourseware(cloudCourseware.getFolderId());
                }
                break;
            case R.id.ll_folder_content:
                if (mListener != null) {
                    // Open passes the type and source URL along with the id and position, so the
                    // listener has what it needs to open the item.
                    mListener.onOpenCourseware(
                            cloudCourseware.getFolderId(), cloudCourseware.getName(),
                            cloudCourseware.getType(), cloudCourseware.getSourceurl(), (int) v.getTag());
                }
                break;
        }
    }

    public void setDocumentAdapterListener(DocumentAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Row action callbacks; where an int named infoId or postion is passed from this adapter, it
     * is the adapter position taken from the view tag.
     */
    public interface DocumentAdapterListener {

        /**
         * 删除课件
         */
        void onDeleteCourseware(int folderId, int infoId);

        /**
         * 重命名课件
         */
        void onRenameCourseware(int folderId, String title);

        /**
         * 移动课件
         */
        void onMoveCourseware(int folderId);

        void onOpenCourseware(int folderId, String name, int type, String source_url, int infoId);

        /**
         * 是否展开
         */
        void onIsFold(int position, boolean isFold);


        /**
         * 分享课件
         */
        void onShareCourseware(int sourceId, int postion);

    }
}
