// Stand-in for the RongCloud IM SDK (not served by any registry): the JSON data of a group notification, read with Gson.
package io.rong.imkit.model;

import java.util.List;

public class GroupNotificationMessageData {
    private List<String> targetUserIds;
    private String targetGroupName;

    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    public String getTargetGroupName() {
        return targetGroupName;
    }
}
