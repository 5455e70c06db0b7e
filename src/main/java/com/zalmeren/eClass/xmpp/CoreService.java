package com.zalmeren.eClass.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zalmeren.eClass.MyApplication;
import com.zalmeren.eClass.bean.message.NewFriendMessage;

/**
 * The service through which the screens send friend messages (follow requests, greetings). The
 * app carries no XMPP client, so a message is only logged here; the screens keep their own record
 * of it in NewFriendDao.
 */
public class CoreService extends Service {
    private static final String TAG = "CoreService";

    private final CoreServiceBinder mBinder = new CoreServiceBinder();

    public class CoreServiceBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    public static Intent getIntent() {
        return new Intent(MyApplication.getInstance(), CoreService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sends a new-friend message (follow request 503, greeting 500, agreed 508...) to toUserId.
     */
    public void sendNewFriendMessage(String toUserId, NewFriendMessage message) {
        Log.d(TAG, "sendNewFriendMessage to " + toUserId + ": no XMPP connection, not sent");
    }
}
