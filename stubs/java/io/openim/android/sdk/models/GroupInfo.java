package io.openim.android.sdk.models;

/**
 * Stand-in for the OpenIM SDK's group: its id and member count.
 */
public class GroupInfo {
    private String groupID;
    private Integer memberCount;

    public GroupInfo(String groupID, Integer memberCount) {
        this.groupID = groupID;
        this.memberCount = memberCount;
    }

    public String getGroupID() {
        return groupID;
    }

    public Integer getMemberCount() {
        return memberCount;
    }
}
