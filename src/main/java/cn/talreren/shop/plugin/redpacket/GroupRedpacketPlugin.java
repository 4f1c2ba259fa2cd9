/*
 * Adds a red-packet button to the chat input extension, with its icon and title taken from
 * resources. A tap opens SendGroupRedpacketActivity for the current conversation. It passes along
 * the target id and the current user's id, name and icon.
 */
package cn.talreren.shop.plugin.redpacket;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.activities.SendGroupRedpacketActivity;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class GroupRedpacketPlugin implements IPluginModule {
    public GroupRedpacketPlugin() {
        super();
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.selector_hongbao);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.plugin_rp_title);
    }

    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {
        conversationType = extension.getConversationType();//单聊或者群聊
        targetId = extension.getTargetId();//用户id或者群id

        Intent intent = new Intent(extension.getContext(), SendGroupRedpacketActivity.class);
        intent.putExtra("target_id", extension.getTargetId());
        intent.putExtra("userId", ImCurrentUserUtil.getUserId());
        intent.putExtra("userName", ImCurrentUserUtil.getName());
        intent.putExtra("userIcon", ImCurrentUserUtil.getUserIcon());
        // Request code 51 is started through startActivityForPluginResult, which ties the result
        // to this plugin and delivers it to onActivityResult.
        extension.startActivityForPluginResult(intent, 51, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
