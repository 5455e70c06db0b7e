/*
 * Lists local File items with a type icon, the file name and the last-modified date as yyyy-MM-dd.
 * getFileIcon picks the icon from the file extension. When that gives 0, getKindIcon matches the
 * kind string set through setFileKind against localized string resources. Items that are not File
 * are skipped and convertView is returned as passed. The kind and the date formatter are kept per
 * adapter and shared by all rows.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.ViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class LocalFileAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;
    /**
     * It is created once in the constructor and reused for every row instead of being built per
     * bind.
     */
    private SimpleDateFormat mFormat;
    private String mFileKind;

    public LocalFileAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
        // The formatter built from a pattern alone uses the device's default locale and time zone,
        // so the same file can show a different date on another device.
        mFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public int getCount() {
        return mDataList.size();
    }

    public Object getItem(int position) {
        return mDataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof File) {
            File file = (File) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_file, parent, false);
            }
            ImageView ivFileKind = ViewHolder.get(convertView, R.id.iv_file_kind);
            TextView tvLocalFileName = ViewHolder.get(convertView, R.id.tv_local_file_name);
            TextView tvLocalFileTime = ViewHolder.get(convertView, R.id.tv_local_file_time);
            // The icon comes from the file extension first. Only when no extension matches does
            // the kind set through setFileKind decide, and if that also gives 0 the image view is
            // cleared.
            int iconId = getFileIcon(file.getName());
            if (iconId == 0) {
                iconId = getKindIcon(mFileKind);
            }
            if (iconId != 0) {
                // Example: "notes.txt" has no extension match; with the kind set to the
                // file_kind_doc text it gets cloud_doc, and with no kind it falls to the clear
                // branch.
                ivFileKind.setImageResource(iconId);
            } else {
                // A null drawable clears an icon left by the file this recycled row showed before.
                ivFileKind.setImageDrawable(null);
            }
            tvLocalFileName.setText(file.getName());

            // lastModified gives epoch milliseconds as a long, which DateFormat.format accepts as
            // a Number.
            tvLocalFileTime.setText(mFormat.format(file.lastModified()));
        }
        return convertView;
    }

    private int getFileIcon(String fileName) {
        // The name is lower-cased first so "Slides.PPTX" matches ".pptx". Only the final suffix
        // counts, so "data.pdf.zip" gets the zip icon.
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".pdf")) {
            return R.drawable.cloud_pdf;
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")
                || fileName.endsWith(".pptm")) {
            return R.drawable.cloud_ppt;
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            return R.drawable.cloud_doc;
        } else if (fileName.endsWith(".mp3")) {
            return R.drawable.cloud_mp3;
        } else if (fileName.endsWith(".zip") || fileName.endsWith(".rar")) {
            return R.drawable.cloud_zip;
        }
        // 0 means no extension matched, and getView uses it to fall back to the kind.
        return 0;
    }

    /**
     * The kind is compared with string resources fetched on each call, so it must equal one of
     * those localized texts exactly. null or any other text returns 0.
     */
    private int getKindIcon(String fileKind) {
        if (fileKind == null) {
            return 0;
        } else if (fileKind.equals(mContext.getString(R.string.file_kind_audio))) {
            return R.drawable.cloud_mp3;
        } else if (fileKind.equals(mContext.getString(R.string.file_kind_doc))) {
            return R.drawable.cloud_doc;
        } else if (fileKind.equals(mContext.getString(R.string.file_kind_pdf))) {
            return R.drawable.cloud_pdf;
        } else if (fileKind.equals(mContext.getString(R.string.file_kind_ppt))) {
            return R.drawable.cloud_ppt;
        } else if (fileKind.equals(mContext.getString(R.string.file_kind_zip))) {
            return R.drawable.cloud_zip;
        }
        return 0;
    }

    /**
     * This affects only files with an unrecognised extension. Visible rows pick it up only after
     * notifyDataSetChanged.
     */
    public void setFileKind(String fileKind) {
        mFileKind = fileKind;
    }
}
