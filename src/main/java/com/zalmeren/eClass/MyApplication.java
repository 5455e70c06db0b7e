/*
 * Application singleton that wires up app-wide services at startup and hands them to screens
 * through getInstance. onCreate copies the bundled database, installs the crash handler, loads the
 * stored config, builds the request queue, network watcher and message helper, sets image-loader
 * defaults and starts tracking screens. The analytics and WeChat SDKs start in onCreate only when
 * privacy consent is already stored; otherwise a later call of initUmeng and registerToWX starts
 * them. The OSS clients are built lazily from the config current at first use, and release
 * finishes every tracked screen.
 */
package com.zalmeren.eClass;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.zalmeren.eClass.ExceptionHandler.CrashHandler;
import com.zalmeren.eClass.db.SQLiteHelper;
import com.zalmeren.eClass.oss.StsCredentialProvider;
import com.zalmeren.eClass.sp.SPUtils;
import com.zalmeren.eClass.util.AppDirsUtil;
import com.zalmeren.eClass.util.HandlerMessafeUtil;
import com.zalmeren.eClass.volley.FastVolley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The application: holds the config, the request queues, the OSS clients, the WeChat api and the
 * app-wide state that screens share (the shared-entry values of mJsonObj, the screen trail of
 * mActivityJA, the login status cache).
 */
public class MyApplication extends Application {
    // 微信开放平台的 appId
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String OSS_ENDPOINT = "http://oss-cn-hangzhou.aliyuncs.com";

    /**
     * Set in onCreate; before that getInstance returns null.
     */
    private static MyApplication mInstance;
    private static HandlerMessafeUtil mHandlerMessafeUtil;
    // X5 内核是否可用，initTbsAfterPrivacyConsent 的回调中设置
    private static boolean sTbsCoreReady = false;

    /**
     * Universal Image Loader display options, filled by initImageLoader; they stay null until
     * onCreate has run it.
     */
    public static DisplayImageOptions mCircleDefaultLogoOptions;
    public static DisplayImageOptions mCircleDefaultCoverOptions;
    public static DisplayImageOptions mAvatarRoundImageOptions;
    public static DisplayImageOptions mMessageAvatarDefaultLogoOptions;

    /**
     * Cached result of LoginHelper.prepareUser, and whether checkStatusForUpdate has settled it.
     */
    public int mUserStatus;
    public boolean mUserStatusChecked = false;

    private AppConfig mConfig;
    private FastVolley mFastVolley;
    private NetWorkObservable mNetWorkObservable;
    private IWXAPI mWxApi;
    private boolean mIsWXLogin = false;

    /**
     * Three clients built together by initAliyun with one shared STS provider and one
     * configuration.
     */
    private OSS mOss;
    private OSS mPutOss;
    private OSS mPutFaceOss;
    private StsCredentialProvider mStsCredentialProvider;

    // 分享、推送等入口带进来的参数，缺少的键读出 ""
    private JSONObject mJsonObj = new JSONObject();
    // 打开的学圈、主题、课程界面的记录，每项是 {id: "circleId"/"topicId"/"liveId"}
    private JSONArray mActivityJA = new JSONArray();
    /**
     * Screens alive now, in creation order, kept by mActivityLifecycleCallbacks and emptied by
     * release.
     */
    private List<Activity> mActivityList = new ArrayList<>();

    public static MyApplication getInstance() {
        return mInstance;
    }

    public static HandlerMessafeUtil getHandlerMessafeUtil() {
        return mHandlerMessafeUtil;
    }

    /**
     * Whether the X5 core finished loading; the web screens fall back to the system WebView when
     * it did not.
     */
    public static boolean shouldUseTbs() {
        return sTbsCoreReady;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so that everything created below can already reach the application through
        // getInstance.
        mInstance = this;

        // The bundled database must be in place before any DAO opens it.
        SQLiteHelper.copyDatabaseFile(this);

        CrashHandler crashHandler = new CrashHandler(this);
        // Becomes the handler for uncaught exceptions on every thread that has no handler of its
        // own.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Falls back to the stored "app_config" values until SplashActivity loads the config.
        mConfig = AppConfig.initConfig(this, null);

        mFastVolley = new FastVolley(this);
        // The watcher reads the connectivity state once here and then follows system broadcasts
        // for the life of the process.
        mNetWorkObservable = new NetWorkObservable(this);
        mHandlerMessafeUtil = new HandlerMessafeUtil(this);

        initImageLoader();
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        // The SDKs below start only once the user agreed to the privacy policy.
        if (SPUtils.get(SPUtils.KEY_IS_AGREE_CONCEAL, false)) {
            // On a first start the consent flag is false, so neither runs here and getWxApi
            // returns null until registerToWX is called.
            initUmeng();
            registerToWX();
        }
    }

    private void initImageLoader() {
        // The loader must be initialised before any screen displays an image with the options
        // below.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(configuration);

        // Each option set shows one placeholder while loading, for an empty URI and on failure,
        // and caches results both in memory and on disk.
        mCircleDefaultLogoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon)
                .showImageForEmptyUri(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mCircleDefaultCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_cover_1)
                .showImageForEmptyUri(R.drawable.default_cover_1)
                .showImageOnFail(R.drawable.default_cover_1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The 360-pixel corner radius of RoundedBitmapDisplayer rounds the avatar; the message
        // avatars below use the same placeholder without rounding.
        mAvatarRoundImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.account_avatar_bg)
                .showImageForEmptyUri(R.drawable.account_avatar_bg)
                .showImageOnFail(R.drawable.account_avatar_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        mMessageAvatarDefaultLogoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.account_avatar_bg)
                .showImageForEmptyUri(R.drawable.account_avatar_bg)
                .showImageOnFail(R.drawable.account_avatar_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    private final ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Every screen is tracked from creation to destruction, so release can finish any
            // screen still alive.
            mActivityList.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivityList.remove(activity);
        }
    };

    public AppConfig getConfig() {
        return mConfig;
    }

    public void setConfig(AppConfig config) {
        mConfig = config;
    }

    public String getmJsonObj(String key) {
        // Missing keys and keys stored with a null value both read as "", so callers never get
        // null. Example: after setmJsonObj("liveId", null), getmJsonObj("liveId") returns "".
        return mJsonObj.containsKey(key) && mJsonObj.getString(key) != null ? mJsonObj.getString(key) : "";
    }

    public void setmJsonObj(String key, String value) {
        mJsonObj.put(key, value);
    }

    public JSONArray getActivityJA() {
        return mActivityJA;
    }

    /**
     * Removes the trail entry {id: type} that a screen added for itself.
     */
    public void removeOneAcitityJA(String id, String type) {
        // A fresh one-key object is built because JSONArray.remove drops the first element equal
        // to it, and fastjson compares JSONObjects by their key/value content; id and type must be
        // passed the same way round as when the entry was added, or nothing is removed.
        JSONObject object = new JSONObject();
        object.put(id, type);
        mActivityJA.remove(object);
    }

    public List<Activity> getmActivityList() {
        return mActivityList;
    }

    public FastVolley getFastVolley() {
        return mFastVolley;
    }

    public void registerNetWorkObserver(NetWorkObservable.NetWorkObserver observer) {
        mNetWorkObservable.registerObserver(observer);
    }

    public void unregisterNetWorkObserver(NetWorkObservable.NetWorkObserver observer) {
        mNetWorkObservable.unregisterObserver(observer);
    }

    public boolean isNetworkActive() {
        return mNetWorkObservable.isNetworkActive();
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    public void registerToWX() {
        // The third argument makes the SDK check the app signature; registerApp must follow before
        // requests with this app id are sent.
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
    }

    public void setmIsWXLogin(boolean isWXLogin) {
        mIsWXLogin = isWXLogin;
    }

    public boolean getmIsWXLogin() {
        return mIsWXLogin;
    }

    public void initUmeng() {
        // Starts the analytics SDK with channel "umeng" and the phone device type; onCreate calls
        // it only when consent is stored.
        UMConfigure.init(this, UMENG_APP_KEY, "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * Loads the X5 web core; only after the user agreed to the privacy policy.
     */
    public void initTbsAfterPrivacyConsent() {
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // Tells whether the X5 core, rather than the system WebView, backs web views;
                // until this callback arrives shouldUseTbs stays false.
                sTbsCoreReady = isX5Core;
            }
        });
    }

    /**
     * Creates the app's folders under the external files dir.
     */
    public void initAppDir() {
        // The return values are dropped; only the getters' side effects matter here.
        AppDirsUtil.getFilesDir();
        AppDirsUtil.getDownloadsDir();
        AppDirsUtil.getVideosDir();
        AppDirsUtil.getVoicesDir();
        AppDirsUtil.getPicturesDir();
        AppDirsUtil.getLiveRecordDir();
        AppDirsUtil.getCloudFileSourceDir();
        AppDirsUtil.getCropSourceDir();
        AppDirsUtil.getHomeWorkCacheDir();
        AppDirsUtil.getErrorLogDir();
    }

    /**
     * Creates the OSS clients: one for downloads, one for uploads and one for the face pictures.
     * They take their STS credentials from the server of the current config. The endpoint is
     * OSS_ENDPOINT unless the app_config preferences name another ("ossEndpoint").
     */
    public void initAliyun() {
        // Read on every call, so clients rebuilt later pick up a changed stored value.
        String endpoint = getSharedPreferences("app_config", MODE_PRIVATE).getString("ossEndpoint", OSS_ENDPOINT);
        // The token URL is taken from mConfig at this moment; clients built earlier keep their
        // provider and its server even after setConfig.
        mStsCredentialProvider = new StsCredentialProvider(mConfig.apiUrl + "oss/getStsToken");
        ClientConfiguration conf = new ClientConfiguration();
        // 15-second connect and socket timeouts, at most 5 requests at once and 2 retries after an
        // error, shared by all three clients.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        mOss = new OSSClient(this, endpoint, mStsCredentialProvider, conf);
        mPutOss = new OSSClient(this, endpoint, mStsCredentialProvider, conf);
        mPutFaceOss = new OSSClient(this, endpoint, mStsCredentialProvider, conf);
    }

    public OSS getOss() {
        // The first of getOss, getPutOss or getPutFaceOss to run builds all three clients, so the
        // other getters find theirs ready.
        if (mOss == null) {
            initAliyun();
        }
        return mOss;
    }

    public OSS getPutOss() {
        if (mPutOss == null) {
            initAliyun();
        }
        return mPutOss;
    }

    public OSS getPutFaceOss() {
        if (mPutFaceOss == null) {
            initAliyun();
        }
        return mPutFaceOss;
    }

    /**
     * Makes sure the STS token has at least the given seconds left, fetching a new one if not.
     */
    public void ensureOssCredentialValidity(long minRemainingSeconds) throws ClientException {
        // The provider only exists after initAliyun, so the clients are built first when no OSS
        // getter has run yet.
        if (mStsCredentialProvider == null) {
            initAliyun();
        }
        mStsCredentialProvider.ensureRemainingValidity(minRemainingSeconds);
    }

    /**
     * Closes every open screen, before the app exits.
     */
    public void release() {
        // Iterates over a copy, so removals from mActivityList through onActivityDestroyed cannot
        // disturb the loop; the list is then cleared at once rather than waiting for each destroy
        // callback.
        Iterator<Activity> iterator = new ArrayList<>(mActivityList).iterator();
        while (iterator.hasNext()) {
            iterator.next().finish();
        }
        mActivityList.clear();
    }
}
