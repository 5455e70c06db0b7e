/*
 * Shows the live room's chat list and comment input bar, and relays their events to the host
 * LiveRoomActivity, which holds the messages and does the sending. initView makes this fragment
 * the listener of both views. Pull-down asks the activity for older messages, and send and resend
 * calls go straight to it. The activity pushes data back through setFragmentData and the
 * notifyChatContentView overloads, which return quietly while the chat view is missing.
 */
package com.zalmeren.eClass.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalmeren.eClass.IM.IMMessgeBean;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.EasyFragment;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.LiveChatContentView;
import com.zalmeren.eClass.view.PullDownListView;
import com.zalmeren.eClass.view.ZGCommentBottomView;

import java.util.List;

/**
 * 直课直播教室
 */

public class LectureComunicationFragment extends EasyFragment implements ZGCommentBottomView.CommentBottomListener, LiveChatContentView.MessageEventListener{

    private LiveChatContentView mLiveChatContentView;
    private List<IMMessgeBean> mChatMessages;
    private ZGCommentBottomView mZGCommentBottomView;
    private ImageView mShutupIv;
    /**
     * The host cast to LiveRoomActivity; its mLoginUser is read in initView and setFragmentData.
     */
    private LiveRoomActivity mLiveRoomActivity;
    private String mRoomJid;


    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_lecture_comunication;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (!createView)
            return;

        initView();
    }

    private void initView() {
        mLiveRoomActivity= (LiveRoomActivity) getActivity();
        mLiveChatContentView = (LiveChatContentView) findViewById(R.id.chat_content_view_live_room);
        mZGCommentBottomView = (ZGCommentBottomView) findViewById(R.id.live_room_comment_bottom_view);
        // Observer users get an input bar told of that flag.
        mZGCommentBottomView.setObserverFlag(mLiveRoomActivity.mLoginUser
                .isObserverFlag());
        mShutupIv = (ImageView) findViewById(R.id.iv_shut_up);

        mZGCommentBottomView
                .setCommentBottomListener(LectureComunicationFragment.this);
        mLiveChatContentView.setMessageEventListener(LectureComunicationFragment.this);

        mLiveChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {

            @Override
            public void onHeaderRefreshing() {
                // Pull-down asks the activity for more messages; the two-argument
                // notifyChatContentView overload ends the header's refreshing state.
                mLiveRoomActivity.loadChatMessages(false);
            }
        });
    }

    /**
     * Hiding chat shows the shut-up icon, and showing chat removes it; the bottom bar always gets
     * the same flag.
     */
    public void changeChatView(boolean isHideChat){
        if(isHideChat){
            mShutupIv.setVisibility(View.VISIBLE);
        }else{
            mShutupIv.setVisibility(View.GONE);
        }
        mZGCommentBottomView.changeChatView(isHideChat);
    }

    /**
     * Reports whether the input bar still holds unsent text.
     */
    public boolean isHasContent() {
        if (mZGCommentBottomView.isHasContent()) {
            return true;
        }
        return false;
    }

    public void notifyChatContentView() {
        if (mLiveChatContentView == null)
            return;
        mLiveChatContentView.notifyDataSetInvalidated();
    }

    /**
     * Listener callbacks with empty bodies are ignored; only onSendAgain and sendText are
     * forwarded to the activity.
     */
    @Override
    public void onExitFullScreen() {

    }

    @Override
    public void onHideChatContent() {

    }

    @Override
    public void onEditClickListener() {

    }

    @Override
    public void onFriendAvatarClick(String UserId) {

    }

    @Override
    public void onMyAvatarClick() {

    }

    @Override
    public void onEmptyTouch() {

    }

    @Override
    public void onSendAgain(IMMessgeBean bean) {
        mLiveRoomActivity.onSendAgain(bean);
    }

    @Override
    public void sendText(String content) {
        mLiveRoomActivity.sendText(content);
    }

    @Override
    public void onGiftClick() {

    }

    @Override
    public void onAutoShowHideCommentBottomView() {

    }

    @Override
    public void onAutoShowHideChatContent() {

    }

    @Override
    public void onMessageLongClick(IMMessgeBean bean) {

    }

    @Override
    public void onMessageClick(IMMessgeBean bean) {

    }

    /**
     * Only stores the list and does not touch the view; setFragmentData is what hands the list to
     * the chat view.
     */
    public void setChatMessages(List<IMMessgeBean> chatMessages) {
        mChatMessages = chatMessages;
    }

    public void setFragmentData(String roomJid, List<IMMessgeBean> chatMessages){
        mRoomJid = roomJid;
        mChatMessages = chatMessages;
        // If the view is not built yet, the jid and list are still stored, but the view is not
        // updated and a toast reports the failure.
        if (mLiveChatContentView == null) {
            ToastUtil.showToast(getActivity(), "聊天数据更新失败");
            return;
        }
        mLiveChatContentView.setToUserId(mRoomJid);
        mLiveChatContentView.setData(mChatMessages);

        // Login id and nickname let the chat view tell the user's own messages from others.
        mLiveChatContentView.setLoginUserInfo(mLiveRoomActivity.mLoginUser.getUserId(),
                mLiveRoomActivity.mLoginUser.getNickName());

    }

    public void notifyChatContentView(boolean scroll) {
        if (mLiveChatContentView == null)
            return;
        mLiveChatContentView.notifyDataSetInvalidated(scroll);
    }

    /**
     * After redrawing, the pull header always stops refreshing; needRefresh false also turns off
     * further pull-down, and true leaves that setting unchanged.
     */
    public void notifyChatContentView(boolean scroll, boolean needRefresh) {
        if (mLiveChatContentView == null)
            return;
        mLiveChatContentView.notifyDataSetInvalidated(scroll);
        mLiveChatContentView.headerRefreshingCompleted();
        if (!needRefresh) {
            mLiveChatContentView.setNeedRefresh(false);
        }
    }

}
