/*
 * Lets the app hand contacts to the card plugin asynchronously, with each request answering
 * through IContactCardInfoCallback.
 */
package cn.talreren.shop.plugin.contactcard;

import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * 名片插件向应用要联系人：全部联系人（选择要发送的名片），或指定的一个。
 */
public interface IContactCardInfoProvider {

    interface IContactCardInfoCallback {
        void getContactCardInfoCallback(List<? extends UserInfo> list);
    }

    void getContactAllInfoProvider(IContactCardInfoCallback contactInfoCallback);

    /**
     * Asks for one user, given that user's id, name and portrait.
     */
    void getContactAppointedInfoProvider(String userId, String name, String portrait, IContactCardInfoCallback contactInfoCallback);
}
