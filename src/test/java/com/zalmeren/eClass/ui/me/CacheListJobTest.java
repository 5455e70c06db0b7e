package com.zalmeren.eClass.ui.me;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalmeren.eClass.R;
import com.zalmeren.eClass.Service.DownloadSourceService;
import com.zalmeren.eClass.bean.CacheLecture;
import com.zalmeren.eClass.db.dao.CacheLectureDao;
import com.zalmeren.eClass.sp.SPUtils;

import org.junit.Before;
import org.junit.Test;

/**
 * The cache list (CacheListActivity; nothing in the app starts it): the no-wifi hint follows the
 * state the download service saved when it stopped.
 */
public class CacheListJobTest extends MeTestBase {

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
        bindable(DownloadSourceService.class);
    }

    @Test
    public void downloadsStoppedForWantOfWifiAreHinted() {
        SPUtils.put(SPUtils.KEY_EXIT_DOWNLOAD_STATE, DownloadSourceService.THREAD_STATE_NO_WIFI);
        CacheListActivity list = launch(CacheListActivity.class, null);
        idleUntil(() -> true);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_cache_no_wifi_hint).getVisibility());
    }
}
