package com.zalmeren.eClass.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Kept running beside the download service while MainActivity lives (started in its onCreate,
 * stopped in its onDestroy). It is started, not bound.
 */
public class NEBroadcastReceiveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
