/*
 * Shows the logged-in user's profile, held in the inherited mLoginUser, and lets the user edit it
 * row by row. Each tappable row opens an editor screen with its own request code, and
 * onActivityResult routes the returned "extra_data" back to the matching label. Sex and region are
 * instead sent straight to the USER_UPDATE endpoint; on success they are written to mLoginUser and
 * to UserDao. The avatar flow runs from a chooser dialog to the camera or gallery, then to a crop
 * or a resize, then to an object-storage upload whose callbacks post to mHandler. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reloads the user from UserDao
 * and redraws every field.
 */
package com.zalmeren.eClass.ui.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.Area;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.dialog.PointDialog;
import com.zalmeren.eClass.helper.AvatarHelper;
import com.zalmeren.eClass.oss.OssService;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.ui.tool.SelectAreaActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.CameraUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.util.ProgressDialogUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.UUID;

import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

/**
 * 描述：个人基本信息
 */
public class MyBaseInfoActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView mBackBtn;

    private ImageView mAvatarImg; // 头像

    private ImageView mQRCodeImg; // 二维码

    private TextView mNameTv; // 昵称

    private TextView mSexTv; // 性别

    private TextView mCityTv; // 地区

    private TextView mSignatureTv; // 签名

    private TextView mTelephoneNumTv; // 电話

    private TextView mOtherAppTv; // 其他应用

    private TextView mRealNameTv; // 真实姓名

    private TextView mOrganizationTv; // 所属机构

    private TextView mJobTitleTv; // 职位

    private TextView mPersonalIntroduceTv; // 个人简介

    private TextView mAgeTv; // 年龄

    private TextView mPositionTv; // 职务

    private TextView mSeniorityTv; // 领导工作经历

    private TextView mOfficeNametv; // 科室名称

    private TextView mJobNumberTv; // 工号

    private TextView mLevelTv; // 人员层次

    private TextView mAccountTv; // 记录用户名

    /**
     * One dialog is created in onCreate and shared by the sex, region and avatar-upload paths.
     * Each of those paths shows it before its request and dismisses it in every callback branch,
     * so a new path that shows it must also dismiss it on failure.
     */
    private ProgressDialog mProgressDialog;

    private TextView mActionBarTitleTv;

    /**
     * Request codes tell onActivityResult which screen is returning. The values 1 through 21 used
     * here are all distinct, and a new code must not reuse any of them, or two branches would
     * claim the same result.
     */
    private static final int REQUEST_CODE_EDIT_NICKNAME = 1; // 修改昵称

    private static final int REQUEST_CODE_EDIT_SIGNATURE = 2; // 修改签名

    private static final int REQUEST_CODE_EDIT_CITY = 3; // 修改城市

    /**
     * The camera result for this code is turned into a uri and then either cropped, with the crop
     * returning under REQUEST_CODE_CROP_PHOTO, or resized and uploaded at once.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4; // 拍照并剪切照片

    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5; // 选择图片剪切

    /**
     * When this result arrives, mNewPhotoUri already names the file the crop screen was asked to
     * write, so the upload reads from that path.
     */
    private static final int REQUEST_CODE_CROP_PHOTO = 6; // 剪切

    public static final int REQUEST_CODE_REALNAME = 10; // 真实姓名

    private static final int REQUEST_CODE_QRCODE = 7; // 二维码

    private static final int REQUEST_CODE_TEL_NUM = 8; // 手機号码

    private static final int REQUEST_CODE_OTHER_APPS = 9; // 其他应用

    public static final int REQUEST_CODE_ORGANIZATION = 11; // 所属机构

    public static final int REQUEST_CODE_JOB_TITLE = 12; // 职位

    private static final int REQUEST_CODE_PERSONAL_INTRODUCE = 13; // 简介

    private static final int REQUEST_CODE_ACCOUNT = 14; // 账号

    private static final int REQUEST_CODE_JOB_NUMBER = 15; // 工号

    public static final int REQUEST_CODE_OFFICE_NAME = 16; // 科室名称

    private static final int REQUEST_CODE_LEVEL=17;

    private static final int REQUEST_CODE_EDUCATION=18;

    private static final int REQUEST_CODE_AGE = 19;

    private static final int REQUEST_CODE_POSITION= 20;

    private static final int REQUEST_CODE_SENIORITY= 21;

    /**
     * Message codes for mHandler start at 1001, so they can never be mistaken for the request
     * codes above.
     */
    private static final int UPLOAD_SUCCESS = 1001; // 上传头像成功

    private static final int UPLOAD_FAILED = 1002; // 上传失败

    private static final int UPLOAD_PROGRESS = 1003; // 上传进度

    /**
     * A file uri for the avatar image being prepared. It is set to the crop target or the resized
     * file before any upload starts, and takePhoto clears it, so its value depends on which step
     * of the avatar flow ran last.
     */
    private Uri mNewPhotoUri;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * activity, which is the main thread. OSS upload callbacks only send messages here, so the
     * dialog, the toast and the avatar view are changed on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what)
            {
                case UPLOAD_SUCCESS:
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    // 更新头像缓存
                    AvatarHelper.getInstance().deleteAvatar(mLoginUser.getUserId());
                    // Every path into uploadAvatarOss sets mNewPhotoUri first, or passes its own
                    // path, so it names the uploaded file here, unless a new photo was taken since
                    // (takePhoto clears it). The cached avatar is deleted before the local file is
                    // shown, so later avatar loads do not bring back the old picture.
                    if (mNewPhotoUri != null)
                        ImageLoader.getInstance().displayImage(mNewPhotoUri.toString(), mAvatarImg);
                    ToastUtil.showToast(mContext, R.string.upload_avatar_success);
                    break;
                case UPLOAD_FAILED:
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
                    break;
            }
        }
    };

    private Handler handler = new Handler();

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout; onCreate
     * keeps that order. A row gets clicks only if it is registered below, and onClick then
     * dispatches on the row's view id.
     */
    private void initView()
    {
        mActionBarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionBarTitleTv.setText(R.string.my_data);
        mAvatarImg = (ImageView) findViewById(R.id.avatar_img);
        mQRCodeImg = (ImageView) findViewById(R.id.qr_code_iv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mSexTv = (TextView) findViewById(R.id.sex_tv);
        mSignatureTv = (TextView) findViewById(R.id.signature_tv);
        mCityTv = (TextView) findViewById(R.id.city_tv);
        mTelephoneNumTv = (TextView) findViewById(R.id.telephone_tv);
        mOtherAppTv = (TextView) findViewById(R.id.other_app_account_tv);
        mRealNameTv = (TextView) findViewById(R.id.real_name_tv);
        mOrganizationTv = (TextView) findViewById(R.id.organization_tv);
        mJobTitleTv = (TextView) findViewById(R.id.job_title_tv);
        mPersonalIntroduceTv = (TextView) findViewById(R.id.user_introduce_tv);
        mJobNumberTv = (TextView) findViewById(R.id.jobnumber_tv);
        mOfficeNametv = (TextView) findViewById(R.id.officename_tv);
        mLevelTv = (TextView) findViewById(R.id.level_tv);
        mAgeTv = (TextView) findViewById(R.id.age_tv);
        mPositionTv = (TextView) findViewById(R.id.position_tv);
        mSeniorityTv = (TextView) findViewById(R.id.seniority_tv);
        // The action-bar left button is hidden by default in the shared layout, so it is made
        // visible here and simply closes this screen.
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mAccountTv = (TextView) findViewById(R.id.account_tv);

        // Each row uses this activity as its listener, so adding a row means adding its id both
        // here and as a case in onClick.
        findViewById(R.id.avatar_rl).setOnClickListener(this);
        findViewById(R.id.sex_rl).setOnClickListener(this);
        findViewById(R.id.city_rl).setOnClickListener(this);
        findViewById(R.id.nick_name_rl).setOnClickListener(this);
        findViewById(R.id.signature_rl).setOnClickListener(this);
        findViewById(R.id.qr_code_rl).setOnClickListener(this);
        findViewById(R.id.telephone_rl).setOnClickListener(this);
        findViewById(R.id.other_app_account_rl).setOnClickListener(this);
        findViewById(R.id.real_name_rl).setOnClickListener(this);
        findViewById(R.id.organization_rl).setOnClickListener(this);
        findViewById(R.id.job_title_rl).setOnClickListener(this);
        findViewById(R.id.user_introduce_rl).setOnClickListener(this);
        findViewById(R.id.jobnumber_rl).setOnClickListener(this);
        findViewById(R.id.officename_rl).setOnClickListener(this);
        findViewById(R.id.level_rl).setOnClickListener(this);
        findViewById(R.id.account_rl).setOnClickListener(this);
        findViewById(R.id.password_rl).setOnClickListener(this);
        findViewById(R.id.face_build_rl).setOnClickListener(this);
        findViewById(R.id.adult_education_rl).setOnClickListener(this);
        findViewById(R.id.age_rl).setOnClickListener(this);
        findViewById(R.id.position_rl).setOnClickListener(this);
        findViewById(R.id.seniority_rl).setOnClickListener(this);
    }

    // 加载个人信息，并刷新更新界面
    private void loadMyInfoFromDb()
    {
        // This reads the in-memory mLoginUser, not the database. The update receiver reloads that
        // object from UserDao before calling here. Most fields are set only when they are
        // non-empty, so a value that later turns empty leaves the old text on screen.
        if (mLoginUser == null)
        {
            return;
        }

        // 加载头像
        AvatarHelper.getInstance().displayAvatar(mLoginUser.getUserId(), mAvatarImg, true);

        //设置昵称
        mNameTv.setText(mLoginUser.getNickName());

        // 设置性别
        if (mLoginUser.getSex() == 1)
        {
            mSexTv.setText(R.string.sex_man);
        }
        else if(mLoginUser.getSex() == 0)
        {
            mSexTv.setText(R.string.sex_woman);
        }else {
            mSexTv.setText("未知");
        }

        // 设置签名
        mSignatureTv.setText(mLoginUser.getDescription());

        // 设置地区
        mCityTv.setText(Area.getProvinceCityString(mLoginUser.getProvinceId(), mLoginUser.getCityId()));

        // 设置手机号码
        if (mLoginUser.getTelephone() == null || mLoginUser.getTelephone().isEmpty())
        {
            mTelephoneNumTv.setText(R.string.telephone_unbinded);
        } else
        {
            String phone = mLoginUser.getTelephone();
            mTelephoneNumTv.setText(StringUtils.getHideTelephone(phone));
        }

        // 设置账号
        if (!TextUtils.isEmpty(mLoginUser.getLoginName()))
        {
            mAccountTv.setText(mLoginUser.getLoginName());
        }

        // 设置关联的微信号码
        if (mLoginUser.getOpenid() != null && !mLoginUser.getOpenid().isEmpty())
        {
            mOtherAppTv.setText(R.string.wx_chat);
        }

        // 设置真实姓名，已通过身份认证的要显示认证标志
        if (mLoginUser.getName() != null && !mLoginUser.getName().isEmpty())
        {
            mRealNameTv.setText(mLoginUser.getName());
            // Only a flag of exactly 1 adds the badge. setCompoundDrawables draws a drawable with
            // the bounds already set on it, so the bounds are set to its minimum size first;
            // without this the badge would be drawn with empty bounds.
            if (mLoginUser.getIdentityCheckFlag() == 1)
            {
                Drawable drawable = getResources().getDrawable(R.drawable.user_identity_flag);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mRealNameTv.setCompoundDrawables(null, null, drawable, null);
            }
        }

        // 设置机构
        if (mLoginUser.getOrganization() != null && !mLoginUser.getOrganization().isEmpty())
        {
            mOrganizationTv.setText(mLoginUser.getOrganization());
        }

        // 设置职称
        if (mLoginUser.getJob() != null && !mLoginUser.getJob().isEmpty())
        {
            mJobTitleTv.setText(mLoginUser.getJob());
        }

        // 设置个人简介
        if (mLoginUser.getIntroduce() != null && !mLoginUser.getIntroduce().isEmpty())
        {
            // The introduction text itself is never shown here, only a marker string saying it has
            // been filled in.
            mPersonalIntroduceTv.setText(R.string.user_introduce_edited);
        }

        // 设置工号
        if (!TextUtils.isEmpty(mLoginUser.getJobnumber()))
        {
            mJobNumberTv.setText(mLoginUser.getJobnumber());
        }

        //设置科室名称
        if (!TextUtils.isEmpty(mLoginUser.getOffice()))
        {
            mOfficeNametv.setText(mLoginUser.getOffice());
        }
        //设置人员层次
       if(!TextUtils.isEmpty(mLoginUser.getIdentitieslevel())){
           mLevelTv.setText(mLoginUser.getIdentitieslevel());
       }

               //年龄
        if(mLoginUser.getAge() > 0){
            mAgeTv.setText("" + mLoginUser.getAge());
        }

        //职务
        if(!TextUtils.isEmpty(mLoginUser.getPosition())){
            mPositionTv.setText(mLoginUser.getPosition());
        }

        //领导工作经历
        if(mLoginUser.getSeniority() >= 0){
            mSeniorityTv.setText("" + mLoginUser.getSeniority());
        }


    }

    /**
     * The chosen image comes back under REQUEST_CODE_PICK_CROP_PHOTO and follows the same
     * crop-or-resize path as a camera photo.
     */
    private void selectPhoto()
    {
        // 从相册获取图片
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    /**
     * The capture intent carries no output uri, so the camera app returns its result in the result
     * intent, either as a uri or as a bitmap under the "data" extra. When no app can handle the
     * intent, only a toast is shown.
     */
    private void takePhoto()
    {
        // 拍照获取图片
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(camera.resolveActivity(getPackageManager())!= null) {
            // Clearing mNewPhotoUri first makes the capture branch in onActivityResult skip its
            // first source, so a file from an earlier avatar attempt is not reused as this photo.
            mNewPhotoUri = null;
            startActivityForResult(camera, REQUEST_CODE_CAPTURE_CROP_PHOTO);
        }else {
            ToastUtil.showToast(this,"无法打开相机");
        }

    }

    /**
     * Both options dismiss the dialog before doing anything else. When the SystemUtil permission
     * check returns false, nothing more starts here; a later grant for request code 1111 reaches
     * takePhoto through onRequestPermissionsResult.
     */
    private void showSelectAvatarDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_change_head_layout, null);
        View takePhotoView = dialogView.findViewById(R.id.take_photo);
        View takePictureView = dialogView.findViewById(R.id.take_picture);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        takePhotoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if(SystemUtil.checkCamraHintPermission(MyBaseInfoActivity.this)) {
                    takePhoto();
                }

            }
        });

        takePictureView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                if(SystemUtil.isCheckWRITEHintPermission(MyBaseInfoActivity.this)) {
                    selectPhoto();
                }


            }
        });
        dialog.show();
    }

    // 修改性别
    private void changeUserSex(final int sex)
    {
        // Picking the sex already stored sends no request and shows no dialog.
        if (mLoginUser.getSex() == sex)
        {
            return;
        }
        ProgressDialogUtil.show(mProgressDialog);

        HashMap<String, String> params = new HashMap<String, String>();
        // The request sends only the token and the sex as a string, for example "0". Other profile
        // fields are left out.
        params.put("access_token", mAccessToken);
        params.put("sex", String.valueOf(sex));

        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().USER_UPDATE,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        ToastUtil.showErrorNet(MyBaseInfoActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Void>()
        {

            @Override
            public void onResponse(ObjectResult<Void> result)
            {
                // On success the new value is written in three places: mLoginUser, the label and
                // the UserDao row. The next screen refresh or database read then agrees with the
                // server.
                if (Result.defaultParser(MyBaseInfoActivity.this.mContext, result, true))
                {
                    mLoginUser.setSex(sex);
                    // Only 0 or 1 arrive here from showSelectSexDialog, so every value other than
                    // 0 is labelled as man.
                    if (sex == 0)
                    {
                        mSexTv.setText(R.string.sex_woman);
                    }
                    else
                    {
                        mSexTv.setText(R.string.sex_man);
                    }

                    // 更新用户本地数据
                    UserDao.getInstance().updateSex(mLoginUser.getUserId(), String.valueOf(sex));
                    ProgressDialogUtil.dismiss(mProgressDialog);
                }
                else
                {
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    ToastUtil.showToast(mContext, "用户信息更新失败！");
                }
            }
        }, Void.class, params);

        addDefaultRequest(request);
    }

    // 修改地区
    private void changeCity(final int provinceId, final int cityId)
    {
        // Unlike changeUserSex, this sends a request even when the region is unchanged.
        ProgressDialogUtil.show(mProgressDialog);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("provinceId", String.valueOf(provinceId));
        params.put("cityId", String.valueOf(cityId));

        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().USER_UPDATE,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        ToastUtil.showErrorNet(MyBaseInfoActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Void>()
        {

            @Override
            public void onResponse(ObjectResult<Void> result)
            {
                if (Result.defaultParser(MyBaseInfoActivity.this.mContext, result, true))
                {
                    // The model and the database are updated before the label. The label text is
                    // rebuilt by Area.getProvinceCityString from the two ids, as in
                    // loadMyInfoFromDb.
                    mLoginUser.setProvinceId(provinceId);
                    mLoginUser.setCityId(cityId);

                    // 更新用户本地数据
                    UserDao.getInstance().updateProvinceId(mLoginUser.getUserId(), provinceId);
                    UserDao.getInstance().updateCityId(mLoginUser.getUserId(), cityId);

                    ProgressDialogUtil.dismiss(mProgressDialog);
                    String city = Area.getProvinceCityString(provinceId, cityId);
                    mCityTv.setText(city);
                }
                else
                {
                    // Result.defaultParser decides the failure case. This branch only closes the
                    // dialog and keeps the old region on screen.
                    ProgressDialogUtil.dismiss(mProgressDialog);
                }
            }
        }, Void.class, params);

        addDefaultRequest(request);
    }

    // 上传新头像到后台
    private void uploadAvatarOss(String filePath)
    {
        ProgressDialogUtil.show(mProgressDialog, getString(R.string.upload_avataring));
        // The object key is computed from the user id alone, and the file goes to the fixed bucket
        // name passed here. Callbacks only post messages to mHandler, which closes the dialog and
        // refreshes the avatar.
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zalmeren-source-icon", StringUtils.getUploadAvatarObjectkey(mLoginUser.getUserId()),filePath, new OssService.OssUploadListener()
        {
            @Override
            public void onUploadProgress(String objectKey, int percent)
            {

            }

            @Override
            public void onUploadSuccess(String objectKey, String imgUrl, long length) {
                Message msg = mHandler.obtainMessage(UPLOAD_SUCCESS);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onUploadFailed(String objectKey)
            {
                Message msg = mHandler.obtainMessage(UPLOAD_FAILED);
                mHandler.sendMessage(msg);
            }
        });
    }

    // 上传新头像到后台
    private void uploadAvatar(final File file)
    {
        // A missing file returns before the dialog is shown, so the user sees no feedback.
        if (!file.exists())
        {
            return;
        }
        ProgressDialogUtil.show(mProgressDialog, getString(R.string.upload_avataring));
        RequestParams params = new RequestParams();
        // The user id is captured in a final local so the async callback deletes the cached avatar
        // for the user who started the upload.
        final String userId = mLoginUser.getUserId();
        params.put("userId", userId);
        try
        {
            // If the file cannot be read, the exception is only logged and the POST still goes out
            // with just the userId part.
            params.put("file1", file);

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.post(MyApplication.getInstance().getConfig().AVATAR_UPLOAD_URL, params,
                new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error)
                    {
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        // Success needs three things: HTTP 200, a body that fastjson can parse
                        // into a Result, and a result code equal to Result.CODE_SUCCESS. A 200
                        // response with an unparsable body therefore counts as failure.
                        boolean success = false;
                        if (statusCode == 200)
                        {
                            Result result = null;
                            try
                            {
                                result = JSON.parseObject(new String(responseBody),
                                        Result.class);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            if (result != null)
                            {
                                if (result.getResultCode() == Result.CODE_SUCCESS)
                                {
                                    success = true;
                                }
                            }
                        }
                        ProgressDialogUtil.dismiss(mProgressDialog);
                        if (success)
                        {
                            // 更新头像缓存
                            AvatarHelper.getInstance().deleteAvatar(userId);
                            ImageLoader.getInstance().displayImage(mNewPhotoUri.toString(), mAvatarImg);
                            ToastUtil.showToast(mContext, R.string.upload_avatar_success);
                        }
                        else
                        {
                            ToastUtil.showToast(mContext, R.string.upload_avatar_failed);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch below matches one request code, and most act only on RESULT_OK. A cancelled
        // editor leaves the screen unchanged.
        if (REQUEST_CODE_EDIT_NICKNAME == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                // The nickname and signature editors return their new text under "extra_data",
                // which is shown as returned.
                String newNickName = data.getStringExtra("extra_data");
                mNameTv.setText(newNickName);
            }
        }
        else if (REQUEST_CODE_EDIT_SIGNATURE == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                String newSignature = data.getStringExtra("extra_data");
                mSignatureTv.setText(newSignature);
            }
        }
        else if (REQUEST_CODE_EDIT_CITY == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    // Missing extras default to 0. The ids are sent to the server through
                    // changeCity, and the label changes only once that request succeeds.
                    int provinceId = data.getIntExtra("province_id", 0);
                    int cityId = data.getIntExtra("city_id", 0);
                    changeCity(provinceId, cityId);
                }
            }
        }
        else if (REQUEST_CODE_CAPTURE_CROP_PHOTO == requestCode)
        {
            // This branch returns unless resultCode is RESULT_OK, then goes on whenever a uri can
            // be recovered. It tries three sources in order: the path held in mNewPhotoUri turned
            // into a content uri, then the Uri returned in data, then the bitmap under the "data"
            // extra.
            if (resultCode != RESULT_OK)
            {
                return;
            }
            Uri uri = null;
            // takePhoto clears mNewPhotoUri before starting the camera, so this source is used
            // only when the field was set again before the result arrived.
            if (mNewPhotoUri != null)
            {
                String photoPath = CameraUtil.replaceExternalPath(mNewPhotoUri.getPath());
                File file = new File(photoPath);
                uri = CameraUtil.getContentUri(this, file);
            }

            if (uri == null)
            {
                if (data != null && data.getData() != null)
                {
                    uri = data.getData();
                }
                else if (data != null && data.getExtras() != null)
                {
                    // A bitmap-only result is saved as a JPEG at quality 85 under a random name of
                    // 32 hex characters, the UUID with its four hyphens removed, so that a file
                    // uri can feed the crop or resize step.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    if (photo != null)
                    {

                        // 先将图片保存到本地
                        String filePath = AppDirsUtil.getPicturesDir() + File.separator
                                + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
                        try
                        {
                            FileOutputStream stream = new FileOutputStream(filePath);
                            photo.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                            stream.close();
                            uri = Uri.fromFile(new File(filePath));
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // When none of the three sources produced a uri, the result is dropped without any
            // message.
            if (uri == null)
            {
                return;
            }

            // With a crop screen available, mNewPhotoUri is pointed at a fresh target file before
            // cropping, with a 1:1 aspect and 300 by 300 output, so the REQUEST_CODE_CROP_PHOTO
            // branch knows what to upload. Without one, the image is resized to 300 by 300 and
            // uploaded at once.
            if (CameraUtil.isCropIntentAvailable(this))
            {
                // 存在裁剪的情况
                String filePath = AppDirsUtil.getPicturesDir() + File.separator
                        + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
                mNewPhotoUri = Uri.fromFile(new File(filePath));
                CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1,
                        1, 300, 300);
            }
            else
            {
                // 不存在裁剪的情况
                String filePath = CameraUtil.resizeImage(this, uri, 300, 300);
                // A null path from resizeImage means the resize failed, so a crop-failed toast is
                // shown instead of uploading.
                if (filePath != null)
                {
                    mNewPhotoUri = Uri.fromFile(new File(filePath));
                    uploadAvatarOss(filePath);
                }
                else
                {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            }
        }
        else if (REQUEST_CODE_PICK_CROP_PHOTO == requestCode) // 从相册中选择
        {
            if (resultCode == RESULT_OK)
            {
                // A gallery result must carry a data uri. When it does not, the album-failed toast
                // is shown; a cancelled pick shows nothing.
                if (data != null && data.getData() != null)
                {
                    Uri uri = data.getData();
                    if (CameraUtil.isCropIntentAvailable(this))
                    {
                        // 存在裁剪的情况
                        String filePath = AppDirsUtil.getPicturesDir() + File.separator
                                + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";
                        mNewPhotoUri = Uri.fromFile(new File(filePath));
                        CameraUtil.cropImage(this, uri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO,
                                1, 1, 300, 300);
                    }
                    else
                    {
                        // 不存在裁剪的情况
                        String filePath = CameraUtil.resizeImage(this, uri, 300, 300);
                        if (filePath != null)
                        {
                             mNewPhotoUri = Uri.fromFile(new File(filePath));
                            uploadAvatarOss(filePath);
                        }
                        else
                        {
                            ToastUtil.showToast(this, R.string.c_crop_failed);
                        }
                    }
                }
                else
                {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            }
        }
        else if (REQUEST_CODE_CROP_PHOTO == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                // 将裁剪过的图片上传到后台，同时更新界面
                if (mNewPhotoUri != null)
                {
                    // mNewPhotoUri was built with Uri.fromFile, so getPath returns the filesystem
                    // path that the upload reads.
                    uploadAvatarOss(mNewPhotoUri.getPath());
                }
                else
                {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            }
        }
        else if (REQUEST_CODE_REALNAME == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    String realName = data.getStringExtra("extra_data");
                    // The badge is added only when the name is non-empty and the identity flag is
                    // 1. The empty branch clears the text but leaves any badge set earlier.
                    if (realName != null && !realName.isEmpty())
                    {
                        mRealNameTv.setText(realName);
                        // 已通过身份认证的要显示认证标志
                        if (mLoginUser.getIdentityCheckFlag() == 1)
                        {
                            Drawable drawable = getResources()
                                    .getDrawable(R.drawable.user_identity_flag);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            mRealNameTv.setCompoundDrawables(null, null, drawable, null);
                        }
                    }
                    else
                    {
                        mRealNameTv.setText("");
                    }
                }
            }
        }
        else if (REQUEST_CODE_PERSONAL_INTRODUCE == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    String introduce = data.getStringExtra("extra_data");
                    // As in loadMyInfoFromDb, only a filled-in marker is shown, never the returned
                    // introduction.
                    if (introduce != null && !introduce.isEmpty())
                    {
                        mPersonalIntroduceTv.setText(R.string.user_introduce_edited);
                    }
                    else
                    {
                        mPersonalIntroduceTv.setText("");
                    }
                }
            }
        }
        else if (REQUEST_CODE_JOB_TITLE == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    String jobTitle = data.getStringExtra("extra_data");
                    if (jobTitle != null && !jobTitle.isEmpty())
                    {
                        mJobTitleTv.setText(jobTitle);
                    }
                    else
                    {
                        mJobTitleTv.setText("");
                    }
                }
            }
        }
        else if (REQUEST_CODE_ORGANIZATION == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    String organization = data.getStringExtra("extra_data");
                    if (organization != null && !organization.isEmpty())
                    {
                        mOrganizationTv.setText(organization);
                    }
                    else
                    {
                        mOrganizationTv.setText("");
                    }
                    // 重新读取本地用户数据，同步相关字段的显示
                    User user = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
                    if (user.getJob() != null && !user.getJob().isEmpty())
                    {
                        mJobTitleTv.setText(user.getJob());
                    }
                    else
                    {
                        mJobTitleTv.setText("");
                    }
                    if (user.getJobnumber() != null && !user.getJobnumber().isEmpty())
                    {
                        mJobNumberTv.setText(user.getJobnumber());
                    }
                    else
                    {
                        mJobNumberTv.setText("");
                    }
                    if (user.getOffice() != null && !user.getOffice().isEmpty())
                    {
                        mOfficeNametv.setText(user.getOffice());
                    }
                    else
                    {
                        mOfficeNametv.setText("");
                    }

                    if (!TextUtils.isEmpty(user.getPosition()))
                    {
                        mPositionTv.setText(user.getPosition());
                    }
                    else
                    {
                        mPositionTv.setText("");
                    }

                    // A negative seniority leaves the previous label in place instead of clearing
                    // it.
                    if(user.getSeniority() >= 0){
                        mSeniorityTv.setText("" + user.getSeniority());
                    }
                }
            }
        } else if (REQUEST_CODE_JOB_NUMBER == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    String jobnumber = data.getStringExtra("extra_data");
                    if (jobnumber != null && !jobnumber.isEmpty())
                    {
                        mJobNumberTv.setText(jobnumber);
                    } else
                    {
                        mJobNumberTv.setText("");
                    }
                }
            }
        }else if(REQUEST_CODE_LEVEL==requestCode) {
            if(resultCode==RESULT_OK) {
                if(data!=null) {
                    String level=data.getStringExtra("extra_data");
                    if(level!=null&&!level.isEmpty()) {
                        mLevelTv.setText(level);
                    }else {
                        mLevelTv.setText("");
                    }
                }
            }
        }
        else if (REQUEST_CODE_OFFICE_NAME == requestCode)
        {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String officename = data.getStringExtra("extra_data");
                    if (officename != null && !officename.isEmpty()) {
                        mOfficeNametv.setText(officename);
                    } else {
                        mOfficeNametv.setText("");
                    }
                }

            }
        }
        else if (REQUEST_CODE_TEL_NUM == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    String telNum = data.getStringExtra("extra_data");
                    // Only a bind-success message is shown, never the number. An empty result
                    // leaves the label unchanged.
                    if (telNum != null && !telNum.isEmpty())
                    {
                        mTelephoneNumTv.setText(R.string.telephone_bind_success);
                    }

                }
            }
        }
        else if(REQUEST_CODE_AGE == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String age = data.getStringExtra("extra_data");
                    if (age != null && !age.isEmpty()) {
                        mAgeTv.setText(age);
                    } else {
                        mAgeTv.setText("");
                    }
                }
            }
        }
        else if(REQUEST_CODE_POSITION == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String position = data.getStringExtra("extra_data");
                    if (position != null && !position.isEmpty()) {
                        mPositionTv.setText(position);
                    } else {
                        mPositionTv.setText("");
                    }
                }
            }
        }
        else if(REQUEST_CODE_SENIORITY == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String seniority = data.getStringExtra("extra_data");
                    if (seniority != null && !seniority.isEmpty()) {
                        mSeniorityTv.setText(seniority);
                    } else {
                        mSeniorityTv.setText("");
                    }
                }
            }
        }
        else if (REQUEST_CODE_OTHER_APPS == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    // The linked state is read from UserSp, not from the returned intent; an empty
                    // unionid reuses the telephone-unbound string.
                    if (TextUtils
                            .isEmpty(UserSp.getInstance(MyApplication.getInstance()).getWxUnionid(""))) {
                        mOtherAppTv.setText(R.string.telephone_unbinded);
                    } else {
                        mOtherAppTv.setText(R.string.wx_chat);
                    }
                }
            }
        } else if (REQUEST_CODE_EDUCATION == requestCode)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    String realName, organization, officeName, jobTitle;
                    // The education screen returns four fields under their own keys rather than
                    // "extra_data". A missing key gives null, and TextView.setText treats null as
                    // empty text, so that label is cleared.
                    realName =data.getStringExtra("name");
                    organization =data.getStringExtra("organization");
                    officeName =data.getStringExtra("officename");
                    jobTitle = data.getStringExtra("job");
                    mRealNameTv.setText(realName);
                    mOrganizationTv.setText(organization);
                    mOfficeNametv.setText(officeName);
                    mJobTitleTv.setText(jobTitle);
                }
            }
        } else if (REQUEST_CODE_ACCOUNT == requestCode)
        {
            if (resultCode == RESULT_OK) {
                // The login name comes from UserSp. It is also copied into mLoginUser, so the
                // password row, which checks mLoginUser, becomes usable without a reload.
                if (!TextUtils.isEmpty(UserSp.getInstance(MyApplication.getInstance()).getLoginName(""))) {
                    mAccountTv.setText(UserSp.getInstance(MyApplication.getInstance()).getLoginName(""));
                    mLoginUser.setLoginName(UserSp.getInstance(MyApplication.getInstance()).getLoginName(""));
                }
            }
        }

    }

    // 更新个人信息刷新广播
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver()
    {
        // Only the user-update action acts here, and other actions the filter delivers are
        // ignored. The user is reloaded from UserDao by the current id, and the token and expiry
        // are re-read from UserSp before the whole screen is redrawn.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("action.update.user.success"))
            {
                String userId = mLoginUser.getUserId();
                mLoginUser = UserDao.getInstance().getUserByUserId(userId);
                mAccessToken = UserSp.getInstance(MyBaseInfoActivity.this).getAccessToken(null);
                mExpiresIn = UserSp.getInstance(MyBaseInfoActivity.this).getExpiresIn(0L);
                loadMyInfoFromDb();
            }
        }
    };
    /**
     * This request code is the only one onRequestPermissionsResult handles; a grant for it leads
     * to takePhoto.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1111; // 申请权限请求码
    @Override
    public void onClick(View v)
    {
        // A fresh intent is built for every click. Most rows open InfoEditActivity with a
        // fieldType extra and their own request code, so the result lands in the matching
        // onActivityResult branch.
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.avatar_rl:
                showSelectAvatarDialog();
                break;
            case R.id.sex_rl:
                showSelectSexDialog();
                break;
            case R.id.city_rl:
                intent.setClass(mContext, SelectAreaActivity.class);
                // The area picker starts at province level under parent id 1 with depth 4, and it
                // returns province_id and city_id extras to the REQUEST_CODE_EDIT_CITY branch.
                intent.putExtra("area_type", SelectAreaActivity.TYPE_PROVINCE); // 选省市
                intent.putExtra("area_parent_id", 1);
                intent.putExtra("area_deep", 4);
                startActivityForResult(intent, REQUEST_CODE_EDIT_CITY);
                break;
            case R.id.nick_name_rl:
                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.NICK_NAME);
                startActivityForResult(intent, REQUEST_CODE_EDIT_NICKNAME);
                break;
            case R.id.signature_rl:
                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.SIGNATURE);
                startActivityForResult(intent, REQUEST_CODE_EDIT_SIGNATURE);
                break;
            case R.id.qr_code_rl:
                intent.setClass(mContext, MyQRCodeActivity.class);
                // The QR-code screen is started without a request code, so it returns nothing to
                // this screen.
                startActivity(intent);
                break;
            case R.id.telephone_rl:
                intent.setClass(mContext, BindTelActivity.class);
                startActivityForResult(intent, REQUEST_CODE_TEL_NUM);
                break;
            case R.id.other_app_account_rl:
                intent.setClass(mContext, BindWxActivity.class);
                startActivityForResult(intent, REQUEST_CODE_OTHER_APPS);
                break;
            case R.id.real_name_rl:
                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.REAL_NAME);
                startActivityForResult(intent, REQUEST_CODE_REALNAME);
                break;
            case R.id.organization_rl:
                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.ORGANIZATION);
                startActivityForResult(intent, REQUEST_CODE_ORGANIZATION);
                break;
            case R.id.job_title_rl:
                // The organization check reads the stored user, not mLoginUser. The organization
                // result branch updates only the label and the database view, not mLoginUser, so
                // an organization just saved still counts here.
                User currentUser1 = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
                if (!TextUtils.isEmpty(currentUser1.getOrganization()))
                {
                    intent.setClass(mContext, InfoEditActivity.class);
                    intent.putExtra("fieldType", InfoEditActivity.FieldType.JOB_TITLE);
                    startActivityForResult(intent, REQUEST_CODE_JOB_TITLE);
                }
                else
                {
                    ToastUtil.showToast(this, "请先填写所属机构！");
                }
                break;
            case R.id.user_introduce_rl:
                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.INTRODUCE);
                startActivityForResult(intent, REQUEST_CODE_PERSONAL_INTRODUCE);
                break;
            case R.id.jobnumber_rl:
                User currentUser2 = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
                if (!TextUtils.isEmpty(currentUser2.getOrganization()))
                {
                    intent.setClass(mContext, InfoEditActivity.class);
                    intent.putExtra("fieldType", InfoEditActivity.FieldType.JOB_NUMBER);
                    startActivityForResult(intent, REQUEST_CODE_JOB_NUMBER);
                }
                else
                {
                    ToastUtil.showToast(this, "请先填写所属机构！");
                }
                break;
            case R.id.level_rl:
                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.LEVEL);
                startActivityForResult(intent,REQUEST_CODE_LEVEL);
                break;
            case R.id.officename_rl:
                if(TextUtils.isEmpty(UserDao.getInstance().getUserByUserId(mLoginUser.getUserId()).getOrganization())){
                    ToastUtil.showToast(this, "请先填写所属机构！");
                    // Returning here instead of breaking has the same effect, since nothing
                    // follows the switch.
                    return;
                }
                // The office row does not open an editor directly; a server check first decides
                // between a pick list and a free-text editor.
                isDepartmentchooseEx();
                break;
            case R.id.account_rl: // 点击账号按钮
                intent.setClass(mContext, AccountAddActivity.class);
                startActivityForResult(intent,REQUEST_CODE_ACCOUNT);
                break;
            case R.id.password_rl:
                // A password can only be changed once an account login name is bound. mLoginUser
                // is updated for this by the REQUEST_CODE_ACCOUNT branch and by the update
                // receiver.
                if (!TextUtils.isEmpty(mLoginUser.getLoginName())) {
                    intent.setClass(mContext, ModifyPasswordActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mContext, "请先绑定账号！");
                }
                break;
            case R.id.adult_education_rl:
                intent.setClass(mContext, EducationInfoActivity.class);
                startActivityForResult(intent, REQUEST_CODE_EDUCATION);
                break;
            case R.id.face_build_rl:
                intent.setClass(mContext, FaceBuildActivity.class);
                // The face-build screen is started without a request code, so nothing here
                // refreshes when it closes.
                startActivity(intent);
                break;
            case R.id.age_rl:
                intent.setClass(mContext, InfoEditActivity.class);
                intent.putExtra("fieldType", InfoEditActivity.FieldType.AGE);
                startActivityForResult(intent, REQUEST_CODE_AGE);
                break;
            case R.id.position_rl:
                //职务
                User currentUser3 = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
                // Position and seniority follow the same rule as job title and job number: the
                // stored organization must be filled in first.
                if (!TextUtils.isEmpty(currentUser3.getOrganization()))
                {
                    intent.setClass(mContext, InfoEditActivity.class);
                    intent.putExtra("fieldType", InfoEditActivity.FieldType.POSITION);
                    startActivityForResult(intent, REQUEST_CODE_POSITION);
                }
                else
                {
                    ToastUtil.showToast(this, "请先填写所属机构！");
                }
                break;
            case R.id.seniority_rl:
                //领导工作年限
                User currentUser4 = UserDao.getInstance().getUserByUserId(mLoginUser.getUserId());
                if (!TextUtils.isEmpty(currentUser4.getOrganization()))
                {
                    intent.setClass(mContext, InfoEditActivity.class);
                    intent.putExtra("fieldType", InfoEditActivity.FieldType.SENIORITY);
                    startActivityForResult(intent, REQUEST_CODE_SENIORITY);
                }
                else
                {
                    ToastUtil.showToast(this, "请先填写所属机构！");
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order matters. The layout must exist before initView looks up its views, the
        // progress dialog must exist before any request can show it, and fields are filled only
        // after their views are found.
        setContentView(R.layout.activity_my_base_info);
        mProgressDialog = ProgressDialogUtil.init(this, null, getString(R.string.please_wait));
        initView();
        loadMyInfoFromDb();
        // Registered only after the views are loaded, because a broadcast calls loadMyInfoFromDb,
        // which writes to them.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver cannot redraw views after the
        // activity is gone.
        unregisterReceiver(mUpdateReceiver);
    }

    // 选择性别
    private void showSelectSexDialog()
    {
        final String sexs[] = new String[2];
        sexs[0] = getString(R.string.sex_man);
        sexs[1] = getString(R.string.sex_woman);
        // Item 0 is man and item 1 is woman. Sex 1 preselects item 0, and every other value,
        // including an unknown one such as 2, preselects woman.
        int checkedItem = 1;
        if (mLoginUser.getSex() == 1)
        {
            checkedItem = 0;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_sex))
                .setSingleChoiceItems(sexs, checkedItem, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The list index is mapped back to the stored code: index 0 gives 1 and
                        // index 1 gives 0. Tapping the current choice reaches changeUserSex with
                        // an equal value and sends nothing.
                        if (which==0)
                        {
                            changeUserSex(1);
                        }

                        else
                        {
                            changeUserSex(0);
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(true).create();
        dialog.show();
    }

    //判断是否校验机构
    private void isDepartmentchooseEx(){
        // The organization is taken from the label text, so it sends whatever the screen shows. No
        // progress dialog is shown during this check.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("hName",mOrganizationTv.getText().toString());
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(
                MyApplication.getInstance().getConfig().IS_DEPARTMENT_CHOOSEEX,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // On a network error only a toast appears, and neither office screen
                        // opens.
                        ToastUtil.showErrorNet(MyBaseInfoActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>()
        {

            @Override
            public void onResponse(ObjectResult<Integer> result)
            {
                boolean success = Result.defaultParser(MyBaseInfoActivity.this.mContext, result, true);
                Integer status =result.getData();
                // Only a successful parse with data exactly 1 opens the office pick list. Every
                // other outcome, such as null data or a value of 0, opens the free-text editor,
                // and both screens return under REQUEST_CODE_OFFICE_NAME.
                if (success && status != null && status == 1)
                {
                    Intent intent =new Intent(MyBaseInfoActivity.this,OfficeChooseActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_OFFICE_NAME);
                }
                else{
                    Intent intent = new Intent();
                    intent.setClass(mContext, InfoEditActivity.class);
                    intent.putExtra("fieldType", InfoEditActivity.FieldType.OFFICE_NAME);
                    startActivityForResult(intent, REQUEST_CODE_OFFICE_NAME);
                }
            }
        }, Integer.class, params);

        addDefaultRequest(request);
    }

    /**
     * 跳转到权限设置界面
     */
    private void showSetDialog()
    {
        // Shown when the camera permission is refused. OK sends the user to the app's system
        // settings page through SystemUtil, and cancel does nothing.
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.no_camera_permission));
        pointDialog.setListener(new PointDialog.OnClickListener()
        {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOkClick() {
                SystemUtil.getAppDetailSettingIntent(MyBaseInfoActivity.this);
            }
        });
        pointDialog.showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS){
            // An empty results array, which happens when the request is interrupted, is treated as
            // a refusal and shows the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();

            } else {
                showSetDialog();
            }
        }

    }


}
