/*
 * Callback that delivers the picked forward targets as separate group and friend lists;
 * onForwardNoDialog takes the same arguments as onForward.
 */
package cn.talreren.shop.window.viewholder.listener;

import cn.talreren.shop.db.entity.FriendShipInfo;
import cn.talreren.shop.db.entity.GroupEntity;

import java.util.List;

public interface OnForwardComfirmListener {
    void onForward(List<GroupEntity> groupSelectedInfo, List<FriendShipInfo> friendSelectedInfo);

    void onForwardNoDialog(List<GroupEntity> groupSelectedInfo, List<FriendShipInfo> friendSelectedInfo);
}
