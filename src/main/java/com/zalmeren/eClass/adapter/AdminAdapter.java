/*
 * Binds CircleAdmin items to item_circle_admin rows. Each getView call refills the row: the circle
 * icon is loaded through the shared ImageLoader and the name is set. The list is held as given, so
 * changes the caller makes show after notifyDataSetChanged.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.message.CircleAdmin;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

/**
 * Circles the user manages (CircleAdmin): the circle's logo and name.
 */
public class AdminAdapter extends BaseAdapter {
    private Context mContext;
    private List<CircleAdmin> mDataList;

    public AdminAdapter(Context context, List<CircleAdmin> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public int getCount() {
        // The list must not be null; its size is the row count.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleAdmin admin = mDataList.get(position);
        // A row is inflated only when the list view has no recycled view to pass in; otherwise the
        // old row is refilled.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_admin, parent, false);
        }
        CircleImageView logoCiv = ViewHolder.get(convertView, R.id.civ_admin_circle_logo);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_admin_circle_name);
        // The icon value goes through getImageUrl with the circle icon state and then through
        // getFullUrl; the image uses the app's circle default logo options.
        String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, admin.getIcon(), true));
        ImageLoader.getInstance().displayImage(url, logoCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
        nameTv.setText(admin.getName());
        return convertView;
    }
}
