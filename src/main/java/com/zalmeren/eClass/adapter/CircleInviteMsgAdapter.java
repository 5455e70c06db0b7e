/*
 * Shows invitations to join a learning circle or an organization, one row each, with a logo, a
 * text line and the invite time. Every row has three tappable areas: accept, reject and the row
 * body. The adapter itself is the click listener for all of them; it finds the row through the
 * Integer position stored as each view's tag and forwards that position to the optional
 * CircleInviteMsgAdapterListener.
 */
package com.zalmeren.eClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.LearningCircleInviteMsg;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.TimeUtils;
import com.zalmeren.eClass.util.ViewHolder;
import com.zalmeren.eClass.view.CircleImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One listener instance serves every row, so the row identity must come from each view's tag, not
 * from a field of the adapter.
 */
public class CircleInviteMsgAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<LearningCircleInviteMsg> mInviteMsgs;

    /**
     * Optional; when it is null, taps are ignored.
     */
    private CircleInviteMsgAdapterListener mMsgAdapterListener;

    public CircleInviteMsgAdapter(Context context, List<LearningCircleInviteMsg> inviteMsgs) {
        mInviteMsgs = inviteMsgs;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mInviteMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return mInviteMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * All click targets are re-tagged on every bind, so a recycled view reports its current
     * position rather than the one it was first inflated for.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_invite_msg, parent, false);
        }
        CircleImageView itemLogoIv = ViewHolder.get(convertView, R.id.iv_item_logo);
        TextView itemNameTv = ViewHolder.get(convertView, R.id.tv_item_name);
        TextView inviteTimeTv = ViewHolder.get(convertView, R.id.tv_invite_time);
        LinearLayout acceptInviteLl = ViewHolder.get(convertView, R.id.ll_accept_invite);
        LinearLayout rejectInviteLl = ViewHolder.get(convertView, R.id.ll_reject_invite);
        RelativeLayout itemContentRl = ViewHolder.get(convertView, R.id.rl_item_content);

        LearningCircleInviteMsg inviteMsg = (LearningCircleInviteMsg) getItem(position);
        // A circle id of 0 marks an invitation from an organization rather than from a circle. It
        // uses the organization name, a different suffix string and the app icon instead of a
        // loaded logo.
        if (inviteMsg.getCircleId() == 0 ) {
            itemNameTv.setText(inviteMsg.getOrganizationName() + mContext.getString(R.string.organization_invite_you_join));
            // Cancelling first stops a pending load, started when this recycled view showed a
            // circle row, from later replacing the icon.
            ImageLoader.getInstance().cancelDisplayTask(itemLogoIv);
            itemLogoIv.setImageResource(R.drawable.icon);
        } else {
            itemNameTv.setText(inviteMsg.getName() + mContext.getString(R.string.invite_you_join));
            // The logo URL is built in two steps from the circle's icon field, then loaded
            // asynchronously into the view.
            String url = StringUtils.getFullUrl(StringUtils.getImageUrl(StringUtils.ICON_STATE_CIRCLE, inviteMsg.getIcon(), true));
            ImageLoader.getInstance().displayImage(url, itemLogoIv);
        }
        inviteTimeTv.setText(TimeUtils.f_long_2_str(inviteMsg.getInviteTime()));

        acceptInviteLl.setTag(position);
        acceptInviteLl.setOnClickListener(this);
        rejectInviteLl.setTag(position);
        rejectInviteLl.setOnClickListener(this);
        itemContentRl.setTag(position);
        itemContentRl.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_accept_invite:
                if (mMsgAdapterListener != null) {
                    mMsgAdapterListener.onAcceptInvitation((Integer) v.getTag());
                }
                break;
            case R.id.ll_reject_invite:
                if (mMsgAdapterListener != null) {
                    mMsgAdapterListener.onRejectInvitation((Integer) v.getTag());
                }
                break;
            case R.id.rl_item_content:
                if (mMsgAdapterListener != null) {
                    mMsgAdapterListener.onInviteMsgClicked((Integer) v.getTag());
                }
                break;
            default:
                break;
        }
    }

    public void setMsgAdapterListener(CircleInviteMsgAdapterListener msgAdapterListener) {
        mMsgAdapterListener = msgAdapterListener;
    }

    /**
     * Each method receives the adapter position that the tapped view carried as its tag.
     */
    public interface CircleInviteMsgAdapterListener {
        void onAcceptInvitation(int position);

        void onRejectInvitation(int position);

        void onInviteMsgClicked(int position);
    }
}
