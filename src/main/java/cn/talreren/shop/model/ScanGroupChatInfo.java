/*
 * Mutable pair holding the scanned group's id and name, set through the constructor or directly.
 */
package cn.talreren.shop.model;

/**
 * 扫描群二维码得到的群
 */
public class ScanGroupChatInfo {
    public String groupId;
    public String groupName;

    public ScanGroupChatInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }
}
