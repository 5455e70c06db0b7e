package com.zalmeren.eClass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import stubserver.StubServer;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.UserDao;
import com.zalmeren.eClass.sp.UserSp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: the app as MyApplication starts it, pointed through the app_config
 * preferences at a stub API server on loopback that answers from data the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected File data;
    protected String baseUrl;
    protected Context app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        forgetEarlierPreferences();
        forgetEarlierProcess();
        forgetEarlierSingletons(app);
        java.net.ProxySelector.setDefault(OFFLINE);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5d1c7e0a9b3f4e21");
        data = Files.createTempDirectory("stubdata").toFile();
        server = new StubServer(data, null);
        baseUrl = server.start(0);
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("apiUrl", baseUrl)
                .putString("uploadUrl", baseUrl + "upload/")
                .putString("downloadUrl", baseUrl + "files/")
                .putString("downloadAvatarUrl", baseUrl + "files/")
                .putString("ossEndpoint", baseUrl.substring(0, baseUrl.length() - 1))
                .commit();
        MyApplication.getInstance().setConfig(AppConfig.initConfig(app, null));
        // a stray thread of an earlier test's screen must not end the test JVM through the app's
        // crash handler (System.exit); what it throws is printed
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Ends this test's network work as the end of its process would: the requests still queued or
     * running in Volley and OkHttp (an earlier test's answers must not reach a later test's main
     * looper), UIL's and Glide's loader threads.
     */
    @After
    public void stopProcessWork() {
        try {
            MyApplication application = MyApplication.getInstance();
            if (application != null && application.getFastVolley() != null) {
                com.android.volley.RequestQueue q = requestQueue();
                q.cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(com.android.volley.Request<?> request) {
                        return true;
                    }
                });
                q.stop();
            }
            for (String[] holder : new String[][]{{"com.zalmeren.eClass.myokhttp.MyOkHttp", "instance", "mClient"},
                    {"com.zalmeren.eClass.util.OkHttpClientManager", "mInstance", "okHttpClient"}}) {
                java.lang.reflect.Field f = Class.forName(holder[0]).getDeclaredField(holder[1]);
                f.setAccessible(true);
                Object instance = f.get(null);
                if (instance == null) continue;
                java.lang.reflect.Field client = instance.getClass().getDeclaredField(holder[2]);
                client.setAccessible(true);
                ((okhttp3.OkHttpClient) client.get(instance)).dispatcher().cancelAll();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        com.bumptech.glide.Glide.tearDown();
    }

    /**
     * What else a new process would not have: the app's static singletons and screen instances,
     * values kept in statics by earlier screens or computed from an earlier test's folders, the
     * state of the SDK stand-ins' singletons, and the libraries' default instances built on an
     * earlier test's application (EventBus, LocalBroadcastManager, Glide, UIL; UIL starts again as
     * MyApplication starts it).
     */
    public static void forgetEarlierSingletons(Context app) {
        try {
            String[][] nulls = {
                    {"com.zalmeren.eClass.ui.home.HomeFragment", "INSTANCE"},
                    {"com.zalmeren.eClass.ui.home.CircleFragment", "INSTANCE"},
                    {"com.zalmeren.eClass.ui.home.OldHomeFragment", "INSTANCE"},
                    {"com.zalmeren.eClass.ui.home.zdview.MyCourseFragment", "INSTANCE"},
                    {"com.zalmeren.eClass.ui.home.zdview.CloudFragment", "INSTANCE"},
                    {"com.zalmeren.eClass.ui.home.zdview.ZdMeFragment", "INSTANCE"},
                    {"com.zalmeren.eClass.ui.share.ShareSourceFragment", "INSTANCE"},
                    {"com.zalmeren.eClass.ui.account.LoginActivity", "INSTANCELOGIN"},
                    {"com.zalmeren.eClass.ui.MainActivity", "tintManager"},
                    {"com.zalmeren.eClass.ui.MainActivity", "mWBAPI"},
                    {"com.zalmeren.eClass.myokhttp.MyOkHttp", "instance"},
                    {"com.zalmeren.eClass.util.OkHttpClientManager", "mInstance"},
                    {"com.zalmeren.eClass.helper.AvatarHelper", "instance"},
                    {"app.selranix.StatPoster", "instance"},
                    {"app.selranix.UeCache", "instance"},
                    {"app.selranix.UeCache", "appKey"},
                    {"app.selranix.SdkInfo", "instance"},
                    {"com.alipay.sdk.app.PayTask", "sPayV2ResultForTest"},
                    {"com.alipay.sdk.app.PayTask", "sAnswerForTest"},
                    {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                    {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
            for (String[] n : nulls) setStatic(n[0], n[1], null);
            setStatic("app.selranix.StatPoster", "accessKey", "");
            setStatic("com.zalmeren.eClass.MyApplication", "sTbsCoreReady", false);
            setStatic("com.zalmeren.eClass.ui.home.LiveRoomActivity", "mEnableAudioQueueCheck", false);
            Object[][] live = {{"C1", 3}, {"C1a", 5}, {"C2", 4}, {"C3", 3}, {"C3a", 5}, {"T1", 10}, {"T2", 20}, {"T3", 200}};
            for (Object[] v : live) setStatic("com.zalmeren.eClass.ui.home.LiveRoomActivity", "MAXIMUM_CRITICAL_VALUE_" + v[0], v[1]);
            setStatic("com.zalmeren.eClass.ui.home.LiveRoomActivity", "SAMPLING_PERIOD_T", 1000);
            String downloads = com.zalmeren.eClass.util.AppDirsUtil.getDownloadsDir();
            setStatic("com.zalmeren.eClass.AppConstant", "cacheUrl", downloads + File.separator + "source");
            setStaticFinal("com.zalmeren.eClass.util.Constants", "RECORD_BG_MUSIC_PATH", downloads + File.separator + "BgMusic");
            asNew(com.sk.im.audio.MP3Recorder.A(), "com.sk.im");
            asNew(io.openim.android.sdk.OpenIMClient.getInstance(), "io.openim");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.bumptech.glide.Glide.tearDown();
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        loader.destroy();
        loader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(app));
    }

    /** Sets a static field of a class; a class that is not in the build (pom.xml's excludes) has none to forget. */
    private static void setStatic(String type, String name, Object value) throws ReflectiveOperationException {
        Class<?> c;
        try {
            c = Class.forName(type);
        } catch (ClassNotFoundException notBuilt) {
            return;
        }
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A static final value computed at class start (from an earlier test's folders), as a new process computes it. */
    private static void setStaticFinal(String type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = Class.forName(type).getDeclaredField(name);
        Class<?> unsafeType = Class.forName("sun.misc.Unsafe");
        java.lang.reflect.Field theUnsafe = unsafeType.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Object base = unsafeType.getMethod("staticFieldBase", java.lang.reflect.Field.class).invoke(unsafe, f);
        long offset = (Long) unsafeType.getMethod("staticFieldOffset", java.lang.reflect.Field.class).invoke(unsafe, f);
        unsafeType.getMethod("putObjectVolatile", Object.class, long.class, Object.class).invoke(unsafe, base, offset, value);
    }

    /**
     * Gives a stand-in's singleton (static final) the state of a new one: its fields as a new
     * instance has them, its collections emptied, its own parts (classes under the package FAMILY)
     * likewise.
     */
    private static void asNew(Object live, String family) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> constructor = live.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        copyNew(live, constructor.newInstance(), family, java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void copyNew(Object live, Object fresh, String family, java.util.Set<Object> done) throws IllegalAccessException {
        if (!done.add(live)) return;
        for (Class<?> c = live.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                Object now = f.get(live);
                if (!java.lang.reflect.Modifier.isFinal(m)) {
                    f.set(live, f.get(fresh));
                } else if (now instanceof java.util.Collection) {
                    ((java.util.Collection) now).clear();
                    ((java.util.Collection) now).addAll((java.util.Collection) f.get(fresh));
                } else if (now instanceof java.util.Map) {
                    ((java.util.Map) now).clear();
                    ((java.util.Map) now).putAll((java.util.Map) f.get(fresh));
                } else if (now != null && now.getClass().getName().startsWith(family + ".")) {
                    copyNew(now, f.get(fresh), family, done);
                }
            }
        }
    }

    /**
     * The machine has no network: a request to a host the code names (not the stub server on
     * loopback) fails at once, as offline, through a proxy address that refuses; it does not wait
     * on a name lookup of that host (which can take longer than a test waits, e.g. the splash's
     * config request before its privacy dialog). Volley, UIL and OkHttp all ask the ProxySelector.
     */
    private static final java.net.ProxySelector OFFLINE = new java.net.ProxySelector() {
        private final java.net.Proxy refusing = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 1));

        @Override
        public List<java.net.Proxy> select(java.net.URI uri) {
            String host = uri.getHost();
            boolean loopback = "localhost".equals(host) || (host != null && host.startsWith("127.")) || "[::1]".equals(host);
            return java.util.Collections.singletonList(loopback ? java.net.Proxy.NO_PROXY : refusing);
        }

        @Override
        public void connectFailed(java.net.URI uri, java.net.SocketAddress address, IOException e) {
        }
    };

    /**
     * A new process starts with no static state: the app's preference holders (static, built on
     * first use) would still hold an earlier test's application.
     */
    private static void forgetEarlierPreferences() {
        Class<?>[] holders = {com.zalmeren.eClass.sp.SPUtils.class, UserSp.class, com.zalmeren.eClass.sp.SettingSp.class,
                com.zalmeren.eClass.sp.LocationSp.class, com.zalmeren.eClass.sp.LiveStatusCheckParamsSp.class};
        try {
            for (Class<?> holder : holders) {
                for (java.lang.reflect.Field f : holder.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The rest of a new process's fresh static state: the database helper and DAOs (built on an
     * earlier test's application and files) and the file provider's roots.
     */
    private static final List<Object> FORGOTTEN_DAOS = new ArrayList<>();

    public static void forgetEarlierProcess() {
        try {
            for (String name : new String[]{"helper", "instanceCount", "wasClosed"}) {
                java.lang.reflect.Field f = com.j256.ormlite.android.apptools.OpenHelperManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
            }
            com.j256.ormlite.dao.DaoManager.clearCache();
            for (String dao : new String[]{"AnnouncementDao", "CacheLectureDao", "CircleLecturesDao", "CloudCoursewareDao",
                    "CloudCoursewareSaveDao", "CloudDocumentDao", "CommandDao", "FriendDao", "LectureInfoDao", "LectureSourceDao",
                    "LiveRecordDao", "NewFriendDao", "PushMessageDao", "PushMessageNumDao", "RemindDao", "ResourceDao", "UserDao",
                    "UserEventDao"}) {
                for (java.lang.reflect.Field f : Class.forName("com.zalmeren.eClass.db.dao." + dao).getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        // kept alive: a DAO's finalize() releases the helper, which is the next test's by then
                        FORGOTTEN_DAOS.add(f.get(null));
                        f.set(null, null);
                    }
                }
            }
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A route of the stub server: api/PATH.json. */
    protected void route(String path, String json) throws IOException {
        write("api/" + path + ".json", json);
    }

    /** The records of a table of the stub server: tables/NAME.json. */
    protected void table(String name, String json) throws IOException {
        write("tables/" + name + ".json", json);
    }

    protected void write(String path, String text) throws IOException {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A stored session, as a login leaves it: the user's row and an unexpired token. */
    protected User loginAs(String userId, String telephone, String nickName) {
        User user = new User();
        user.setUserId(userId);
        user.setTelephone(telephone);
        user.setNickName(nickName);
        UserDao.getInstance().saveUserLogin(user);
        UserSp sp = UserSp.getInstance(app);
        sp.setUserId(userId);
        sp.setTelephone(telephone);
        sp.setAccessToken("token-" + userId);
        sp.setExpiresIn(System.currentTimeMillis() + 24 * 3600 * 1000L);
        return user;
    }

    /**
     * Lets bindService reach the app's own service as Android would: the service is created and its
     * onBind binder handed to the connection (Robolectric hands over null otherwise).
     */
    protected <S extends android.app.Service> S bindable(Class<S> type) {
        S service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent().setClass(app, type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new android.content.ComponentName(app, type), service.onBind(intent));
        return service;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (intent == null) intent = new Intent();
        intent.setClass(app, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The media store answers as a device's does a delete of a collection's rows picked by a where
     * clause (e.g. CameraUtil.deleteImage: each matching row deleted, 0 when the picture is not in
     * the store) and of a single item that is not there (0); Robolectric's FakeMediaProvider
     * deletes single items only, refuses the rest and refuses (SecurityException) a missing item.
     * Everything else goes to Robolectric's provider.
     */
    protected static void mediaStoreAsOnADevice() {
        final android.content.ContentProvider fake = org.robolectric.shadows.ShadowContentResolver.getProvider(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        android.content.ContentProvider store = new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                return fake.query(uri, projection, selection, args, order);
            }

            @Override
            public String getType(android.net.Uri uri) {
                return fake.getType(uri);
            }

            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                return fake.insert(uri, values);
            }

            @Override
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
                return fake.update(uri, values, selection, args);
            }

            @Override
            public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
                return fake.openFile(uri, mode);
            }

            @Override
            public int delete(android.net.Uri uri, String selection, String[] args) {
                if (android.text.TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
                    try {
                        return fake.delete(uri, selection, args);
                    } catch (SecurityException noSuchRow) {
                        return 0;
                    }
                }
                int deleted = 0;
                try (android.database.Cursor rows = fake.query(uri, new String[]{"_id"}, selection, args, null)) {
                    while (rows != null && rows.moveToNext()) {
                        deleted += fake.delete(android.content.ContentUris.withAppendedId(uri, rows.getLong(0)), null, null);
                    }
                }
                return deleted;
            }
        };
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = android.provider.MediaStore.AUTHORITY;
        store.attachInfo(RuntimeEnvironment.getApplication(), info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, store);
    }

    /** The next activity that the app started of that class (others started before it are passed over), once it has. */
    protected Intent nextStarted(final String className) {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while ((next = shadowOf((android.app.Application) app).getNextStartedActivity()) != null) {
                if (className.equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (answers arrive on it), at most 10 s. */
    protected void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The device's player measures every video as 90 s; the list notes, for each measuring, whether
     * it was asked on the main (the screen's) thread.
     */
    protected static java.util.List<Boolean> videosOf90Seconds() {
        final java.util.List<Boolean> onScreensThread = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            onScreensThread.add(Looper.myLooper() == Looper.getMainLooper());
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(90000, 0);
        });
        return onScreensThread;
    }

    /** The app's Volley queue, which FastVolley keeps to itself. */
    protected static com.android.volley.RequestQueue requestQueue() throws ReflectiveOperationException {
        java.lang.reflect.Field queue = com.zalmeren.eClass.volley.FastVolley.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        return (com.android.volley.RequestQueue) queue.get(MyApplication.getInstance().getFastVolley());
    }

    /**
     * Pulls the list up for more and then down to refresh while the app's Volley queue holds the
     * further page back, then lets every answer come and the waiting refresh run.
     */
    protected void refreshWhileMoreIsHeld(com.zalmeren.eClass.view.xListView.XListView.IXListViewListener list)
            throws ReflectiveOperationException {
        com.android.volley.RequestQueue queue = requestQueue();
        queue.stop();
        list.onLoadMore();
        list.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        queue.start();
        for (int i = 0; i < 10; i++) {
            idleUntilAnswered();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        }
        idleUntilAnswered();
    }

    /**
     * Runs the main looper until the app's Volley queue has no request left in flight: each answer
     * that arrived was handled on the main looper (the server having a request does not mean so).
     */
    protected void idleUntilAnswered() {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                java.util.Set<?> inFlight = (java.util.Set<?>) current.get(requestQueue());
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            }
        });
    }

    /** Waits for the app's request to PATH and gives the params it sent. */
    protected JSONObject sent(final String path) {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastRequest(path) != null;
            }
        });
        return lastRequest(path).getJSONObject("params");
    }

    protected JSONObject lastRequest(String path) {
        JSONObject last = null;
        for (JSONObject r : server.requests()) {
            if (path.equals(r.getString("path"))) last = r;
        }
        return last;
    }

    /** The texts of the visible TextViews (buttons and edits included) under a view. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static String shown(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    /** Fails unless the view, scrolled to as a user would, shows with a width and height above 0 within its window's height, as do all its parents. */
    protected static void assertRoom(View v) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        boolean room = v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[1] < v.getRootView().getHeight();
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) room &= ((View) p).getHeight() > 0;
        if (!room) throw new AssertionError("no room: " + v + " at y " + at[1]);
    }

    /** The same for the shown text under ROOT (a row of a list, a button). */
    protected static void assertRoom(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("not shown: " + text);
        assertRoom(found.get(0));
    }

    /**
     * Writes what the activity shows as a PNG and a text file under target/screens (the test
     * class needs @GraphicsMode(GraphicsMode.Mode.NATIVE) for real pixels).
     */
    protected static void snapshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, name + ".txt").toPath(), shown(activity).getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the screen that the activity started last (as Android would), with that intent. */
    @SuppressWarnings("unchecked")
    protected static Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen started");
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, parcelled(intent)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected static void answer(Activity caller, Activity done) {
        if (!done.isFinishing()) throw new AssertionError(done.getClass().getSimpleName() + " did not finish");
        Intent result = shadowOf(done).getResultIntent();
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), result == null ? null : parcelled(result));
    }

    /** A copy of the intent as it crosses between screens on a device (extras are parcelled, not shared). */
    protected static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The texts of every row that an adapter view's adapter makes, laid out on screen or not. */
    protected static String rows(android.widget.AdapterView<?> list) {
        android.widget.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null) rowTexts(row, out);
        }
        return String.join("\n", out);
    }

    private static void rowTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            out.add(rows((android.widget.AdapterView<?>) v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rowTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
