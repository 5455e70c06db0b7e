/*
 * Walks the education-info form and the face-archive screen against a stub server. Setup signs in
 * a user with no face archive, accepts profile updates and answers the archive query with
 * resultCode 1 while nothing is stored. The form checks its fields in a fixed order and will not
 * submit until the archive exists. The face screen picks a photo through the album chooser,
 * uploads it to the picture store with credentials from oss/getStsToken, then records it with
 * face/setMyFaceArchive. The form shows the built state once the face screen's result comes back.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Education info with its face archive: EducationInfoActivity, as "学历教育" of the profile opens it, and FaceBuildActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EducationInfoJobTest extends MeTestBase {

    @Before
    public void data() throws Exception {
        user(0, 0);
        route("user/update", "{\"table\":\"accepted\",\"op\":\"one\",\"data\":\"n\"}");
        table("accepted", "[{\"n\":1}]");
        route("face/getMyFaceArchive", "{\"table\":\"faces\",\"op\":\"one\",\"ignore\":[\"access_token\"],"
                + "\"notFound\":{\"resultCode\":1,\"resultMsg\":\"\"}}");
    }

    /**
     * Fills every field the form checks. Only the name and ID number vary, so each check can be
     * tripped on its own while the study number, organisation, office and job title stay valid.
     */
    private void fill(Activity a, String name, String idCard) {
        ((EditText) a.findViewById(R.id.real_name_et)).setText(name);
        ((EditText) a.findViewById(R.id.id_card_no_et)).setText(idCard);
        ((EditText) a.findViewById(R.id.student_number_et)).setText("XS2024001");
        ((EditText) a.findViewById(R.id.organization_et)).setText("市第一医院");
        ((EditText) a.findViewById(R.id.officename_et)).setText("心内科");
        ((EditText) a.findViewById(R.id.job_title_et)).setText("主治医师");
    }

    @Test
    public void theEducationInfoIsSentOnceTheFaceIsArchived() throws Exception {
        // Marks the face archive as built in the local store, so the form shows already_build and
        // lets the submit through instead of asking for a face archive first.
        UserDao.getInstance().updateFaceState(USER, 1);
        MyBaseInfoActivity info = launch(MyBaseInfoActivity.class, null);
        click(info, R.id.adult_education_rl);
        Activity edu = startNext(info);
        snapshot(edu, "education-info");
        assertEquals(app.getString(R.string.already_build), ((TextView) edu.findViewById(R.id.build_state_tv)).getText().toString());
        // This name is the one the profile must show after the form closes.
        fill(edu, "林小雨", "11010519491231002X");
        click(edu, R.id.tv_submit_info);
        JSONObject update = sent("user/update");
        assertEquals("11010519491231002X", update.getString("sfzh"));
        assertEquals("XS2024001", update.getString("studyNum"));
        assertEquals("心内科", update.getString("officename"));
        idleUntil(edu::isFinishing);
        // The result is handed back to the profile only once the education screen is finishing;
        // after that the profile shows the new name and the stored user carries the study number.
        answer(info, edu);
        assertEquals("XS2024001", UserDao.getInstance().getUserByUserId(USER).getStudyNum());
        assertTrue(shown(info).contains("林小雨"));
    }

    @Test
    public void eachMissingOrWrongEntryIsNamed() throws Exception {
        EducationInfoActivity edu = launch(EducationInfoActivity.class, null);
        // The checks run in a fixed order, and each case fixes the previous field and trips the
        // next. First the name is empty, then the ID number differs only in its last character,
        // then the job title is a single space (so blank counts as missing), and last the face
        // archive is missing.
        fill(edu, "", "11010519491231002X");
        click(edu, R.id.tv_submit_info);
        assertEquals("请输入真实姓名！", toast());
        fill(edu, "林小雨", "110105194912310021");
        click(edu, R.id.tv_submit_info);
        assertEquals("输入的身份证号错误，请重新输入！", toast());
        fill(edu, "林小雨", "11010519491231002X");
        ((EditText) edu.findViewById(R.id.job_title_et)).setText(" ");
        click(edu, R.id.tv_submit_info);
        assertEquals("请输入职称！", toast());
        fill(edu, "林小雨", "11010519491231002X");
        click(edu, R.id.tv_submit_info);
        assertEquals("请前往人脸建档后，再提交！", toast());
        // None of the refused submits reaches the server.
        assertNull(lastRequest("user/update"));
        // Leaving asks first.
        click(edu, R.id.lv_img_btn_left);
        assertTrue(dialogText().contains("退出将不保存修改的内容，确定退出吗?"));
    }

    /** The face picture goes to the picture store; when that fails the user may try again. */
    @Test
    public void aFacePictureThatFailsToUploadMayBeSentAgain() throws Exception {
        EducationInfoActivity edu = launch(EducationInfoActivity.class, null);
        click(edu, R.id.face_build_rl);
        Activity face = startNext(edu);
        sent("face/getMyFaceArchive");
        snapshot(face, "face-build");
        // Tapping upload before a photo is chosen only warns.
        click(face, R.id.tv_upload_photo);
        assertEquals("请先选择照片！", toast());

        // The permission is granted before the chooser opens; the test then expects the album
        // button to start an activity for result.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(face, R.id.tv_choose_photo);
        dialog().findViewById(R.id.btn_choose_album).performClick();
        Intent gallery = shadowOf(face).getNextStartedActivityForResult().intent;
        File photo = new File(data, "face.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(new LocalMedia(photo.getPath(), photo.getPath(), 1));
        // The photo comes back the way the picker returns it, as a LocalMedia list under
        // PictureConfig.EXTRA_RESULT_SELECTION, and the upload button moves on to its
        // confirm-and-upload label.
        shadowOf(face).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));
        TextView upload = face.findViewById(R.id.tv_upload_photo);
        assertEquals("二、确认并上传照片", upload.getText().toString());

        // No picture-store credentials are served: the upload fails.
        click(face, R.id.tv_upload_photo);
        // The label changes to the in-progress text at once. After the failed upload it turns to
        // the retry label, with the button enabled again.
        assertEquals("认证中...", upload.getText().toString());
        idleUntil(() -> "认证失败，请重新上传！".equals(toast()));
        assertEquals("重新认证", upload.getText().toString());
        assertTrue(upload.isEnabled());
        assertNull(lastRequest("face/setMyFaceArchive"));
    }

    /** The face picture goes to the picture store (the stub server), then the archive is set and shown built. */
    @Test
    public void aFacePictureUploadedToThePictureStoreIsArchived() throws Exception {
        // Unlike the failing case, picture-store credentials are served here, so the upload can go
        // through.
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"STS.k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        route("face/setMyFaceArchive", "{\"table\":\"faces\",\"op\":\"insert\",\"key\":\"id\",\"data\":\"id\",\"ignore\":[\"access_token\"]}");
        EducationInfoActivity edu = launch(EducationInfoActivity.class, null);
        click(edu, R.id.face_build_rl);
        Activity face = startNext(edu);
        sent("face/getMyFaceArchive");
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(face, R.id.tv_choose_photo);
        dialog().findViewById(R.id.btn_choose_album).performClick();
        Intent gallery = shadowOf(face).getNextStartedActivityForResult().intent;
        File photo = new File(data, "face.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(new LocalMedia(photo.getPath(), photo.getPath(), 1));
        shadowOf(face).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));

        mediaStoreAsOnADevice();
        click(face, R.id.tv_upload_photo);
        JSONObject archive = sent("face/setMyFaceArchive");
        // The archive records the object key and bucket that the photo was put under. The test
        // then reads the PUT body back from files/zg-faces/7/7/7.jpg under the stub's data folder
        // and expects the same three bytes written above.
        assertEquals("7/7/7.jpg", archive.getString("url"));
        assertEquals("zg-faces", archive.getString("bucket"));
        assertEquals("PUT", lastRequest("zg-faces/7/7/7.jpg").getString("method"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(data, "files/zg-faces/7/7/7.jpg").toPath()));
        idleUntil(face::isFinishing);
        assertEquals("建档成功！", toast());
        // After the face screen's result reaches the form, the form shows already_build and the
        // stored user's face state is 1.
        answer(edu, face);
        assertEquals(app.getString(R.string.already_build), ((TextView) edu.findViewById(R.id.build_state_tv)).getText().toString());
        assertEquals(1, UserDao.getInstance().getUserByUserId(USER).getFaceState());
    }
}
