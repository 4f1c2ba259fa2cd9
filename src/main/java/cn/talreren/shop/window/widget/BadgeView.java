/*
 * Tracks a touch from down to up and, when a drag listener is set, treats a release far from the
 * starting point as dragging the badge out.
 */
package cn.talreren.shop.window.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A number badge. Dragged away from where it sits and let go, it hides and tells its listener.
 */
public class BadgeView extends TextView {
    private OnDragListencer dragListencer;
    private float downX, downY;

    public interface OnDragListencer {
        void onDragOut();
    }

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListencer(OnDragListencer dragListencer) {
        this.dragListencer = dragListencer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, the badge handles touches as a plain TextView.
        if (dragListencer == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, compared with the release point on ACTION_UP.
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // The threshold is a straight-line distance of twice the view's height. For a 20
                // px tall badge, a release more than 40 px away hides it; a shorter drag does
                // nothing.
                if (Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > getHeight() * 2) {
                    setVisibility(GONE);
                    dragListencer.onDragOut();
                }
                return true;
            default:
                // Consuming every event keeps the rest of the gesture coming to this view.
                return true;
        }
    }
}
