/*
 * Helpers for input sources. Two methods have empty bodies, one asks the middleware service held
 * on NBApplication to switch source, and one maps a source number to a display name from string
 * resources. getHisiSourceName compares its number against PlatformInputSource ordinals.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;
import android.os.RemoteException;

import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.sourcelist.model.enums.PlatformInputSource;

public class SourceUtil {

    /**
     * The body is empty, as is scaleSourceView below, so calls to either have no effect.
     */
    public static void switchToSourceID(int id) {
    }

    public static void scaleSourceView(int w, int h, int x, int y) {
    }

    public static void changeToBigWindowsMode(Context context, int sourceIndex) {
        try {
            // sourceIndex is passed through unchanged. If the static service field is still null,
            // NullPointerException is thrown, caught together with RemoteException and only
            // printed, so the switch is skipped without telling the caller.
            NBApplication.mMiddleWareAidlInterface.changeToSource(sourceIndex);
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    public static String getHisiSourceName(Context context, int source) {
        // Any number that no branch matches, such as -1, returns this fallback, which is the same
        // name that SOURCE_MEDIA gets.
        String sourceName = context.getString(R.string.inputsource_android);
        // The chain stops at the first match. ordinal() follows the enum's declaration order, so
        // reordering its constants changes which number maps to which name.
        if (source == PlatformInputSource.SOURCE_FRONT_HDMI.ordinal()) {
            sourceName = context.getString(R.string.inputsource_front);
        } else if (source == PlatformInputSource.SOURCE_HDMI1.ordinal()) {
            sourceName = context.getString(R.string.inputsource_hdmi1);
        } else if (source == PlatformInputSource.SOURCE_HDMI2.ordinal()) {
            sourceName = context.getString(R.string.inputsource_hdmi2);
        } else if (source == PlatformInputSource.SOURCE_DP.ordinal()) {
            sourceName = context.getString(R.string.inputsource_dp);
        } else if (source == PlatformInputSource.SOURCE_OPS.ordinal()) {
            sourceName = context.getString(R.string.inputsource_ops);
        } else if (source == PlatformInputSource.SOURCE_ATV.ordinal()) {
            sourceName = context.getString(R.string.inputsource_atv);
        } else if (source == PlatformInputSource.SOURCE_VGA1.ordinal()) {
            sourceName = context.getString(R.string.inputsource_vga);
        } else if (source == PlatformInputSource.SOURCE_VGA2.ordinal()) {
            sourceName = context.getString(R.string.inputsource_vga2);
        } else if (source == PlatformInputSource.SOURCE_YPBPR1.ordinal()) {
            sourceName = context.getString(R.string.inputsource_ypbpr);
        } else if (source == PlatformInputSource.SOURCE_CVBS1.ordinal()) {
            sourceName = context.getString(R.string.inputsource_av);
        } else if (source == PlatformInputSource.SOURCE_FRONT_HDMI.ordinal()) {
            sourceName = context.getString(R.string.inputsource_front);
        } else if (source == PlatformInputSource.SOURCE_MEDIA.ordinal()){
            sourceName = context.getString(R.string.inputsource_android);
        }

        return sourceName;
    }
}
