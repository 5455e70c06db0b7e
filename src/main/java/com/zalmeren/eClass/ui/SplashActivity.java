/*
 * Runs the launch screen: it fetches a remote ConfigBean, installs it as the app config, and after
 * privacy consent checks for a newer version, then either offers an update or moves on to the
 * welcome flow. The mHandler message loop drives timing. MSG_WELCOME hides the splash picture
 * after one second, and MSG_COVER counts down an optional ad cover; both end in jump() unless this
 * is a first start, when the guide pager's button must call jump(). jump() turns a VIEW deep link
 * or push extras into keys on the application's shared JSON object, then routes by login status to
 * LoginActivity, data download or third-party login. The update path runs onUpdateNow,
 * updateStart, downLoadApk, and DownloadTaskEx callbacks post back through mHandler.
 */
package com.zalmeren.eClass.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.eClass.AppConfig;
import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.ConfigBean;
import com.zalmeren.eClass.bean.LoginRegisterResult;
import com.zalmeren.eClass.bean.PushType;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.bean.Version;
import com.zalmeren.eClass.dialog.PrivacyDialog;
import com.zalmeren.eClass.dialog.VerUpdateDialog;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.sp.UserSp;
import com.zalmeren.eClass.ui.account.LoginActivity;
import com.zalmeren.eClass.ui.account.RegisterProtocolActivity;
import com.zalmeren.eClass.ui.base.LoginBaseActivity;
import com.zalmeren.eClass.ui.createlive.UriUtils;
import com.zalmeren.eClass.ui.me.PrivacyPolicyActivity;
import com.zalmeren.eClass.ui.tool.WebViewActivity;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.DeviceInfoUtil;
import com.zalmeren.eClass.util.DownloadTaskEx;
import com.zalmeren.eClass.util.StartViewPagerUtil;
import com.zalmeren.eClass.util.StringUtils;
import com.zalmeren.eClass.util.SystemUtil;
import com.zalmeren.eClass.util.ToastUtil;
import com.zalmeren.eClass.volley.ObjectResult;
import com.zalmeren.eClass.volley.Result;
import com.zalmeren.eClass.volley.StringJsonObjectRequest;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * app启动页
 */
public class SplashActivity extends LoginBaseActivity implements View.OnClickListener, 
        DownloadTaskEx.FileDownloadListener, VerUpdateDialog.OnClickListener {
    /**
     * Handled only in mHandler. MSG_WELCOME fires once after ready(); MSG_COVER re-posts itself
     * every second while the ad countdown runs.
     */
    private static final int MSG_WELCOME = 10;
    private static final int MSG_COVER = 11;
    /**
     * Posted from the DownloadTaskEx callbacks so that dialog changes and the install run on the
     * handler's thread rather than in the callback.
     */
    private static final int MSG_DOWNLOAD_FAILED = 1001;
    private static final int MSG_DOWNLOAD_SUCC = 1002;
    private static final int MSG_DOWNLOAD_PERCENT = 1003;
    /**
     * Equals the literal 0 that onActivityResult tests together with result code 1 before
     * finishing.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Request code for the REQUEST_INSTALL_PACKAGES permission asked in onUpdateNow and answered
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 10010;
    /**
     * Request code for the unknown-sources settings screen opened after a refused permission;
     * onActivityResult rechecks the install permission when it returns.
     */
    private static final int REQUEST_CODE_START_DOWNLOAD = 10012;
    private ViewPager mStartVp;
    private LinearLayout mAllProtocolLl;
    private LinearLayout mPointLL;
    private LinearLayout mProtocolLl;
    private LinearLayout mRefuseProtocolLl;
    private TextView mProtocolTv;
    private Button mStartJumpBtn;
    private ImageView mSelectIv;
    private ImageView mRefuseSelectIv;
    private ImageView mOldCoverIv;
    private FrameLayout mNewStartFl;
    private FrameLayout mProtocolFl;
    private FrameLayout mOldStartFl;
    private FrameLayout mCoverFl;
    private FrameLayout mBannerFl;
    private TextView mCloseTv;
    private TextView mPrivacyTv;

    /**
     * Drives the three-page first-start guide pager and its dot indicator built in initView.
     */
    private StartViewPagerUtil mDefaultVPUtil;
    /**
     * Set only in setConfig, when the config carries a non-empty ad cover and isNeedAdCover still
     * holds; MSG_WELCOME reads it to decide whether the cover countdown runs.
     */
    private boolean isHasCover;
    /**
     * Becomes true once setConfig has installed a config. ready() refuses to continue while it is
     * false.
     */
    private boolean mConfigReady = false;
    private boolean mIsSelect = false;
    /**
     * Last page reported by onPageSelected. When scrolling settles, the protocol panel appears
     * only if this equals the last guide index (2 for three pictures).
     */
    private int mCurrentIndex = 0;
    /**
     * Set by onCancelUpDate so that the next jump() skips the plain-file deep-link branch; jump()
     * clears it again after parsing.
     */
    private boolean mIsWait = false;
    /**
     * Starts at 5 and drops by one per MSG_COVER. The first tick arrives one second after the
     * cover is revealed and shows 4s; ticks then show 3s, 2s, 1s and finally 0s, so the cover
     * closes about five seconds after it appears.
     */
    private int countDownNum = 5;

    /**
     * Launch intent kept for jump(), which reads its action, data URI and push extras.
     */
    private Intent i_getvalue;
    private String action;
    /**
     * Copied from the version response. Chooses between sending the user to an app store and
     * downloading the APK directly.
     */
    private boolean isToStore;
    /**
     * Filled in updateStart from DeviceInfoUtil.getAppStore. When empty, the store route falls
     * back to a direct download.
     */
    private String packageName;
    /**
     * Defaults to true from the launching intent's extra, and onCreate forces it to false for
     * ACTION_VIEW deep links so they open without the ad.
     */
    private boolean isNeedAdCover;
    /**
     * Ad target written to SPUtils only when the user taps the cover.
     */
    private int mAdCircleId;
    private int mAdType;
    /**
     * Taken from the version response. It picks which failure dialog showFailDialog builds.
     */
    private boolean mIsForceUpgrade = false;
    private boolean isIntoStart;
    private long mStartTimeMs;
    /**
     * Byte size from the version response, used for the MB figure in the progress dialog and for
     * retries.
     */
    private long mApkSize;
    /**
     * Final APK path including its extension, set in updateStart. Downloads land under a name
     * without the extension and are renamed to this path on success.
     */
    private String mApkFileFullPath = "";
    private String mApkDownloadUrl;
    /**
     * Progress dialog created per download in downLoadApk. It is null until the first download,
     * hence the null checks in the handler.
     */
    private ProgressDialog pd = null;
    /**
     * Kept so that onActivityResult can show the update prompt again when install permission is
     * still missing.
     */
    private VerUpdateDialog mVerUpdateDialog;

    /**
     * Created while the activity is constructed, so its messages run on that thread's looper.
     * onDestroy clears all its pending messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WELCOME:
                    // Drops any duplicate welcome message so the transition runs once.
                    mHandler.removeMessages(MSG_WELCOME);
                    // With a cover, hiding the splash picture exposes the ad layer, and the
                    // countdown starts one second later.
                    if (isHasCover) {
                        mOldStartFl.setVisibility(View.GONE);
                        mHandler.sendEmptyMessageDelayed(MSG_COVER, 1000);
                    } else {
                        // On a first start the splash picture is hidden to expose the guide pager,
                        // and leaving the splash screen waits for the guide's button instead of
                        // calling jump().
                        if (SPUtils.get("first_start", true)) {
                            mOldStartFl.setVisibility(View.GONE);
                        } else {
                            jump();
                        }
                    }
                    break;
                case MSG_COVER:
                    countDownNum--;
                    if (countDownNum > 0) {
                        mCloseTv.setText("关闭" + countDownNum + "s");
                        mHandler.sendEmptyMessageDelayed(MSG_COVER, 1000);
                    } else {
                        // Countdown has reached zero. It shows the final label and cancels further
                        // ticks before leaving or exposing the guide.
                        mCloseTv.setText("关闭" + countDownNum + "s");
                        mHandler.removeMessages(MSG_COVER);
                        // A first start exposes the guide under the cover instead of leaving the
                        // screen.
                        if (SPUtils.get("first_start", true)) {
                            mCoverFl.setVisibility(View.GONE);
                        } else {
                            jump();
                        }
                    }
                    break;
                case MSG_DOWNLOAD_FAILED:
                    // Dismisses the progress dialog before the retry prompt so the two dialogs do
                    // not stack.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    showFailDialog();
                    break;
                case MSG_DOWNLOAD_SUCC:
                    // Starts the installer for mApkFileFullPath. The same message is also posted
                    // directly by updateStart when the APK already exists, and pd is still null
                    // then.
                    installApk();
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case MSG_DOWNLOAD_PERCENT:
                    // Percent from onDownloadProgress. It fits pd's maximum of 100 set in
                    // downLoadApk.
                    Bundle bundle = msg.getData();
                    if (pd != null) {
                        pd.setProgress(bundle.getInt("percent"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before action so that the ACTION_VIEW check below can override it.
        isNeedAdCover = getIntent().getBooleanExtra("isNeedAdCover", true);
        i_getvalue = getIntent();
        action = i_getvalue.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            isNeedAdCover = false;
        }

        // Runs when the launch only brought an existing task to the front. APK files still open
        // the installer, VIEW and INSTALL_PACKAGE launches continue, and any other such launch
        // finishes here instead of starting the app again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //防止从桌面icon启动重复开启APP
            Uri dataUri = i_getvalue.getData();
            // Stays 0 when there is no path, which makes the extension empty below.
            int lastPoint = 0;
            if (dataUri != null && !TextUtils.isEmpty(dataUri.getPath())) {
                lastPoint = dataUri.getPath().lastIndexOf(".");
            }
            // Takes the text from the last dot of the path. For example "/d/app.apk" gives ".apk",
            // while "/d/readme" has no dot (-1) and gives an empty string.
            String firUrl = dataUri != null && !TextUtils.isEmpty(dataUri.getPath())
                    && lastPoint > 0 && lastPoint < dataUri.getPath().length()
                    ? dataUri.getPath().substring(lastPoint) : "";
            // Hands the APK to an installer chooser, releases the application and returns before
            // any layout is set.
            if (firUrl.equals(".apk")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                intent.setDataAndType(dataUri, "application/vnd.android.package-archive");
                startActivity(Intent.createChooser(intent, getString(R.string.select_first_install_apk)));
                MyApplication.getInstance().release();
                return;
            } else {
                if (!Intent.ACTION_VIEW.equals(action) && !Intent.ACTION_INSTALL_PACKAGE.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_splash);
        // Reset on every launch. first_check_version stays false until a version check succeeds,
        // and the ad target is cleared so an old tap is not reused.
        SPUtils.put("first_check_version", false);
        SPUtils.put("intent_circleId", 0);
        SPUtils.put("intent_type", 0);
        // Views must exist before initConfig, because its callbacks, through setConfig, load into
        // mOldCoverIv and hide mCoverFl.
        initView();
        initConfig();
    }

    /**
     * 改变点击时的大图标
     *
     * @param isSelect false-未选中，true-已选中
     */
    private void changeSelect(boolean isSelect) {
        if (isSelect) {
            mSelectIv.setImageResource(R.drawable.protocol_selected);
            mStartJumpBtn.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
            mStartJumpBtn.setTextColor(getResources().getColor(R.color.white));
        } else {
            mSelectIv.setImageResource(R.drawable.protocol_not_select);
            mStartJumpBtn.setBackgroundResource(R.drawable.shape_bg_gray_de);
            mStartJumpBtn.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        }
    }

    /**
     * 检测版本更新
     */
    private void checkVersion() {
        // Sends the fixed appId 1 and type 1 with the installed version name so the server can
        // compare versions.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", String.valueOf(1L));
        params.put("type", String.valueOf(1));
        params.put("ver", DeviceInfoUtil.getVersionName(this));
        StringJsonObjectRequest<Version> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().CHECK_NEW_VERSION,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure skips the welcome flow and goes straight to login.
                        startActivity(new Intent(mContext, LoginActivity.class));
                        finish();
                    }
                },
                new StringJsonObjectRequest.Listener<Version>() {
                    @Override
                    public void onResponse(ObjectResult<Version> result) {
                        if (Result.defaultParser(SplashActivity.this, result, false)) {
                            SPUtils.put("first_check_version", true);
                            // An update is offered only when data came back and the current time
                            // in milliseconds has reached its validtime. Otherwise startup
                            // continues through ready().
                            if (result.getData() != null && System.currentTimeMillis() >= result.getData().getValidtime()) {
                                isToStore = result.getData().isToStore();
                                showUpdataDialog(result.getData());
                            } else {
                                ready();
                            }
                        } else {
                            // A response the parser rejects is treated like a network failure and
                            // goes straight to login.
                            startActivity(new Intent(mContext, LoginActivity.class));
                            finish();
                        }
                    }
                }, Version.class, params);
        addDefaultRequest(request);
    }

    private void goToMarket(String packageName) {
        // The details URI always names this app's own package; the packageName argument only
        // restricts which installed store app may handle it.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * http获取最新配置文件
     */
    private void initConfig() {
        // Both callbacks end in setConfig, so an error or an unsuccessful response still installs
        // a config built from an empty ConfigBean and lets startup go on.
        StringJsonObjectRequest<ConfigBean> request = new StringJsonObjectRequest<>(
                "https://www.app.example/config",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setConfig(new ConfigBean());
                    }
                },
                new StringJsonObjectRequest.Listener<ConfigBean>() {
                    @Override
                    public void onResponse(ObjectResult<ConfigBean> result) {
                        ConfigBean configBean = new ConfigBean();
                        if (result != null && result.getResultCode() == Result.CODE_SUCCESS
                                && result.getData() != null) {
                            configBean = result.getData();
                        }
                        setConfig(configBean);
                    }
                }, ConfigBean.class, null);
        // Added through addShortRequest, while the version check and third-party login use
        // addDefaultRequest.
        addShortRequest(request);
    }

    private void initView() {
        mOldStartFl = findViewById(R.id.fl_start_picture);
        mOldCoverIv = findViewById(R.id.iv_cover);
        mCoverFl = findViewById(R.id.fl_cover);
        mCloseTv = findViewById(R.id.tv_close_time);
        mOldCoverIv.setOnClickListener(this);
        mCloseTv.setOnClickListener(this);
        mNewStartFl = findViewById(R.id.fl_new_start_pictures);
        mProtocolFl = findViewById(R.id.fl_start_protocol);
        // Protocol panel stays hidden until the pager rests on its last page.
        mProtocolFl.setVisibility(View.GONE);
        mStartJumpBtn = findViewById(R.id.btn_start_jump);
        mStartJumpBtn.setOnClickListener(this);
        // Three guide pictures; their count fixes which index counts as the last page for the
        // protocol panel.
        final List<Integer> mCoverList = new ArrayList<>();
        mCoverList.add(R.drawable.start_first);
        mCoverList.add(R.drawable.start_second);
        mCoverList.add(R.drawable.start_third);
        mStartVp = findViewById(R.id.vp_start_picture);
        mBannerFl = findViewById(R.id.fl_start_banner);
        mPointLL = findViewById(R.id.ll_start_picture_point);
        mDefaultVPUtil = new StartViewPagerUtil(this, mStartVp, mPointLL, 6, 4, mCoverList, false);
        mDefaultVPUtil.setOnAdPageChangeListener(new StartViewPagerUtil.OnAdPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                mCurrentIndex = index;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int index) {
                // State 0 is ViewPager's idle state. The panel shows only once scrolling has
                // stopped on the last page and hides during any drag or settle.
                if (index == 0) {
                    if (mCurrentIndex == mCoverList.size() - 1) {
                        mProtocolFl.setVisibility(View.VISIBLE);
                    } else {
                        mProtocolFl.setVisibility(View.GONE);
                    }
                } else {
                    mProtocolFl.setVisibility(View.GONE);
                }
            }
        });
        //如果是第一次启动显示第一次启动引导图，否则显示过渡图
        if (SPUtils.get("first_start", true)) {
            // Both branches show the splash picture. Only a first start also makes the guide layer
            // visible beneath it, ready to be exposed when the picture hides.
            mOldStartFl.setVisibility(View.VISIBLE);
            mNewStartFl.setVisibility(View.VISIBLE);
        } else {
            mOldStartFl.setVisibility(View.VISIBLE);
            mNewStartFl.setVisibility(View.GONE);
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(mApkFileFullPath);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri fileUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext()
                    .getPackageName() + ".provider", file);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        mContext.startActivity(intent);
    }

    @SuppressLint("NewApi")
    private void jump() {
        // jump() can be reached from delayed handler messages and network callbacks, so it does
        // nothing once the activity is destroyed. isDestroyed needs API 17, hence the lint
        // suppression.
        if (isDestroyed()) {
            return;
        }
        // Deep-link parameters are copied into the application's shared JSON object, and isShared
        // records which kind was found: 6 for authorization, 1 for a lecture, 3 for a topic, 4 for
        // a circle, 2 for a file, and 0 for a non-VIEW launch.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri dataUri = i_getvalue.getData();
            if (dataUri != null) {
                String lectureId = dataUri.getQueryParameter("lectureId");
                String liveId = dataUri.getQueryParameter("liveId");
                String startTime = dataUri.getQueryParameter("startTime");
                String state = dataUri.getQueryParameter("state");
                String userId = dataUri.getQueryParameter("userId");
                String circleGoodsId = dataUri.getQueryParameter("circleGoodsId");
                String circleId = dataUri.getQueryParameter("circleId");
                String topicId = dataUri.getQueryParameter("topicId");
                String topicType = dataUri.getQueryParameter("topicType");
                String searchFlag = dataUri.getQueryParameter("searchFlag");
                String authorizeId = dataUri.getQueryParameter("authorizeId");
                // An authorizeId takes precedence over every other parameter and later sends
                // jump() into third-party login.
                if (!TextUtils.isEmpty(authorizeId)) {
                    String telephone = dataUri.getQueryParameter("telephone");
                    String nickname = dataUri.getQueryParameter("nickname");
                    String name = dataUri.getQueryParameter("name");
                    String headimgurl = dataUri.getQueryParameter("headimgurl");
                    MyApplication.getInstance().setmJsonObj("authorizeId", authorizeId);
                    MyApplication.getInstance().setmJsonObj("telephone", telephone);
                    MyApplication.getInstance().setmJsonObj("nickname", nickname);
                    MyApplication.getInstance().setmJsonObj("name", name);
                    MyApplication.getInstance().setmJsonObj("headimgurl", headimgurl);
                    MyApplication.getInstance().setmJsonObj("isShared", "6");
                } else {
                    if (!TextUtils.isEmpty(lectureId)) {
                        MyApplication.getInstance().setmJsonObj("lectureId", lectureId);
                        MyApplication.getInstance().setmJsonObj("liveId", liveId);
                        MyApplication.getInstance().setmJsonObj("startTime", startTime);
                        MyApplication.getInstance().setmJsonObj("state", state);
                        MyApplication.getInstance().setmJsonObj("userId", userId);
                        MyApplication.getInstance().setmJsonObj("isShared", "1");
                        MyApplication.getInstance().setmJsonObj("circleId", circleId);
                        MyApplication.getInstance().setmJsonObj("circleGoodsId", circleGoodsId);
                    } else if (!TextUtils.isEmpty(topicId)) {
                        MyApplication.getInstance().setmJsonObj("circleId", circleId);
                        MyApplication.getInstance().setmJsonObj("topicId", topicId);
                        MyApplication.getInstance().setmJsonObj("topicType", topicType);
                        MyApplication.getInstance().setmJsonObj("isShared", "3");
                        MyApplication.getInstance().setmJsonObj("searchFlag", searchFlag);
                    } else if (!TextUtils.isEmpty(circleId)) {
                        MyApplication.getInstance().setmJsonObj("circleId", circleId);
                        MyApplication.getInstance().setmJsonObj("isShared", "4");
                    } else {
                        // Skipped on the jump() that follows a declined update, so a file deep
                        // link is not processed then.
                        if (!mIsWait) {
                            int lastPoint = 0;
                            if (!TextUtils.isEmpty(dataUri.getPath())) {
                                lastPoint = dataUri.getPath().lastIndexOf(".");
                            }
                            String firUrl = !TextUtils.isEmpty(dataUri.getPath()) && lastPoint > 0
                                    && lastPoint < dataUri.getPath().length()
                                    ? dataUri.getPath().substring(lastPoint) : "";
                            // A .apk link opens the installer chooser and returns before any login
                            // routing, as in onCreate.
                            if (firUrl.equals(".apk")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                                intent.setDataAndType(dataUri, "application/vnd.android.package-archive");
                                startActivity(Intent.createChooser(intent, getString(R.string.select_first_install_apk)));
                                MyApplication.getInstance().release();
                                return;
                            } else {
                                // Any other file resolves to a local path through UriUtils and is
                                // stored as dataurl.
                                String firstUrl = UriUtils.getPath(this, dataUri);
                                MyApplication.getInstance().setmJsonObj("dataurl", firstUrl);
                                Log.i("aaa", "firstUrl:" + firstUrl);
                                MyApplication.getInstance().setmJsonObj("isShared", "2");
                            }
                        }
                    }
                }
            }
        } else {
            MyApplication.getInstance().setmJsonObj("isShared", "0");
        }
        // Cleared here, so only the first jump() after a declined update skips the file branch.
        mIsWait = false;
        //消息跳转页面
        int type = i_getvalue.getIntExtra("type", 0);
        // Push-notification extras override isShared with 5 and store the push type plus the ids
        // that type needs. Missing ids show a jump_fail toast and leave the earlier values in
        // place.
        switch (type) {
            case PushType.TYPE_IN_CIRCLE:
            case PushType.TYPE_CIRCLE_OWNER:
            case PushType.TYPE_CIRCLE_MANAGER:
                // A circleId of 0 is the default from getIntExtra, meaning the extra was absent.
                if (i_getvalue.getIntExtra("circleId", 0) == 0) {
                    ToastUtil.showToast(mContext, getString(R.string.jump_fail));
                } else {
                    MyApplication.getInstance().setmJsonObj("isShared", "5");
                    MyApplication.getInstance().setmJsonObj("type", String.valueOf(type));
                    MyApplication.getInstance().setmJsonObj("circleId", String.valueOf(i_getvalue.getIntExtra("circleId", 0)));
                }
                break;
            case PushType.TYPE_INVITE_CIRCLE:
            case PushType.TYPE_INVITE_ORGANIZATION:
            case PushType.TYPE_PLATFORM_MESSAGES:
                MyApplication.getInstance().setmJsonObj("isShared", "5");
                MyApplication.getInstance().setmJsonObj("type", String.valueOf(type));
                break;
            case PushType.TYPE_TRANSCODING_RESULT:
                MyApplication.getInstance().setmJsonObj("isShared", "5");
                MyApplication.getInstance().setmJsonObj("type", String.valueOf(type));
                MyApplication.getInstance().setmJsonObj("successType", String.valueOf(i_getvalue.getIntExtra("successType", 0)));
                break;
            case PushType.TYPE_START_LIVE:
            case PushType.TYPE_WATCH_LIVE:
            case PushType.TYPE_NEW_LIVING:
                // Live pushes need lectureId, liveId and startTime; userId and circleId are copied
                // without a check.
                if (i_getvalue.getStringExtra("lectureId") == null || i_getvalue.getStringExtra("liveId") == null
                        || i_getvalue.getStringExtra("startTime") == null) {
                    ToastUtil.showToast(mContext, getString(R.string.jump_fail));
                } else {
                    MyApplication.getInstance().setmJsonObj("isShared", "5");
                    MyApplication.getInstance().setmJsonObj("type", String.valueOf(type));
                    MyApplication.getInstance().setmJsonObj("lectureId", i_getvalue.getStringExtra("lectureId"));
                    MyApplication.getInstance().setmJsonObj("liveId", i_getvalue.getStringExtra("liveId"));
                    MyApplication.getInstance().setmJsonObj("startTime", i_getvalue.getStringExtra("startTime"));
                    MyApplication.getInstance().setmJsonObj("userId", i_getvalue.getStringExtra("userId"));
                    MyApplication.getInstance().setmJsonObj("circleId", String.valueOf(i_getvalue.getIntExtra("circleId", 0)));
                }
                // New-live pushes additionally need teacherUserId, checked separately from the
                // fields above.
                if (type == PushType.TYPE_NEW_LIVING) {
                    if (TextUtils.isEmpty(i_getvalue.getStringExtra("teacherUserId"))) {
                        ToastUtil.showToast(mContext, getString(R.string.jump_fail));
                    } else {
                        MyApplication.getInstance().setmJsonObj("teacherUserId", i_getvalue.getStringExtra("teacherUserId"));
                    }
                }
                break;
            default:
                break;
        }
        int result;
        //授权登录
        if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("authorizeId"))) {
            result = LoginHelper.STATUS_THIRD_LOGIN;
        } else {
            result = LoginHelper.prepareUser(mContext);
        }
        Intent intent1 = new Intent();

        // Missing, incomplete or expired users go to LoginActivity and this screen finishes.
        // Usable users start the data download with the splash tag. Status codes outside these
        // cases do nothing.
        switch (result) {
            case LoginHelper.STATUS_NO_USER:
            case LoginHelper.STATUS_USER_SIMPLE_TELPHONE:
            case LoginHelper.STATUS_USER_TOKEN_OVERDUE:
                intent1.setClass(mContext, LoginActivity.class);
                startActivity(intent1);
                finish();
                break;
            case LoginHelper.STATUS_USER_FULL:
            case LoginHelper.STATUS_USER_NO_UPDATE:
                mDerivedActivity = "activity_splash";
                startDataDownload();
                break;
            case LoginHelper.STATUS_THIRD_LOGIN:
                loginThird();
                break;

            default:
                break;
        }

    }

    private void loginThird() {
        // Stored user info is cleared before logging in with the authorized identity. The previous
        // user id, when known, is kept as oldUserId on the shared object.
        UserSp.getInstance(mContext).clearUserInfo();
        if (mLoginUser != null && !TextUtils.isEmpty(mLoginUser.getUserId())) {
            MyApplication.getInstance().setmJsonObj("oldUserId", mLoginUser.getUserId());
        }
        final String phoneNumber = MyApplication.getInstance().getmJsonObj("telephone");
        HashMap<String, String> params = new HashMap<String, String>();
        // Uses the config installed by setConfig, so this runs only after initConfig has answered.
        params.put("apiVersion", mConfig.apiVersion);
        params.put("telephone", phoneNumber);
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(mContext));
        params.put("appId", String.valueOf(1L));
        params.put("nickname", MyApplication.getInstance().getmJsonObj("nickname"));
        params.put("name", MyApplication.getInstance().getmJsonObj("name"));
        params.put("authorizeId", MyApplication.getInstance().getmJsonObj("authorizeId"));
        params.put("clientVersion", DeviceInfoUtil.getVersionName(this));
        StringJsonObjectRequest<LoginRegisterResult> request = new StringJsonObjectRequest<LoginRegisterResult>
                (MyApplication.getInstance().getConfig().USER_THIRD_LOGIN, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        Intent intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> result) {
                        // A null result is reported as a data error and falls back to
                        // LoginActivity.
                        if (result == null) {
                            ToastUtil.showErrorData(mContext);
                            Intent intent = new Intent();
                            intent.setClass(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        boolean success = false;
                        // Only a success code attempts to store the login user, and the telephone
                        // is saved with it. Any other code leaves success false.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            success = LoginHelper.setLoginUser(mContext, phoneNumber, result);
                            SPUtils.put("user_telephone", phoneNumber);
                        }
                        if (success) {
                            mDerivedActivity = "activity_login";
                            startDataDownload();
                            // Reads circleId from the response after the download has been
                            // started. It is reached only when setLoginUser succeeded on a success
                            // code.
                            MyApplication.getInstance().setmJsonObj("circleId", String.valueOf(result.getData().getCircleId()));
                        } else {
                            // The error text prefers the server message. Without one it reports
                            // null data, then a failed result code, and finally whether the
                            // returned user fails validation (incomplete data) or passed but could
                            // not be saved.
                            String msg = result.getResultMsg();
                            if (TextUtils.isEmpty(msg)) {
                                if (result.getData() == null) {
                                    msg = getString(R.string.null_data);
                                } else if (result.getResultCode() != Result.CODE_SUCCESS) {
                                    msg = getString(R.string.login_failed);
                                } else {
                                    User user = LoginHelper.getUser(result);
                                    user.setTelephone(phoneNumber);
                                    user.setOpenid(result.getData().getOpenid());
                                    if (!LoginHelper.isUserValidation(user)) {
                                        msg = getString(R.string.data_no_complete);
                                    } else {
                                        msg = getString(R.string.data_save_fail);
                                    }
                                }
                            }
                            ToastUtil.showToast(MyApplication.getInstance(), msg);
                            Intent intent = new Intent();
                            intent.setClass(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, LoginRegisterResult.class, params);
        // The "login" tag lets queued login requests be found or cancelled by tag through Volley.
        request.setTag("login");
        addDefaultRequest(request);
    }

    //准备开始APP
    private void ready() {

        // Without a config, startup stops here with a toast asking for a restart. No welcome
        // message is posted.
        if (!mConfigReady) {
            ToastUtil.showToast(mContext, "配置文件获取失败,请重启应用！");
            return;
        }
        //显示启动logo
        mHandler.sendEmptyMessageDelayed(MSG_WELCOME, 1000);

    }

    private void setConfig(ConfigBean result) {
        // The config must be installed before checkVersion, which reads CHECK_NEW_VERSION from it.
        MyApplication.getInstance().setConfig(AppConfig.initConfig(this, result));
        mConfigReady = true;
        if (!TextUtils.isEmpty(result.getAdCover()) && isNeedAdCover) {
            isHasCover = true;
            String coverUrl = StringUtils.getSplashUrl(result.getAdCover());
            Log.d("ddd", "coverUrl:" + coverUrl);
            // URLs containing ".gif" load through Glide so they can animate; everything else loads
            // through ImageLoader.
            if (coverUrl.toLowerCase().contains(".gif")) {
                Glide.with(this).asDrawable().load(coverUrl).into(mOldCoverIv);
            } else {
                ImageLoader.getInstance().displayImage(coverUrl, mOldCoverIv);
            }
            mAdCircleId = result.getAdCircle();
            mAdType = result.getAdType();
        } else {
            // No cover: the cover layer is hidden, and MSG_WELCOME goes straight to the
            // first-start or jump() branch.
            mCoverFl.setVisibility(View.GONE);
        }
        // Until the user agrees, a privacy dialog blocks startup. Agreeing stores both flags,
        // initialises three integrations through MyApplication and checks the version; refusing
        // opens GuestHomeActivity and finishes this screen.
        if (SPUtils.get("first_start_privacy", true)) {
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setPrivacyDialogOnClickListener(new PrivacyDialog.PrivacyDialogOnClickListener() {
                @Override
                public void onAgreeClick() {
                    SPUtils.put("first_start_privacy", false);
                    SPUtils.put("is_agree_conceal", true);
                    MyApplication.getInstance().initUmeng();
                    MyApplication.getInstance().registerToWX();
                    MyApplication.getInstance().initTbsAfterPrivacyConsent();
                    checkVersion();
                }

                @Override
                public void onUnAgreeClick() {
                    startActivity(new Intent(SplashActivity.this, GuestHomeActivity.class));
                    finish();
                }

                @Override
                public void onPrivacyClick() {
                    startActivity(new Intent(SplashActivity.this, PrivacyPolicyActivity.class));
                }

                @Override
                public void onUserClick() {
                    Intent mIntent = new Intent(SplashActivity.this, RegisterProtocolActivity.class);
                    startActivity(mIntent);
                }

                @Override
                public void onSdkListClick() {
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "第三方共享个人信息和SDK清单");
                    intent.putExtra("url", "https://www.app.example/project/conceal/sdkList.html");
                    SplashActivity.this.startActivity(intent);
                }
            });
            dialog.showDialog();
        } else {
            // After the first decision the dialog is skipped. Only users who agreed get the
            // post-consent initialisation, but the version check runs either way.
            if (SPUtils.get("is_agree_conceal", false)) {
                MyApplication.getInstance().initTbsAfterPrivacyConsent();
            }
            checkVersion();
        }
    }

    private void start() {
        initConfig();
    }


    protected void downLoadApk(String apkUrl, long apkSize) {
        // Not cancelable, and its maximum of 100 matches the percent values that the handler
        // applies.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);// 必须一直下载完，不能取消
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Formats bytes as MB with two decimals; for example 15728640 bytes gives 15.00MB.
        DecimalFormat df = new DecimalFormat("##0.00");
        String message = getResources()
                    .getString(R.string.app_update_waiting) + "  (" + df.format(1.0f * apkSize / (1024 * 1024)) + "MB)";
        pd.setMessage(message);
        pd.setMax(100);
        pd.show();
        // The download is saved under the URL's last segment without its extension. For example
        // ".../app-2.apk" downloads to apk/app-2, and onDownloadSuccess renames it to
        // mApkFileFullPath. The segment must contain a dot.
        String pkgName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        // 去掉扩展名作为下载中的临时文件名
        String fileName = pkgName.substring(0, pkgName.lastIndexOf("."));
        String siFilePath = AppDirsUtil.getDownloadsDir() + File.separator + "apk";
        File file = new File(siFilePath);
        if (!file.exists()) {
            // mkdir creates only the last directory level, so the downloads directory itself must
            // already exist.
            file.mkdir();
        }
        String filePath = siFilePath + File.separator + fileName;

        DownloadTaskEx task = new DownloadTaskEx(apkUrl, filePath, this);
        task.start();
    }

    protected void installApk1() {
        File apkFile = new File(mApkFileFullPath);
        // Without the downloaded file nothing happens; otherwise it opens an installer chooser
        // with a file URI and finishes.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(Intent.createChooser(intent, getString(R.string.select_first_install_apk)));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 for request code 0 closes the splash screen.
        if (requestCode == 0 && resultCode == 1) {
            finish();
        } else if (requestCode == REQUEST_CODE_START_DOWNLOAD) {
            // Back from the unknown-sources settings: still not allowed shows the update prompt
            // again, allowed starts the update.
            if (!getPackageManager().canRequestPackageInstalls()) {
                if (mVerUpdateDialog != null) {
                    mVerUpdateDialog.showDialog();
                }
            } else {
                updateStart();
            }
        }
    }

    @Override
    public void onDownloadProgress(int id, int precent, String url, long currentLen) {
    }

    @Override
    public void onDownloadProgress(int percent) {
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PERCENT);
        Bundle data = new Bundle();
        data.putInt("percent", percent);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadSuccess(int id, int precent, String url, String localFile, String sizeInfo) {
        // Renames the temporary extension-less file to the final .apk path that installApk opens.
        File file = new File(localFile);
        if (file.exists()) {
            file.renameTo(new File(mApkFileFullPath));
        }
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_SUCC);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed(int id, int precent, String url, String localFile, long currentLen) {
        // A partial file is removed, so a retry starts from scratch and updateStart's existence
        // check cannot mistake it for a finished APK.
        File file = new File(localFile);
        if (file.exists()) {
            file.delete();
        }
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_FAILED);
        mHandler.sendMessage(msg);
    }

    protected void showFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt_title);

        // A forced upgrade offers only leaving the app or retrying. A normal upgrade offers
        // retrying or cancelling, and cancelling continues startup through ready().
        if (mIsForceUpgrade) {
            builder.setMessage(R.string.app_update_failed_force);
            builder.setPositiveButton(R.string.sure, (dialog, which) -> {
                dialog.dismiss();
                // 退出应用
                finish();
            });
            builder.setNegativeButton(R.string.resource_download_retry, (dialog, which) -> {
                dialog.dismiss();
                // Retrying repeats updateStart's store-or-download choice but skips its check for
                // an already downloaded APK.
                if (isToStore) {
                    if (TextUtils.isEmpty(packageName)) {
                        downLoadApk(mApkDownloadUrl, mApkSize);
                    } else {
                        goToMarket(packageName);
                    }
                } else {
                    downLoadApk(mApkDownloadUrl, mApkSize);
                }
            });
        } else {
            builder.setMessage(R.string.app_update_failed_normal);
            builder.setPositiveButton(R.string.sure, (dialog, which) -> {
                dialog.dismiss();
                if (isToStore) {
                    if (TextUtils.isEmpty(packageName)) {
                        downLoadApk(mApkDownloadUrl, mApkSize);
                    } else {
                        goToMarket(packageName);
                    }
                } else {
                    downLoadApk(mApkDownloadUrl, mApkSize);
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                ready();
                dialog.dismiss();
            });
        }
        Dialog dialog = builder.create();
        // Back presses cannot dismiss the dialog, so one of the two buttons must decide.
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void showUpdataDialog(Version result) {
        if (result == null) {
            return;
        }
        // Stores the upgrade data that updateStart and the retry buttons read later.
        mIsForceUpgrade = result.isForced();
        mApkDownloadUrl = result.getPath();
        mApkSize = result.getSize();
        mVerUpdateDialog = new VerUpdateDialog(this, this, result.getVer(),
                mApkSize, mIsForceUpgrade);
        // Falls back to a stock description when the server sends no introduction.
        String apkDesc = StringUtils.isEmpty(result.getIntroduce())
                ? getResources().getString(R.string.app_update_desc) : result.getIntroduce();
        mVerUpdateDialog.setContent(apkDesc);
        mVerUpdateDialog.showDialog();
    }

    @Override
    public void onCancelUpDate() {
        // Declining the update continues startup. mIsWait makes the coming jump() skip the file
        // deep-link branch.
        mIsWait = true;
        ready();
    }

    @Override
    public void onUpdateNow() {
        // From Android O, installing APKs needs the unknown-sources permission. It is requested
        // here unless it is already granted or either of SystemUtil's two device checks matches,
        // and the result arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()
                    && !SystemUtil.isHuawei() && !SystemUtil.isVivo()) {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.REQUEST_INSTALL_PACKAGES },
                        REQUEST_CODE_PERMISSION);
                return;
            }
        }
        updateStart();
    }

    private void updateStart() {
        // Final path is downloads/apk plus the URL's last segment; for example ".../app-2.apk"
        // becomes downloads/apk/app-2.apk.
        String pkgName = mApkDownloadUrl.substring(mApkDownloadUrl.lastIndexOf("/") + 1);
        String siFilePath = AppDirsUtil.getDownloadsDir() + File.separator + "apk";
        mApkFileFullPath = siFilePath + File.separator + pkgName;
        // An APK already at that path goes straight to install through the success message, with
        // no download.
        if (new File(mApkFileFullPath).exists()) {
            Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_SUCC);
            mHandler.sendMessage(msg);
            return;
        }
        packageName = DeviceInfoUtil.getAppStore(mContext);
        // The store route is used only when a store package was found; otherwise, and whenever
        // isToStore is false, the APK is downloaded directly.
        if (isToStore) {
            if (TextUtils.isEmpty(packageName)) {
                downLoadApk(mApkDownloadUrl, mApkSize);
            } else {
                goToMarket(packageName);
            }
        } else {
            downLoadApk(mApkDownloadUrl, mApkSize);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close_time:
                //手动点击关闭
                mHandler.removeMessages(MSG_COVER);
                if (SPUtils.get("first_start", true)) {
                    mCoverFl.setVisibility(View.GONE);
                } else {
                    jump();
                }
                break;
            case R.id.iv_cover:
                //广告点击
                mHandler.removeMessages(MSG_COVER);
                // Saves the ad's circle and type to SPUtils for later screens to read, then leaves
                // like a manual close.
                SPUtils.put("intent_circleId", mAdCircleId);
                SPUtils.put("intent_type", mAdType);
                if (SPUtils.get("first_start", true)) {
                    mCoverFl.setVisibility(View.GONE);
                } else {
                    jump();
                }
                break;
            case R.id.btn_start_jump:
                //跳过新手引导页
                SPUtils.put("first_start", false);
                jump();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Granted starts the update. Refused or empty results open this app's unknown-sources
            // settings page, and onActivityResult rechecks the permission when it returns.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateStart();
            } else {
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResult(settingsIntent, REQUEST_CODE_START_DOWNLOAD);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending welcome and countdown messages so they cannot call jump() on a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
