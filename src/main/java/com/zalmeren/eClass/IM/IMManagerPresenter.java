package com.zalmeren.eClass.IM;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;

/**
 * The chat account and group calls of the live rooms.
 */
public class IMManagerPresenter {
    // 加入群的方式, 与讲师端 tryJoinGroup 相同
    private static final int JOIN_SOURCE = 2;

    public static void setMyNick(String nickName, OnBase<String> callBack) {
        OpenIMClient.getInstance().userInfoManager.setSelfInfo(callBack, nickName);
    }

    public static void applyJoinGroup(String groupId, String reason, OnBase<String> callBack) {
        OpenIMClient.getInstance().groupManager.joinGroup(callBack, groupId, reason, JOIN_SOURCE, "");
    }
}
