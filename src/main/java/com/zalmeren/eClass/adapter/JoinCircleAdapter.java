/*
 * Lists circles as a round icon and a name, taken from RecordInfoResult.CircleListBean items. The
 * icon address is built in two steps and loaded through ImageLoader with the application's shared
 * mCircleDefaultLogoOptions. Items of other types are skipped and convertView is returned as
 * passed.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.RecordInfoResult;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class JoinCircleAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;

    public JoinCircleAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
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
        if (getItem(position) instanceof RecordInfoResult.CircleListBean) {
            RecordInfoResult.CircleListBean bean = (RecordInfoResult.CircleListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_join_circle, parent, false);
            }

            CircleImageView civJoinCircleIcon = ViewHolder.get(convertView, R.id.civ_join_circle_icon);
            TextView tvJoinCircleName = ViewHolder.get(convertView, R.id.tv_join_circle_name);
            // getImageUrl first builds the icon path for the ICON_STATE_CIRCLE kind, with the flag
            // passed as true. getFullUrl then turns that result, not the raw icon value, into a
            // full address.
            String logoUrl = StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, bean.getIcon(), true);
            String fullLogoUrl = StringUtils.getFullUrl(logoUrl);
            // The display options are read from the MyApplication instance on every bind, so that
            // instance must exist before the list is drawn.
            ImageLoader.getInstance().displayImage(fullLogoUrl, civJoinCircleIcon, MyApplication.getInstance().mCircleDefaultLogoOptions);
            tvJoinCircleName.setText(bean.getName());
        }
        return convertView;
    }

}
