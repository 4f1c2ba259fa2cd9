/*
 * Shows a one-line notice with a trailing arrow that appears only when the notice carries a url.
 * setNotice stores the url and updates the text and the arrow. A tap on the inner notice layout
 * hands that stored url to the registered OnNoticeClickListener, and the tap is dropped when
 * either the listener or the url is missing.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talreren.shop.R;

public class ChatNoticeView extends RelativeLayout {
    private RelativeLayout noticeRl;
    private ImageView audioIv;
    private ImageView rightArrowIv;
    private TextView msgTv;
    private Context context;
    private String url;
    
    public ChatNoticeView(Context context) {
        this(context,null);
    }
    
    public ChatNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    
    public ChatNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    
    private void initView() {
        // Inflating with this view as root attaches the layout's views directly under it, so the
        // lookups below search its own children.
        View inflate = View.inflate(context, R.layout.view_chat_notice, this);
        noticeRl = inflate.findViewById(R.id.notice_rl);
        audioIv = inflate.findViewById(R.id.audio_iv);
        rightArrowIv = inflate.findViewById(R.id.right_arrow_iv);
        msgTv = inflate.findViewById(R.id.msg_tv);
        
        noticeRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both are checked at tap time, so a listener set after setNotice, or a url
                // cleared by a later setNotice, takes effect at once.
                if (onNoticeClickListener != null && !TextUtils.isEmpty(url)) {
                    onNoticeClickListener.onClick(v, url);
                }
            }
        });
    }
    
    /**
     * 设置提示
     */
    public void setNotice(String msg, String url) {
        this.url = url;
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        msgTv.setText(msg);
        // With no url the arrow is removed (GONE, freeing its space) and this view is marked
        // unclickable. Taps on the inner layout are still filtered by the url check in its
        // listener.
        if (TextUtils.isEmpty(url)) {
            setClickable(false);
            rightArrowIv.setVisibility(GONE);
        } else {
            setFocusable(true);
            setClickable(true);
            rightArrowIv.setVisibility(VISIBLE);
        }
    }
    
    private OnNoticeClickListener onNoticeClickListener;
    
    public void setOnNoticeClickListener(OnNoticeClickListener onNoticeClickListener) {
        this.onNoticeClickListener = onNoticeClickListener;
    }
    
    public interface OnNoticeClickListener {
        void onClick(View view, String url);
    }
}
