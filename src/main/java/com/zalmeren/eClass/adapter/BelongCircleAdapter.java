/*
 * Lists circles as rows showing each circle's icon, loaded with Universal Image Loader, and its
 * name. Items are cast to RecordInfoResult.CircleListBean whatever T is, and row views are reused
 * when Android passes one back.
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
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BelongCircleAdapter<T> extends BaseAdapter {

    private Context mContext;
    private ArrayList<T> mDataList;

    public BelongCircleAdapter(Context mContext, ArrayList<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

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
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecordInfoResult.CircleListBean data = (RecordInfoResult.CircleListBean) getItem(i);
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_belong_circle, viewGroup, false);
        }
        ImageView iconCiv = ViewHolder.get(view,R.id.circle_img_civ);
        TextView titleTv = ViewHolder.get(view,R.id.circle_title_tv);
        // The stored icon name becomes a circle-icon URL through StringUtils and is then expanded
        // to a full URL before loading.
        String icon = StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE,data.getIcon(),true);
        String url = StringUtils.getFullUrl(icon);
        ImageLoader.getInstance().displayImage(url,iconCiv);

        titleTv.setText(data.getName());
        return view;
    }
}
