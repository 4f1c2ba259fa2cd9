/*
 * Callback that receives the group entity of a tapped group row.
 */
package cn.talreren.shop.window.viewholder.listener;

import cn.talreren.shop.db.entity.GroupEntity;

public interface OnGroupItemClickListener {
    void onGroupClicked(GroupEntity groupEntity);
}
