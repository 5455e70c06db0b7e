/*
 * Full-screen cover dialog that holds the live room's comment bar, opens the keyboard on its edit
 * box and hands the typed text back when the user leaves. Four exit paths do this: tapping the
 * background, sending, toggling chat content, or receiving a CLOSE_LIVE_ROOM_COVER broadcast. Each
 * one hides the keyboard, packs the text and flags into a Bundle, passes it to the ChatListener if
 * one is set, and dismisses. The receiver is registered in onStart and unregistered in onStop, so
 * it only listens while the dialog is started.
 */
package com.zalmeren.eClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.view.ZGCommentBottomView;

public class LiveRoomCoverDialog extends Dialog implements View.OnTouchListener,
        ZGCommentBottomView.CommentBottomListener {
    private RelativeLayout mWhloeRl;
    private ZGCommentBottomView mCommentZg;
    private boolean isObserverFlag;
    private EditText mEditContenEt;
    private String mEditMsg;
    private ChatListener mChatListener;
    private Activity mContext;

    /**
     * editMsg pre-fills the edit box; isObserverFlag is passed on to the comment bar.
     */
    public LiveRoomCoverDialog(Activity context, String editMsg,
                               boolean isObserverFlag) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mEditMsg = editMsg;
        this.isObserverFlag = isObserverFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room_cover);
        // The full-screen flag and the match-parent layout make the cover fill the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter mIntentfilter = new IntentFilter();
        mIntentfilter.addAction(Constants.CLOSE_LIVE_ROOM_COVER);
        // The receiver is registered on the activity, not the dialog, so the matching unregister
        // in onStop is needed to avoid leaking it.
        mContext.registerReceiver(broadcastReceiver, mIntentfilter);
    }

    @Override
    protected void onStop() {
        mContext.unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    private void initView() {
        mCommentZg = (ZGCommentBottomView) findViewById(R.id.zg_comment);
        mCommentZg.setObserverFlag(isObserverFlag);
        mCommentZg.setCommentBottomListener(this);
        mWhloeRl = (RelativeLayout) findViewById(R.id.rl_whloe_cover);
        mWhloeRl.setOnTouchListener(this);

        mEditContenEt = (EditText) mCommentZg.getChatEdit();
        mEditContenEt.requestFocus();
        mEditContenEt.setText(mEditMsg);
        // The listener is never removed, so showKeyboard runs on every global layout pass of the
        // edit box's view tree.
        mEditContenEt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                SystemUtil.showKeyboard(mEditContenEt);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        int gravity = Gravity.BOTTOM;
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = width;
        p.height = height;
        p.gravity = gravity;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(p);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a touch-down on the background view closes the cover. Returning false leaves the
        // event unconsumed.
        if (v.getId() == R.id.rl_whloe_cover &&
                event.getAction() == MotionEvent.ACTION_DOWN) {
            SystemUtil.hideSoftKeyborad(mContext);
            // Flags for each path: a background touch sends sendBtn=false and msgBtn=false;
            // sendText sets sendBtn=true; onAutoShowHideChatContent sets msgBtn=true; the
            // broadcast adds isShutUp=true.
            Bundle bundle = new Bundle();
            bundle.putString("sendcontent", mEditContenEt.getText().toString());
            bundle.putBoolean("sendBtn", false);
            bundle.putBoolean("msgBtn", false);
            if (mChatListener != null) {
                mChatListener.onOpenLecture(bundle);
            }
            dismiss();
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void sendText(String msg) {
        SystemUtil.hideSoftKeyborad(mContext);
        Bundle bundle = new Bundle();
        bundle.putString("sendcontent", mEditContenEt.getText().toString());
        bundle.putBoolean("sendBtn", true);
        bundle.putBoolean("msgBtn", false);
        if (mChatListener != null) {
            mChatListener.onOpenLecture(bundle);
        }
        dismiss();
    }

    @Override
    public void onGiftClick() {

    }

    @Override
    public void onExitFullScreen() {

    }

    @Override
    public void onHideChatContent() {

    }

    @Override
    public void onAutoShowHideChatContent() {
        // The chat-content toggle closes the cover with msgBtn=true, which is the only path that
        // sets that flag.
        SystemUtil.hideSoftKeyborad(mContext);
        Bundle bundle = new Bundle();
        bundle.putString("sendcontent", mEditContenEt.getText().toString());
        bundle.putBoolean("sendBtn", false);
        bundle.putBoolean("msgBtn", true);
        if (mChatListener != null) {
            mChatListener.onOpenLecture(bundle);
        }
        dismiss();
    }

    @Override
    public void onAutoShowHideCommentBottomView() {

    }

    @Override
    public void onEditClickListener() {

    }

    /**
     * With no listener, every exit path still hides the keyboard and dismisses, but the typed text
     * is not passed on.
     */
    public void setChatListener(ChatListener chatListener) {
        this.mChatListener = chatListener;
    }

    public interface ChatListener {
        void onOpenLecture(Bundle bundle);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks for the same action the filter registered before acting.
            if (intent.getAction().equals(Constants.CLOSE_LIVE_ROOM_COVER)) {
                SystemUtil.hideSoftKeyborad(mContext);
                Bundle bundle = new Bundle();
                bundle.putString("sendcontent", mEditContenEt.getText().toString());
                bundle.putBoolean("sendBtn", false);
                bundle.putBoolean("msgBtn", false);
                // Only this path sets isShutUp, which marks a close triggered by the broadcast
                // rather than by the user.
                bundle.putBoolean("isShutUp", true);
                if (mChatListener != null) {
                    mChatListener.onOpenLecture(bundle);
                }
                dismiss();
            }
        }
    };
}
