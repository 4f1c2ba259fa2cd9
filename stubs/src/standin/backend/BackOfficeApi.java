// Stand-in for the app's backend server: the back office's route (what the operators do from their
// own screens, not a path of the app). POST backoffice/notice {phone, title, content, url}: a system
// notice (the app's CustomerSystemNoticeMessage) from the system account into that user's system
// conversation, through the IM stand-in; without a url it opens no page.
package standin.backend;

import cn.talreren.shop.rong.message.CustomerSystemNoticeMessage;
import io.rong.imlib.model.Conversation;
import standin.im.ImServer;

class BackOfficeApi {
    static void register(BackendServer server) {
        server.route("POST", "backoffice/notice", request -> {
            Store.User user = server.store.userByPhone(request.required("phone"));
            if (user == null) {
                throw new ApiError(400, "用户不存在");
            }
            String url = request.string("url");
            CustomerSystemNoticeMessage notice = CustomerSystemNoticeMessage.obtain(request.required("title"),
                    request.string("content"), null, url == null || url.isEmpty() ? null : url,
                    String.valueOf(System.currentTimeMillis()));
            ImServer.getInstance().setUserInfo(FriendApi.SYSTEM_USER, "系统消息", null);
            ImServer.getInstance().post(Conversation.ConversationType.SYSTEM, FriendApi.SYSTEM_USER, user.id, notice);
            return null;
        });
    }
}
