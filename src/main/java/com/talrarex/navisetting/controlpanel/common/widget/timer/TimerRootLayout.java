/*
 * Lets a layout take a horizontal drag away from its children and report it as pixel deltas, one
 * per move. Every event first goes through a gesture detector. When the detector finds that the
 * first scroll or fling after a down is mostly horizontal, the children get a cancel, isFling is
 * set, and the rest of the gesture goes to onTouchEvent, which sends the move deltas to the
 * TouchFlingListenner. ACTION_UP or ACTION_CANCEL clears the claim, so the next down starts
 * undecided. The detector's onDown and onTouchEvent share lastX and lastY.
 */
package com.talrarex.navisetting.controlpanel.common.widget.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.talrarex.navisetting.common.utils.LogUtil;

public class TimerRootLayout extends LinearLayout {

    private static final String TAG = "TimerRootLayout";

    /**
     * The raw screen point from which the next delta is measured. The detector's onDown also sets
     * it, because onTouchEvent does not get the down when a child consumes it.
     */
    private float lastX;
    private float lastY;

    private float tranX;
    private float tranY;

    private float nowX;
    private float nowY;

    private boolean isFling = false;
    private TouchFlingListenner touchFlingListenner;

    private TimerRootGestureDetector timerRootGestureDetector;

    interface TouchFlingListenner {
        void onFling(final int tranX, final int tranY);
    }

    public void setTouchFlingListenner(TouchFlingListenner listenner) {
        this.touchFlingListenner = listenner;
    }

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

        // Once a gesture is claimed, the detector is no longer fed. isFling stays true until
        // ACTION_UP or ACTION_CANCEL clears it in onTouchEvent.
        if (isFling == false && this.timerRootGestureDetector.onTouchEvent(ev)) {
            // The child that got the down is told the gesture is taken from it.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            // This is set after the synthetic cancel, so any ACTION_CANCEL handling reached by
            // that dispatch cannot undo the claim.
            isFling = true;
        }

        if (isFling == true) {
            this.onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);

        }

        // Returns true for every claimed event except the up or cancel that ends the gesture; for
        // that last event onTouchEvent has just cleared isFling, so it returns false.
        return isFling;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_MOVE carries no pointer index bits, so for moves this is 0 and the check below
        // reads the id of the first pointer.
        int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerId(actionIndex) == 0) {
                    nowX = event.getRawX();
                    nowY = event.getRawY();


                    // The delta is measured from the previous move, not from the down: raw x 100
                    // then 112 gives tranX 12. The int cast leaves the fraction in lastX for the
                    // next move.
                    tranX = nowX - lastX;
                    tranY = nowY - lastY;

                    // Deltas are worked out even before a claim, but they go to the listener only
                    // while isFling is set.
                    if (isFling == true && touchFlingListenner != null) {
                        touchFlingListenner.onFling((int) tranX, (int) tranY);
                    }

                    lastX += (int) tranX;
                    lastY += (int) tranY;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtil.i(TAG,"=========ACTION_UP===");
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
                // Shows that no scroll or fling has been judged since the last down, so only the
                // first one after each down makes the decision.
                public boolean onEventDown;

                @Override
                public boolean onDown(MotionEvent e) {
                    this.onEventDown = true;
                    lastX = e.getRawX();
                    lastY = e.getRawY();
                    // Returning false means a down on its own never claims the gesture.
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
                    if (this.onEventDown) {
                        this.onEventDown = false;
                        // The distances are for the last step, measured as previous minus current.
                        // A first step of distanceX 15 and distanceY 4 claims the gesture. A first
                        // step of 3 and 10 leaves it with the children, and later scrolls in that
                        // gesture never claim it.
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            return true;
                        }
                        return false;
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (this.onEventDown) {
                        this.onEventDown = false;
                        // Applies the same horizontal test to velocity, for a gesture whose first
                        // judged event is a fling instead of a scroll.
                        if (Math.abs(velocityX) > Math.abs(velocityY)) {
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
        }

        public TimerRootGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }
    }


}
