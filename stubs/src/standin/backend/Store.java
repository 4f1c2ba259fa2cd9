// Stand-in for the app's backend server: its in-memory data. The starting accounts come from
// the data file accounts.json beside this class.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the server's in-memory users, session map (session string to user id), SMS codes by phone
 * and one lazily made object per data class; load builds a store and fills its users from the
 * accounts.json resource, turning any read or parse failure into an IllegalStateException.
 */
public class Store {
    final SecureRandom random = new SecureRandom();
    final List<User> users = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private int nextUserId = 30001;

    public static class User {
        public String id;
        public String phone;
        public String password;
        public String nickname;
        public String portraitUri;
        public String gender;
        public String stAccount;
        public int vip;
        /** Fen. */
        public int balance;
        public String inviteCode;
        public String inviterCode;
        public String realName;
        public String certNo;
        public String authMobile;
        public String payPassword;
    }

    static Store load() {
        Store store = new Store();
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("accounts.json"), StandardCharsets.UTF_8)) {
            List<User> accounts = new Gson().fromJson(reader, new TypeToken<List<User>>() {
            }.getType());
            store.users.addAll(accounts);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: accounts.json unreadable", e);
        }
        return store;
    }

    /**
     * The data of one area of the server (friends, groups, red packets...): one instance of the
     * given class per store, made with its no-argument constructor on first use.
     */
    public synchronized <T> T data(Class<T> type) {
        Object data = areas.get(type);
        if (data == null) {
            try {
                data = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            areas.put(type, data);
        }
        return type.cast(data);
    }

    public User userById(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    public User userByPhone(String phone) {
        for (User user : users) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    User createUser(String phone) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.phone = phone;
        user.nickname = "用户" + phone.substring(phone.length() - 4);
        user.gender = "male";
        user.inviteCode = randomDigits(8);
        users.add(user);
        return user;
    }

    String randomDigits(int length) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < length; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    String newSession(User user) {
        String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(session, user.id);
        return session;
    }

    User sessionUser(String session) {
        String id = sessions.get(session);
        return id == null ? null : userById(id);
    }

    /** The SMS code last sent to this phone, or null (what the user would read on the phone). */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }
}
