/*
 * Shows member rows with a name and a telephone, reading one of two item types chosen by mState.
 * When mState equals MemberStatisticsActivity.UN_HAND_NUM, the items are UserListBean and the
 * username is shown. Any other state reads them as LogListBean and shows the name chosen by
 * getName. setState must match what the list holds before it is drawn; mState is 0 until then.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.MemberStatistice;
import com.zalmeren.eClass.ui.me.MemberStatisticsActivity;
import com.zalmeren.eClass.util.ViewHolder;

import java.util.List;

public class MemberAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;
    private int mState;

    public MemberAdapter(Context context, List<T> list) {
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

    /**
     * Prefers the remarks and falls back to the nickname when the remarks are null or empty. For
     * example, remarks "" with nickname "nick" gives "nick".
     */
    private String getName(String remarks, String nickname) {
        if (TextUtils.isEmpty(remarks)) {
            return nickname;
        } else {
            return remarks;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MemberStatistice.UserListBean userListBean = null;
        MemberStatistice.LogListBean logListBean = null;
        // The cast is picked once per bind, and the same state test below picks which fields to
        // show. Only the variable cast here is non-null.
        if (mState == MemberStatisticsActivity.UN_HAND_NUM) {
            userListBean = (MemberStatistice.UserListBean) getItem(position);
        } else {
            logListBean = (MemberStatistice.LogListBean) getItem(position);
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_member, parent, false);
        }
        TextView tvMemberName = ViewHolder.get(convertView, R.id.tv_member_name);
        TextView tvMemberTel = ViewHolder.get(convertView, R.id.tv_member_tel);

        if (mState == MemberStatisticsActivity.UN_HAND_NUM) {
            tvMemberName.setText(userListBean.getUsername());
            tvMemberTel.setText(userListBean.getTelephone());
        } else {
            // The LogListBean's getName is passed as the remarks, so it wins over the nickname
            // whenever it is not empty.
            tvMemberName.setText(getName(logListBean.getName(), logListBean.getNickname()));
            tvMemberTel.setText(logListBean.getTelephone());
        }
        return convertView;
    }

    public void setState(int state) {
        mState = state;
    }
}
