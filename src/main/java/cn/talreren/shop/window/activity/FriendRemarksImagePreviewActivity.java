/*
 * Shows one image from the "url" extra and, when "showMore" is true, offers a button that
 * downloads it to the device through FileManager. The back button closes the screen. saveImage
 * shows the loading dialog and observes the download's LiveData until it reports SUCCESS or ERROR.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.logic.FileManager;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.util.ImageLoaderUtils;

/**
 * 图片预览：extra "url" 为图片地址；"showMore" 为 true 时可把图片保存到手机。
 */
public class FriendRemarksImagePreviewActivity extends BaseActivity implements View.OnClickListener {
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_friend_remarks_image_preview);
        url = getIntent().getStringExtra("url");

        findViewById(R.id.left_back_iv).setOnClickListener(this);
        TextView moreTv = findViewById(R.id.more_tv);
        moreTv.setOnClickListener(this);
        // showMore defaults to false, so the save button stays hidden unless the caller asks for
        // it.
        moreTv.setVisibility(getIntent().getBooleanExtra("showMore", false) ? View.VISIBLE : View.GONE);
        ImageLoaderUtils.displayUserDescritpionImage(url, (ImageView) findViewById(R.id.photo_iv));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
                finish();
                break;
            case R.id.more_tv:
                saveImage();
                break;
            default:
                break;
        }
    }

    private void saveImage() {
        showLoadingDialog("");
        // The file name is built from the current time in milliseconds, in the form
        // image_<millis>.jpg, so separate saves get separate names.
        new FileManager(this).downloadImage(url, "image_" + System.currentTimeMillis() + ".jpg").observe(this, result -> {
            if (result.status == DataLoadResultStatus.SUCCESS) {
                dismissLoadingDialog();
                // result.data is placed into the saved-image message through its format string.
                showToast(getString(R.string.image_preview_saved, result.data));
            } else if (result.status == DataLoadResultStatus.ERROR) {
                dismissLoadingDialog();
                showToast(result.msg);
            }
        });
    }
}
