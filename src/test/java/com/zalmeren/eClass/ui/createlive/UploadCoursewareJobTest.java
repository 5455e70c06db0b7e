/*
 * Drives the courseware picker against a fake server whose sources table holds one folder and
 * three files at the top level and one file inside the folder. Each test either opens the picker
 * from the create screen or launches it directly, waits for the list to load, and acts on rows
 * through the rowOf and choose helpers. The picker's choice goes back to its caller as a result.
 * The upload tests add routes for the object store's keys and for addSource, and feed a device
 * file in through uploadFromTheDevice.
 */
package com.zalmeren.eClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.CloudCoursewareDao;
import com.zalmeren.eClass.db.dao.CloudCoursewareSaveDao;
import com.zalmeren.eClass.db.dao.LectureInfoDao;
import com.zalmeren.eClass.db.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The courseware picker, as the create screen opens it for the lecture's courseware. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UploadCoursewareJobTest extends AppTest {

    @Before
    public void data() throws Exception {
        // The user returned by loginAs gets a name, ID number and face state, then is saved back
        // through UserDao, so later reads of the login see these values.
        User user = loginAs("1001", "13800138000", "王老师");
        user.setName("王明");
        user.setSfzh("110101198001010011");
        user.setFaceState(1);
        UserDao.getInstance().saveUserLogin(user);
        // Emptying these three stores keeps lectures or courseware saved by an earlier test out of
        // the lists under test.
        LectureInfoDao.getInstance().clearAll();
        CloudCoursewareSaveDao.getInstance().clearAll();
        CloudCoursewareDao.getInstance().clearAll();
        // Serves rows of the sources table for the requested folder and leaves access_token out of
        // the match, so the top level (parentId 0) and folder 11 each get their own rows.
        route("source/getSourceByFolder", "{\"table\":\"sources\",\"op\":\"list\",\"match\":{\"folderId\":\"parentId\"},\"ignore\":[\"access_token\"]}");
        table("sources", "[{\"folderId\":11,\"parentId\":0,\"name\":\"教案\",\"type\":8,\"sourceNum\":1},"
                + "{\"folderId\":12,\"parentId\":0,\"sourceId\":31,\"name\":\"一次函数\",\"postfix\":\"pptx\",\"type\":3,\"page\":10,\"sourceurl\":\"a/b.pptx\"},"
                + "{\"folderId\":14,\"parentId\":0,\"sourceId\":34,\"name\":\"转码中\",\"postfix\":\"pdf\",\"type\":5,\"page\":0,\"sourceurl\":\"a/d.pdf\"},"
                + "{\"folderId\":13,\"parentId\":11,\"sourceId\":32,\"name\":\"讲义\",\"postfix\":\"pdf\",\"type\":5,\"page\":3,\"sourceurl\":\"a/c.pdf\"}]");
    }

    /** A courseware is ticked and confirmed; the create screen lists it. */
    @Test
    public void picksCoursewareForTheLecture() throws Exception {
        CreateLiveActivity create = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 1));
        create.findViewById(R.id.rl_create_lecture_courseware).performClick();
        // The click starts the picker through the create screen, and startNext hands back that
        // started activity.
        final Activity picker = startNext(create);
        // The list loads from the fake server after launch, so the test waits for the row instead
        // of reading it at once.
        idleUntil(() -> shown(picker).contains("一次函数"));
        snapshot(picker, "upload-courseware");
        choose(picker, "一次函数").performClick();
        picker.findViewById(R.id.btn_actionbar_right).performClick();
        // Returns the picker's result to the create screen, which then lists the chosen
        // courseware.
        answer(create, picker);
        final CreateLiveActivity c = create;
        idleUntil(() -> shown(c).contains("一次函数"));
    }

    /** A file still converting can't be chosen; a folder opens one level down through its check box. */
    @Test
    public void refusesConvertingAndOpensFolders() throws Exception {
        // The picker is launched directly at the top folder (0), without the create screen, so
        // only the picker's own row handling is exercised.
        final UploadCoursewareActivity picker = launch(UploadCoursewareActivity.class, new Intent().putExtra("isCourseware", true)
                .putExtra("parentFolderId", 0).putExtra("parentFolderName", "讲座资源"));
        idleUntil(() -> shown(picker).contains("转码中"));
        choose(picker, "转码中").performClick();
        // The exact toast text is asserted, so any change to that message string breaks this
        // check.
        assertEquals("正在转码中，转码成功才能选择", ShadowToast.getTextOfLatestToast());
        // Ticking a folder's check box opens that folder in a new picker instead of selecting it.
        choose(picker, "教案").performClick();
        final Activity folder = startNext(picker);
        idleUntil(() -> shown(folder).contains("讲义"));
    }

    /** Learning materials take any kind of file, in a folder opened by its row too. */
    @Test
    public void learningMaterialsFolderOpenedByItsRowTakesAnyKind() throws Exception {
        // Replaces the sources table so folder 11 holds a docx file, a kind not offered when
        // picking lecture courseware.
        table("sources", "[{\"folderId\":11,\"parentId\":0,\"name\":\"教案\",\"type\":8,\"sourceNum\":1},"
                + "{\"folderId\":15,\"parentId\":11,\"sourceId\":35,\"name\":\"练习\",\"postfix\":\"docx\",\"type\":4,\"page\":2,\"sourceurl\":\"a/e.docx\"}]");
        CreateLiveActivity create = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 1));
        create.findViewById(R.id.rl_create_learning_materials).performClick();
        final Activity picker = startNext(create);
        idleUntil(() -> shown(picker).contains("教案"));
        // The row's content area is clicked here, not its check box, to show that a folder also
        // opens from its row.
        rowOf(picker, "教案").findViewById(R.id.ll_file_content).performClick();
        final Activity folder = startNext(picker);
        idleUntil(() -> shown(folder).contains("练习"));
        choose(folder, "练习").performClick();
        folder.findViewById(R.id.btn_actionbar_right).performClick();
        answer(picker, folder);
        // what the picker hands back to the create screen
        java.util.List<?> chosen = (java.util.List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("courseware");
        assertEquals(1, chosen.size());
        assertEquals("练习", ((com.zalmeren.eClass.bean.CloudCourseware) chosen.get(0)).getName());
    }

    /** A file whose name begins with a dot keeps its whole name, on its upload row and in the drive. */
    @Test
    public void aDotFileKeepsItsName() throws Exception {
        // The picker asks the API server for the object store's short-lived keys before it
        // uploads.
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        // Each addSource call inserts a row into sources, and url and oriSize are left out of the
        // match.
        route("source/addSource", "{\"table\":\"sources\",\"op\":\"insert\",\"key\":\"folderId\",\"ignore\":[\"access_token\",\"url\",\"oriSize\"],\"data\":\"folderId\"}");
        // The name starts with a dot, so any code that splits a name at its first dot would lose
        // all of it.
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download/.notes");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        final UploadCoursewareActivity picker = uploadFromTheDevice(file);
        // The name must survive both on the screen's upload row and in the name field sent to
        // addSource.
        assertTrue(shown(picker).contains(".notes"));
        assertEquals(".notes", sent("source/addSource").getString("name"));
    }

    /** A video is recorded in the drive with its length, read off the screen's thread (the player reads it over the network). */
    @Test
    public void aVideoIsMeasuredOffTheScreensThread() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        // totalTime is also left out of the match, because the test checks it by hand below.
        route("source/addSource", "{\"table\":\"sources\",\"op\":\"insert\",\"key\":\"folderId\",\"ignore\":[\"access_token\",\"url\",\"oriSize\",\"totalTime\"],\"data\":\"folderId\"}");
        // Each recorded flag tells whether one length read ran on the screen's thread.
        final java.util.List<Boolean> onScreensThread = videosOf90Seconds();
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/实验.mp4");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        uploadFromTheDevice(file);
        // A 90-second video gives 90 × 1000 = 90000 milliseconds, sent as a string.
        assertEquals("90000", sent("source/addSource").getString("totalTime"));
        // The set drops duplicates and sorts, so [false] means at least one read and none on the
        // screen's thread, while [false, true] or [] fails.
        assertEquals("[false]", new java.util.TreeSet<>(onScreensThread).toString());
    }

    /** The drive's picker, as the create screen opens it: its upload button, then the file chosen on the device. */
    private UploadCoursewareActivity uploadFromTheDevice(java.io.File file) {
        // The picker's upload button is used only after this stored flag is set to true.
        com.zalmeren.eClass.sp.SPUtils.put("1001&1", true);
        final UploadCoursewareActivity picker = launch(UploadCoursewareActivity.class, new Intent().putExtra("isCourseware", true)
                .putExtra("parentFolderId", 0).putExtra("parentFolderName", "讲座资源"));
        // Waits for the top-level rows seeded in data(), so the picker has loaded before the
        // upload button is pressed.
        idleUntil(() -> shown(picker).contains("一次函数"));
        picker.findViewById(R.id.ll_upload_courseware).performClick();
        // The upload button must start LocalFileSortActivity for a result.
        Intent local = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(LocalFileSortActivity.class.getName(), local.getComponent().getClassName());
        // Acts as the device's file chooser, answering RESULT_OK with the file's path under the
        // path key.
        shadowOf(picker).receiveResult(local, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
        return picker;
    }

    /**
     * Returns the first row that shows the name, searching only the rows the ListView has laid
     * out, and fails the test naming the missing row.
     */
    private static View rowOf(Activity a, String name) {
        android.widget.ListView list = a.findViewById(R.id.lv_coursewares);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** The check box (ll_choose_file) of the row that shows the name. */
    private static View choose(Activity a, String name) {
        android.widget.ListView list = a.findViewById(R.id.lv_coursewares);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(name)) return row.findViewById(R.id.ll_choose_file);
        }
        throw new AssertionError("no row " + name);
    }
}
