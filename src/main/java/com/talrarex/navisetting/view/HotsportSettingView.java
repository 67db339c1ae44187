/*
 * A two-stage overlay panel. It first shows a setting panel with cancel and ok buttons. Ok
 * launches the settings package and asks the listener to hide the view. Cancel switches to a tip
 * stage, and the tip's ok button enables the access point through WifiStatus before hiding. The
 * owner must register a HotsportSettingViewListener, because both ok paths call it without a null
 * check.
 */
package com.talrarex.navisetting.view;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrarex.navisetting.R;
import com.talrarex.navisetting.utils.PackageUtils;
import com.talrarex.navisetting.common.utils.WifiStatus;

public class HotsportSettingView extends RelativeLayout implements View.OnClickListener {

    private String TAG = "HotsportSettingView";
    /**
     * Kept for the WifiStatus and PackageUtils calls in onClick.
     */
    private Context mContext;
    private Button hotsport_setting_cancel;
    private Button hotsport_setting_ok;
    private RelativeLayout hotsport_setting_layout;
    private ImageView hotsport_tip;
    private RelativeLayout hotsport_tip_layout;
    private Button hotsport_tip_ok;
    public HotsportSettingView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Inflates the layout as children of this view, then wires all three buttons to this listener.
     * Every view field used by onClick is looked up here, so this must run before any click.
     */
    private void initView() {
        inflate(getContext(), R.layout.hotsportsetting_layout, this);
        hotsport_setting_cancel = (Button) findViewById(R.id.hotsport_setting_cancel);
        hotsport_setting_cancel.setOnClickListener(this);
        hotsport_setting_ok=(Button) findViewById(R.id.hotsport_setting_ok);
        hotsport_setting_ok.setOnClickListener(this);
        hotsport_tip_ok=(Button)findViewById(R.id.hotsport_tip_ok);
        hotsport_tip_ok.setOnClickListener(this);
        hotsport_setting_layout = (RelativeLayout)findViewById(R.id.hotsport_setting_layout);
        hotsport_tip = (ImageView) findViewById(R.id.hotsport_tip);
        hotsport_tip_layout = (RelativeLayout)findViewById(R.id.hotsport_tip_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only logs; key handling is left to RelativeLayout.
        Log.v(TAG, "onKeyDown =keyCode= " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Cancel does not hide the overlay. It hides the setting panel and the tip image and
            // reveals the tip layout, so the user confirms again in the tip stage.
            case R.id.hotsport_setting_cancel:
                hotsport_setting_layout.setVisibility(View.GONE);
                hotsport_tip.setVisibility(View.GONE);
                hotsport_tip_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.hotsport_setting_ok:
                // Launches the package by name through PackageUtils, then hides the overlay.
                PackageUtils.startAppForPackageName(mContext, "com.talrarex.systemsetting");
                // A listener must be set through setOnHotsportSettingViewListener before any ok
                // click.
                mHotsportSettingViewListener.onHideHotsportSettingView();
                break;
            case R.id.hotsport_tip_ok:
                if(!WifiStatus.isWifi2Support()
                        && WifiStatus.getWifiEnable(mContext)){
                    //单频模组在开启热点之前，先把WIFI连接关闭
                    WifiStatus.setWifiEnable(mContext,false);
                }
                // Called whether or not Wi-Fi was switched off just above.
                WifiStatus.setWifiApEnable(mContext);
                mHotsportSettingViewListener.onHideHotsportSettingView();
                break;
        }
    }

    /**
     * The single callback the owner uses to remove this view. It fires after either ok button,
     * never after cancel.
     */
    public interface HotsportSettingViewListener {
        public void onHideHotsportSettingView();
    }

    private HotsportSettingViewListener mHotsportSettingViewListener;

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnHotsportSettingViewListener(HotsportSettingViewListener listener) {
        mHotsportSettingViewListener = listener;
    }
}
