/*
 * Shows circle admins as a round avatar and a username, and casts every item to
 * LearningCircle.Admin. The avatar URL is built from the user id by AvatarHelper.getAvatarUrl.
 * ImageLoader loads it with the shared mAvatarRoundImageOptions from MyApplication.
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
import com.zalmeren.eClass.bean.LearningCircle;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ManagerAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;

    public ManagerAdapter(Context context, List<T> list) {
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
        LearningCircle.Admin admin = (LearningCircle.Admin) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_manager, parent, false);
        }

        CircleImageView civAvatar = ViewHolder.get(convertView, R.id.iv_manager_avatar);
        TextView tvManagerName = ViewHolder.get(convertView, R.id.tv_manager_name);
        // The tag is rewritten on every bind, so a recycled avatar view always carries the
        // position it shows now.
        civAvatar.setTag(position);
        // The numeric user id is turned into a string for AvatarHelper, and the flag is passed as
        // true.
        ImageLoader.getInstance().displayImage(AvatarHelper.getAvatarUrl(String.valueOf(admin.getUserId()), true),
                civAvatar, MyApplication.getInstance().mAvatarRoundImageOptions);
        tvManagerName.setText(admin.getUsername());
        return convertView;
    }

}
