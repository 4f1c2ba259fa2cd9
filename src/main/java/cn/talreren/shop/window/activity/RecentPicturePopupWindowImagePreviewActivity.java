package cn.talreren.shop.window.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;
import cn.talreren.shop.logic.FileManager;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.window.widget.AsyncImageView;

/**
 * Description:图片预览 activity
 */
public class RecentPicturePopupWindowImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView leftBackIv;
    private TextView saveTv;
    private AsyncImageView photoIv;
    private LinearLayout originalLl;
    private CheckBox checkbox;
    private TextView sendTv;

    private FileManager fileManager;

    private String uri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_recent_picture_popup_window_image_preview);
        // initView calls toLowerCase on this value, so the launching intent must supply the "url"
        // extra.
        uri = getIntent().getStringExtra("url");
        fileManager = new FileManager(this);
        initView();
        initViewModel();
    }

    private void initView() {
        leftBackIv = findViewById(R.id.left_back_iv);
        saveTv = findViewById(R.id.save_tv);
        photoIv = findViewById(R.id.photo_iv);
        originalLl = findViewById(R.id.original_ll);
        checkbox = findViewById(R.id.checkbox);
        sendTv = findViewById(R.id.send_tv);

        leftBackIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        originalLl.setOnClickListener(this);

        if (!uri.toLowerCase().startsWith("http://") && !uri.toLowerCase().startsWith("https://")) {
            photoIv.setImageURI(Uri.parse(uri));
        } else {
            ImageLoaderUtils.displayUserDescritpionImage(uri, photoIv);
        }
    }

    private void initViewModel() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back_iv:
            // Save shares the back branch, so here it only closes the screen.
            case R.id.save_tv:
                finish();
                break;
            case R.id.original_ll:
                // The whole row acts as the checkbox's touch target; the checkbox state is read
                // back only when sending.
                checkbox.setChecked(!checkbox.isChecked());
                break;
            case R.id.send_tv:
                Intent intent = new Intent();
                intent.putExtra("url", "file://" + uri);
                // The caller must read the result with this exact key, "orgin".
                intent.putExtra("orgin", checkbox.isChecked());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

        }
    }
}
