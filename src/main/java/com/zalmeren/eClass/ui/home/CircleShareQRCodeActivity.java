/*
 * Builds a shareable QR card for a circle. onCreate reads the circle id, name and share type from
 * the intent and computes an expiry label, then initView fills the card and loads a
 * server-generated QR image into it. Share type 1 loads a circle-share code and hides the expiry;
 * any other value loads an invite code and shows the expiry. Tapping save renders the card
 * container to a bitmap and writes it to the gallery.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.BitmapUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

/**
 * 生成二维码,可以截图分享
 */
public class CircleShareQRCodeActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView mCircleLogoCiv;
    private TextView mCircleNameTv;
    private RelativeLayout mSavePhotoLl; // 需要保存的截图所在的容器的布局
    private String mCircleId;
    private String mCircleLogo,mCircleName;
    private String mUserId,mUserName;
    private ImageView mQrocdeIv;
    private TextView mUserNameTv;
    /**
     * Read with a default of 0, so a missing extra takes the invite branch.
     */
    private int mShareType; // 0 邀请加入圈子 ，1 分享圈子
    private TextView mCodeTimeTv;
    private SimpleDateFormat mSdf;
    /**
     * Formatted expiry text, shown only on the invite card.
     */
    private String initTime;

    /**
     * 获取用户名
     */
    private String getUserName() {
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the
        // nickname.
        if (TextUtils.isEmpty(mLoginUser.getName())) {
            return mLoginUser.getNickName();
        } else {
            return mLoginUser.getName();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mSavePhotoLl = (RelativeLayout) findViewById(R.id.ll_save_photo);
        mCircleLogoCiv = (CircleImageView) findViewById(R.id.civ_circle_logo);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mCircleNameTv = (TextView) findViewById(R.id.tv_circle_name);
        mCircleNameTv.setOnClickListener(this);
        findViewById(R.id.tv_code_cancle).setOnClickListener(this);
        findViewById(R.id.tv_code_save).setOnClickListener(this);
        mCodeTimeTv = (TextView) findViewById(R.id.tv_code_time);
        // The logged-in user's avatar is drawn into the logo view.
        AvatarHelper.getInstance().displayAvatar(mLoginUser.getUserId(), mCircleLogoCiv,false);
        mCircleNameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mCircleNameTv.setText(mCircleName);
        mQrocdeIv = (ImageView) findViewById(R.id.iv_qrcode);
        if(mShareType == 1){
            mUserNameTv.setText("分享了学习圈");
            mCodeTimeTv.setVisibility(View.INVISIBLE);
            // The QR image is dropped from ImageLoader's disk cache before display so it is
            // downloaded again; the cache key must match the displayed URL exactly, so both
            // strings have to change together.
            DiskCacheUtils.removeFromCache(MyApplication.getInstance().getConfig().GENERATE_QR_CODE + "?access_token=" + mAccessToken
                            + "&version=12&content=" + "http://www.sample-app.example/app/shareCircle?circleId=" + mCircleId,
                    ImageLoader.getInstance().getDiskCache());
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().GENERATE_QR_CODE + "?access_token=" + mAccessToken
                            + "&version=12&content=" + "http://www.sample-app.example/app/shareCircle?circleId=" + mCircleId,
                    mQrocdeIv);
        }else {
            mUserNameTv.setText("邀请你加入");
            // Same drop-then-load pattern for the invite code; if the circleId extra is absent,
            // mCircleId is null and is concatenated as the text "null".
            DiskCacheUtils.removeFromCache(MyApplication.getInstance().getConfig().INVITE_JOIN_CIRCLE_QR + "?access_token=" + mAccessToken
                            + "&version=12" + "&circleId=" + mCircleId, ImageLoader.getInstance().getDiskCache());
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().INVITE_JOIN_CIRCLE_QR + "?access_token=" + mAccessToken
                            + "&version=12" + "&circleId=" + mCircleId, mQrocdeIv);
            mCodeTimeTv.setText("二维码有效期："+ initTime);
        }
    }

    /**
     * Saves into a "SharedImages" gallery folder under a millisecond timestamp name, so each save
     * gets a new file name unless two happen in the same millisecond.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        return BitmapUtil.saveBitmapToGallery(context, bmp, "SharedImages", System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_code_cancle:
                finish();
                break;

            case R.id.tv_code_save:
                // The bitmap is taken from the card container as it is currently laid out; on
                // failure no message is shown and the screen stays open.
                if(saveImageToGallery(mContext, BitmapUtil.getBitmap(mContext, mSavePhotoLl))){
                    ToastUtil.showToast(mContext, "保存成功!");
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_share_code);
        mCircleId = getIntent().getStringExtra("circleId");
        mCircleLogo = getIntent().getStringExtra("circleLogo");
        mCircleName = getIntent().getStringExtra("circleName");
        mUserId = getIntent().getStringExtra("userId");
        mUserName = getIntent().getStringExtra("userName");
        mShareType = getIntent().getIntExtra("shareType",0);
        // The pattern gives year, month and day with Chinese date markers, followed by 24-hour
        // hours and minutes.
        mSdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date = new Date();
        // DateFormat.format accepts a Number as epoch milliseconds, so the current time plus
        // 604800000 ms (seven days) becomes the expiry label.
        initTime = mSdf.format(date.getTime() + 604800000L);
        // Runs last because initView reads mShareType, mCircleName, mCircleId and initTime, which
        // are all set above.
        initView();
    }
}
