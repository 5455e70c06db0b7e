/*
 * Shows users as rows of item_search_user with a round avatar and the nickname.
 * AvatarHelper.getAvatarUrl builds the avatar address from the user id. Universal Image Loader
 * then loads it with the application's round-avatar display options. The adapter is typed to User,
 * takes the list before the context, and needs no instanceof check.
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
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

/**
 * Users found by a contact search: round avatar and nickname. The row id is the list index, which
 * the search screen uses to look the user up.
 */
public class UserAdapter extends BaseAdapter {
    private List<User> mUsers;
    private Context mContext;

    public UserAdapter(List<User> users, Context context) {
        mUsers = users;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before inflation, so a position outside the list throws here before any view work.
        User user = mUsers.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_user, parent, false);
        }
        CircleImageView avatarCiv = ViewHolder.get(convertView, R.id.civ_search_user_avatar);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_search_user_name);
        String userId = user.getUserId();
        String nickName = user.getNickName();
        // Loaded on every bind so a recycled avatar view is pointed at this row's user.
        ImageLoader.getInstance().displayImage(AvatarHelper.getAvatarUrl(userId, true), avatarCiv,
                MyApplication.getInstance().mAvatarRoundImageOptions);
        nameTv.setText(nickName);
        return convertView;
    }
}
