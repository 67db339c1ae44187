/*
 * Builds the slide and fade animations for the side-edge button and the bar. It also reports
 * whether any of them is running, by reading static flags held by OpenNBIconView and
 * NavigationBarView.
 */
package com.talrarex.navisetting.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.talrarex.navisetting.appstart.view.NavigationBarView;
import com.talrarex.navisetting.appstart.view.OpenNBIconView;

public class AnimatorUtils {
    private static final String TAG = "AnimatorUtils";

    public static void setAnimatorOut(View topView, int transoutTranslationX, AnimatorListenerAdapter listener) {
        AnimatorSet fadeOut = new AnimatorSet();
        // Runs after the slide. Over 400 ms the view fades from 0.4 to 0 alpha, moves back to
        // translation 0 in the first half and holds there in the second.
        fadeOut.playTogether(ObjectAnimator.ofFloat(topView, "translationX", transoutTranslationX, 0, 0), ObjectAnimator.ofFloat(topView, "alpha", 0.4F, 0));
        fadeOut.setDuration(400);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(topView, "translationX", 0, transoutTranslationX);
        slideOut.setDuration(400);
        // The slide and the fade run one after the other, so the listener's end callback fires
        // about 800 ms after the start.
        set.play(slideOut).before(fadeOut);
        //这个表示动画的加速器，这个加速器会使得动画的事件变得很奇特
        //比如在指定的时间内，数值的变化很缓慢，然后突然变快了
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(listener);
        set.start();
        // Started on its own with an 800 ms delay, equal to the two 400 ms phases, so alpha snaps
        // back to 1 only after the fade. If either duration changes, this delay must change with
        // it.
        AnimatorSet restoreAlpha = new AnimatorSet();
        restoreAlpha.play(ObjectAnimator.ofFloat(topView, "alpha", 0, 1, 1).setDuration(1));
        //开始动画之前的延时时间
        restoreAlpha.setStartDelay(800);
        restoreAlpha.start();
    }

    public static void setNBAnimatorIn(View view, int animatorValue, long duration, AnimatorListenerAdapter listener) {
        ObjectAnimator translateIn = ObjectAnimator.ofFloat(view, "translationX", animatorValue, 0);
        translateIn.setDuration(duration);
        translateIn.addListener(listener);
        translateIn.start();
    }

    public static void setNBAnimatorOut(View view, int animatorValue, long duration, AnimatorListenerAdapter listener){
        ObjectAnimator translateOut = ObjectAnimator.ofFloat(view, "translationX", 0, animatorValue);
        translateOut.setDuration(duration);
        translateOut.addListener(listener);
        translateOut.start();
    }

    public static boolean isAnimating(){
        boolean animationState = OpenNBIconView.animationState
                || NavigationBarView.animationInState
                || NavigationBarView.animationOutState;

        LogUtil.d(TAG, "isAnimating: " + animationState);
        return animationState;
    }

}
