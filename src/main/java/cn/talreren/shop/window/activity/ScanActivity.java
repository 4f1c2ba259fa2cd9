/*
 * Runs a QR code scanner. CaptureManager drives the camera view and reports decoded codes, while
 * the album controls let the user pick a picture that QRCodeUtils decodes instead. Both sources
 * end in handlePhoto, which passes the text to ScanViewModel.handleUri and, on success, opens the
 * friend detail screen for the returned id. The view model's two group LiveData, observed from
 * initViewModel, open either a group conversation or the join-group screen. CaptureManager is
 * handed each lifecycle callback, the saved state and any permission answer not meant for the
 * album.
 */
package cn.talreren.shop.window.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.model.ScanGroupChatInfo;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.PhotoUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.util.qrcode.QRCodeUtils;
import cn.talreren.shop.util.qrcode.barcodescanner.BarcodeResult;
import cn.talreren.shop.util.qrcode.barcodescanner.CaptureManager;
import cn.talreren.shop.util.qrcode.barcodescanner.DecoratedBarcodeView;
import cn.talreren.shop.window.vm.ScanViewModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class ScanActivity extends BaseActivity implements View.OnClickListener {
    private ImageView leftBackIv;
    private TextView albumTv;
    private DecoratedBarcodeView barcodeScannerView;
    private TextView lightControlTv;
    private TextView selectPicTv;
    private TextView tipsTv;

    private CaptureManager capture;
    private ScanViewModel scanViewModel;
    /**
     * Mirrors the torch state. Only the torch listener changes it, and switchCameraLight reads it
     * to choose between on and off.
     */
    private boolean isCameraLightOn = false;
    private PhotoUtils photoUtils;
    /**
     * The id of the last clicked control. onRequestPermissionsResult uses it to tell album
     * permission answers from the scanner's own.
     */
    private int currentClickId;
    /**
     * Request code sent with the storage permission request in fromAlbum.
     */
    public static final int ASK_PERMISSIONS = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_scan);
        initView(savedInstanceState);
        initViewModel();
    }

    private void initView(Bundle savedInstanceState) {
        leftBackIv = findViewById(R.id.left_back_iv);
        albumTv = findViewById(R.id.album_tv);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        // These controls sit inside the scanner view's own layout, so they are looked up on that
        // view and not on the activity.
        lightControlTv = barcodeScannerView.findViewById(R.id.zxing_open_light);
        selectPicTv = barcodeScannerView.findViewById(R.id.zxing_select_pic);
        tipsTv = barcodeScannerView.findViewById(R.id.zxing_user_tips);


        leftBackIv.setOnClickListener(this);
        albumTv.setOnClickListener(this);
        lightControlTv.setOnClickListener(this);
        selectPicTv.setOnClickListener(this);

        capture = new CaptureManager(this, barcodeScannerView);
        // The manager must be built and set up from the intent and any saved state before decode
        // or stopDecode is called below.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.setOnCaptureResultListener(new CaptureManager.OnCaptureResultListener() {
            @Override
            public void onCaptureResult(BarcodeResult rawResult) {
                handlePhoto(rawResult.toString());
            }
        });

        // Network availability is checked once, at creation. With no connection the viewfinder is
        // told so and decoding is stopped; otherwise decoding starts.
        barcodeScannerView.getViewFinder().networkChange(!MyUtils.isNetWorkAvailable(this));
        if (!MyUtils.isNetWorkAvailable(this)) {
            capture.stopDecode();
        } else {
            capture.decode();
        }
        barcodeScannerView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                // The label names the next action, so while the torch is on it offers to turn it
                // off.
                lightControlTv.setText(R.string.zxing_close_light);
                isCameraLightOn = true;
            }

            @Override
            public void onTorchOff() {
                lightControlTv.setText(R.string.zxing_open_light);
                isCameraLightOn = false;
            }
        });

        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                // If the picture holds no readable code and this yields null or an empty string,
                // handlePhoto shows the not-recognized toast and stops.
                String url = QRCodeUtils.analyzeImage(uri.toString());
                handlePhoto(url);
            }

            @Override
            public void onPhotoCancel() {

            }
        }, 1);
    }

    private void initViewModel() {
        scanViewModel = ViewModelProviders.of(this).get(ScanViewModel.class);
        scanViewModel.getToGroupChatResult().observe(this, new Observer<ScanGroupChatInfo>() {
            @Override
            public void onChanged(ScanGroupChatInfo scanGroupChatInfo) {
                // Opens the group conversation using the id and name from the result, then closes
                // the scanner.
                RongIM.getInstance().startConversation(ScanActivity.this, Conversation.ConversationType.GROUP, scanGroupChatInfo.groupId, scanGroupChatInfo.groupName);
                finish();
            }
        });

        scanViewModel.getToJoinGroupResult().observe(this, new Observer<ScanGroupChatInfo>() {
            @Override
            public void onChanged(ScanGroupChatInfo scanGroupChatInfo) {
                // Opens the join-group screen for the scanned group id, then closes the scanner.
                Intent intent = new Intent(ScanActivity.this, JoinGroupActivity.class);
                intent.putExtra("target_id", scanGroupChatInfo.groupId);
                startActivity(intent);
                finish();
            }
        });
    }


    private void handlePhoto(String url) {
        // Covers both a camera result and a picture from which no text could be read.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(R.string.scan_qr_code_can_not_recognized);
            return;
        }
        // Each call observes a fresh LiveData with observeForever, which is not tied to the
        // activity lifecycle. The observer therefore detaches itself once a result other than
        // LOADING arrives.
        final LiveData<DataLoadResult<String>> liveData = scanViewModel.handleUri(url);
        liveData.observeForever(new Observer<DataLoadResult<String>>() {
            @Override
            public void onChanged(DataLoadResult<String> result) {
                if (result.status != DataLoadResultStatus.LOADING) {
                    // Removal comes before the branches, so both the success and error outcomes
                    // are handled exactly once.
                    liveData.removeObserver(this);
                }
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    Intent intent = new Intent(ScanActivity.this, FriendDetailActivity.class);
                    intent.putExtra("target_id", result.data);
                    startActivity(intent);
                    finish();
                } else if (result.status == DataLoadResultStatus.ERROR) {
                    ToastUtils.showToast(result.msg);
                    barcodeScannerView.getViewFinder().setAllowScanAnimation(false);
                    lightControlTv.setVisibility(View.INVISIBLE);
                    tipsTv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    public void fromAlbum() {
        //android 6.0动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks apply only from API 23. Older systems grant the permission
            // at install time, so the picker opens directly.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ASK_PERMISSIONS);
            } else {
                photoUtils.selectPicture(this);
            }
        } else {
            photoUtils.selectPicture(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Stored before dispatch so that a later permission callback can tell which control
        // triggered it.
        currentClickId = v.getId();
        switch (v.getId()) {
            case R.id.zxing_select_pic:
            case R.id.album_tv:
                fromAlbum();
                break;
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.zxing_open_light:
                switchCameraLight();
                break;
        }
    }

    private void switchCameraLight() {
        if (isCameraLightOn) {
            barcodeScannerView.setTorchOff();
        } else {
            barcodeScannerView.setTorchOn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on. A picked picture comes back through onPhotoResult
        // and from there into handlePhoto.
        photoUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the last click was an album control (album_tv or zxing_select_pic) the album is
        // retried, and a denial just returns. Every other permission answer is passed to
        // CaptureManager.
        if (currentClickId == R.id.album_tv || currentClickId == R.id.zxing_select_pic) {
            // fromAlbum would request the permission again if it is still missing, so without this
            // guard each denial would bring up a fresh prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            fromAlbum();
        } else {
            capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The capture manager follows the activity's resume, pause and destroy so that the camera
        // is started and released along with the screen.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the capture manager store its own state, which initializeFromIntent reads back on
        // re-creation.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the scanner view first; only keys it does not consume reach the default
        // activity handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

}
