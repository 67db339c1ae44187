/*
 * Provides a lazily created single instance that asks the middleware service for the currently
 * available signal sources. It converts each middleware enum ordinal into a PlatformInputSource
 * ordinal and returns these as strings, the form the presenter checks with contains. The static
 * mapper can also be called on its own, and it passes -2 through unchanged.
 */
package com.talrarex.navisetting.sourcelist.model;

import android.os.RemoteException;

import com.talrarex.navisetting.NBApplication;

import java.util.ArrayList;
import java.util.List;

import xbh.platform.middleware.enums.EnumSourceItem;

public class SourceHelperImpl {

    private static SourceHelperImpl sourceHelperImpl = null;

    private SourceHelperImpl(){

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static SourceHelperImpl getInstance(){
        if (sourceHelperImpl == null){
            sourceHelperImpl = new SourceHelperImpl();
        }
        return sourceHelperImpl;
    }

    public List<String> getAvailableSourceList(){
        List<String> result = new ArrayList<>();
        List<EnumSourceItem> list = new ArrayList<>();
        // If the service field is null or the remote call fails, the empty list stays and the
        // result is empty.
        try {
            list = NBApplication.mMiddleWareAidlInterface.getSourceAPI().getAvailableSignalSourceList();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        for (EnumSourceItem s : list) {
            // For example, an HDMI1 item becomes "10", the SOURCE_HDMI1 ordinal.
            result.add(String.valueOf(mapHippoSourceId2PlatfromID(s.ordinal())));
        }

        return result;
    }

    /**
     * Maps a middleware ordinal to a platform ordinal, e.g. VGA to 6 (SOURCE_VGA1), AV to 3
     * (SOURCE_CVBS1) and ANDROID to 16 (SOURCE_MEDIA).
     */
    public static int mapHippoSourceId2PlatfromID(int hippoSourceId) {
        if (hippoSourceId == EnumSourceItem.ANDROID.ordinal()) {
            return 16;
        }
        if (hippoSourceId == EnumSourceItem.HDMI1.ordinal()) {
            return 10;
        } else if (hippoSourceId == EnumSourceItem.HDMI2.ordinal()) {
            return 11;
        } else if (hippoSourceId == EnumSourceItem.HDMI3.ordinal()) {
            return 12;
        } else if (hippoSourceId == EnumSourceItem.FRONT_HDMI.ordinal()) {
            return 13;
        } else if (hippoSourceId == EnumSourceItem.OPS.ordinal()) {
            return 14;
        } else if (hippoSourceId == EnumSourceItem.DP.ordinal()) {
            return 15;
        } else if (hippoSourceId == EnumSourceItem.VGA.ordinal()) {
            return 6;
        } else if (hippoSourceId == EnumSourceItem.YPbPr.ordinal()) {
            return 8;
        }  else if (hippoSourceId == EnumSourceItem.ANDROID.ordinal()) {
            return 16;
        } else if (hippoSourceId == EnumSourceItem.AV.ordinal()) {
            return 3;
        }   else if (hippoSourceId == -2) {
            return -2;
        }else {
            // unknown sources fall back to the Android source id
            return 16;
        }
    }
}
