package com.zalmeren.eClass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.MyUploadService;
import com.zalmeren.eClass.helper.LoginHelper;
import com.zalmeren.eClass.ui.account.LoginActivity;
import com.zalmeren.eClass.util.AppDirsUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Self-update at the start: the version check, VerUpdateDialog, the APK download and the install intent. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelfUpdateJobTest extends ShellTestBase {
    private static final byte[] APK = new byte[150 * 1024];

    /** SplashActivity of a returning user, with version 2.0 on the server. */
    private SplashActivity launchWithNewVersion(boolean forced) throws Exception {
        serveNewVersion(forced);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        idleUntilDialog(splash, R.id.update_now_tv);
        return splash;
    }

    /** Version 2.0 and its APK on the server, the privacy terms agreed to. */
    private void serveNewVersion(boolean forced) throws Exception {
        startRoutes();
        version(forced);
        File apk = new File(data, "files/eclass-2.0.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), APK);
        consented();
    }

    private void version(boolean forced) throws Exception {
        table("versions", "[{\"ver\":\"2.0\",\"path\":\"" + baseUrl + "files/eclass-2.0.apk\",\"size\":" + APK.length
                + ",\"validtime\":0,\"forced\":" + forced + ",\"toStore\":false,\"introduce\":\"修复了已知问题\"}]");
    }

    private File installed(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String path = install.getData().getPath();
        return new File(app.getExternalFilesDir(null), path.substring(path.indexOf('/', 1) + 1));
    }

    @Test
    public void aNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        SplashActivity splash = launchWithNewVersion(false);
        assertEquals("1", sent("app/getNewVersion").getString("appId"));
        String shown = dialogTexts(splash);
        assertTrue(shown, shown.contains("Ver:2.0") && shown.contains("大小：0.15M"));
        snapshotDialog(splash, "update-dialog");
        dialogView(splash, R.id.update_now_tv).performClick();

        Intent install = started("the installer", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertTrue(installed(install).isFile());
    }

    @Test
    public void laterGoesOnAndAForcedUpdateCannotBePutOff() throws Exception {
        SplashActivity splash = launchWithNewVersion(false);
        dialogView(splash, R.id.update_later_tv).performClick();
        started(LoginActivity.class);

        version(true);
        SplashActivity forced = launch(SplashActivity.class, new Intent());
        idleUntilDialog(forced, R.id.update_now_tv);
        assertEquals(View.GONE, dialogView(forced, R.id.update_later_tv).getVisibility());
    }

    /** An older install left a "Download" folder: it is renamed to ".Download", and the APK still reaches the installer. */
    @Test
    public void anOldDownloadFolderIsMovedAndTheApkStillInstalls() throws Exception {
        new File(MyApplication.getInstance().getExternalFilesDir(null), "Download").mkdirs();
        // the folder handed out is the one that exists after the move
        assertTrue(new File(AppDirsUtil.getDownloadsDir()).isDirectory());
        assertTrue(new File(MyApplication.getInstance().getExternalFilesDir(null), ".Download").isDirectory());
        new File(MyApplication.getInstance().getExternalFilesDir(null), ".Download").renameTo(
                new File(MyApplication.getInstance().getExternalFilesDir(null), "Download"));
        SplashActivity splash = launchWithNewVersion(false);
        dialogView(splash, R.id.update_now_tv).performClick();
        File apk = installed(started("the installer", i -> Intent.ACTION_VIEW.equals(i.getAction())));
        assertTrue(apk + " missing", apk.isFile());
        assertTrue(apk.getPath(), apk.getPath().contains("/.Download/apk/"));
    }

    /**
     * At the login screen: installs not yet allowed, the app asks, then sends the user to the
     * settings; back from there (the settings screen answers "canceled") with installs allowed,
     * the update goes on.
     */
    @Test
    public void backFromTheInstallSettingsTheUpdateGoesOn() throws Exception {
        serveNewVersion(false);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_sms_login).performClick();
        idleUntilDialog(login, R.id.update_now_tv);
        dialogView(login, R.id.update_now_tv).performClick();

        int asked = shadowOf(login).getLastRequestedPermission().requestCode;
        login.onRequestPermissionsResult(asked, new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(login).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        Intent chooser = started("the installer", i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertTrue(sharedWithTheInstaller(chooser).isFile());
    }

    /** On the main screen, the version not yet checked this run: the update reaches the installer too. */
    @Test
    public void anUpdateFromTheMainScreenReachesTheInstaller() throws Exception {
        serveNewVersion(false);
        session();
        LoginHelper.prepareUser(app);
        MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_VALIDATION;
        bindable(MyUploadService.class);
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("showDiscoverFlag", true).putExtra("circleId", 0));
        idleUntilDialog(main, R.id.update_now_tv);
        dialogView(main, R.id.update_now_tv).performClick();
        assertTrue(sharedWithTheInstaller(started("the installer", i -> Intent.ACTION_CHOOSER.equals(i.getAction()))).isFile());
    }

    /** The APK in the installer's intent of a chooser: from Android 7 on a file: uri throws, so the app's FileProvider shares it. */
    private File sharedWithTheInstaller(Intent chooser) {
        Intent install = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return installed(install);
    }

    /** With CDN signing on (the config's cdnMode), a file of the object store is fetched at the CDN by its path, signed. */
    @Test
    public void anObjectStoreFileIsSignedForTheCdnByItsPath() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        session();
        MyApplication.getInstance().initAliyun();
        MyApplication.getInstance().getConfig().cdnMode = 1;
        String signed = com.zalmeren.eClass.util.StringUtils.getCdnPath("http://zg-source.oss-cn-hangzhou.aliyuncs.com/apk/eclass-2.0.apk");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "http://test\\.cdn\\.example(/[^/?][^?]*/eclass-2\\.0\\.apk)\\?auth_key=(\\d+)-0-0-([0-9a-f]{32})").matcher(signed);
        assertTrue(signed, m.matches());
        assertEquals(com.zalmeren.eClass.util.Md5Util.toMD5(m.group(1) + "-" + m.group(2) + "-0-0-YOUR_CDN_AUTH_KEY"), m.group(3));
    }
}
