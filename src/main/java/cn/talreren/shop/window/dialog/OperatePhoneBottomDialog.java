/*
 * Bottom menu for one phone number with two actions: open the dialer with the number filled in, or
 * copy the number to the clipboard. addItems supplies the items that BottomMenuDialog shows, and
 * each item's listener dismisses the menu. A toast is shown when copying, and when no dialer can
 * be opened.
 */
package cn.talreren.shop.window.dialog;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.talreren.shop.util.ToastUtils;

/**
 * 手机号操作菜单：拨打（打开拨号盘）、复制。
 */
public class OperatePhoneBottomDialog extends BottomMenuDialog {
    /**
     * Set only by the one-argument constructor. It is used in the call item's label, the tel: URI
     * and the clipboard text.
     */
    private String phone;

    public OperatePhoneBottomDialog() {
    }

    public OperatePhoneBottomDialog(String phone) {
        this.phone = phone;
    }

    @Override
    protected void addItems() {
        addItem("呼叫 " + phone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in, and the user
                    // still presses call, so no call permission is requested here.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast("无法拨打电话");
                }
            }
        });
        addItem("复制号码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireContext throws if the fragment is detached. Copying before dismiss at the
                // end keeps the context available.
                ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("phone", phone));
                dismiss();
                ToastUtils.showToast("已复制");
            }
        });
    }
}
