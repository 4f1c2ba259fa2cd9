/*
 * A small popup in the bottom right corner of an activity that previews a picture given as a URI.
 * setIvPicture stores the URI and shows the image, and it must be called before a tap so the click
 * handler has a URI to send. A tap anywhere on the popup starts the preview activity for a result
 * and closes the popup.
 */
package cn.talreren.shop.window.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.talreren.shop.R;
import cn.talreren.shop.window.activity.RecentPicturePopupWindowImagePreviewActivity;

public class RecentPicturePopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * The host activity matches this request code in onActivityResult when the preview activity
     * returns.
     */
    public static final int REQUEST_PICTURE = 34969;

    private Activity activity;
    private View contentView;
    private ImageView pictureIv;

    private String mUri;


    @SuppressLint("InflateParams")
    public RecentPicturePopupWindow(Activity activity) {
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_recent_picture_popup, null);
        // The whole content view is the click target, so a tap anywhere on the preview opens it.
        contentView.setOnClickListener(this);
        pictureIv = contentView.findViewById(R.id.picture_iv);

        this.setContentView(contentView);
        this.setWidth(dp2px(100));
        this.setHeight(dp2px(143));
        // Focusable and touchable outside with a background set, so a tap outside or a back press
        // dismisses the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setAnimationStyle(R.style.AnimationMainTitleMore);
    }

    public void setIvPicture(String uri) {
        this.mUri = uri;
        pictureIv.setScaleType(ImageView.ScaleType.CENTER_CROP);// 缩放类型
        // Uri.parse throws on a null string, so a URI must be passed. It is also kept in mUri for
        // the click handler.
        pictureIv.setImageURI(Uri.parse(uri));

    }

    public void showPopupWindow(int distanceToBottom){
        // Offsets are measured from the bottom right corner: 8dp in from the right and 4dp plus
        // distanceToBottom up. distanceToBottom is added as raw pixels, not converted from dp.
        this.showAtLocation(contentView, Gravity.BOTTOM | Gravity.RIGHT,
                dp2px(8), dp2px(4) + distanceToBottom);
    }

    private int dp2px(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 143dp at density 1.5 is 214.5,
        // plus 0.5 is 215.0, which gives 215.
        return (int) (dp * density + 0.5f);
    }



    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, RecentPicturePopupWindowImagePreviewActivity.class);
        intent.putExtra("url", mUri);
        // Started from the host activity, so the result arrives in that activity's
        // onActivityResult; the popup is dismissed right after the launch.
        activity.startActivityForResult(intent, REQUEST_PICTURE);
        this.dismiss();
    }



}
