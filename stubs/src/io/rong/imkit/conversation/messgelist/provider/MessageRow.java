// Stand-in for the RongCloud IM SDK (not served by any registry): the kit's row around a message item (time, portrait, name, read state).
package io.rong.imkit.conversation.messgelist.provider;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.widget.adapter.ViewHolder;

class MessageRow extends ViewHolder {
    final TextView time;
    final FrameLayout container;
    LinearLayout body;
    LinearLayout column;
    ImageView leftPortrait;
    ImageView rightPortrait;
    TextView name;
    TextView receipt;
    ViewHolder content;

    MessageRow(Context context, View itemView, TextView time, FrameLayout container) {
        super(context, itemView);
        this.time = time;
        this.container = container;
    }
}
