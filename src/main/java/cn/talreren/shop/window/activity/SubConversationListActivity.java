/*
 * Hosts the IM library's ConversationListFragment under the title bar, titled with the string
 * passed in the route's TITLE extra.
 */
package cn.talreren.shop.window.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.talreren.shop.R;

import io.rong.imkit.conversationlist.ConversationListFragment;
import io.rong.imkit.utils.RouteUtils;

/**
 * 聚合会话（如系统消息）的会话列表：IM 的会话列表只显示 conversation_type 这一类，标题为 title。
 */
public class SubConversationListActivity extends TitleBarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_conversation_list);
        setTitle(getIntent().getStringExtra(RouteUtils.TITLE));
        getRightBtn().setVisibility(View.GONE);
        // After a recreation the fragment manager restores the fragment it already holds, so
        // adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sub_conversation_fl, new ConversationListFragment()).commit();
        }
    }
}
