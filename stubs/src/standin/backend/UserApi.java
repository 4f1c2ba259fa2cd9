// Stand-in for the app's backend server: sign-in and the user's account.
package standin.backend;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import standin.im.ImServer;

/**
 * Registers the sign-in routes: send_code keeps a six-digit code per phone, register_and_login
 * uses it up and creates the user on first sign-in, login compares the stored password, and each
 * success starts a session and returns the id with an ImServer token.
 */
class UserApi {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    static void register(BackendServer server) {
        // SMS is a plain stand-in: the code goes to the console instead of the phone.
        server.route("POST", "user/send_code", request -> {
            String phone = request.required("phone");
            if (!PHONE.matcher(phone).matches()) {
                throw new ApiError(400, "手机号格式不正确");
            }
            String code = server.store.randomDigits(6);
            server.store.smsCodes.put(phone, code);
            System.out.println("[sms stand-in] verification code for " + phone + ": " + code);
            return null;
        });
        server.route("POST", "user/register_and_login", request -> {
            String phone = request.required("phone");
            checkSmsCode(server, phone, request.required("code"));
            Store.User user = server.store.userByPhone(phone);
            if (user == null) {
                user = server.store.createUser(phone);
                String inviteCode = request.string("inviteCode");
                if (inviteCode != null && !inviteCode.trim().isEmpty()) {
                    user.inviterCode = inviteCode.trim();
                }
            }
            return signIn(request, user);
        });
        server.route("POST", "user/login", request -> {
            Store.User user = server.store.userByPhone(request.required("phone"));
            if (user == null || user.password == null || !user.password.equals(request.required("password"))) {
                throw new ApiError(400, "手机号或密码错误");
            }
            return signIn(request, user);
        });
        server.route("GET", "user/get_token", request -> loginResult(request.user()));
    }

    /** A code is good once. */
    static void checkSmsCode(BackendServer server, String phone, String code) throws ApiError {
        String sent = server.store.smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw new ApiError(400, "验证码错误");
        }
        server.store.smsCodes.remove(phone);
    }

    private static Map<String, Object> signIn(ApiRequest request, Store.User user) {
        request.startSession(user);
        return loginResult(user);
    }

    private static Map<String, Object> loginResult(Store.User user) {
        Map<String, Object> result = new HashMap<>();
        result.put("id", user.id);
        result.put("token", ImServer.getInstance().issueToken(user.id));
        return result;
    }
}
