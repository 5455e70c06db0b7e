/*
 * Binds items into selectable rows that show a type icon, a raw name, an upload time, and either a
 * conversion status or file details; tapping anywhere on the row toggles the item's selected flag.
 * Only CloudCourseware items are bound, and for any other item getView returns the convertView it
 * was given without changes. It holds no expand state, action buttons or listener, so the
 * selection exists only as the flag on each item.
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

import java.util.List;

/**
 * des  课件选择适配器
 */
public class DocumentChoiceAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public DocumentChoiceAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override public int getCount() {
        return mDataList.size();
    }

    @Override public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * The instanceof check decides binding; with a CloudCourseware item, a null convertView is
     * inflated first and every lookup below works on that row.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof CloudCourseware) {
            final CloudCourseware cloudCourseware = (CloudCourseware) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_select_document, parent, false);
            }
            final ImageView resCheckbox = (ImageView) ViewHolder.get(
                    convertView, R.id.iv_res_checkbox);
            // The icon follows the item's flag on every bind, so a recycled row shows the current
            // item's choice and not the previous one's.
            if (cloudCourseware.isSelected()) {
                resCheckbox.setImageResource(R.drawable.res_checked);
            } else {
                resCheckbox.setImageResource(R.drawable.res_unchecked);
            }
            ImageView resType = (ImageView) ViewHolder.get(convertView, R.id.iv_res_type);
            // The type code chooses the icon; a code matching none of the constants leaves the
            // icon as it was.
            if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_JPG) {
                resType.setImageResource(R.drawable.cloud_jpg);
            } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_MP4) {
                resType.setImageResource(R.drawable.cloud_mp4);
            } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_PPT) {
                resType.setImageResource(R.drawable.cloud_ppt);
            } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_DOC) {
                resType.setImageResource(R.drawable.cloud_doc);
            } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_PDF) {
                resType.setImageResource(R.drawable.cloud_pdf);
            } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_MP3) {
                resType.setImageResource(R.drawable.cloud_mp3);
            } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_ZIP) {
                resType.setImageResource(R.drawable.cloud_zip);
            } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                resType.setImageResource(R.drawable.cloud_folder);
            } else if (cloudCourseware.getType() == CloudCoursewareActivity.FOLDER_OTHER) {
                resType.setImageResource(R.drawable.cloud_other);
            }
            final   TextView         resName      = (TextView) ViewHolder.get(convertView, R.id.tv_res_name);
            final   TextView         uploadTime   = (TextView) ViewHolder.get(convertView, R.id.tv_upload_time);
            // The name is shown as stored, with no postfix handling.
            resName.setText(cloudCourseware.getName());
            uploadTime.setText(TimeUtils.s_long_2_str(cloudCourseware.getCreatetime()));
            final ImageView       converting     = (ImageView) ViewHolder.get(
                    convertView, R.id.iv_converting);
            final TextView tvConvertingtext = (TextView) ViewHolder.get(
                    convertView, R.id.tv_convert_result);
            FrameLayout flFileInfo   = (FrameLayout) ViewHolder.get(
                    convertView, R.id.ll_file_information);
            TextView    tvQuoteNum   = (TextView) ViewHolder.get(
                    convertView, R.id.tv_quote_num);
            TextView    tvFileLength = (TextView) ViewHolder.get(
                    convertView, R.id.tv_file_leanth);
            TextView    tvShareNum   = (TextView) ViewHolder.get(
                    convertView, R.id.tv_share_num);

            // Defaults before the page checks: details, converting icon and status text hidden,
            // upload time shown.
            flFileInfo.setVisibility(View.GONE);
            converting.setVisibility(View.GONE);
            uploadTime.setVisibility(View.VISIBLE);
            tvConvertingtext.setVisibility(View.GONE);
            // Folders keep the defaults. For files, page 0 shows the converting icon and gray text
            // in place of the upload time, -1 shows red failure text, and any other value, such as
            // 8, shows the quote count, the file size and, in App3, the share count.
            if (cloudCourseware.getType() != CloudCoursewareActivity.FOLDER_TYPE_FILE) {
                if (cloudCourseware.getPage() == 0) {
                    converting.setVisibility(View.VISIBLE);
                    uploadTime.setVisibility(View.GONE);
                    tvConvertingtext.setText(mContext.getString(R.string.transforming));
                    tvConvertingtext.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
                    tvConvertingtext.setVisibility(View.VISIBLE);
                } else if (cloudCourseware.getPage() == -1) {
                    tvConvertingtext.setText(mContext.getString(R.string.transform_fail));
                    tvConvertingtext.setTextColor(mContext.getResources().getColor(R.color.red));
                    tvConvertingtext.setVisibility(View.VISIBLE);
                } else {
                    flFileInfo.setVisibility(View.VISIBLE);
                    tvQuoteNum.setText(mContext.getString(R.string.quote_number) + cloudCourseware.getLinkNum());
                    if (AppIds.isApp3()) {
                        tvShareNum.setText(mContext.getString(R.string.share_number) + cloudCourseware.getShareTimes());
                    } else {
                        tvShareNum.setVisibility(View.GONE);
                    }
                    // The size text is only refreshed here, in the converted-file branch.
                    tvFileLength.setText(StringUtils.getNewFileSize(cloudCourseware.getOriSize(), 1));
                }
            }
            ((LinearLayout) ViewHolder.get(convertView, R.id.ll_item_content)).setOnClickListener(
                    new View.OnClickListener() {
                        // The position comes from the getView call that set this listener, and the
                        // flag is flipped on that item. The checkbox icon is updated directly, so
                        // the list does not need a rebind to show the change.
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
        }
        return convertView;
    }
}
