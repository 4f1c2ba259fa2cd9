/*
 * Declares storage access for one-to-one red-packet records: a lookup by packet id that answers
 * through a callback, an insert-or-update, and a status update taking a string status.
 */
package cn.talreren.shop.plugin.redpacket;

import cn.talreren.shop.db.entity.FriendRedPacketEntity;

public interface IFriendRedPacketProvider {

    public interface IFriendRedPacketEntityCallback {
        public void getFriendRedPacketEntityCallback(FriendRedPacketEntity friendRedPacketEntity);
    }

    public void getFriendRedPacketEntityProvider(String redPacketId, IFriendRedPacketEntityCallback friendRedPacketEntityCallback);

    public void insertOrUpdateFriendRedPacketEntity(FriendRedPacketEntity friendRedPacketEntity);

    public void updateFriendRedPacketEntityStatus(String redPacketId, String status);
}
