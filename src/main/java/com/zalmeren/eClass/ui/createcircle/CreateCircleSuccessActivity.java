/*
 * Shows the confirmation screen after a learning circle is created: onCreate reads the circle's
 * type, id, name, icon and parent name from the intent, and initView fills the logo and name and
 * wires the buttons. Each button either closes the screen, opens the circle, invites others or
 * starts a live lecture. Inviting starts a background thread that fetches the network time and
 * posts it to mHandler. The handler then builds a week-long invite on the main thread and shows
 * the share window.
 */
package com.zalmeren.eClass.ui.createcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.eClass.ui.home.WxShareWindow;
import com.zalmeren.eClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.eClass.util.DateFormatUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.view.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CreateCircleSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv, mIntoCircleTv, mCircleNameTv, mCircleApplyTv, mOfficialTv, mInviteTv, mCreateTv;
    private CircleImageView mCircleLogoCiv;
    /**
     * mType comes from the "type" extra, defaulting to 0; only the value 2 changes the layout.
     */
    private int mType, mCircleId;
    private String mCircleName, mIcon, mFatherCircleName;
    private WxShareWindow mWxShareWindow;

    /**
     * Falls back to the nickname when the real name is null or empty, since TextUtils.isEmpty
     * treats both as empty.
     */
    private String getUserName() {
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        }
        return mLoginUser.getName();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.publish_circle);
        mIntoCircleTv = (TextView) findViewById(R.id.tv_into_circle);
        mIntoCircleTv.setOnClickListener(this);
        mCircleLogoCiv = (CircleImageView) findViewById(R.id.civ_circle_logo);
        mCircleNameTv = (TextView) findViewById(R.id.tv_circle_name);
        mCircleApplyTv = (TextView) findViewById(R.id.tv_circle_apply);
        mOfficialTv = (TextView) findViewById(R.id.tv_official);
        // LinkMovementMethod lets links inside the official text respond to taps.
        mOfficialTv.setMovementMethod(LinkMovementMethod.getInstance());
        mInviteTv = (TextView) findViewById(R.id.tv_invite_join);
        mInviteTv.setOnClickListener(this);
        mCreateTv = (TextView) findViewById(R.id.tv_create_lecture);
        mCreateTv.setOnClickListener(this);
        // Only type 2 reveals the administrator application line, formatted with the parent circle
        // name; other types keep the layout's own visibility.
        if (mType == 2) {
            mCircleApplyTv.setVisibility(View.VISIBLE);
            mCircleApplyTv.setText(String.format(getString(R.string.apply_for_administrator), mFatherCircleName));
        }
        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mIcon), mCircleLogoCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
        mCircleNameTv.setText(mCircleName);
    }

    private void showWxShareWindow() {
        // Each tap builds a new window into the shared field, and the handler uses whichever
        // window was assigned last.
        mWxShareWindow = new WxShareWindow(this, this);
        mWxShareWindow.setShareType(2);
        mWxShareWindow.showCodeBtn();
        // Fetch the network time off the main thread, then show the share window
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                // 2 is the only message code the handler acts on, tying this thread to its branch
                // there.
                message.what = 2;
                long time = DateFormatUtil.getNetTime();
                message.obj = time;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created without a Looper argument, this handler binds to the thread that builds the
     * activity, so handleMessage runs where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The isFinishing check drops a late result if the screen closed while the time was
            // being fetched.
            if (msg.what == 2 && !isFinishing()) {
                // Unboxes the Long placed in obj by the background thread.
                long time = (long) msg.obj;
                // Invitation expires one week after the current network time
                long expire = time + 604800000L;
                // The invite carries the circle id as a string together with the current user's
                // id, display name and access token.
                mWxShareWindow.setShareCircleInvite(mCircleName, mLoginUser.getUserId(), getUserName(),
                        StringUtils.getFullUrl(mIcon), String.valueOf(mCircleId), expire, mAccessToken);
                if (mInviteTv != null) {
                    mWxShareWindow.showAtLocation(mInviteTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            // Entering the circle or creating a lecture finishes this screen so Back does not
            // return here, while inviting keeps it open.
            case R.id.tv_into_circle:
                Intent intent = new Intent(this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_invite_join:
                showWxShareWindow();
                break;
            case R.id.tv_create_lecture:
                startActivity(new Intent(this, CreateLiveActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_success);
        // Missing int extras become 0, while missing string extras come back null, so name, icon
        // and parent name may be null.
        mType = getIntent().getIntExtra("type", 0);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mCircleName = getIntent().getStringExtra("circleName");
        mIcon = getIntent().getStringExtra("icon");
        mFatherCircleName = getIntent().getStringExtra("fatherCircleName");
        // initView must run after the extras are read, because it reads mType, mIcon, mCircleName
        // and mFatherCircleName.
        initView();
    }

}
