/*
 * Robolectric tests that drive the cloud courseware drive screen against routes of the test server
 * and a seeded "sources" table, covering browsing, folder edits, moving, uploads, sharing and
 * refusals. data() logs in and seeds the rows before each test, and open() launches the screen and
 * waits until the root rows have loaded. Each test then taps views or calls the activity's
 * callbacks directly. It checks the parameters the server received, the toast last shown and the
 * item names held by the list adapter. Sub-screens are reached with startNext and their results
 * are passed back up the chain with answer, innermost screen first.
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

import com.zalmeren.eClass.AppTest;
import com.zalmeren.eClass.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cloud courseware drive, as the "me" page opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudCoursewareJobTest extends AppTest {

    /**
     * Seeds three rows: folder 11 and file 12 at the root (parentId 0), and file 13 inside folder
     * 11. The root level therefore lists "教案" and "一次函数", and "讲义" only appears one level down.
     */
    @Before
    public void data() throws Exception {
        loginAs("1001", "13800138000", "王老师");
        // The match pairs the request's folderId with the rows' parentId, so asking for folder 0
        // yields rows 11 and 12, and asking for folder 11 yields row 13.
        route("source/getSourceByFolder", "{\"table\":\"sources\",\"op\":\"list\",\"match\":{\"folderId\":\"parentId\"},\"ignore\":[\"access_token\",\"onlyFolderFlag\"]}");
        route("source/createSourceByFolder", "{\"table\":\"sources\",\"op\":\"insert\",\"key\":\"folderId\",\"match\":{\"folderName\":\"name\"},\"ignore\":[\"access_token\"],\"data\":\"folderId\"}");
        route("source/renameSource", "{\"table\":\"sources\",\"op\":\"update\",\"key\":\"folderId\",\"ignore\":[\"access_token\"],\"data\":\"folderId\"}");
        route("source/deleteSource", "{\"table\":\"sources\",\"op\":\"delete\",\"key\":\"folderId\",\"match\":{\"folderIdList\":\"folderId\"},\"ignore\":[\"access_token\"],\"data\":\"folderId\"}");
        route("source/moveSourceOrFolder", "{\"table\":\"sources\",\"op\":\"update\",\"key\":\"folderId\",\"match\":{\"originalIdList\":\"folderId\",\"targetId\":\"parentId\"},\"ignore\":[\"access_token\"],\"data\":\"folderId\"}");
        table("sources", "[{\"folderId\":11,\"parentId\":0,\"name\":\"教案\",\"type\":8,\"sourceNum\":0},"
                + "{\"folderId\":12,\"parentId\":0,\"sourceId\":31,\"name\":\"一次函数\",\"postfix\":\"pptx\",\"type\":3,\"page\":10,\"sourceurl\":\"a/b.pptx\"},"
                + "{\"folderId\":13,\"parentId\":11,\"sourceId\":32,\"name\":\"讲义\",\"postfix\":\"pdf\",\"type\":5,\"page\":3,\"sourceurl\":\"a/c.pdf\"}]");
    }

    /**
     * The list fills asynchronously, so the tests only start acting once both root names are in
     * the adapter.
     */
    private CloudCoursewareActivity open() {
        final CloudCoursewareActivity a = launch(CloudCoursewareActivity.class, null);
        idleUntil(() -> names(a).contains("教案") && names(a).contains("一次函数"));
        return a;
    }

    /** Browse, new folder, rename, delete; a folder opens one level down. */
    @Test
    public void browsesCreatesRenamesAndDeletes() throws Exception {
        final CloudCoursewareActivity a = open();
        snapshot(a, "cloud-courseware");
        // Row 13 has parentId 11, so it must not be listed at the root.
        assertTrue(!shown(a).contains("讲义"));

        a.findViewById(R.id.ll_new_folder).performClick();
        Dialog folder = ShadowDialog.getLatestDialog();
        ((EditText) folder.findViewById(R.id.et_content)).setText("复习");
        folder.findViewById(R.id.tv_ok).performClick();
        // The folder is created at the level being shown, which is the root, so the request
        // carries parentId "0".
        assertEquals("0", sent("source/createSourceByFolder").getString("parentId"));
        idleUntil(() -> names(a).contains("复习"));
        assertEquals(a.getString(R.string.create_succ), ShadowToast.getTextOfLatestToast());

        // The row callbacks are called directly with an id and the row's name, in place of the
        // item menus.
        a.onRenameCourseware(12, "一次函数");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_content)).setText("一次函数（上）");
        rename.findViewById(R.id.tv_ok).performClick();
        assertEquals("12", sent("source/renameSource").getString("folderId"));
        idleUntil(() -> names(a).contains("一次函数（上）"));

        // Deletion of folder 11 goes through because its sourceNum is 0; the refusal test raises
        // it to 2 to get the opposite result.
        a.onDeleteCourseware(11, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_sure).performClick();
        // One row is deleted, so the id list holds the single id "11".
        assertEquals("11", sent("source/deleteSource").getString("folderIdList"));
        idleUntil(() -> !names(a).contains("教案"));
        assertEquals(a.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    /** A folder opens as the next level; a file is moved into it from the move screen. */
    @Test
    public void opensFolderAndMovesIntoIt() throws Exception {
        final CloudCoursewareActivity a = open();
        // Opening folder 11 starts a new screen for that level, which lists its child "讲义" and
        // also shows the folder's name.
        a.onOpenCourseware(11, "教案", CloudCoursewareActivity.FOLDER_TYPE_FILE, null, 0);
        final Activity sub = startNext(a);
        idleUntil(() -> shown(sub).contains("讲义"));
        assertTrue(shown(sub).contains("教案"));

        a.onMoveCourseware(12);
        final Activity move = startNext(a);
        idleUntil(() -> shown(move).contains("教案"));
        snapshot(move, "move-courseware");
        // File 12 already lives at the root, so moving it to the level the move screen starts on
        // is refused with the same-folder toast.
        move.findViewById(R.id.tv_do_move).performClick();
        assertEquals(a.getString(R.string.the_same_folder), ShadowToast.getTextOfLatestToast());
        ((ListView) move.findViewById(R.id.lv_target_folder)).performItemClick(null, 0, 0);
        final Activity inner = startNext(move);
        inner.findViewById(R.id.tv_do_move).performClick();
        // The move request sends the moved id as originalIdList and the folder it is dropped into
        // as targetId.
        assertEquals("12", sent("source/moveSourceOrFolder").getString("originalIdList"));
        assertEquals("11", sent("source/moveSourceOrFolder").getString("targetId"));
        // Results are handed back innermost first (inner to move, then move to the drive) so the
        // drive reloads. After the reload file 12 has parentId 11 and is gone from the root.
        idleUntil(inner::isFinishing);
        answer(move, inner);
        answer(a, move);
        idleUntil(() -> !names(a).contains("一次函数"));
    }

    /** The upload queue: a local PDF chosen by kind goes to the upload server, then joins the drive. */
    @Test
    public void uploadsALocalFile() throws Exception {
        // The upload servlet answers with one row whose "others" entry holds the stored path and
        // size of the document.
        route("upload/upload/UploadServlet", "{\"table\":\"uploads\",\"op\":\"one\",\"ignore\":[\"access_token\",\"userId\"]}");
        table("uploads", "[{\"others\":[{\"oUrl\":\"doc/31/讲义二.pdf\",\"fileSize\":5}],\"videos\":[],\"images\":[],\"audios\":[]}]");
        route("source/addSource", "{\"table\":\"sources\",\"op\":\"insert\",\"key\":\"folderId\",\"ignore\":[\"access_token\",\"url\",\"oriSize\"],\"data\":\"folderId\"}");
        // A PDF that WeChat saved (where the kind list looks for documents).
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.tencent.mm/MicroMsg/Download");
        // The PDF is placed under the download folder that the kind list scans for documents, so
        // the PDF kind finds exactly one file.
        dir.mkdirs();
        java.io.File pdf = new java.io.File(dir, "讲义二.pdf");
        java.nio.file.Files.write(pdf.toPath(), "%PDF-".getBytes());
        com.zalmeren.eClass.sp.SPUtils.put("1001&1", true);
        final CloudCoursewareActivity a = open();
        a.findViewById(R.id.ll_upload_courseware).performClick();
        final Activity local = startNext(a);
        assertEquals(LocalFileSortActivity.class, local.getClass());
        snapshot(local, "local-file-sort");
        // The failure message is the text shown, and the screen must offer at least the PPT, local
        // file and photo choices.
        assertTrue(shown(local), texts(local.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("PPT", "本地文件", "拍照")));
        local.findViewById(R.id.tv_upload_guide).performClick();
        Activity guide = startNext(local);
        assertEquals(UploadGuideActivity.class, guide.getClass());
        snapshot(guide, "upload-guide");
        // Choosing the PDF kind opens the kind file list, which is expected to hold the single PDF
        // written above.
        local.findViewById(R.id.tv_file_kind_pdf).performClick();
        final Activity kind = startNext(local);
        assertEquals(KindFileActivity.class, kind.getClass());
        final ListView files = kind.findViewById(R.id.lv_file_list);
        idleUntil(() -> files.getAdapter().getCount() == 1);
        snapshot(kind, "kind-file");
        // Picking the file returns through the sort screen to the drive, which uploads it and then
        // calls addSource.
        files.performItemClick(null, 0, 0);
        answer(local, kind);
        answer(a, local);
        idleUntil(() -> lastRequest("source/addSource") != null);
        // The name is the file name without its extension ("讲义二.pdf" becomes "讲义二"), and the url
        // is the oUrl from the upload answer.
        assertEquals("讲义二", lastRequest("source/addSource").getJSONObject("params").getString("name"));
        assertEquals("doc/31/讲义二.pdf", lastRequest("source/addSource").getJSONObject("params").getString("url"));
        idleUntil(() -> names(a).contains("讲义二"));
        assertEquals(a.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
    }

    /** A picture picked in the gallery (the picker screen) goes to the object store, then into the drive with its address. */
    @Test
    public void uploadsAPictureToTheObjectStore() throws Exception {
        // The token route hands out temporary object store credentials, which the upload to the
        // bucket needs before any PUT.
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        route("source/addSource", "{\"table\":\"sources\",\"op\":\"insert\",\"key\":\"folderId\",\"ignore\":[\"access_token\",\"url\",\"oriSize\"],\"data\":\"folderId\"}");
        java.io.File jpg = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/黑板.jpg");
        jpg.getParentFile().mkdirs();
        java.nio.file.Files.write(jpg.toPath(), new byte[]{1, 2, 3, 4});
        com.zalmeren.eClass.sp.SPUtils.put("1001&1", true);
        final CloudCoursewareActivity a = open();
        a.findViewById(R.id.ll_upload_courseware).performClick();
        final Activity local = startNext(a);
        local.findViewById(R.id.tv_file_kind_image).performClick();
        final Activity picker = startNext(local);
        // The started-for-result list is shared between screens, so the entries queued before the
        // gallery request are dropped until an ACTION_GET_CONTENT intent is next.
        while (shadowOf(picker).peekNextStartedActivityForResult() != null
                && !Intent.ACTION_GET_CONTENT.equals(shadowOf(picker).peekNextStartedActivityForResult().intent.getAction())) {
            shadowOf(picker).getNextStartedActivityForResult(); // the screens started before (the list is shared)
        }
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("image/*", gallery.getType());
        // The gallery answers with a file uri pointing at the JPEG written above.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(jpg)));
        answer(local, picker);
        answer(a, local);
        idleUntil(() -> lastRequest("source/addSource") != null);
        String put = null;
        // Every request is scanned and the last PUT path is kept, so a later PUT wins over an
        // earlier one.
        for (com.alibaba.fastjson.JSONObject r : server.requests()) if ("PUT".equals(r.getString("method"))) put = r.getString("path");
        assertTrue(put, put != null && put.startsWith("demo-bucket/") && put.endsWith(".jpg"));
        com.alibaba.fastjson.JSONObject p = lastRequest("source/addSource").getJSONObject("params");
        // The recorded url must end with the object's file name. For a PUT of
        // "demo-bucket/x/abc.jpg", the suffix checked is "/abc.jpg".
        assertTrue(p.getString("url"), p.getString("url").endsWith(put.substring(put.lastIndexOf('/'))));
        // The upload happened at the root level, so the new row's parent is 0.
        assertEquals("0", p.getString("parentId"));
        idleUntil(() -> names(a).contains(p.getString("name")));
        assertEquals(a.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A video picked in the gallery goes to the object store; the drive records it with its length,
     * which is read off the screen's thread (the player reads the video over the network).
     */
    @Test
    public void uploadsAVideoWithItsLength() throws Exception {
        route("oss/getStsToken", "{\"table\":\"sts\",\"op\":\"one\",\"ignore\":[\"userId\",\"token\"]}");
        table("sts", "[{\"AccessKeyId\":\"k\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2099-01-01T00:00:00Z\"}]");
        route("source/addSource", "{\"table\":\"sources\",\"op\":\"insert\",\"key\":\"folderId\",\"ignore\":[\"access_token\",\"url\",\"oriSize\",\"totalTime\"],\"data\":\"folderId\"}");
        // The list returned here collects, for each length read, whether it ran on the screen's
        // thread. It is checked after addSource has been sent.
        final java.util.List<Boolean> onScreensThread = videosOf90Seconds();
        java.io.File mp4 = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/实验.mp4");
        mp4.getParentFile().mkdirs();
        java.nio.file.Files.write(mp4.toPath(), new byte[]{0, 0, 0, 24});
        // Registers Gallery under the authority "test.gallery". The uri below appends the file's
        // absolute path, so the provider's uri.getPath() gives that file path back.
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        com.zalmeren.eClass.sp.SPUtils.put("1001&1", true);
        final CloudCoursewareActivity a = open();
        a.findViewById(R.id.ll_upload_courseware).performClick();
        final Activity local = startNext(a);
        local.findViewById(R.id.tv_file_kind_video).performClick();
        final Activity picker = startNext(local);
        while (shadowOf(picker).peekNextStartedActivityForResult() != null
                && !Intent.ACTION_GET_CONTENT.equals(shadowOf(picker).peekNextStartedActivityForResult().intent.getAction())) {
            shadowOf(picker).getNextStartedActivityForResult(); // the screens started before (the list is shared)
        }
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("video/*", gallery.getType());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://test.gallery" + mp4.getPath())));
        answer(local, picker);
        answer(a, local);
        idleUntil(() -> lastRequest("source/addSource") != null);
        String put = null;
        for (com.alibaba.fastjson.JSONObject r : server.requests()) if ("PUT".equals(r.getString("method"))) put = r.getString("path");
        assertTrue(put, put != null && put.startsWith("demo-bucket/") && put.endsWith(".mp4"));
        com.alibaba.fastjson.JSONObject p = lastRequest("source/addSource").getJSONObject("params");
        // The video reports a length of 90 seconds, which is sent as totalTime "90000".
        assertEquals("90000", p.getString("totalTime"));
        // The TreeSet removes duplicates, so "[false]" means at least one read was recorded and
        // none of them ran on the screen's thread.
        assertEquals("[false]", new java.util.TreeSet<>(onScreensThread).toString());
        idleUntil(() -> names(a).contains(p.getString("name")));
    }

    /** The device's gallery: hands out the file named by the uri's path, as a video. */
    public static class Gallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return "video/mp4"; }
        /**
         * Opens the file read-only at the path carried by the uri; the path is used as is, without
         * any lookup.
         */
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new java.io.File(uri.getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The remaining provider operations do nothing; the upload path only needs getType and
         * openFile.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Sharing a courseware opens the WeChat window; "WeChat friends" hands the SDK a page of the courseware's preview link. */
    @Test
    public void sharesACoursewareToWeChat() throws Exception {
        // A thread-safe list, so the requests can be added from whichever thread calls sendReq
        // while the test polls it.
        final java.util.List<com.tencent.mm.opensdk.modelbase.BaseReq> reqs = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The WeChat SDK, noting what it is handed (no WeChat client here).
        com.tencent.mm.opensdk.openapi.IWXAPI wx = (com.tencent.mm.opensdk.openapi.IWXAPI) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.tencent.mm.opensdk.openapi.IWXAPI.class}, (proxy, m, args) -> {
                    if (m.getName().equals("sendReq")) reqs.add((com.tencent.mm.opensdk.modelbase.BaseReq) args[0]);
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
                });
        // The proxy is written into the application's private mWxApi field by reflection, before
        // the drive screen opens.
        java.lang.reflect.Field f = com.zalmeren.eClass.MyApplication.class.getDeclaredField("mWxApi");
        f.setAccessible(true);
        f.set(com.zalmeren.eClass.MyApplication.getInstance(), wx);
        CloudCoursewareActivity a = open();
        // Sharing file 12, the second row, opens the share sheet as a popup window.
        a.onShareCourseware(12, 1);
        final android.widget.PopupWindow sheet = shadowOf((android.app.Application) app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.share_to_wx_chat).performClick();
        idleUntil(() -> !reqs.isEmpty());
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = (com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req) reqs.get(0);
        assertEquals(com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("一次函数", req.message.title);
        String url = ((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl;
        // The preview link must start with the configured PURVIEW_SOURCE and carry the row's
        // sourceId 31, not its folderId 12.
        assertTrue(url, url.startsWith(com.zalmeren.eClass.MyApplication.getInstance().getConfig().PURVIEW_SOURCE) && url.contains("&id=31&"));
    }

    /** Deleting refuses linked courseware and non-empty folders; a folder can't be shared. */
    @Test
    public void refusesLinkedNonEmptyAndSharingFolders() throws Exception {
        // Replaces the seeded rows: folder 11 now holds two sources and file 12 has one link, so
        // both deletions must be refused.
        table("sources", "[{\"folderId\":11,\"parentId\":0,\"name\":\"教案\",\"type\":8,\"sourceNum\":2},"
                + "{\"folderId\":12,\"parentId\":0,\"sourceId\":31,\"name\":\"一次函数\",\"type\":3,\"page\":10,\"linkNum\":1}]");
        CloudCoursewareActivity a = open();
        a.onDeleteCourseware(11, 0);
        // A non-empty folder is refused before any confirmation dialog appears.
        assertEquals("非空文件夹不可删除", ShadowToast.getTextOfLatestToast());
        a.onDeleteCourseware(12, 1);
        assertEquals(a.getString(R.string.can_not_delete), ShadowToast.getTextOfLatestToast());
        a.onShareCourseware(11, 0);
        assertEquals(a.getString(R.string.cannot_share_folder), ShadowToast.getTextOfLatestToast());
    }

    /** The names of the items the list holds. */
    private static java.util.List<String> names(Activity a) {
        ListView list = a.findViewById(R.id.lv_document_file);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof com.zalmeren.eClass.bean.CloudCourseware) out.add(((com.zalmeren.eClass.bean.CloudCourseware) o).getName());
        }
        return out;
    }
}
