/*
 * Robolectric tests of lecture creation: the form screen together with its category, tag, intro,
 * cover and courseware sub-screens, run against routes of the test server and the local draft
 * stores. data() gives the logged-in user a real name, ID number and face state so the real-name
 * gate passes, and empties the saved lecture and courseware drafts. It also routes the create,
 * category and tag endpoints. Each test launches the form with a lectureType (and sometimes
 * circleId) extra, passes sub-screen results back with answer, and checks the createLecture
 * parameters, the PUTs to the object store, toasts and the DAO contents.
 */
package com.zalmeren.eClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.bean.CloudCoursewareSave;
import com.zalmeren.eClass.bean.TeachLecture;
import com.zalmeren.eClass.bean.User;
import com.zalmeren.eClass.db.dao.CloudCoursewareSaveDao;
import com.zalmeren.eClass.db.dao.LectureInfoDao;
import com.zalmeren.eClass.db.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a lecture: CreateLiveActivity with its category, tag and intro screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateLiveJobTest extends AppTest {
    /**
     * Kept across the test so asksForRealNameFirst can clear the ID number and save the user
     * again.
     */
    private User user;

    @Before
    public void data() throws Exception {
        // The user is saved again after the edits so that the screens read the real-name fields
        // from the stored login.
        user = loginAs("1001", "13800138000", "王老师");
        user.setName("王明");
        user.setSfzh("110101198001010011");
        user.setFaceState(1);
        UserDao.getInstance().saveUserLogin(user);
        // Both draft stores are cleared so that a test starts without a restored draft unless it
        // saves one itself.
        LectureInfoDao.getInstance().clearAll();
        CloudCoursewareSaveDao.getInstance().clearAll();
        route("lecture/createLecture", "{\"table\":\"lectures\",\"op\":\"insert\",\"key\":\"id\",\"ignore\":[\"access_token\"],\"data\":\"id\"}");
        // Asking for category id 1 yields its children 代数 (11) and 几何 (12); parentId 0 marks the
        // two top-level categories.
        route("lecture/getLectureClassify", "{\"table\":\"classify\",\"op\":\"list\",\"match\":{\"id\":\"parentId\"},\"ignore\":[\"access_token\",\"type\"]}");
        table("classify", "[{\"id\":1,\"parentId\":0,\"name\":\"数学\"},{\"id\":2,\"parentId\":0,\"name\":\"语文\"},"
                + "{\"id\":11,\"parentId\":1,\"name\":\"代数\"},{\"id\":12,\"parentId\":1,\"name\":\"几何\"}]");
        route("lecture/getTag", "{\"table\":\"tags\",\"op\":\"list\",\"ignore\":[\"access_token\",\"keyword\"]}");
        table("tags", "[{\"tagName\":\"初中\"},{\"tagName\":\"函数\"}]");
    }

    /** A saved draft "一次函数" with a cover, and its courseware (source 31) saved beside it. */
    private void draftWithCourseware() throws Exception {
        TeachLecture draft = new TeachLecture();
        draft.setUserId(1001);
        draft.setName("一次函数");
        draft.setCoverurl(baseUrl + "files/cover.jpg");
        LectureInfoDao.getInstance().save(draft);
        CloudCoursewareSave cw = new CloudCoursewareSave();
        cw.setState(1);
        cw.setSourceId(31);
        cw.setName("一次函数.pptx");
        cw.setType(1);
        CloudCoursewareSaveDao.getInstance().save(cw);
    }

    /** A saved draft with a cover and courseware; category, tag and intro are chosen; the lecture is created. */
    @Test
    public void createsFromDraftWithCategoryTagAndIntro() throws Exception {
        draftWithCourseware();

        CreateLiveActivity a = launch(CreateLiveActivity.class,
                new Intent().putExtra("circleId", 5).putExtra("circleMsg", "数学组").putExtra("lectureType", 1));
        // The draft's name is restored into the name field on launch.
        assertEquals("一次函数", ((EditText) a.findViewById(R.id.et_lecture_name)).getText().toString());
        // The saved courseware row, restored from the draft store, is listed on the form.
        assertTrue(shown(a).contains("一次函数.pptx"));
        snapshot(a, "create-live");

        // Category: first level, then second level.
        a.findViewById(R.id.rl_create_sort).performClick();
        final ClassifyActivity sort = (ClassifyActivity) startNext(a);
        final ListView left = sort.findViewById(R.id.lv_classify_left);
        // Only the two top-level categories are listed at first.
        idleUntil(() -> left.getAdapter().getCount() == 2);
        snapshot(sort, "create-live-classify");
        // Tapping row 0 (数学) asks for its children with id "1", and the right list fills with its
        // two children.
        left.performItemClick(null, 0, 0);
        final ListView right = sort.findViewById(R.id.lv_classify_right);
        idleUntil(() -> right.getAdapter().getCount() == 2);
        assertEquals("1", lastRequest("lecture/getLectureClassify").getJSONObject("params").getString("id"));
        // Row 1 of the right list is 几何, whose id 12 later becomes classifyId "12".
        right.performItemClick(null, 1, 0);
        answer(a, sort);
        assertTrue(shown(a).contains("几何"));

        // Tags: the suggestions of the server; one is typed.
        a.findViewById(R.id.rl_create_tag).performClick();
        final LectureTagActivity tag = (LectureTagActivity) startNext(a);
        // The lecture name is handed to the tag screen under the extra key spelled "lecturName".
        assertEquals("一次函数", tag.getIntent().getStringExtra("lecturName"));
        idleUntil(() -> shown(tag).contains("函数"));
        snapshot(tag, "create-live-tag");
        ((EditText) tag.findViewById(R.id.dt_tag_name)).setText("初中,函数");
        tag.findViewById(R.id.btn_actionbar_right).performClick();
        answer(a, tag);

        // Intro.
        a.findViewById(R.id.rl_create_content_introduce).performClick();
        LectureIntroduceActivity intro = (LectureIntroduceActivity) startNext(a);
        ((EditText) intro.findViewById(R.id.et_content)).setText("一次函数的图像与性质");
        intro.findViewById(R.id.btn_actionbar_right).performClick();
        answer(a, intro);
        assertTrue(shown(a).contains("一次函数的图像与性质"));

        // The create request carries every field gathered so far. coverTemp "0" matches a cover
        // taken from the draft's own url rather than a built-in one.
        a.findViewById(R.id.tv_create_live).performClick();
        JSONObject p = sent("lecture/createLecture");
        assertEquals("一次函数", p.getString("name"));
        assertEquals(baseUrl + "files/cover.jpg", p.getString("coverurl"));
        assertEquals("31", p.getString("sourceList"));
        assertEquals("12", p.getString("classifyId"));
        assertEquals("初中,函数", p.getString("tagList"));
        assertEquals("一次函数的图像与性质", p.getString("description"));
        assertEquals("0", p.getString("coverTemp"));
        // The detail screen is started only after the create answer arrives, so the test waits for
        // it.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LectureDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The insert route answers with id 1, which becomes lectureId. The circleId 5 is passed
        // through from the launch extras.
        assertEquals(1, detail.getIntExtra("lectureId", 0));
        assertEquals(5, detail.getIntExtra("circleId", 0));
        // Once the lecture has been created, the user's saved draft is deleted.
        assertEquals(0, LectureInfoDao.getInstance().queryByUserId(1001).size());
    }

    /** A PC lecture (type 2) with a built-in cover: the cover picture goes to the object store first, then the lecture is created with it. */
    @Test
    public void createsWithATemplateCoverUploadedFirst() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        // Type 2 is a PC lecture; no draft or courseware is saved, and only a name is entered.
        final CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 2).putExtra("circleId", 5));
        ((EditText) a.findViewById(R.id.et_lecture_name)).setText("电脑直播课");
        a.findViewById(R.id.tv_create_live).performClick();
        JSONObject p = sent("lecture/createLecture");
        String put = null;
        for (JSONObject r : server.requests()) if ("PUT".equals(r.getString("method"))) put = r.getString("path");
        // The built-in cover is PUT to the zg-source bucket as a JPEG before the lecture is
        // created.
        assertTrue(put, put.startsWith("zg-source/") && put.endsWith(".jpg"));
        // The cover url holds the object key without the bucket: for a PUT of "zg-source/a/b.jpg",
        // "a/b.jpg" must appear in it.
        assertTrue(p.getString("coverurl"), p.getString("coverurl").contains(put.substring("zg-source/".length())));
        assertEquals("2", p.getString("liveStyle"));
        assertEquals("电脑直播课", p.getString("name"));
        // A built-in cover is marked with a coverTemp of 1 or more.
        assertTrue(Integer.parseInt(p.getString("coverTemp")) >= 1);
    }

    /** A cover from a page of a cloud courseware: the page is downloaded and cropped in the previewer, handed back through the drive, then uploaded. */
    @Test
    public void coverFromACloudCoursewarePage() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        route("source/getSourceByFolder", "{\"table\":\"sources\",\"op\":\"list\",\"match\":{\"folderId\":\"parentId\"},\"ignore\":[\"access_token\"]}");
        table("sources", "[{\"folderId\":12,\"parentId\":0,\"sourceId\":31,\"name\":\"一次函数\",\"postfix\":\"pptx\",\"type\":3,\"page\":2,"
                + "\"sourceurl\":\"src/31/a.pptx\",\"publishurl\":\"ppt/31/1.jpg\"}]");
        // The page image file 2.jpg is served from the test files, so the previewer can download
        // that page.
        write("files/ppt/31/2.jpg", "page2");
        final CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 1));
        final android.support.v4.view.ViewPager covers = a.findViewById(R.id.vp_lecture_cover);
        // The cover count is read first, so the test can later wait for exactly one added cover.
        final int before = covers.getAdapter().getCount();
        a.findViewById(R.id.tv_more_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_cloud).performClick();
        final CloudCoursewareActivity cloud = (CloudCoursewareActivity) startNext(a);
        // The drive is opened in cover-selection mode.
        assertTrue(cloud.getIntent().getBooleanExtra("isSelectCover", false));
        idleUntil(() -> shown(cloud).contains("一次函数"));
        cloud.onOpenCourseware(12, "一次函数", 3, "src/31/a.pptx", 0);
        final DocumentsPreviewActivity preview = (DocumentsPreviewActivity) startNext(cloud);
        while (shadowOf(preview).getNextStartedActivityForResult() != null) ; // the screens started so far (the list is shared)
        preview.onIntoCrop(1);
        idleUntil(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(preview).getNextStartedActivityForResult().intent;
        // The crop asks for a 16 wide aspect, which is the 16:9 cover shape.
        assertEquals(16, crop.getIntExtra("aspectX", 0));
        android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Bytes are written where the crop intent's EXTRA_OUTPUT points, as a crop app would,
        // before the OK result is delivered.
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), new byte[]{1, 2});
        shadowOf(preview).receiveResult(crop, Activity.RESULT_OK, null);
        // The result goes back through the drive to the form, which then uploads the cropped file
        // and adds it to the covers.
        answer(cloud, preview);
        answer(a, cloud);
        idleUntil(() -> covers.getAdapter().getCount() == before + 1);
        assertEquals(a.getString(R.string.cover_upload_success), ShadowToast.getTextOfLatestToast());
        String put = null;
        for (JSONObject r : server.requests()) if ("PUT".equals(r.getString("method"))) put = r.getString("path");
        assertTrue(put, put.startsWith("zg-source/") && put.endsWith(".jpg"));
    }

    /** A cover from the album or the camera is cropped to 16:9, put to the object store and becomes the shown cover. */
    @Test
    public void coverFromAlbumOrCameraIsCroppedAndUploaded() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        final CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 1));
        final android.support.v4.view.ViewPager covers = a.findViewById(R.id.vp_lecture_cover);
        final int before = covers.getAdapter().getCount();

        // Album: the picked file is cropped into a new file beside it, which is uploaded.
        a.findViewById(R.id.tv_more_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_album).performClick();
        // The album choice starts an ACTION_PICK request straight from the form.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        java.io.File picked = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/pic.jpg");
        picked.getParentFile().mkdirs();
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(16, crop.getIntExtra("aspectX", 0));
        android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The crop output is created in the picked file's own folder.
        assertEquals(picked.getParent(), new java.io.File(out.getPath()).getParent());
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), new byte[]{4, 5, 6});
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        idleUntil(() -> covers.getAdapter().getCount() == before + 1);
        assertEquals(a.getString(R.string.cover_upload_success), ShadowToast.getTextOfLatestToast());
        // After a successful upload the cropped file is deleted.
        assertTrue(!new java.io.File(out.getPath()).exists());

        // Camera: asks for the permission first; with it, the photo is cropped and uploaded the same way.
        a.findViewById(R.id.tv_more_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        // Without the camera permission only a permission request is started, and no capture
        // intent follows it.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
        // With the permission granted, the same tap now starts ACTION_IMAGE_CAPTURE, and the photo
        // takes the same crop and upload path.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        a.findViewById(R.id.tv_more_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        crop = shadowOf(a).getNextStartedActivityForResult().intent;
        out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), new byte[]{7, 8});
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        idleUntil(() -> covers.getAdapter().getCount() == before + 2);
        // Two covers were added (album and camera), so exactly two PUTs to zg-source are expected.
        int puts = 0;
        for (JSONObject r : server.requests()) if ("PUT".equals(r.getString("method")) && r.getString("path").startsWith("zg-source/")) puts++;
        assertEquals(2, puts);
    }

    /** A deleted courseware or extension row is gone from the picker and from the saved draft as well. */
    @Test
    public void deletedRowsLeaveThePickerAndTheDraft() throws Exception {
        // Four rows are saved: sources 31 and 32 with state 1 (courseware) and 33 and 34 with
        // state 2 (extension material).
        for (int i = 0; i < 4; i++) {
            CloudCoursewareSave cw = new CloudCoursewareSave();
            cw.setState(i < 2 ? 1 : 2);
            cw.setSourceId(31 + i);
            cw.setName("讲义" + i + ".pdf");
            cw.setType(1);
            CloudCoursewareSaveDao.getInstance().save(cw);
        }
        CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 1));
        ListView courseware = a.findViewById(R.id.lv_lecture_courseware), learning = a.findViewById(R.id.lv_learning_materials);
        for (int id : new int[]{R.id.iv_up_lecture, R.id.iv_down_lecture, R.id.iv_delete_lecture}) assertRoom(courseware.getChildAt(0).findViewById(id));
        // Rows are built fresh from the adapters. Deleting courseware row 0 drops 讲义0, and
        // deleting learning row 1 drops 讲义3, leaving 讲义1 and 讲义2.
        courseware.getAdapter().getView(0, null, courseware).findViewById(R.id.iv_delete_lecture).performClick();
        learning.getAdapter().getView(1, null, learning).findViewById(R.id.iv_delete_lecture).performClick();
        assertEquals("讲义1.pdf\n讲义2.pdf", rows(courseware) + "\n" + rows(learning));

        a.findViewById(R.id.rl_create_lecture_courseware).performClick();
        // The courseware picker receives only the remaining courseware row, source 32. The
        // extension picker below receives only source 33.
        java.util.List<?> picker = (java.util.List<?>) shadowOf(a).getNextStartedActivity().getSerializableExtra("coursewares");
        assertEquals(1, picker.size());
        assertEquals(32, ((com.zalmeren.eClass.bean.CloudCourseware) picker.get(0)).getSourceId());
        a.findViewById(R.id.rl_create_learning_materials).performClick();
        picker = (java.util.List<?>) shadowOf(a).getNextStartedActivity().getSerializableExtra("coursewares");
        assertEquals(1, picker.size());
        assertEquals(33, ((com.zalmeren.eClass.bean.CloudCourseware) picker.get(0)).getSourceId());

        // Backing out and saving the draft rewrites the courseware store, so the deleted rows 31
        // and 34 are no longer there.
        a.findViewById(R.id.lv_img_btn_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ok).performClick();
        assertEquals(1, CloudCoursewareSaveDao.getInstance().queryByState(1).size());
        assertEquals(32, CloudCoursewareSaveDao.getInstance().queryByState(1).get(0).getSourceId());
        assertEquals(1, CloudCoursewareSaveDao.getInstance().queryByState(2).size());
        assertEquals(33, CloudCoursewareSaveDao.getInstance().queryByState(2).get(0).getSourceId());
    }

    /** Name and courseware are required; a type 2 lecture (from the PC) needs no courseware. */
    @Test
    public void refusesMissingNameAndCourseware() throws Exception {
        CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 1));
        // The name check comes first; with a name entered, the missing courseware is refused next.
        // No create request is sent in either case.
        a.findViewById(R.id.tv_create_live).performClick();
        assertEquals(a.getString(R.string.lecture_name_cannot_null), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_lecture_name)).setText("无课件");
        a.findViewById(R.id.tv_create_live).performClick();
        assertEquals(a.getString(R.string.lecture_source_cannot_null), ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastRequest("lecture/createLecture"));
    }

    /** Back offers to keep a draft; saving keeps the form for the next time. */
    @Test
    public void backSavesTheDraft() throws Exception {
        CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 2));
        ((EditText) a.findViewById(R.id.et_lecture_name)).setText("草稿讲座");
        // Back does not finish the screen at once; it first shows the save dialog.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        assertTrue(!a.isFinishing());
        save.findViewById(R.id.save_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals("草稿讲座", LectureInfoDao.getInstance().queryByUserId(1001).get(0).getName());
        // Saving also stores the lecture type of the draft, 2 here, under save_lecture_info_type.
        assertEquals(2, com.zalmeren.eClass.sp.SPUtils.get("save_lecture_info_type", 0));
    }

    /** Without a real name the screen asks for it first. */
    @Test
    public void asksForRealNameFirst() throws Exception {
        // With the ID number cleared and saved, the form opens with a dialog asking for the real
        // name.
        user.setSfzh(null);
        UserDao.getInstance().saveUserLogin(user);
        CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(a.getString(R.string.create_live_need_real_name)));
    }

    /** A second category tapped before the first one's children arrive: only its own children are listed. */
    @Test
    public void categoryChildrenAreThoseOfTheLastTap() throws Exception {
        table("classify", "[{\"id\":1,\"parentId\":0,\"name\":\"数学\"},{\"id\":2,\"parentId\":0,\"name\":\"语文\"},"
                + "{\"id\":11,\"parentId\":1,\"name\":\"代数\"},{\"id\":21,\"parentId\":2,\"name\":\"阅读\"}]");
        final ClassifyActivity sort = launch(ClassifyActivity.class, null);
        final ListView left = sort.findViewById(R.id.lv_classify_left);
        idleUntil(() -> left.getAdapter().getCount() == 2);
        left.performItemClick(null, 0, 0);
        // Both categories are tapped before either answer arrives. The answer for 数学 must not
        // overwrite the one for the last tap, so only 阅读 remains.
        left.performItemClick(null, 1, 0);
        idleUntilAnswered();
        assertEquals("阅读", rows((ListView) sort.findViewById(R.id.lv_classify_right)));
    }

    /** A draft of a lecture with courseware (type 0): the restored courseware is required and sent. */
    @Test
    public void aTypeZeroDraftKeepsItsCourseware() throws Exception {
        draftWithCourseware();
        // A type 0 lecture still requires the restored courseware and sends it. liveStyle is not
        // sent, so getString returns null.
        CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 0));
        a.findViewById(R.id.tv_create_live).performClick();
        JSONObject p = sent("lecture/createLecture");
        assertEquals("31", p.getString("sourceList"));
        assertEquals(null, p.getString("liveStyle"));
    }

    /** The last lecture's name is offered again, also when it holds an "&". */
    @Test
    public void offersTheLastNameWithAnAmpersand() throws Exception {
        // The stored value ends with "&1001", the logged-in user's id. The name offered is
        // everything before that final "&", so the inner "&" is kept.
        com.zalmeren.eClass.sp.SPUtils.put("last_lecture_name", "函数&方程&1001");
        CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 1));
        EditText name = a.findViewById(R.id.et_lecture_name);
        // Typing and then clearing the name is what makes the screen show the last name again.
        name.setText("x");
        name.setText("");
        assertTrue(a.findViewById(R.id.tv_last_lecture_name).isShown());
        a.findViewById(R.id.tv_last_lecture_name).performClick();
        assertEquals("函数&方程", name.getText().toString());
    }

    /** A swipe to an uploaded cover while the built-in cover picked at the tap is still uploading: the lecture is still created with it. */
    @Test
    public void createsWithTheBuiltInCoverPickedAtTheTap() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        TeachLecture draft = new TeachLecture();
        draft.setUserId(1001);
        draft.setName("电脑直播课");
        draft.setCoverurl(baseUrl + "files/cover.jpg");
        LectureInfoDao.getInstance().save(draft);
        final CreateLiveActivity a = launch(CreateLiveActivity.class, new Intent().putExtra("lectureType", 2));
        final android.support.v4.view.ViewPager covers = a.findViewById(R.id.vp_lecture_cover);
        // The item current at launch is the draft's uploaded cover; item 1 is a built-in cover.
        final int uploaded = covers.getCurrentItem();
        covers.setCurrentItem(1);
        a.findViewById(R.id.tv_create_live).performClick();
        // Swiping back after the tap, while the built-in cover is still uploading, must not change
        // the cover the request uses.
        covers.setCurrentItem(uploaded);
        JSONObject p = sent("lecture/createLecture");
        // The lecture is created with the built-in cover (coverTemp "1"), not with the draft's
        // cover url.
        assertEquals("1", p.getString("coverTemp"));
        assertTrue(p.getString("coverurl"), !p.getString("coverurl").equals(baseUrl + "files/cover.jpg"));
    }

    /** An emoji pasted over a selected tag is taken out again. */
    @Test
    public void anEmojiPastedOverATagIsRefused() throws Exception {
        LectureTagActivity tag = launch(LectureTagActivity.class, new Intent().putExtra("lecturName", "一次函数"));
        EditText name = tag.findViewById(R.id.dt_tag_name);
        name.setText("初中");
        // The selected "初中" (characters 0 to 2) is replaced by one emoji made of a surrogate pair.
        // The screen's filter removes it again and shows a toast.
        name.getText().replace(0, 2, "\uD83D\uDE00");
        assertEquals("", name.getText().toString());
        assertEquals("标签不可使用表情", ShadowToast.getTextOfLatestToast());
    }
}
