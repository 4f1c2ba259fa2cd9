/*
 * Hosts a vertical RecyclerView with a side letter index and scrolls the list to the letter being
 * touched. The constructor inflates the layout, gives the index view the letter TextView, and
 * subscribes to its touches. A touched letter goes to the adapter set through setAdapter, which
 * returns the item position for that letter. The list then jumps to that position, or stays put
 * when the adapter returns -1.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.window.adapter.RecyclerViewSideBarLayoutAdapter;

/**
 * 带SideBar字母索引的RecyclerView列表布局
 */
public class RecyclerViewSideBarLayout extends LinearLayout {
    private Context context;
    private RecyclerViewSideBarLayoutAdapter adapter;

    private TextView sidebarLetterTv;
    private SideBarIndexView sidebarIndexView;
    private RecyclerView listRv;

    public RecyclerViewSideBarLayout(Context context) {
        this(context, null, 0);
    }

    public RecyclerViewSideBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewSideBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 初始化变量
        this.context = context;

        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.widget_recycler_view_sidebar, this);

        // 获取控件
        sidebarLetterTv = findViewById(R.id.sidebar_letter_tv);
        sidebarIndexView = findViewById(R.id.side_bar_index_view);
        listRv = findViewById(R.id.list_rv);

        // 给控件设置值
        sidebarIndexView.setTextView(sidebarLetterTv);
        // A layout manager must be set before the list can lay out items or handle
        // scrollToPosition; the default LinearLayoutManager is vertical.
        listRv.setLayoutManager(new LinearLayoutManager(context));

        // 给控件设置监听器
        sidebarIndexView.setOnTouchListener(onTouchListener);
    }

    public void setAdapter(RecyclerViewSideBarLayoutAdapter adapter) {
        // Kept in a field so the touch listener can ask it for section positions; touches before
        // setAdapter is called do nothing.
        this.adapter = adapter;
        this.listRv.setAdapter(adapter);
    }

    /**
     * 监听sidebarIndexView的触摸，滚动到对应字母的位置
     */
    private SideBarIndexView.OnTouchListener onTouchListener = new SideBarIndexView.OnTouchListener() {
        @Override
        public void onTouch(String letter) {
            if (adapter != null) {
                // Only the first character of the touched letter is used as the section key, so
                // "B" looks up 'B'.
                int position = adapter.getPositionForSection(letter.charAt(0));
                // -1 marks a letter with no matching item; the list keeps its current position in
                // that case.
                if (position != -1) {
                    // Jumps to the item without animating the scroll.
                    listRv.scrollToPosition(position);
                }
            }
        }
    };
}
