/*
 * Robolectric tests drive the profile screens, MyBaseInfoActivity and PerfectInfoActivity, against
 * the stub server set up through route and table. Each test launches a screen and clicks a row,
 * which starts an editor or picker. It then fills that activity and saves, and checks both the
 * request body that reached the server and what the caller shows. The caller's view is checked
 * only after answer has handed it the child's result, so a test waits for the child to finish
 * before calling answer. The @Before method gives every test the same seeded user and an update
 * route that accepts changes, so saves succeed unless a test reroutes.
 */
package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.db.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Editing the profile: MyBaseInfoActivity, as "我的资料" opens it, with its field editor and office picker. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest extends MeTestBase {

    /**
     * Runs before each test, so every test starts from the same user and the same accepting update
     * route.
     */
    @Before
    public void data() throws Exception {
        user(0, 0);
        // The server accepts each change with 1.
        route("user/update", "{\"table\":\"accepted\",\"op\":\"one\",\"data\":\"n\"}");
        table("accepted", "[{\"n\":1}]");
    }

    /**
     * Clicks the row and returns the activity that click started, so a test can fill the editor
     * and later pass its result back to the caller with answer.
     */
    private Activity edit(Activity caller, int row) {
        click(caller, row);
        return startNext(caller);
    }

    @Test
    public void aNewNicknameIsSavedAndShown() throws Exception {
        MyBaseInfoActivity info = launch(MyBaseInfoActivity.class, null);
        snapshot(info, "my-base-info");
        assertRoom(info.findViewById(R.id.btn_actionbar_left));
        assertTrue(shown(info).contains("林小雨"));
        Activity edit = edit(info, R.id.nick_name_rl);
        snapshot(edit, "info-edit");
        assertRoom(edit.findViewById(R.id.btn_actionbar_left));
        ((EditText) edit.findViewById(R.id.nick_name_et)).setText(" 林晓雨 ");
        // The name was typed with a space on each side, and the next assertion shows the save
        // trims it before sending.
        click(edit, R.id.btn_actionbar_right);
        assertEquals("林晓雨", sent("user/update").getString("nickname"));
        // The editor finishes only after the server's reply, not on the click itself, so the test
        // waits for it.
        idleUntil(edit::isFinishing);
        // The result must be handed back before checking, or the caller would still show the old
        // nickname.
        answer(info, edit);
        assertTrue(shown(info).contains("林晓雨"));
        // The local database copy changes too, not only the text on screen.
        assertEquals("林晓雨", UserDao.getInstance().getUserByUserId(USER).getNickName());
    }

    @Test
    public void emptyOrUnchangedFieldsAreNotSent() throws Exception {
        MyBaseInfoActivity info = launch(MyBaseInfoActivity.class, null);
        Activity edit = edit(info, R.id.nick_name_rl);
        ((EditText) edit.findViewById(R.id.nick_name_et)).setText("  ");
        // A nickname of spaces only is refused with a toast and nothing is sent.
        click(edit, R.id.btn_actionbar_right);
        assertEquals("请填写用户昵称！", toast());
        ((EditText) edit.findViewById(R.id.nick_name_et)).setText("林小雨");
        // Saving the name unchanged ends the editor without a request, which the assertNull below
        // confirms together with the other two cases.
        click(edit, R.id.btn_actionbar_right);
        assertTrue(edit.isFinishing());

        Activity age = edit(info, R.id.age_rl);
        ((EditText) age.findViewById(R.id.age_et)).setText("");
        // An empty age is refused with the info_not_null toast.
        click(age, R.id.btn_actionbar_right);
        assertEquals(app.getString(R.string.info_not_null), toast());
        // None of the three saves (blank, unchanged, empty) reached user/update.
        assertNull(lastRequest("user/update"));
        // Fields tied to an organization wait for one.
        click(info, R.id.job_title_rl);
        assertEquals("请先填写所属机构！", toast());
    }

    @Test
    public void anOfficeIsPickedOnTheOrganizationsPage() throws Exception {
        // choose is 1 here, so the office row opens the organization's web page; the two tests
        // below omit choose and get a text editor instead.
        userOfHospital("{\"hName\":\"市第一医院\",\"choose\":1}");
        MyBaseInfoActivity info = launch(MyBaseInfoActivity.class, null);
        assertTrue(shown(info).contains("市第一医院"));
        click(info, R.id.officename_rl);
        // Before opening anything, the office row asks the server about the organization by name.
        assertEquals("市第一医院", sent("user/isDepartmentchooseEx").getString("hName"));
        // The picker starts only after that reply arrives, so the test waits until a started
        // activity is pending.
        idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        OfficeChooseActivity office = (OfficeChooseActivity) startNext(info);
        // The WebView is the first child of the wv_exam_content container, not the container
        // itself.
        WebView page = (WebView) ((android.view.ViewGroup) office.findViewById(R.id.wv_exam_content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("medu/extraDepartmentPage?hName=市第一医院"));
        // Submitting before any office is picked is refused.
        click(office, R.id.tv_submit_apply);
        assertEquals("请选择科室后再提交！", toast());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sn://checkDepartment?name=心内科");
        click(office, R.id.tv_submit_apply);
        // The update carries the picked office together with the organization it belongs to.
        JSONObject update = sent("user/update");
        assertEquals("心内科", update.getString("officename"));
        assertEquals("市第一医院", update.getString("organization"));
        idleUntil(office::isFinishing);
        answer(info, office);
        assertTrue(shown(info).contains("心内科"));
    }

    @Test
    public void perfectInfoSetsTheOrganizationThenTheJob() throws Exception {
        PerfectInfoActivity perfect = launch(PerfectInfoActivity.class, null);
        snapshot(perfect, "perfect-info");
        assertRoom(perfect.findViewById(R.id.btn_actionbar_left));
        // The job title needs an organization, and PerfectInfoActivity has none yet.
        click(perfect, R.id.job_title_rl);
        assertEquals("请先填写所属机构！", toast());
        route("organization/getOrganization", "{\"table\":\"organizations\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"keyword\"]}");
        // The organizations table is empty, so there is nothing to pick and the name is only
        // typed.
        table("organizations", "[]");
        Activity organization = edit(perfect, R.id.organization_rl);
        ((EditText) organization.findViewById(R.id.organization_et)).setText("市第一医院");
        click(organization, R.id.btn_actionbar_right);
        assertEquals("市第一医院", sent("user/update").getString("organization"));
        idleUntil(organization::isFinishing);
        answer(perfect, organization);
        assertTrue(shown(perfect).contains("市第一医院"));
        // The organization is stored in the local database as well as shown.
        assertEquals("市第一医院", UserDao.getInstance().getUserByUserId(USER).getOrganization());

        route("organization/getJobOrOffice", "{\"table\":\"jobs\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"keyword\",\"type\",\"creator\"]}");
        table("jobs", "[]");
        // With an organization now stored, the job row opens an editor that stays open, unlike the
        // toast earlier in this test.
        Activity job = edit(perfect, R.id.job_title_rl);
        assertFalse(job.isFinishing());
    }

    /** An organization picked from the list and then typed over is sent by the typed name alone. */
    @Test
    public void aPickedOrganizationTypedOverIsSentByName() throws Exception {
        route("organization/getOrganization", "{\"table\":\"organizations\",\"op\":\"list\",\"ignore\":[\"access_token\",\"index\",\"rows\",\"keyword\"]}");
        table("organizations", "[{\"id\":3,\"name\":\"市第一医院\"}]");
        PerfectInfoActivity perfect = launch(PerfectInfoActivity.class, null);
        Activity organization = edit(perfect, R.id.organization_rl);
        EditText name = organization.findViewById(R.id.organization_et);
        name.setText("市");
        android.widget.ListView found = organization.findViewById(R.id.organization_lv);
        // The list fills from the server's reply to the typed prefix, so the test waits until it
        // has a row.
        idleUntil(() -> found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);
        // Typing over the picked entry replaces its name.
        name.setText("市第二医院");
        click(organization, R.id.btn_actionbar_right);
        JSONObject update = sent("user/update");
        assertEquals("市第二医院", update.getString("organization"));
        // No organizationId is sent, so typing over the text drops the id of the picked entry.
        assertNull(update.getString("organizationId"));
    }

    /** A hospital whose office choice the server leaves unsaid gets its office typed in. */
    @Test
    public void perfectInfoTypesTheOfficeWhenTheServerSaysNothingOfAChoice() throws Exception {
        userOfHospital("{\"hName\":\"市第一医院\"}");
        PerfectInfoActivity perfect = launch(PerfectInfoActivity.class, null);
        click(perfect, R.id.officename_rl);
        // With no choose in the record, the office row starts InfoEditActivity for typing rather
        // than the web picker; the test pins the fieldType extra it is started with.
        assertEquals(7, nextStarted(InfoEditActivity.class.getName()).getIntExtra("fieldType", 0));
    }

    @Test
    public void myBaseInfoTypesTheOfficeWhenTheServerSaysNothingOfAChoice() throws Exception {
        userOfHospital("{\"hName\":\"市第一医院\"}");
        MyBaseInfoActivity info = launch(MyBaseInfoActivity.class, null);
        click(info, R.id.officename_rl);
        // The same holds on MyBaseInfoActivity.
        assertEquals(7, nextStarted(InfoEditActivity.class.getName()).getIntExtra("fieldType", 0));
    }

    @Test
    public void myQrCodeShowsTheUsersCode() throws Exception {
        MyBaseInfoActivity info = launch(MyBaseInfoActivity.class, null);
        // The QR code row opens MyQRCodeActivity, which the instanceof check below confirms.
        Activity qr = edit(info, R.id.qr_code_rl);
        assertTrue(qr instanceof MyQRCodeActivity);
        assertTrue(shown(qr).contains(app.getString(R.string.my_qrcode)));
    }

    /** A picture picked from the album is scaled and uploaded as the avatar to the picture store (the stub server). */
    @Test
    public void aPickedAvatarGoesToThePictureStore() throws Exception {
        // The avatar upload first asks for a token from this route, answered from the single sts
        // row.
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"STS.k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        // A 600 by 400 JPEG written to the test's data directory acts as the album picture.
        java.io.File picture = new java.io.File(data, "me.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The write permission is granted before launch, so the avatar flow does not stop at a
        // permission check.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyBaseInfoActivity info = launch(MyBaseInfoActivity.class, null);
        click(info, R.id.avatar_rl);
        // The take_picture button starts an ACTION_PICK intent, as the next assertion checks.
        dialog().findViewById(R.id.take_picture).performClick();
        android.content.Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        // The pick result carries a file Uri to the picture written above.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picture)));

        // The scaling and upload run after the result arrives, so the test waits for the success
        // toast.
        idleUntilToast(app.getString(R.string.upload_avatar_success));
        assertEquals("PUT", lastRequest("zalmeren-source-icon/avatar/120/7/7.jpg").getString("method"));
        android.graphics.Bitmap stored = android.graphics.BitmapFactory.decodeFile(new java.io.File(data, "files/zalmeren-source-icon/avatar/120/7/7.jpg").getPath());
        // The stored file is 300 wide from a 600 wide source, so the upload was scaled to half
        // width.
        assertEquals(300, stored.getWidth());
    }

    /** The user's organization is 市第一医院, whose office choice the server answers from the given record. */
    private void userOfHospital(String hospital) throws Exception {
        UserDao.getInstance().updateOrganization(USER, "市第一医院");
        // The server's answer for the organization comes from the one record this method puts in
        // the hospitals table, so a record without choose leaves the choice unsaid.
        route("user/isDepartmentchooseEx", "{\"table\":\"hospitals\",\"op\":\"one\",\"data\":\"choose\",\"ignore\":[\"access_token\"]}");
        table("hospitals", "[" + hospital + "]");
    }
}
