/*
 * Root layout that takes over a touch gesture once it proves mostly horizontal and reports its
 * movement to a listener. A GestureDetector judges only the first scroll or fling of each gesture;
 * if that is more horizontal than vertical, dispatchTouchEvent sends the children a cancel and
 * routes the rest of the gesture to onTouchEvent. There each move of the first pointer yields
 * integer x and y offsets for TouchFlingListenner. Until the takeover, events reach the children
 * as usual.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TimerRootLayout extends LinearLayout {
    private static final String TAG = "TimerRootLayout";
    /**
     * lastX and lastY hold the raw screen position that offsets are measured from; onDown and
     * ACTION_DOWN both set them.
     */
    private float lastX, lastY, tranX, tranY, nowX, nowY;
    private boolean isFling = false;
    private TouchFlingListenner touchFlingListenner;
    private TimerRootGestureDetector timerRootGestureDetector;

    public TimerRootLayout(Context context) {
        super(context);
        timerRootGestureDetector = new TimerRootGestureDetector(context);
    }

    public TimerRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        timerRootGestureDetector = new TimerRootGestureDetector(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed;
        // Once set, isFling holds until ACTION_UP or ACTION_CANCEL. The detector is not asked
        // again mid-gesture, and the children get a cancel in place of the rest of the gesture.
        if (!isFling) {
            isFling = timerRootGestureDetector.onTouchEvent(ev);
            if (isFling) {
                // A copy is cancelled so the original event passes on unchanged; the copy is
                // recycled once dispatched.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                // With no child touched, the cancel went to this view's onTouchEvent, which
                // cleared isFling.
                isFling = true;
            }
        }
        if (isFling) {
            // Children are bypassed here; the return value is isFling after handling, so the up or
            // cancel that ends the takeover reports false.
            onTouchEvent(ev);
            consumed = isFling;
        } else {
            consumed = super.dispatchTouchEvent(ev);
        }
        return consumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For ACTION_MOVE the index bits are zero, so this picks the first pointer in the event,
        // and offsets are taken only while its id is 0.
        int pointer_index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        // The switch uses the full action, so a pointer down or up carrying a non-zero index
        // matches no case and goes to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Claims the gesture when no child took the down, so later events of it come back
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                final int pointerId = event.getPointerId(pointer_index);
                if (pointerId == 0) {
                    nowX = event.getRawX();
                    nowY = event.getRawY();
                    // Offsets are per event, e.g. raw x going from 100 to 112 gives tranX 12. The
                    // int cast leaves the fraction in lastX for the next event.
                    tranX = nowX - lastX;
                    tranY = nowY - lastY;


                    // Offsets are tracked on every move but reported only during a takeover; a
                    // null listener is allowed.
                    if (isFling) {
                        if (touchFlingListenner != null) {
                            touchFlingListenner.onFling((int) tranX, (int) tranY);
                        }
                    }
                    lastX += (int) tranX;
                    lastY += (int) tranY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "=========ACTION_UP===");
                isFling = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                return false;

            case MotionEvent.ACTION_POINTER_UP:
                return false;
        }
        return super.onTouchEvent(event);
    }

    public class TimerRootGestureDetector extends GestureDetector {

        public TimerRootGestureDetector(Context context) {
            this(context, new OnGestureListener() {
                private boolean onEventDown;

                @Override
                public boolean onDown(MotionEvent e) {
                    // Set on every down so that only the first scroll or fling callback of a
                    // gesture decides; later ones return false.
                    onEventDown = true;
                    // The layout's own ACTION_DOWN is not reached when a child takes the down, so
                    // the start point is recorded here for the offsets in onTouchEvent.
                    lastX = e.getRawX();
                    lastY = e.getRawY();
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (onEventDown) {
                        onEventDown = false;
                        // Absolute values make direction irrelevant: a first scroll of 9 px across
                        // and 3 px down returns true and starts the takeover, while 3 across and 9
                        // down returns false for good.
                        return Math.abs(distanceX) > Math.abs(distanceY);
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (onEventDown) {
                        onEventDown = false;
                        // The same test on speed, for a gesture whose first callback is a fling
                        // rather than a scroll.
                        return Math.abs(velocityX) > Math.abs(velocityY);
                    }
                    return false;
                }
            });
        }

        public TimerRootGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }
    }


    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface TouchFlingListenner {
        void onFling(int tranX, int tranY);
    }

    public void setTouchFlingListenner(TouchFlingListenner touchFlingListenner) {
        this.touchFlingListenner = touchFlingListenner;
    }
}
