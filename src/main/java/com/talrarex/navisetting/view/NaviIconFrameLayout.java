/*
 * Container for the navigation icon that blocks touches to its children while the lock app or a
 * forced-update activity is in front.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talrarex.navisetting.utils.Utils;

public class NaviIconFrameLayout extends FrameLayout {
    public NaviIconFrameLayout(@NonNull Context context) {
        super(context);
    }

    public NaviIconFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes the whole gesture away from the children. The foreground check runs
        // again on every event that reaches this method.
        if (Utils.getTopApp(getContext()).startsWith(Utils.APP_NAME_XBHUNLOCK)
                || "com.lango.ota.ui.OTAForceUpdateActivity".equals(Utils.getTopActivityName(getContext())))
            return true;
        else
            return super.onInterceptTouchEvent(event);
    }
}
