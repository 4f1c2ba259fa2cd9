/*
 * Avatar picker with "take photo" and "choose from album", both handled by PhotoUtils. Its result
 * listener closes the dialog and hands the chosen Uri to OnSelected, and a cancel only closes it.
 * Activity results arrive in onActivityResult, which passes them to PhotoUtils.
 * setPermissionCameraResult must be called before the view is created, because the observer is
 * attached in onViewCreated.
 */
package cn.talreren.shop.window.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import cn.talreren.shop.util.PhotoUtils;

/**
 * 更换头像：拍照或从相册选择，选好的图片（缓存文件 Uri）交给 OnSelected 后关闭。
 * Taking a photo needs the camera permission; the host activity passes permission answers on
 * through setPermissionCameraResult (the request code), and the camera starts once it is granted.
 */
public class UpdateHeaderDialog extends BottomMenuDialog {
    /**
     * Request code used both to ask for the camera permission and to recognise the answer in the
     * LiveData observer.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1001;

    private OnSelected onSelected;
    /**
     * Carries the request code of each permission answer the host receives. It is observed only
     * while the dialog's view exists.
     */
    private LiveData<Integer> permissionCameraResult;
    /**
     * Set only when this dialog asks for the camera. Answers to other requests, or a replayed
     * value, then do not open the camera.
     */
    private boolean waitingCameraPermission;
    private final PhotoUtils photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
        @Override
        public void onPhotoResult(Uri uri) {
            // dismissAllowingStateLoss is used because results can arrive after the fragment's
            // state is saved, when plain dismiss would throw.
            dismissAllowingStateLoss();
            if (onSelected != null) {
                onSelected.selected(uri);
            }
        }

        @Override
        public void onPhotoCancel() {
            dismissAllowingStateLoss();
        }
    }, 0);

    public void setOnSelected(OnSelected onSelected) {
        this.onSelected = onSelected;
    }

    public void setPermissionCameraResult(LiveData<Integer> permissionCameraResult) {
        this.permissionCameraResult = permissionCameraResult;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a LiveData set by this point, a grant goes unnoticed and the user must tap the
        // item again.
        if (permissionCameraResult != null) {
            permissionCameraResult.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer requestCode) {
                    // Only the answer to this dialog's own request opens the camera.
                    if (waitingCameraPermission && requestCode != null && requestCode == REQUEST_CAMERA_PERMISSION) {
                        waitingCameraPermission = false;
                        // Checked again because the answer may be a denial. Then nothing happens,
                        // and the flag is already cleared.
                        if (hasCameraPermission()) {
                            photoUtils.takePicture(UpdateHeaderDialog.this);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void addItems() {
        addItem("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCameraPermission()) {
                    photoUtils.takePicture(UpdateHeaderDialog.this);
                } else {
                    waitingCameraPermission = true;
                    // The permission is requested through the activity, so the answer reaches the
                    // activity and comes back here only through the LiveData.
                    requireActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
        addItem("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoUtils.selectPicture(UpdateHeaderDialog.this);
            }
        });
    }

    private boolean hasCameraPermission() {
        return requireContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requireActivity throws if the dialog is already detached.
        photoUtils.onActivityResult(requireActivity(), requestCode, resultCode, data);
    }

    public interface OnSelected {
        void selected(Uri outUri);
    }
}
