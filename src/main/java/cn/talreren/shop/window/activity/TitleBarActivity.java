/*
 * Builds every screen under a shared title bar by overriding setContentView. It installs the bar
 * layout, then inflates the subclass layout into the bar's content frame. Activity titles are
 * mirrored into the bar's title text.
 */
package cn.talreren.shop.window.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.talreren.shop.R;

/**
 * A screen under the app's title bar: back arrow, title (setTitle) and a right button.
 */
public class TitleBarActivity extends BaseActivity {
    private TextView titleTv;
    private Button rightBtn;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_title_bar);
        titleTv = findViewById(R.id.title_bar_title_tv);
        rightBtn = findViewById(R.id.title_bar_right_btn);
        findViewById(R.id.title_bar_back_iv).setOnClickListener(v -> finish());
        // Picks up any title set before this call; for example, SettingSecurityActivity calls
        // setTitle first, and that title appears here.
        titleTv.setText(getTitle());
        ViewGroup content = findViewById(R.id.title_bar_content_fl);
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleTv is null until setContentView runs, so earlier title changes are applied by the
        // getTitle() copy instead.
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    /**
     * Returns null if called before setContentView.
     */
    public View getRightBtn() {
        return rightBtn;
    }
}
