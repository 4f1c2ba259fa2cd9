/*
 * Adds a red packet entry, with its icon and title, to the chat input extension panel. Tapping it
 * opens SendFriendRedpacketActivity for the current conversation's target through the extension,
 * under request code 52. onActivityResult does nothing with what comes back.
 */
package cn.talreren.shop.plugin.redpacket;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.activities.SendFriendRedpacketActivity;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class FriendRedpacketPlugin implements IPluginModule {
    private Conversation.ConversationType conversationType;
    private String targetId;
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.selector_hongbao);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.plugin_rp_title);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {
        conversationType=extension.getConversationType();
        targetId=extension.getTargetId();
        Intent intent = new Intent(extension.getContext(), SendFriendRedpacketActivity.class);
        // The conversation target id is passed as the receiver of the packet.
        intent.putExtra("plugin_red_packet_receiver", extension.getTargetId());
        extension.startActivityForPluginResult(intent, 52, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
