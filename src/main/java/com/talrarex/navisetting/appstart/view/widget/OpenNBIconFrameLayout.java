/*
 * Wraps window content and takes every touch away from its children while the keyguard package or
 * the forced update activity is in front. Otherwise touches pass through as usual.
 */
package com.talrarex.navisetting.appstart.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talrarex.navisetting.common.utils.Utils;

public class OpenNBIconFrameLayout extends FrameLayout {
    public OpenNBIconFrameLayout(@NonNull Context context) {
        super(context);
    }

    public OpenNBIconFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        String topApp = Utils.getTopApp(getContext());
        // 锁屏时要拦截窗口所有事件
        if (topApp.startsWith("com.talrarex.keyguard")) {
            // Returning true sends this event and the rest of its gesture to this layout instead
            // of its children.
            return true;
        }

        // ota升级时要拦截窗口所有事件
        if ("com.lango.ota.ui.OTAForceUpdateActivity".equals(Utils.getTopActivityName(getContext()))) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
