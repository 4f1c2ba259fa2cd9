// Stand-in for the RongCloud IM SDK (not served by any registry): what a message item hands back to the list that shows it.
package io.rong.imkit.widget.adapter;

import android.view.View;

public interface IViewProviderListener<T> {
    /** A long press no one else took: the list offers its menu for the item. True when it showed one. */
    boolean onViewLongClick(View view, T data);
}
