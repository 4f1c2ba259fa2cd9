// Stand-in for the app's backend server: the user's own account (profile, account id, password,
// real name, inviter), favourites, complaints, the poke setting, the app's newest version and
// system config, and the token for an image upload (the upload itself goes to QiniuHost).
package standin.backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.im.ImServer;

public class ProfileApi {
    /** The code the app reads as "this account id is taken". */
    static final int ACCOUNT_TAKEN = 1000;
    static final int FAV_TEXT = 1;
    static final int FAV_IMAGE = 2;

    /** A withdrawal's limits and fee, in fen (fee: per mille of the amount). */
    public static class WithdrawConfig {
        public int count = 3;
        public int min = 200;
        public int max = 500000;
        public int fixed = 200;
        public int fee = 6;
        public String startTime = "09:00";
        public String endTime = "22:00";
    }

    /** This area's data. Tests and the start command's `release` may set a newer version. */
    public static class ProfileData {
        public String androidVersion = "1.0.0";
        public String androidUrl = "https://www.shopapp.example/download";
        public String serviceUrl = "https://www.shopapp.example/service";
        public final WithdrawConfig withdraw = new WithdrawConfig();
        final Map<Integer, String> complainTypes = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> favourites = new HashMap<>();
        final List<Map<String, Object>> complaints = new ArrayList<>();
        final Map<String, Boolean> receivePoke = new HashMap<>();
        int nextFavId = 1;

        public ProfileData() {
            complainTypes.put(1, "发布不适当内容对我造成骚扰");
            complainTypes.put(2, "存在欺诈骗钱行为");
            complainTypes.put(3, "此账号可能被盗用了");
            complainTypes.put(4, "存在侵权行为");
            complainTypes.put(5, "发布仿冒品信息");
            complainTypes.put(6, "其他");
        }

        List<Map<String, Object>> favourites(String userId) {
            return favourites.computeIfAbsent(userId, k -> new ArrayList<>());
        }
    }

    static ProfileData data(BackendServer server) {
        return server.store.data(ProfileData.class);
    }

    static void register(BackendServer server) {
        QiniuHost.start(server);

        server.route("GET", "user/info", request -> {
            Store.User me = request.user();
            Map<String, Object> info = new HashMap<>();
            info.put("id", me.id);
            info.put("phone", me.phone);
            info.put("nickname", me.nickname);
            info.put("portraitUri", me.portraitUri);
            info.put("gender", me.gender);
            info.put("stAccount", me.stAccount);
            info.put("vip", me.vip);
            info.put("balance", me.balance);
            info.put("inviteCode", me.inviteCode);
            info.put("inviterCode", me.inviterCode);
            info.put("realName", me.realName);
            info.put("certNo", me.certNo);
            info.put("authMobile", me.authMobile);
            return info;
        });
        server.route("POST", "user/set_nickname", request -> {
            Store.User me = request.user();
            me.nickname = request.required("nickname").trim();
            ImServer.getInstance().setUserInfo(me.id, me.nickname, me.portraitUri);
            return null;
        });
        // The account id is set once; one that another user holds answers 1000.
        server.route("POST", "user/set_st_account", request -> {
            Store.User me = request.user();
            String account = request.required("stAccount").trim();
            if (me.stAccount != null && !me.stAccount.isEmpty()) {
                throw new ApiError(400, "账号只能设置一次");
            }
            for (Store.User user : server.store.users) {
                if (account.equalsIgnoreCase(user.stAccount)) {
                    throw new ApiError(ACCOUNT_TAKEN, "该账号已存在");
                }
            }
            me.stAccount = account;
            return null;
        });
        server.route("POST", "user/set_gender", request -> {
            Store.User me = request.user();
            String gender = request.required("gender");
            if (!gender.equals("male") && !gender.equals("female")) {
                throw new ApiError(400, "性别有误");
            }
            me.gender = gender;
            return null;
        });
        server.route("POST", "user/set_portrait", request -> {
            Store.User me = request.user();
            me.portraitUri = request.required("portraitUri");
            ImServer.getInstance().setUserInfo(me.id, me.nickname, me.portraitUri);
            return null;
        });
        server.route("POST", "user/change_password", request -> {
            Store.User me = request.user();
            String oldPassword = request.required("oldPassword");
            String newPassword = request.required("newPassword");
            if (me.password == null || !me.password.equals(oldPassword)) {
                throw new ApiError(400, "原密码错误");
            }
            me.password = newPassword;
            return null;
        });
        // 1 = verified, 0 = refused.
        server.route("POST", "user/reality", request -> {
            Store.User me = request.user();
            String certNo = request.required("certNo").trim();
            // Only an ID card number (17 digits, then a digit or X) is verified.
            if (!certNo.matches("\\d{17}[\\dXx]")) {
                return 0;
            }
            me.realName = request.required("realName").trim();
            me.certNo = certNo;
            me.authMobile = request.required("authMobile").trim();
            return 1;
        });
        // The inviter is set once, by another user's invite code.
        server.route("POST", "user/set_inviter", request -> {
            Store.User me = request.user();
            String code = request.required("inviteCode").trim();
            if (me.inviterCode != null && !me.inviterCode.isEmpty()) {
                throw new ApiError(400, "已设置过邀请人");
            }
            if (code.equals(me.inviteCode)) {
                throw new ApiError(400, "不能填写自己的邀请码");
            }
            boolean known = false;
            for (Store.User user : server.store.users) {
                known |= code.equals(user.inviteCode);
            }
            if (!known) {
                throw new ApiError(400, "邀请码不存在");
            }
            me.inviterCode = code;
            return null;
        });

        // Favourites: type 1 text, 2 the picture's URL; newest first.
        server.route("GET", "user/fav_list", request -> {
            List<Map<String, Object>> list = new ArrayList<>(data(server).favourites(request.user().id));
            java.util.Collections.reverse(list);
            return list;
        });
        server.route("POST", "user/fav_add", request -> {
            Store.User me = request.user();
            int type = request.integer("type");
            if (type != FAV_TEXT && type != FAV_IMAGE) {
                throw new ApiError(400, "不支持收藏该类消息");
            }
            ProfileData data = data(server);
            Map<String, Object> fav = new HashMap<>();
            fav.put("id", data.nextFavId++);
            fav.put("type", type);
            fav.put("content", request.required("content"));
            fav.put("timestamp", System.currentTimeMillis());
            data.favourites(me.id).add(fav);
            return null;
        });
        server.route("POST", "user/fav_del", request -> {
            int id = request.integer("id");
            if (!data(server).favourites(request.user().id).removeIf(fav -> fav.get("id").equals(id))) {
                throw new ApiError(404, "收藏不存在");
            }
            return null;
        });

        server.route("GET", "user/complain_types", request -> {
            request.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<Integer, String> type : data(server).complainTypes.entrySet()) {
                Map<String, Object> item = new HashMap<>();
                item.put("id", type.getKey());
                item.put("text", type.getValue());
                list.add(item);
            }
            return list;
        });
        server.route("POST", "user/complain", request -> {
            Store.User me = request.user();
            int type = request.integer("type");
            if (!data(server).complainTypes.containsKey(type)) {
                throw new ApiError(400, "请选择投诉原因");
            }
            Store.User customer = FriendApi.user(server, request.required("customer"));
            List<String> pictures = new ArrayList<>();
            JsonElement json = request.json("pictures");
            if (json != null && json.isJsonArray()) {
                json.getAsJsonArray().forEach(picture -> pictures.add(picture.getAsString()));
            }
            Map<String, Object> complaint = new HashMap<>();
            complaint.put("from", me.id);
            complaint.put("customer", customer.id);
            complaint.put("type", type);
            complaint.put("content", request.string("content"));
            complaint.put("pictures", pictures);
            complaint.put("remark", request.string("remark"));
            complaint.put("time", System.currentTimeMillis());
            data(server).complaints.add(complaint);
            return null;
        });

        server.route("GET", "user/get_poke_status", request -> {
            Map<String, Object> result = new HashMap<>();
            result.put("receivePokeMessage", data(server).receivePoke.getOrDefault(request.user().id, true));
            return result;
        });
        server.route("POST", "user/set_poke_status", request -> {
            Store.User me = request.user();
            data(server).receivePoke.put(me.id, Boolean.parseBoolean(request.required("receivePokeMessage")));
            return null;
        });

        // The newest version, answered without the envelope: {androidVersion: {version, url}}.
        server.bareRoute("GET", "app/version", request -> {
            ProfileData data = data(server);
            Map<String, Object> android = new HashMap<>();
            android.put("version", data.androidVersion);
            android.put("url", data.androidUrl);
            Map<String, Object> version = new HashMap<>();
            version.put("androidVersion", android);
            return version;
        });
        server.route("GET", "app/system_config", request -> {
            ProfileData data = data(server);
            Map<String, Object> config = new HashMap<>();
            config.put("service", data.serviceUrl);
            config.put("withdraw", data.withdraw);
            return config;
        });

        server.route("GET", "file/upload_token", request -> {
            request.user();
            Map<String, Object> token = new HashMap<>();
            token.put("token", QiniuHost.uploadToken());
            token.put("domain", QiniuHost.DOMAIN);
            return token;
        });
    }
}
