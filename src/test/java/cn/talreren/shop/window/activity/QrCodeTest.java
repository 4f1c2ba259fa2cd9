/*
 * Tests the user's own QR code screen and scanning a code from an album picture. saveMyQrCode
 * takes the saved file's path from the last toast. scanFromAlbum opens the scanner from the
 * conversation tab and injects that file as if the album had returned it, so one user's saved code
 * can be scanned while signed in as another user. The final test calls the scan view model
 * directly, to check which link shapes produce a user id.
 */
package cn.talreren.shop.window.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import cn.talreren.shop.AppTestCase;
import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.util.PhotoUtils;
import cn.talreren.shop.window.vm.ScanViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My QR code and scanning one from the album (jobs J34, J35). Native graphics, so that the saved
 * picture holds the code's real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest extends AppTestCase {

    /** Me tab, my QR code, save; returns the saved picture's path. */
    private String saveMyQrCode() {
        app.tap("我的");
        app.tap("my_qr_code_rl");
        app.top(MyQrCodeActivity.class);
        app.tap("my_qr_save_tv");
        // Only the newest toast is read; the text after the success message and a colon is the
        // saved file's path.
        List<String> toasts = app.takeToasts();
        String toast = toasts.get(toasts.size() - 1);
        String prefix = string(R.string.my_qr_code_save_local_success) + ":";
        assertTrue(toast, toast.startsWith(prefix));
        return toast.substring(prefix.length());
    }

    /** Scan from the conversation tab's menu; the album hands back the picture. */
    private void scanFromAlbum(String path) {
        app.top(MainActivity.class);
        app.tap("消息");
        app.tap("more_btn");
        app.tap("扫一扫");
        Activity scan = app.top(ScanActivity.class);
        // Grants storage permission before the album button is tapped, so the permission prompt
        // does not block the flow; clearing toasts just before keeps later toast asserts limited
        // to this scan.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.takeToasts();
        app.tap("album_tv");
        Intent picked = new Intent().setData(Uri.fromFile(new File(path)));
        // Delivers a result for the request code PhotoUtils.INTENT_SELECT, with the file URI as
        // data, as though the user had picked it in the album.
        Shadows.shadowOf(scan).callOnActivityResult(PhotoUtils.INTENT_SELECT, Activity.RESULT_OK, picked);
        app.settle();
    }

    @Test
    public void myQrCodeShowsMeAndSavesThePicture() {
        signIn(PHONE_1);
        String path = saveMyQrCode();
        // A non-empty file shows that the bitmap was really written; native graphics mode is what
        // gives it real pixels.
        assertTrue(new File(path).length() > 0);
        assertTrue(app.shows("张三"));
    }

    @Test
    public void scanningAFriendsSavedCodeFromTheAlbumOpensTheirDetail() {
        // The second user saves a code and the first user scans it, so the scan resolves to
        // someone other than the viewer and the add-friend button appears.
        signIn(PHONE_2);
        String path = saveMyQrCode();
        signIn(PHONE_1);
        scanFromAlbum(path);
        app.top(FriendDetailActivity.class);
        assertTrue(app.screen(), app.shows("李四"));
        assertTrue(app.shows("add_friend_btn"));
    }

    @Test
    public void aPictureWithoutACodeIsNotRecognized() throws IOException {
        signIn(PHONE_1);
        // A plain white 200x200 PNG in the cache directory, which holds no code at all.
        File plain = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(plain)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scanFromAlbum(plain.getPath());
        assertToast(string(R.string.scan_qr_code_can_not_recognized));
        // After the not-recognized toast, the scanner stays on top instead of navigating anywhere.
        app.top(ScanActivity.class);
    }

    @Test
    public void onlyTheAppsUserLinksGiveAUser() {
        ScanViewModel viewModel = new ScanViewModel(RuntimeEnvironment.getApplication());
        // The user id is taken from the u parameter of an app user/info link, even when that link
        // is nested in another URL's key parameter. Other hosts, a missing u, and other paths give
        // ERROR with the not-recognized message.
        DataLoadResult<String> bare = viewModel.handleUri("talreren://user/info?u=20002").getValue();
        assertEquals(DataLoadResultStatus.SUCCESS, bare.status);
        assertEquals("20002", bare.data);
        assertEquals("20003", viewModel.handleUri("https://a.example/download?key=talreren://user/info?u=20003").getValue().data);
        for (String other : new String[]{"https://a.example/download?u=20002", "talreren://user/info", "talreren://user/card?u=1"}) {
            DataLoadResult<String> result = viewModel.handleUri(other).getValue();
            assertEquals(other, DataLoadResultStatus.ERROR, result.status);
            assertEquals(string(R.string.scan_qr_code_can_not_recognized), result.msg);
        }
    }
}
