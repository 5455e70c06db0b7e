package io.openim.android.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnGroupListener;
import io.openim.android.sdk.models.GroupInfo;

/**
 * Stand-in for the OpenIM SDK's group manager. With no chat server, it keeps the groups this device
 * has joined: joining always succeeds, and a group's member count is this device (1) when joined,
 * else 0. Callbacks come on the main thread, as the SDK's do.
 */
public class GroupManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> joinedGroups = new HashSet<>();
    /**
     * The listener is only stored and never called by this stub, whereas the SDK calls it when
     * group events arrive from the server, such as a group being joined.
     */
    private OnGroupListener groupListener;

    public void setOnGroupListener(OnGroupListener listener) {
        this.groupListener = listener;
    }

    boolean isJoined(String groupID) {
        synchronized (joinedGroups) {
            return joinedGroups.contains(groupID);
        }
    }

    /**
     * reqMsg, joinSource and ex are ignored here; the SDK sends them to the server with the join
     * request.
     */
    public void joinGroup(final OnBase<String> callback, String groupID, String reqMsg, int joinSource, String ex) {
        synchronized (joinedGroups) {
            joinedGroups.add(groupID);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("");
            }
        });
    }

    public void quitGroup(final OnBase<String> callback, String groupID) {
        synchronized (joinedGroups) {
            joinedGroups.remove(groupID);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("");
            }
        });
    }

    public void isJoinGroup(final String groupID, final OnBase<Boolean> callback) {
        final boolean joined = isJoined(groupID);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(joined);
            }
        });
    }

    public void getGroupsInfo(final OnBase<List<GroupInfo>> callback, List<String> groupIDs) {
        final List<GroupInfo> groups = new ArrayList<>();
        for (String groupID : groupIDs) {
            groups.add(new GroupInfo(groupID, isJoined(groupID) ? 1 : 0));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(groups);
            }
        });
    }
}
