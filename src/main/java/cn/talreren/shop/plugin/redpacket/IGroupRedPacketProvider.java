package cn.talreren.shop.plugin.redpacket;

import cn.talreren.shop.db.entity.GroupRedPacketEntity;

/**
 * Lookups are keyed by user and packet id. Status updates are keyed by target and message id, with
 * the status stored as an extra string.
 */
public interface IGroupRedPacketProvider {

    public interface IGroupRedPacketEntityCallback {
        public void getGroupRedPacketEntityCallback(GroupRedPacketEntity groupRedPacketEntity);
    }

    public void getGroupRedPacketEntityProvider(String userId,String redpacketId, IGroupRedPacketEntityCallback friendRedPacketEntityCallback);

    public void insertOrUpdateGroupRedPacketEntity(GroupRedPacketEntity friendRedPacketEntity);

    public void updateGroupRedPacketStatus(String targetId, int messageId, String extra);
}
