/*
 * Covers the Me tab's screens. Each test drives them as a signed-in user and checks both the
 * screen and the backend's stored user, read through me(), or the IM server in the case of quiet
 * hours. Helpers open the tab, read texts and switches, and wait for toasts from work that a
 * single settle does not finish. Several tests change the backend's profile data before opening
 * the tab, so that the values are in place when it loads.
 */
package cn.talreren.shop.window.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.talreren.shop.AppTestCase;
import cn.talreren.shop.R;
import cn.talreren.shop.plugin.poke.PokeMessage;
import cn.talreren.shop.window.widget.SwitchButton;
import standin.backend.ProfileApi;
import standin.backend.Store;
import io.rong.imlib.model.Conversation.ConversationType;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Me tab (issue 7): my info and avatar, settings, login password, notification settings,
 * invite code, feedback and about.
 */
public class MeTabTest extends AppTestCase {

    private void openMe(String phone) {
        // Signs in, opens the Me tab and drops the toasts that both steps raised.
        signIn(phone);
        app.tap("我的");
        app.takeToasts();
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** The next toast, waiting for work the driver doesn't follow (the Qiniu upload). */
    private String awaitToast() {
        List<String> toasts = new ArrayList<>();
        // Makes up to 50 settle passes and stops after the first pass that yields a toast; several
        // toasts from that pass are joined with "|", and no toast at all gives "".
        for (int i = 0; i < 50 && toasts.isEmpty(); i++) {
            app.settle();
            toasts.addAll(app.takeToasts());
        }
        return String.join("|", toasts);
    }

    /**
     * The backend's stored user for PHONE_1, looked up again on each call.
     */
    private Store.User me() {
        return backend().getStore().userByPhone(PHONE_1);
    }

    @Test
    public void myInfoChangesNicknameAccountAndSex() {
        // Gives PHONE_2 the account lisi01, so that PHONE_1's later choice of Lisi01 clashes with
        // it while differing only in case.
        backend().getStore().userByPhone(PHONE_2).stAccount = "lisi01";
        openMe(PHONE_1);
        assertTrue(app.shows("wallet_points_rl"));
        app.tap("user_header_rl");
        app.top(MyInfoActivity.class);

        app.tap("nickname_rl");
        // Spaces at both ends are trimmed: "  新昵称 " is saved as 新昵称.
        app.type("nickname_et", "  新昵称 ");
        app.tap("save_tv");
        assertToast("修改昵称成功");
        assertEquals("新昵称", text("nickname_tv"));

        app.tap("account_rl");
        app.type("account_et", "Lisi01");
        app.tap("save_tv");
        app.tap("dialog_ok_tv");
        // The clash shows the taken message; back dismisses it, and a different account name is
        // then saved.
        assertTrue(app.screen(), app.shows(string(R.string.account_set_exit)));
        app.back();
        app.type("account_et", "zhang01");
        app.tap("save_tv");
        app.tap("dialog_ok_tv");
        assertToast(string(R.string.account_set_success));
        assertEquals("zhang01", text("account_tv"));
        // Set once: the row no longer opens the screen.
        app.tap("account_rl");
        app.top(MyInfoActivity.class);

        app.tap("sex_rl");
        app.tap("female_rl");
        app.tap("save_tv");
        assertToast("设置成功");
        assertEquals(string(R.string.gender_female), text("sex_tv"));

        app.back();
        assertEquals("新昵称", text("user_name_tv"));
        assertEquals("zhang01", me().stAccount);
        // The backend stores the sex as "female".
        assertEquals("female", me().gender);
    }

    @Test
    public void avatarUploadedFromAnImageFileShowsInTheMeTab() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.png");
        // A 10×10 red PNG written to the app's files serves as the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openMe(PHONE_1);
        app.tap("user_header_rl");
        // The first tap on the header row opens my info, and the second opens the choice of
        // picture source.
        app.tap("user_header_rl");
        app.tap("从相册选择");
        // receiveResult answers the pick intent with the file's URI, as if the gallery had
        // returned it.
        Shadows.shadowOf(app.top()).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(string(R.string.profile_update_portrait_success), awaitToast());

        // Opens the stored portrait URI; its bytes must equal the file's bytes exactly.
        try (InputStream in = new URL(me().portraitUri).openStream()) {
            assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()), in.readAllBytes()));
        }
        app.back();
        // The red picture replaces the default portrait once it has loaded.
        int shown = 0;
        // Samples the centre pixel (5,5) after each settle, for up to 50 passes, until it reads
        // red.
        for (int i = 0; i < 50 && shown != Color.RED; i++) {
            app.settle();
            shown = ((BitmapDrawable) ((ImageView) app.find("user_header_iv")).getDrawable()).getBitmap().getPixel(5, 5);
        }
        assertEquals(Color.RED, shown);
    }

    @Test
    public void changedPasswordSignsBackInAndTheOldOneIsRefused() {
        openMe(PHONE_1);
        app.tap("setting_rl");
        app.tap("password_update_rl");
        app.type("old_password_et", PASSWORD);
        app.type("pwd1_et", "xyz789");
        app.type("pwd2_et", "xyz789");
        app.tap("submit_btn");
        assertToast("修改成功");
        app.top(SettingActivity.class);

        app.tap("logout_rl");
        app.tap("dialog_ok_tv");
        app.top(LoginByPasswordActivity.class);
        app.type("phone_et", PHONE_1);
        app.type("password_et", PASSWORD);
        // The checkbox is ticked before login; the old password is then refused and the new one
        // signs in.
        app.tap("checkbox_iv");
        app.tap("login_btn");
        assertToast("手机号或密码错误");
        app.type("password_et", "xyz789");
        app.tap("login_btn");
        app.top(MainActivity.class);
        app.tap("我的");
        assertEquals("张三", text("user_name_tv"));
    }

    @Test
    public void passwordChecksStopAtTheFirstFaultAndAServerRefusalClosesTheDialog() {
        openMe(PHONE_1);
        app.tap("setting_rl");
        app.tap("password_update_rl");
        // Each row holds the old, new and confirm passwords and the expected toasts joined with
        // "|". The rows follow the order of the checks, and each one fails at a single check; new
        // passwords of 5 characters ("abc12") and of 17 characters give the same message. The last
        // row passes every local check and is refused by the server.
        String[][] cases = {
                {"", "", "", "原密码不能为空"},
                {PASSWORD, "", "", "新密码不能为空"},
                {PASSWORD, "ab c123", "", "新密码不能包含空格"},
                {PASSWORD, "abc12", "abc12", string(R.string.login_toast_passwords_invalid)},
                {PASSWORD, "abcdefghijklmnopq", "", string(R.string.login_toast_passwords_invalid)},
                {PASSWORD, PASSWORD, PASSWORD, "原密码与新密码不能相同"},
                {PASSWORD, "xyz789", "xyz788", "确认密码与新密码不相同"},
                {"wrong1", "xyz789", "xyz789", "原密码错误"},
        };
        for (String[] c : cases) {
            app.type("old_password_et", c[0]);
            app.type("pwd1_et", c[1]);
            app.type("pwd2_et", c[2]);
            app.tap("submit_btn");
            // Arrays.toString(c) names the failing row in the assertion message.
            assertEquals(Arrays.toString(c), c[3], String.join("|", app.takeToasts()));
        }
        // W40: the loading dialog is gone after the refusal.
        assertEquals(null, app.topDialog());
        app.top(PasswordUpdateActivity.class);
        // The stored password is unchanged after all eight attempts.
        assertEquals(PASSWORD, me().password);
    }

    @Test
    public void signOutAndBackInShowsTheSameDataAndClearCacheEmptiesTheCache() throws IOException {
        openMe("13800000003");
        // Not a vip: no wallet.
        assertFalse(app.shows("wallet_points_rl"));
        app.tap("setting_rl");
        // A file in a subfolder of the cache directory; clearing the cache removes it as well.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x/old.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        app.tap("clear_cache_rl");
        app.tap("dialog_ok_tv");
        assertFalse(cached.exists());

        app.tap("logout_rl");
        app.tap("dialog_ok_tv");
        app.top(LoginByPasswordActivity.class);
        signIn("13800000003");
        app.top(MainActivity.class);
        app.tap("我的");
        assertEquals("王五", text("user_name_tv"));
    }

    private boolean on(String id) {
        return ((SwitchButton) app.find(id)).isChecked();
    }

    @Test
    public void notificationSettingsAndQuietHoursAreKeptAfterReopening() {
        openMe(PHONE_1);
        app.tap("setting_rl");
        app.tap("news_notify_rl");
        app.tap("not_disturb_rl");
        assertFalse(on("donot_disturb_sb"));
        app.type("start_time_et", "23:30");
        app.type("end_time_et", "07:00");
        app.tap("save_tv");
        assertToast(string(R.string.set_success));
        app.back();
        app.tap("not_disturb_rl");
        assertTrue(on("donot_disturb_sb"));
        assertEquals("23:30", text("start_time_et"));
        assertEquals("07:00", text("end_time_et"));
        // 23:30 to 07:00 crosses midnight: 30 minutes up to 24:00 plus 7 × 60 gives 450; turning
        // the switch off then gives 0.
        assertEquals(450, ImServer.getInstance().getQuietHoursSpan("20001"));
        app.tap("donot_disturb_sb");
        assertToast(string(R.string.set_success));
        assertEquals(0, ImServer.getInstance().getQuietHoursSpan("20001"));
        app.back();

        // Flips each of the three switches while recording its earlier state, then reopens the
        // screen and expects every switch inverted.
        String[] ids = {"receive_news_nofity_sb", "show_push_content_sb", "accept_message_sb"};
        boolean[] before = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            before[i] = on(ids[i]);
            app.tap(ids[i]);
        }
        app.back();
        app.tap("news_notify_rl");
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], !before[i], on(ids[i]));
        }
        // The quiet-hours row is enabled just when the first switch, receiving notifications, is
        // on.
        assertEquals(!before[0], app.find("not_disturb_rl").isEnabled());
        // Toggling these switches raises no toast.
        assertEquals("", String.join("|", app.takeToasts()));
    }

    @Test
    public void thePokeSettingFollowsTheAccountSignedIn() {
        openMe(PHONE_1);
        app.tap("setting_rl");
        app.tap("news_notify_rl");
        assertTrue(on("accept_message_sb"));
        app.tap("accept_message_sb");
        // With accepting pokes turned off, a poke from 20003 leaves the settings screen on top.
        ImServer.getInstance().post(ConversationType.PRIVATE, "20003", "20001", PokeMessage.obtain("拍了拍你"));
        app.settle();
        app.top(SettingNewsNotifyActivity.class);
        app.back();
        app.tap("logout_rl");
        app.tap("dialog_ok_tv");

        signIn(PHONE_2);
        // PHONE_2's setting was not changed, so the same poke now opens the poke screen.
        ImServer.getInstance().post(ConversationType.PRIVATE, "20003", "20002", PokeMessage.obtain("拍了拍你"));
        app.settle();
        app.top(PokeInviteChatActivity.class);
    }

    @Test
    public void quietHoursRunPastMidnightAndRefuseBadOrEqualTimes() {
        // The span is end minus start, with a day added when the end is earlier: 08:00 to 09:30 is
        // 90, equal times give 0, and an hour of 24 or a one-digit hour gives -1.
        assertEquals(450, SettingDonotDisturbActivity.spanMinutes("23:30", "07:00"));
        assertEquals(90, SettingDonotDisturbActivity.spanMinutes("08:00", "09:30"));
        assertEquals(0, SettingDonotDisturbActivity.spanMinutes("08:00", "08:00"));
        assertEquals(-1, SettingDonotDisturbActivity.spanMinutes("24:00", "08:00"));
        assertEquals(-1, SettingDonotDisturbActivity.spanMinutes("8:00", "09:00"));
    }

    @Test
    public void inviteCodeIsShownCopiedAndTheInviterIsSetOnce() {
        openMe(PHONE_1);
        app.tap("invite_code_rl");
        assertEquals("80000001", text("my_invite_code_et"));
        app.tap("copy_my_invite_code_tv");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("80000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.takeToasts();

        // The first inviter code is saved; a second one is refused, and the stored code stays the
        // first.
        app.type("invite_me_et", "80000002");
        app.tap("save_tv");
        assertToast("设置成功");
        app.type("invite_me_et", "80000003");
        app.tap("save_tv");
        assertToast("已设置过邀请人");
        assertEquals("80000002", me().inviterCode);

        app.tap("invite_wechat_btn");
        app.tap("dialog_ok_tv");
        // The share reports that the sharing app is not installed on the test device.
        assertToast(string(R.string.wx_not_installed));
    }

    @Test
    public void feedbackOpensTheServiceUrl() {
        openMe(PHONE_1);
        // performClick is called on the view directly; the next started activity must be a VIEW
        // intent for the backend's service URL.
        app.find("feedback_rl").performClick();
        Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(backend().getStore().data(ProfileApi.ProfileData.class).serviceUrl, view.getDataString());
    }

    @Test
    public void aboutShowsTheNewVersionWhenTheBackendHasOne() {
        ProfileApi.ProfileData data = backend().getStore().data(ProfileApi.ProfileData.class);
        // 1.0.10 is newer than the app's 1.0.0, so the tab shows the marker and the about screen
        // offers a row that opens androidUrl.
        data.androidVersion = "1.0.10";
        openMe(PHONE_1);
        assertTrue(app.shows("new_version_iv"));
        app.tap("about_rl");
        app.top(AboutActivity.class);
        assertEquals(string(R.string.about_version).replace("%1$s", "1.0.0"), text("version_tv"));
        app.find("new_version_rl").performClick();
        assertEquals(data.androidUrl, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsNoNewVersionWhenTheBackendHasAnOlderOne() {
        // An older backend version, 0.9.9, shows neither the marker nor the update row.
        backend().getStore().data(ProfileApi.ProfileData.class).androidVersion = "0.9.9";
        openMe(PHONE_1);
        assertFalse(app.shows("new_version_iv"));
        app.tap("about_rl");
        assertFalse(app.shows("new_version_rl"));
    }
}
