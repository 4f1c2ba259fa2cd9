/*
 * Checks the group QR code from end to end across three accounts. The owner saves the group's code
 * as a picture, the third user gives that file to the scanner as an album pick and asks to join,
 * and the owner accepts from the system conversation. The saved file's path is read back out of
 * the success toast, so the test depends on that toast's wording.
 */
package cn.talreren.shop.window.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

import cn.talreren.shop.R;
import cn.talreren.shop.util.PhotoUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The group QR code (J33) saved, scanned from the album by a third user who asks to join (J35,
 * J32), and the owner's acceptance. Native graphics, so that the saved picture holds the code.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupQrCodeTest extends GroupTestCase {

    @Test
    public void aThirdUserScansTheSavedGroupCodeAsksToJoinAndTheOwnerAccepts() throws IOException {
        group("20002");
        signIn(PHONE_1);
        openDetail();
        app.tap("group_qr_code_rl");
        app.top(MyGroupQrCodeActivity.class);
        assertEquals("周末群", text("main_tv"));
        // Writing the picture needs the external storage permission, which is granted on the
        // shadow application before the save tap.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("save_local_tv");
        // The toast is the success text, one separator character, then the path; with a
        // 4-character text, for example, the path starts at index 5.
        String path = lastToast().substring(string(R.string.my_qr_code_save_local_success).length() + 1);

        signIn(PHONE_3);
        app.tap("more_btn");
        app.tap("扫一扫");
        Activity scan = app.top(ScanActivity.class);
        app.tap("album_tv");
        // Delivers the album result straight to the scan activity, as if the picker had returned
        // the saved file; settle then lets the decoding and the join screen's loading finish.
        Shadows.shadowOf(scan).callOnActivityResult(PhotoUtils.INTENT_SELECT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        app.settle();
        app.top(JoinGroupActivity.class);
        assertEquals("周末群", text("group_name_tv"));
        app.tap("join_btn");
        assertEquals(string(R.string.group_join_wait), lastToast());

        signIn(PHONE_1);
        // The system conversation's group notice opens the group notices.
        app.tap(string(R.string.chat_title_system));
        app.top(GroupNoticeListActivity.class);
        app.tap("notice_accept_btn");
        assertEquals(string(R.string.group_notice_accepted), text("notice_status_tv"));

        signIn(PHONE_3);
        // The joined user sees the join tip in the conversation list, and the chat says that the
        // owner invited them.
        assertTrue(app.screen(), app.shows(string(R.string.conversation_notification_group_tips_add) + " 周末群"));
        app.tap("周末群");
        assertTrue(app.screen(), app.shows("张三 邀请 王五 加入了群聊"));
    }
}
