/*
 * Shows a side-edge button that, when tapped, asks a listener to show the bar, then plays a
 * slide-out animation on the button and hides itself. The constructor picks the left or right pair
 * of views from one inflated layout. onClick runs a chain of guards before calling the listener
 * and startOpenNBAnimation. The static animationState flag stays set while that animation runs and
 * is read by AnimatorUtils.isAnimating, so while either side animates, clicks on both sides are
 * ignored. setOnNBViewChangeListener must be called before the first click that passes the guards.
 */
package com.talrarex.navisetting.appstart.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.appstart.interfaces.NBViewChangeListener;
import com.talrarex.navisetting.appstart.presenter.NBWindowManager;
import com.talrarex.navisetting.common.utils.AnimatorUtils;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.Utils;

/**
 * @desciption 展开的状态栏图标
 */
public class OpenNBIconView extends LinearLayout implements View.OnClickListener {

    private final String TAG = "OpenNBIconVIew";
    private Context mContext;
    private boolean isLeftSide = false;
    private RelativeLayout mOpenNBIconRl;
    private Button mOpenIconBtn;
    /**
     * Static, so the left and right instances share it; it is true from the start to the end of
     * the 800 ms animation set.
     */
    public static boolean animationState = false;
    private NBViewChangeListener mNBViewChangeListener;

    public OpenNBIconView(Context context, boolean isLeftSide) {
        super(context);
        this.mContext = context;
        this.isLeftSide = isLeftSide;
        initView();
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.open_nb_icon_layout, this);
        // The layout holds views for both sides, and only the pair chosen here gets click
        // listeners in this instance.
        if (isLeftSide)
        {
            mOpenNBIconRl = view.findViewById(R.id.open_nb_ic_left);
            mOpenIconBtn = view.findViewById(R.id.open_nb_ic_btn_left);
        }
        else
        {
            mOpenNBIconRl = view.findViewById(R.id.open_nb_ic_right);
            mOpenIconBtn = view.findViewById(R.id.open_nb_ic_btn_right);
        }

        mOpenNBIconRl.setOnClickListener(this);
        mOpenIconBtn.setOnClickListener(this);

        mOpenNBIconRl.setVisibility(VISIBLE);
        mOpenIconBtn.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each guard below returns before the listener is called, so a blocked tap changes no
        // state.
        String topApp = Utils.getTopApp(mContext);
        //避免锁屏状态下，点击图标影响到通过锁屏启动程序
        if (topApp.startsWith("com.talrarex.keyguard")) {
            return;
        }

        // ota升级时不响应该事件
        if ("com.lango.ota.ui.OTAForceUpdateActivity".equals(Utils.getTopActivityName(mContext))) {
            return;
        }

        if (AnimatorUtils.isAnimating()){
            return ;
        }

        // A bar already shown on this side blocks the tap, but a bar shown on the other side does
        // not.
        if (NBWindowManager.getInstance().getNBViewLeft() != null && isLeftSide){
            LogUtil.d(TAG, "onClick: has NavigationBarView left ,can't click");
            return ;
        }

        if (NBWindowManager.getInstance().getNBViewRight() != null && !isLeftSide){
            LogUtil.d(TAG, "onClick: has NavigationBarView right ,can't click");
            return ;
        }

        // Added views are removed in both branches, before the bar state changes.
        mNBViewChangeListener.removeAddedViews();

        if (mOpenNBIconRl.getVisibility() == View.VISIBLE) {
            mNBViewChangeListener.onChangeShowBar(true);
            startOpenNBAnimation(isLeftSide);
        } else {
            mNBViewChangeListener.onChangeShowBar(false);
        }
    }

    public void startOpenNBAnimation(boolean isLeft) {

        // The button is widened to the x48 size for the animated background and set back to x38
        // when the animation ends.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOpenIconBtn.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(R.dimen.x48);
        params.height = getResources().getDimensionPixelSize(R.dimen.y66);
        mOpenIconBtn.setLayoutParams(params);

        if (isLeft){
            mOpenIconBtn.setBackground(getContext().getDrawable(R.mipmap.icon_open_nb_ic_left_ani));
        }else {
            mOpenIconBtn.setBackground(getContext().getDrawable(R.mipmap.icon_open_nb_ic_right_ani));
        }

        int navigationBarIconWidth = NBWindowManager.getNavigationBarIconWidth(mContext);
        // Left icons slide toward positive x and right icons toward negative x: with an icon width
        // of 60 px the left button moves +60 and the right one -60.
        int animatValue = (isLeft) ? navigationBarIconWidth : -navigationBarIconWidth;
        AnimatorUtils.setAnimatorOut(mOpenIconBtn, animatValue, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationState = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationState = false;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOpenIconBtn.getLayoutParams();
                params.width = mContext.getResources().getDimensionPixelSize(R.dimen.x38);
                params.height = mContext.getResources().getDimensionPixelSize(R.dimen.y66);
                mOpenIconBtn.setLayoutParams(params);
                if (isLeft){
                    mOpenIconBtn.setBackground(getContext().getDrawable(R.mipmap.icon_open_nb_ic_left));
                }else {
                    mOpenIconBtn.setBackground(getContext().getDrawable(R.mipmap.icon_open_nb_ic_right));
                }
                // Hides the whole view, not only the button. By now the button's translation is
                // back to 0, and AnimatorUtils restores its alpha shortly after.
                setVisibility(View.GONE);
            }
        });
    }

    public void setOnNBViewChangeListener(NBViewChangeListener listener){
        this.mNBViewChangeListener = listener;
    }
}
