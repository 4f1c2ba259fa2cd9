package cn.talreren.shop.plugin.redpacket;

import cn.talreren.shop.db.entity.GroupRedPacketEntity;

/**
 * Lookups are keyed by group and message id. Status updates are keyed by the record id, with an
 * int status.
 */
public interface IGroupRedPacketProvider {

    public interface IGroupRedPacketEntityCallback {
        public void getGroupRedPacketEntityCallback(GroupRedPacketEntity groupRedPacketEntity);
    }

    public void getGroupRedPacketEntityProvider(String groupId,String messageId, IGroupRedPacketEntityCallback groupRedPacketEntityCallback);

    public void insertOrUpdateGroupRedPacketEntity(GroupRedPacketEntity groupRedPacketEntity);

    public void updateGroupRedPacketStatus(String id, int status, String userId);
}
