/*
 * Shows a list of picture paths as image rows, one item_preview_article row per path.
 * StringUtils.getFullUrl turns each path into a full address, and Universal Image Loader then
 * loads it into the row's ImageView. The load runs asynchronously, so getView returns before the
 * picture appears.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

/**
 * Pages of an article shown as pictures, one picture address per row.
 */
public class PreviewArticleAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDataList;

    public PreviewArticleAdapter(Context context, List<String> list) {
        mContext = context;
        mDataList = list;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_preview_article, parent, false);
        }
        ImageView pictureIv = ViewHolder.get(convertView, R.id.iv_preview_article);
        // Runs on every bind, recycled or not, so a reused ImageView is pointed at this position's
        // path.
        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mDataList.get(position)), pictureIv);
        return convertView;
    }
}
