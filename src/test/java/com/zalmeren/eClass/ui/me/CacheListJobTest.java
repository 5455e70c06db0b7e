package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.adapter.CacheLectureAdapter;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.bean.LectureSource;
import com.zalmeren.eClass.db.dao.CacheLectureDao;
import com.zalmeren.eClass.sp.SPUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * The cache list (CacheListActivity; nothing in the app starts it): the no-wifi hint follows the
 * state the download service saved when it stopped.
 */
public class CacheListJobTest extends MeTestBase {
    private DownloadSourceService service;

    @Before
    public void data() {
        user(0, 0);
        CacheLecture waiting = new CacheLecture();
        waiting.setUserId(USER);
        waiting.setLectureId("501");
        waiting.setLiveId("601");
        waiting.setName("电化学基础");
        waiting.setType(CacheLecture.TYPE_CACHE_WAIT);
        CacheLectureDao.getInstance().save(waiting);
        service = bindable(DownloadSourceService.class);
    }

    @Test
    public void downloadsStoppedForWantOfWifiAreHinted() {
        SPUtils.put(SPUtils.KEY_EXIT_DOWNLOAD_STATE, DownloadSourceService.THREAD_STATE_NO_WIFI);
        CacheListActivity list = launch(CacheListActivity.class, null);
        idleUntil(() -> true);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_cache_no_wifi_hint).getVisibility());
    }

    /**
     * A courseware that gains a page while the lecture's task is kept (the recording screen turns
     * updates off) adds its new page, and its size still counts once in the lecture's size.
     */
    @Test
    public void aCoursewareThatGainsAPageCountsOnceInTheSize() {
        LectureSource ware = new LectureSource();
        ware.setId(71);
        ware.setType(3);
        ware.setName("原电池");
        ware.setSize(2 * 1024 * 1024);
        ware.setPage(1);
        ware.setPublishurl("lecture/601/71/1.pdf");
        service.addDownloadTask(601, Collections.singletonList(ware), -1, -1);
        service.setIsNeedUpdate(false);
        ware.setPage(2);
        service.addDownloadTask(601, Collections.singletonList(ware), -1, -1);

        CacheListActivity list = launch(CacheListActivity.class, null);
        idleUntil(() -> true);
        assertTrue(shown(list), shown(list).contains("/2.0M"));
    }

    /** A lecture just added (no state yet) and without tags, bound into a row that held another lecture's tags, shows none. */
    @Test
    public void aNewLectureWithoutTagsShowsNoneInARecycledRow() {
        CacheListActivity list = launch(CacheListActivity.class, null);
        CacheLecture done = new CacheLecture();
        done.setName("原电池");
        done.setTagname("电化学");
        done.setType(CacheLecture.TYPE_CACHE_FINISH);
        CacheLecture added = new CacheLecture();
        added.setName("电解池");
        CacheLectureAdapter<CacheLecture> adapter = new CacheLectureAdapter<>(list, Arrays.asList(done, added));
        ListView parent = list.findViewById(R.id.lv_cache_list);
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.fl_tag_name).getVisibility());
    }
}
