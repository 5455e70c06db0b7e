/*
 * Lists the members of a circle, showing each member's avatar, display name and join time. Every
 * element of the list must be a CircleMember.UserListBean; the generic parameter is not checked,
 * and the cast in getView throws for any other type.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CircleMember;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CircleMemberAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public CircleMemberAdapter(Context context, List<T> dataList) {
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

    /**
     * The avatar URL is derived from the user id alone and loaded with the shared rounded-avatar
     * options. The join time is formatted and prefixed with a fixed label.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleMember.UserListBean userListBean = (CircleMember.UserListBean) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_member, parent, false);
        }
        CircleImageView memberImgCiv = ViewHolder.get(convertView, R.id.civ_member_img);
        TextView memberNameTv = ViewHolder.get(convertView, R.id.tv_member_name);
        TextView mJoinTimeTv = ViewHolder.get(convertView, R.id.tv_join_time);

        memberImgCiv.setTag(position);
        ImageLoader.getInstance().displayImage(AvatarHelper.getAvatarUrl(String.valueOf(userListBean.getUserId()), true),
                memberImgCiv, MyApplication.mAvatarRoundImageOptions);
        memberNameTv.setText(getUserName(userListBean));

        mJoinTimeTv.setText("加入时间： " + TimeUtils.f_long_2_str(userListBean.getJoinTime()));
        return convertView;
    }

    /**
     * Falls back to the nickname when the name is null or empty. The nickname is returned as it
     * is, even if it is empty as well.
     */
    private String getUserName(CircleMember.UserListBean userListBean) {
        if (TextUtils.isEmpty(userListBean.getName())) {
            return userListBean.getNickname();
        } else {
            return userListBean.getName();
        }
    }
}
