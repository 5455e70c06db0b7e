/*
 * Shows one shared folder item full screen, chosen by the type extra. Type 1 loads the picture
 * into an image view. Any other non-zero type builds a video header view bound to the URL and adds
 * it to a container, and type 6 also reveals an mp3 icon. onCreate reads the extras and resolves
 * the full URL before initView, which needs it. Once a player view exists, the lifecycle callbacks
 * forward pause, resume and teardown to it.
 */
package com.zalmeren.eClass.ui.createlive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.circle.view.PMsgTypeView;
import com.zalmeren.eClass.ui.circle.view.PMsgVideoHeaderView;
import com.zalmeren.eClass.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class OpenPlayFolderActivity extends BaseActivity {
    private LinearLayout mAddViewLl;
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private String mFlolderName;
    private String mSourceUrl;
    private String mShowUrl;
    //用于播放视频
    private PMsgTypeView mPMsgTypeView;
    //播放mp3的按钮
    private ImageView mMp3Iv;
    private int mType;
    //图片显示
    private ImageView mShowPcitureIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_play_folder);
        mFlolderName = getIntent().getStringExtra("name");
        mSourceUrl = getIntent().getStringExtra("sourceurl");
        mType = getIntent().getIntExtra("type", 0);
        // mShowUrl stays null when the source extra is missing or empty, and that null is what
        // reaches the image loader or the player view.
        if (!TextUtils.isEmpty(mSourceUrl)) {
            mShowUrl = StringUtils.getFullUrl(mSourceUrl);
        }

        initView();
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        if (!TextUtils.isEmpty(mFlolderName)) {
            mTitleTv.setText(mFlolderName);
        }
        mAddViewLl = (LinearLayout) findViewById(R.id.ll_add_view);
        mMp3Iv = (ImageView) findViewById(R.id.iv_type_mp3);
        mShowPcitureIv = (ImageView) findViewById(R.id.iv_show_image);
        // 0: 不显示; 1: 图片; 其他类型用播放视图打开, 6 同时显示mp3图标
        if (mType != 0) {
            if (mType == 1) {
                mShowPcitureIv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(mShowUrl,mShowPcitureIv);
            } else {
                if (mType == 6){
                    mMp3Iv.setVisibility(View.VISIBLE);
                }
                // Only this branch creates mPMsgTypeView, so for types 0 and 1 it stays null and
                // every lifecycle method below skips it.
                mPMsgTypeView = new PMsgVideoHeaderView(OpenPlayFolderActivity.this);
                mPMsgTypeView.attachPublicUrl(mShowUrl);
                mAddViewLl.addView(mPMsgTypeView);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While finishing, the player is told to release already in onStop; onDestroy calls
        // onDestory again regardless, so that method is reached on every destroy path.
        if (mPMsgTypeView != null && isFinishing()) {
            mPMsgTypeView.onDestory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onDestory();
        }

    }
}
