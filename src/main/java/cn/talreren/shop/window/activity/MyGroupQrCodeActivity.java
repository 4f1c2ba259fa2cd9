/*
 * Shows a group's QR code card. It reads the target and from ids from the launching intent, asks
 * the view model for the group's info and for a QR bitmap sized to the image view's layout params,
 * and renders both as they arrive through observed LiveData. Saving and both shares capture the
 * manRl layout as a bitmap. Saving writes it to local storage and registers the file with the
 * media scanner. Both shares need a cached file path: when none exists yet, the share records its
 * kind in shareType and asks the view model to write the cache, and the cache-result observer then
 * calls that share method again, which now finds the path. Storage permission is checked before
 * each write, and currentClickId decides which action is retried when the permission result comes
 * back.
 */
package cn.talreren.shop.window.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.db.entity.GroupEntity;
import cn.talreren.shop.logic.WXManager;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.ImageViewUtils;
import cn.talreren.shop.util.MLog;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.vm.MyGroupQrCodeViewModel;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;

/**
 * 群二维码
 */
public class MyGroupQrCodeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "MyGroupQrCodeActivity";
    private MyGroupQrCodeViewModel myGroupQrCodeViewModel;

    private ImageView leftBackIv;

    private LinearLayout manRl;

    private ImageView headerIv;
    private TextView mainTv;//昵称
    private TextView subTv;//二级
    private ImageView qrCodeIv;

    private TextView saveLocalTv;
    private TextView shareWxTv;
    private TextView groupTip;
    private TextView groupVerificationTip;
    private TextView shareAppTv;

    private String targetId;
    private String fromId;

    private LinearLayout shareLl;

    /**
     * Request code for ForwardActivity; onActivityResult matches it to choose between the share
     * success and failure toasts.
     */
    private final int REQUEST_CODE_FORWARD_TO_APP = 1000;

    private final int SHARE_TYPE_WECHAT = 1;
    private final int SHARE_TYPE_XUNXIANG = 0;
    /**
     * Marks which share is waiting for the cache write, with -1 meaning none; it is set just
     * before saveQRCodeToCache and reset to -1 once a cached path is used, so later cache-result
     * updates start no further share.
     */
    private int shareType = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_group_qr_code);
        Intent intent = getIntent();
        if(intent == null){
            MLog.d(TAG,"intent can't null, to finish.");
            finish();
            return;
        }
        // Either extra may be null; both are passed unchanged to the view model requests.
        targetId = intent.getStringExtra("target_id");
        fromId = intent.getStringExtra("from_id");
        // initView must run first because the observers and the QR size request below read
        // qrCodeIv and the other views it assigns.
        initView();
        initViewModel();
    }

    private void initView()
    {
        leftBackIv      = findViewById(R.id.left_back_iv);
        manRl           = findViewById(R.id.man_rl);

         headerIv       = findViewById(R.id.header_iv);
         mainTv         = findViewById(R.id.main_tv);
         subTv          = findViewById(R.id.sub_tv);
         qrCodeIv       = findViewById(R.id.qr_code_iv);
         saveLocalTv    = findViewById(R.id.save_local_tv);
         shareWxTv      = findViewById(R.id.share_wx_tv);

         groupTip       = findViewById(R.id.group_tip);
         groupVerificationTip = findViewById(R.id.group_verification_tip);
         shareAppTv     = findViewById(R.id.share_app_tv);
         shareLl        = findViewById(R.id.share_ll);

        leftBackIv.setOnClickListener(this);
        saveLocalTv.setOnClickListener(this);
        shareWxTv.setOnClickListener(this);
        shareAppTv.setOnClickListener(this);
    }

    private void initViewModel()
    {
        myGroupQrCodeViewModel = ViewModelProviders.of(this).get(MyGroupQrCodeViewModel.class);
        // The bitmap is applied only when data is non-null, so updates without data leave the
        // image as it was.
        myGroupQrCodeViewModel.getQRCode().observe(this, result -> {
            if (result.data != null) {
                qrCodeIv.setImageBitmap(result.data);
            }
        });
        // Read in onCreate before any layout pass, so the requested QR size is the width and
        // height declared for the view, not a measured size.
        ViewGroup.LayoutParams params = qrCodeIv.getLayoutParams();
        myGroupQrCodeViewModel.getGroupInfo().observe(this, result -> {
            if (result.data != null) {
                updateGroupInfo(result.data);
            }
        });

        myGroupQrCodeViewModel.getSaveLocalResult().observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                // result.data is the saved file's path; scanning it registers the file with the
                // media store, and the same path is shown in the toast.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{result.data}, null, null);
                ToastUtils.showToast(getString(R.string.my_qr_code_save_local_success) + ":" + result.data, Toast.LENGTH_LONG);
            }
        });
        // Finishes a pending share: after a successful cache write the share method runs again and
        // now reads the cached path from this LiveData's current value.
        myGroupQrCodeViewModel.getSaveCacheBitmapResult().observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                if (shareType == SHARE_TYPE_WECHAT) {
                    shareWx();
                } else if (shareType == SHARE_TYPE_XUNXIANG) {
                    shareApp();
                }
            }
        });
        // 请求数据
        myGroupQrCodeViewModel.requestGroupInfo(targetId);
        myGroupQrCodeViewModel.requestGroupQRCode(targetId,fromId,params.width,params.height);
    }
    /**
     * Set on every click, the back arrow included; onRequestPermissionsResult reads it to retry
     * the action that asked for the permission.
     */
    private int currentClickId;
    @Override
    public void onClick(View v) {
        currentClickId = v.getId();
        switch (v.getId()){
            case R.id.left_back_iv:{
                finish();
                break;
            }
            case R.id.save_local_tv:{
                //保存本地
                saveLocal();
                break;
            }
            case R.id.share_wx_tv:{
                //如果bitmap位空，保存，再分享，否则直接分享
                shareWx();
                break;
            }
            case R.id.share_app_tv:{
                shareApp();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills in the portrait, name and member count; a certiStatus of 0 hides the QR image, the tip
     * and the share row and shows the verification tip, while any other value leaves the
     * visibility unchanged.
     */
    private void updateGroupInfo(GroupEntity groupEntity){
        ImageLoaderUtils.displayGroupPortraitImage(groupEntity.getPortraitUri(), headerIv);
        mainTv.setText(groupEntity.getName());
        subTv.setText(getString(R.string.common_member_count, groupEntity.getMemberCount()));
        subTv.setVisibility(View.VISIBLE);
        int certiStatus = groupEntity.getCertiStatus();
        if(certiStatus == 0) {
            qrCodeIv.setVisibility(View.INVISIBLE);
            groupTip.setVisibility(View.INVISIBLE);
            shareLl.setVisibility(View.GONE);

            groupVerificationTip.setVisibility(View.VISIBLE);
        }
    }

    private void saveLocal()
    {
        // On API 23 and above, a missing storage permission triggers a request and returns; the
        // save is retried from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ASK_PERMISSIONS);
                return;
            }
        }
        // The bitmap comes from the manRl layout rather than from qrCodeIv; the outcome arrives
        // through getSaveLocalResult.
        myGroupQrCodeViewModel.saveQrCodeToLocal( ImageViewUtils.getBackgroundBitmap(manRl));
    }

    private void shareWx(){
        // Once the cache result holds a path, every later share reuses that file without writing
        // it again.
        DataLoadResult<String> saveCacheBitmapResult = myGroupQrCodeViewModel.getSaveCacheBitmapResult().getValue();
        if(saveCacheBitmapResult != null && saveCacheBitmapResult.data != null){
            shareType = -1;
            WXManager.getInstance().sharePicture(saveCacheBitmapResult.data);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ASK_PERMISSIONS);
                    return;
                }
            }
            // Example: a first WeChat tap with no cached path sets shareType to 1 and writes the
            // cache; the observer sees SUCCESS with shareType 1 and calls shareWx, which now finds
            // the path, resets shareType to -1 and shares.
            shareType = SHARE_TYPE_WECHAT;
            myGroupQrCodeViewModel.saveQRCodeToCache(ImageViewUtils.getBackgroundBitmap(manRl));
        }

    }

    private void shareApp(){
        DataLoadResult<String> saveCacheBitmapResult = myGroupQrCodeViewModel.getSaveCacheBitmapResult().getValue();
        if(saveCacheBitmapResult != null && saveCacheBitmapResult.data != null){
            shareType = -1;
            // The cached path is wrapped as a file Uri and passed as both Uri arguments of the
            // image message.
            Uri localPath = Uri.fromFile(new File(saveCacheBitmapResult.data));
            ImageMessage imageMessage = ImageMessage.obtain(localPath, localPath, true);
            // The message has an empty target id and type NONE; it only carries the image to
            // ForwardActivity inside forward_message_list.
            Message forwardMessage = Message.obtain("",Conversation.ConversationType.NONE,imageMessage);
            Intent intentForward = new Intent(this, ForwardActivity.class);
            ArrayList<Message> forwardMsgList = new ArrayList<>();
            forwardMsgList.add(forwardMessage);
            intentForward.putParcelableArrayListExtra("forward_message_list", forwardMsgList);
            intentForward.putExtra("enable_toast", false);
            intentForward.putExtra("forward_use_sdk",false);
            startActivityForResult(intentForward, REQUEST_CODE_FORWARD_TO_APP);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ASK_PERMISSIONS);
                    return;
                }
            }
            // Same deferred flow as the WeChat branch, except that the observer finishes it by
            // calling shareApp.
            shareType = SHARE_TYPE_XUNXIANG;
            myGroupQrCodeViewModel.saveQRCodeToCache(ImageViewUtils.getBackgroundBitmap(manRl));
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK shows success and ForwardActivity.RESULT_FAILED shows failure; any other
        // result code shows nothing.
        if (requestCode == REQUEST_CODE_FORWARD_TO_APP) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.showToast(R.string.common_share_success);
            } else if (resultCode == ForwardActivity.RESULT_FAILED) {
                ToastUtils.showToast(R.string.common_share_failed);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission directly rather than reading grantResults, so a denial just
        // returns; below API 23 nothing is retried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (currentClickId == R.id.save_local_tv) {
                saveLocal();
            } else if (currentClickId == R.id.share_app_tv) {
                shareApp();
            } else if (currentClickId == R.id.share_wx_tv) {
                shareWx();
            }
        }
    }
    /**
     * The one request code used by all three storage permission requests; the callback does not
     * check it.
     */
    public final static int ASK_PERMISSIONS = 200;
}
