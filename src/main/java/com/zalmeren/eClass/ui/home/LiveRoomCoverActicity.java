/*
 * Shows a full-screen landscape overlay with a comment input box, prefilled with the draft passed
 * as "editMsg". Every way of leaving the overlay returns RESULT_OK with the current input text as
 * "sendcontent", plus flags that tell the caller why it closed. A backdrop tap, the back key or a
 * CLOSE_LIVE_ROOM_COVER broadcast keeps the draft, and the broadcast also sets "isShutUp". Sending
 * sets "sendBtn", and the chat-content toggle sets "msgBtn". The broadcast receiver is registered
 * in onCreate and unregistered in onDestroy. Exits use no transition animation.
 */
package com.zalmeren.eClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.Constants;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.view.ZGCommentBottomView;

public class LiveRoomCoverActicity extends BaseActivity implements View.OnTouchListener, ZGCommentBottomView.CommentBottomListener {


    private RelativeLayout mWhloeRl;
    private ZGCommentBottomView mCommentZg;
    private EditText mEditContenEt;
    /**
     * Draft text from the "editMsg" extra, put into the input box in initView.
     */
    private String mEditMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //横竖屏控制
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_live_room_cover);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, because getExtras is used without a null check.
        mEditMsg = bundle.getString("editMsg");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.CLOSE_LIVE_ROOM_COVER);
        registerReceiver(broadcastReceiver,intentFilter);

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Closing on broadcast returns the same result as a backdrop tap, plus "isShutUp" true. The
     * keyboard is hidden before the activity finishes.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.CLOSE_LIVE_ROOM_COVER)){
                SystemUtil.hideSoftKeyborad(LiveRoomCoverActicity.this);
                Intent intentDate = new Intent();
                intentDate.putExtra("sendcontent",mEditContenEt.getText().toString());
                intentDate.putExtra("sendBtn",false);
                intentDate.putExtra("msgBtn",false);
                intentDate.putExtra("isShutUp",true);

                LiveRoomCoverActicity.this.setResult(RESULT_OK,intentDate);
                finish();
                overridePendingTransition(0, 0);
            }
        }
    };


    private void initView() {
        mCommentZg = (ZGCommentBottomView) findViewById(R.id.zg_comment);
        // The bottom view is told whether the user is an observer, and this activity listens to
        // it.
        mCommentZg.setObserverFlag(mLoginUser.isObserverFlag());
        mCommentZg.setCommentBottomListener(this);
        mWhloeRl = (RelativeLayout) findViewById(R.id.rl_whloe_cover);
        mWhloeRl.setOnTouchListener(this);
        mEditContenEt = (EditText) mCommentZg.getChatEdit();
        // The input gets focus before the draft is set, so typing can continue at once.
        mEditContenEt.requestFocus();
        mEditContenEt.setText(mEditMsg);
    }

    @Override
    public void onExitFullScreen() {

    }

    @Override
    public void onEditClickListener() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rl_whloe_cover:
                // Only ACTION_DOWN ends the overlay, so one gesture finishes it once. Returning
                // false leaves the touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //隐藏键盘
                    SystemUtil.hideSoftKeyborad(LiveRoomCoverActicity.this);
                    //保留草稿
                    Intent intent = new Intent();
                    intent.putExtra("sendcontent", mEditContenEt.getText().toString());
                    intent.putExtra("sendBtn", false);
                    intent.putExtra("msgBtn", false);
                    setResult(RESULT_OK, intent);

                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
        }
        return false;
    }

    @Override
    public void onAutoShowHideChatContent() {
        // Returns the current draft with "msgBtn" true and "sendBtn" false.
        Intent intent = new Intent();
        intent.putExtra("sendcontent", mEditContenEt.getText().toString());
        intent.putExtra("sendBtn", false);
        intent.putExtra("msgBtn", true);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);

    }

    @Override
    public void onAutoShowHideCommentBottomView() {

    }

    @Override
    public void sendText(String text) {
        Intent intent = new Intent();
        // The result carries the input box's current contents, not the text argument.
        intent.putExtra("sendcontent", mEditContenEt.getText().toString());
        intent.putExtra("sendBtn", true);
        intent.putExtra("msgBtn", false);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onHideChatContent() {

    }


    @Override
    public void onGiftClick() {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event acts (repeat count 0). The draft is returned with both
        // flags false, and super.onKeyDown still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            SystemUtil.hideSoftKeyborad(LiveRoomCoverActicity.this);
            Intent intent = new Intent();
            intent.putExtra("sendcontent",mEditContenEt.getText().toString());
            intent.putExtra("sendBtn",false);
            intent.putExtra("msgBtn",false);
            setResult(RESULT_OK,intent);
            finish();
            overridePendingTransition(0,0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
