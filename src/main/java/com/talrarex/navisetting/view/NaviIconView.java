/*
 * Edge handle that flips between a collapsed button and an expanded button, with one visible at a
 * time, using a two-step horizontal squeeze. The side passed to the constructor decides which pair
 * of layout buttons is used. Taps, closeNaviBarView and changeIconStatus each start the first half
 * of the flip. Its end listener swaps the buttons and plays the second half, while the owner
 * learns the new state through NaviIconViewChangeListener.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.utils.Utils;

/**
 * 导航栏入口
 */
public class NaviIconView extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "NaviIconView";
    private Context mContext;

    /**
     * On both sides, mNaviIconLeft holds the collapsed button and mNaviIconRight the expanded one.
     */
    private Button mNaviIconLeft;
    private Button mNaviIconRight;
    private NaviIconFrameLayout naviIon_framelayout;

    private boolean isLeftSide;

    private NaviIconViewChangeListener mNaviIconViewChangeListener;

    public NaviIconView(Context context,boolean isLeftSide) {
        super(context);
        mContext = context;
        this.isLeftSide=isLeftSide;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.naviicon_view, this);
        if (isLeftSide){
            mNaviIconLeft = (Button) findViewById(R.id.navi_bt_left);
            mNaviIconLeft.setVisibility(VISIBLE);
            mNaviIconRight = (Button) findViewById(R.id.navi_bt_left_expand);
            mNaviIconRight.setVisibility(VISIBLE);
        }else {
            mNaviIconLeft = (Button) findViewById(R.id.navi_bt_right);
            mNaviIconLeft.setVisibility(VISIBLE);
            mNaviIconRight = (Button) findViewById(R.id.navi_bt_right_expand);
            mNaviIconRight.setVisibility(VISIBLE);
        }
        mNaviIconLeft.setOnClickListener(this);
        mNaviIconRight.setOnClickListener(this);
        // Whatever the side, the view starts collapsed: collapsed shown, expanded gone. The flip
        // depends on exactly one of the two being visible.
        mNaviIconLeft.setVisibility(VISIBLE);
        mNaviIconRight.setVisibility(GONE);
        sato0.setDuration(200);
        sato1.setDuration(200);
        sato0.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is unchanged when the first half ends, so it still shows which button
                // was up. That button drops its finished animation, the pair swaps, and sato1
                // grows the other button from zero width.
                if (mNaviIconLeft.getVisibility() == VISIBLE) {
                    mNaviIconLeft.setAnimation(null);
                    showNaviViewRight();
                    mNaviIconRight.startAnimation(sato1);
                } else {
                    mNaviIconRight.setAnimation(null);
                    showNaviViewLeft();
                    mNaviIconLeft.startAnimation(sato1);
                }
            }
        });
    }

    /**
     * First half: X scale from 1 to 0 and Y unchanged, pivoting on the middle of the parent. sato1
     * is the reverse. Both last 200 ms.
     */
    private ScaleAnimation sato0 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
    private ScaleAnimation sato1 = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
            ScaleAnimation.RELATIVE_TO_PARENT, 0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);

    private void showNaviViewLeft() {
        mNaviIconLeft.setVisibility(VISIBLE);
        mNaviIconRight.setVisibility(GONE);
    }

    private void showNaviViewRight() {
        mNaviIconLeft.setVisibility(GONE);
        mNaviIconRight.setVisibility(VISIBLE);
    }

    /**
     * set Navi Icon visibility
     * @param visibility
     */
    public void setNaviIconVisibility(int visibility){
        // Only the collapsed button changes; the expanded one keeps its state.
        if (mNaviIconLeft != null){
            mNaviIconLeft.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the lock app or the forced-update activity is in front.
        if (Utils.getTopApp(mContext).startsWith(Utils.APP_NAME_XBHUNLOCK)||"com.lango.ota.ui.OTAForceUpdateActivity".equals(Utils.getTopActivityName(getContext())))
            return;
        if (mNaviIconLeft.getVisibility() == VISIBLE) {
            mNaviIconLeft.startAnimation(sato0);
            // The touch USB data close and the show broadcast happen only when a listener is
            // registered.
            if (mNaviIconViewChangeListener != null){
                mNaviIconViewChangeListener.onChangeShowBar(true);
                Utils.closeTpUsbData();
                Intent intent=new Intent(Utils.ACTION_XBH_NAVIGATION_BAR_ICON_VIEW_SHOW);
                intent.putExtra("show",true);
                mContext.sendBroadcast(intent);
            }
        } else {
            mNaviIconRight.startAnimation(sato0);
            if (mNaviIconViewChangeListener != null)
                mNaviIconViewChangeListener.onChangeShowBar(false);
        }
    }

    public void closeNaviBarView(){
        // Collapses only when the expanded button is showing, and reports false to the listener.
        if(mNaviIconRight!=null&&mNaviIconRight.getVisibility()==VISIBLE){
            mNaviIconRight.startAnimation(sato0);
            if (mNaviIconViewChangeListener != null)
                mNaviIconViewChangeListener.onChangeShowBar(false);
        }
    }

    public interface NaviIconViewChangeListener {
        void onChangeShowBar(boolean isShow);
    }

    public void setOnIconChangeListener(NaviIconViewChangeListener l) {
        mNaviIconViewChangeListener = l;
    }

    /**
     * 改变当前Icon的显示状态
     */
    public void changeIconStatus(boolean isShow){
        // Plays the same flip as a tap but neither tells the listener nor broadcasts. true flips
        // from collapsed and false from expanded; if that starting button is not visible, nothing
        // happens.
        if(isShow){
            if(mNaviIconLeft.getVisibility()==VISIBLE){
                mNaviIconLeft.startAnimation(sato0);
            }
        }else{
            if(mNaviIconRight.getVisibility()==VISIBLE){
                mNaviIconRight.startAnimation(sato0);
            }
        }
    }
}
