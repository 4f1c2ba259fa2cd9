/*
 * Shows one user's QR code under their name and portrait, and lets the code be saved as a PNG
 * picture. onCreate reads target_id, then starts two independent loads tied to the activity's
 * lifecycle: FriendDetailViewModel fills the name and portrait, and QrCodeManager supplies the
 * bitmap, which is both shown and kept in qrCode. saveLocal reads that field, so a tap on save
 * before the bitmap has arrived does nothing.
 */
package cn.talreren.shop.window.activity;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.UserInfo;
import cn.talreren.shop.logic.QrCodeManager;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.vm.FriendDetailViewModel;

/**
 * 我的二维码：扫描后打开该用户的资料页（QrCodeManager 的用户二维码）。extra：target_id 用户 id
 */
public class MyQrCodeActivity extends TitleBarActivity {
    private ImageView headerIv;
    private TextView nameTv;
    private ImageView qrCodeIv;
    /**
     * Set only by the QR code observer and read by saveLocal; it stays null until the first result
     * with data arrives.
     */
    private Bitmap qrCode;
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("target_id");
        // Both loads are keyed by this id, so without it the screen finishes; the return stops the
        // rest of onCreate, so no layout is set.
        if (targetId == null) {
            finish();
            return;
        }
        setTitle(R.string.my_qr_code_title);
        setContentView(R.layout.activity_my_qr_code);
        getRightBtn().setVisibility(View.GONE);
        headerIv = findViewById(R.id.my_qr_header_iv);
        nameTv = findViewById(R.id.my_qr_name_tv);
        qrCodeIv = findViewById(R.id.my_qr_code_iv);
        findViewById(R.id.my_qr_save_tv).setOnClickListener(v -> saveLocal());

        FriendDetailViewModel viewModel = ViewModelProviders.of(this,
                new FriendDetailViewModel.Factory(getApplication(), targetId)).get(FriendDetailViewModel.class);
        viewModel.getUserInfo().observe(this, result -> {
            // Results without data are ignored, so the name and portrait keep whatever they last
            // showed.
            if (result.data != null) {
                UserInfo user = result.data;
                nameTv.setText(user.getName());
                ImageLoaderUtils.displayUserPortraitImage(user.getPortraitUri(), headerIv);
            }
        });
        // The layout's fixed size is the size of the code's bitmap.
        ViewGroup.LayoutParams params = qrCodeIv.getLayoutParams();
        // A new QrCodeManager is made on every onCreate, so after a recreation the code is
        // requested again and replaces the bitmap in qrCode.
        new QrCodeManager(this).getUserQRCode(targetId, params.width, params.height).observe(this, result -> {
            if (result.data != null) {
                qrCode = result.data;
                qrCodeIv.setImageBitmap(qrCode);
            }
        });
    }

    /**
     * Saves the code as a picture, where the album (and so the scan screen) can pick it.
     */
    private void saveLocal() {
        // getExternalFilesDir returns null when shared storage is unavailable; that case and a
        // missing bitmap both end the save silently.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (qrCode == null || dir == null) {
            return;
        }
        // The name depends only on the target id, so saving the same user's code again overwrites
        // the same file.
        File file = new File(dir, "qr_code_" + targetId + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            qrCode.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write shows the exception message and returns before the media scan and the
            // success toast.
            showToast(e.getMessage());
            return;
        }
        // The scan adds the new file to the media store, which is what makes it appear in the
        // album; no MIME type or callback is given.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getPath()}, null, null);
        showToast(getString(R.string.my_qr_code_save_local_success) + ":" + file.getPath());
    }
}
