/*
 * Single bottom image that asks its owner to show the navigation bar when tapped.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.utils.Utils;

public class NaviIconViewBottom extends LinearLayout implements View.OnClickListener{
    private Context mContext;

    private ImageView mNaviIconBottom;

    private NaviIconBottomViewChangeListener mNaviIconBottomViewChangeListener;

    public NaviIconViewBottom(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.naviicon_view_bottom, this);
        mNaviIconBottom = (ImageView) findViewById(R.id.navi_bt_bottom);
        mNaviIconBottom.setVisibility(VISIBLE);
        mNaviIconBottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while the lock app or the forced-update activity is in front. Otherwise
        // a visible icon always reports true, and the listener must be set because it is called
        // without a null check.
        if (Utils.getTopApp(mContext).startsWith(Utils.APP_NAME_XBHUNLOCK)||"com.lango.ota.ui.OTAForceUpdateActivity".equals(Utils.getTopActivityName(getContext())))
            return;
        if (mNaviIconBottom.getVisibility()==VISIBLE){
            mNaviIconBottomViewChangeListener.onChangeShowBar(true);
        }
    }

    public interface NaviIconBottomViewChangeListener {
        void onChangeShowBar(boolean isShow);
    }

    public void setOnIconChangeListener(NaviIconBottomViewChangeListener l) {
        mNaviIconBottomViewChangeListener = l;
    }

}
