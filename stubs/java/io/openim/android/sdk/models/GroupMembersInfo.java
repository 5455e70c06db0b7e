package io.openim.android.sdk.models;

/**
 * Stand-in for the OpenIM SDK's group member: the group it belongs to.
 */
public class GroupMembersInfo {
    private String groupID;

    public String getGroupID() {
        return groupID;
    }
}
