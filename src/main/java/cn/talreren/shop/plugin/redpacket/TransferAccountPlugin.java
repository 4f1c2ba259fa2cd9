/*
 * Adds the transfer button to the chat input's plugin panel. RedPacketExtensionModule offers it
 * only in private chats with someone else. A tap opens TransferActivity with the target's id, name
 * and icon and the current user's id, name and icon, all looked up through ImCurrentUserUtil. Any
 * result that comes back is ignored.
 */
package cn.talreren.shop.plugin.redpacket;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.activities.TransferActivity;
import cn.talreren.shop.plugin.utils.ImCurrentUserUtil;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;

/** 转账插件模块 */
public class TransferAccountPlugin implements IPluginModule {
    /**
     * Set from the extension on every click and used for the name and icon lookups.
     */
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.selector_transfer_account);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.plugin_rp_tran_title);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {
        targetId = extension.getTargetId();

        Intent intent = new Intent(extension.getContext(), TransferActivity.class);
        intent.putExtra("target_id", extension.getTargetId());
        intent.putExtra("targetName", ImCurrentUserUtil.getNameById(targetId));
        intent.putExtra("targetIcon", ImCurrentUserUtil.getUserIconById(targetId));
        intent.putExtra("userId", ImCurrentUserUtil.getUserId());
        intent.putExtra("userName", ImCurrentUserUtil.getName());
        intent.putExtra("userIcon", ImCurrentUserUtil.getUserIcon());

        // The activity is started through the extension so that its result is routed to this
        // plugin's onActivityResult, which does nothing.
        extension.startActivityForPluginResult(intent, 51, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //转账无需实现
    }
}
