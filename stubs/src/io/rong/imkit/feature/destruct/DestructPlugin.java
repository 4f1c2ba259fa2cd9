// Stand-in for the RongCloud IM SDK (not served by any registry): the kit's burn-after-reading switch.
package io.rong.imkit.feature.destruct;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.conversation.extension.RongExtension;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;

/** Turns burn-after-reading on or off for the texts sent next from this chat. */
public class DestructPlugin implements IPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return null;
    }

    @Override
    public String obtainTitle(Context context) {
        return "阅后即焚";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension, int index) {
        extension.setDestructMode(!extension.isDestructMode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
