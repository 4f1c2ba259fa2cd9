/*
 * Callback that receives the friendship record of a tapped contact row.
 */
package cn.talreren.shop.window.viewholder.listener;

import cn.talreren.shop.db.entity.FriendShipInfo;

public interface OnContactItemClickListener {
    void onItemContactClick(FriendShipInfo friendShipInfo);
}
