/*
 * Keeps a cached online/offline flag fed by the system connectivity broadcast and fans each
 * broadcast out to registered observers. The constructor reads the state once and registers a
 * receiver on the application context; each broadcast recomputes the flag, and isNetworkActive
 * returns the cached value instead of asking the system.
 */
package com.zalmeren.eClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the device's connectivity and tells the registered observers about it.
 */
public class NetWorkObservable {
    private final Context mContext;
    private final List<NetWorkObserver> mObservers = new ArrayList<NetWorkObserver>();
    private boolean mIsNetworkActive;

    public NetWorkObservable(Context context) {
        // Registering on the application context ties the receiver to the process rather than to
        // one screen.
        mContext = context.getApplicationContext();
        mIsNetworkActive = readNetworkActive();
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private boolean readNetworkActive() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * onNetWorkStatusChange is told only when the device goes on or off line; onNetWorkStatusChangeEx
     * on every connectivity change, and then onNetWorkStatusHasWifi or onNetWorkStatusOnlyGPRS for
     * the kind of network now in use.
     */
    private void onConnectivityChanged() {
        NetworkInfo info = getActiveNetworkInfo();
        boolean active = info != null && info.isConnected();
        // Compared with the value from the previous broadcast. Example: a switch from Wi-Fi to
        // mobile data gives changed false, so only the Ex and network-kind callbacks fire.
        boolean changed = active != mIsNetworkActive;
        mIsNetworkActive = active;
        // Observers are called on a copy, so one that unregisters itself in a callback does not
        // break the loop.
        List<NetWorkObserver> observers = new ArrayList<NetWorkObserver>(mObservers);
        for (NetWorkObserver observer : observers) {
            if (changed) {
                observer.onNetWorkStatusChange(active);
            }
            observer.onNetWorkStatusChangeEx(active);
            // info is non-null whenever active is true; network kinds other than Wi-Fi and mobile
            // call neither method.
            if (active && info.getType() == ConnectivityManager.TYPE_WIFI) {
                observer.onNetWorkStatusHasWifi();
            } else if (active && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                observer.onNetWorkStatusOnlyGPRS();
            }
        }
    }

    public void registerObserver(NetWorkObserver observer) {
        // Registering the same observer twice has no effect, so it is told once per broadcast.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(NetWorkObserver observer) {
        mObservers.remove(observer);
    }

    public boolean isNetworkActive() {
        return mIsNetworkActive;
    }

    public interface NetWorkObserver {
        void onNetWorkStatusChange(boolean isConnected);

        void onNetWorkStatusChangeEx(boolean isConnected);

        void onNetWorkStatusHasWifi();

        void onNetWorkStatusOnlyGPRS();
    }
}
