/*
 * Declares the calls a control panel view accepts: a volume level, an on/off state for each toggle
 * icon, a query of the hotspot icon's state and an app list to show.
 */
package com.talrarex.navisetting.controlpanel.view;

import com.talrarex.navisetting.controlpanel.model.AppInfo;

import java.util.List;

public interface INBControlPanelView {

    void setVolumeProgress(int volume);

    void updateWifiIconStatus(boolean isOpened);

    void updateBluetoothIconStatus(boolean isOpened);

    void updateHotspotIconStatus(boolean isOpened);

    void updateRecorderIconStatus(boolean isOpened);

    void updateEthernetIconStatus(boolean isOpened);

    void updateSaveEnergyIconStatus(boolean isOpened);

    void updateTouchSensingIconStatus(boolean isOpened);

    void updateChildLockIconStatus(boolean isOpened);

    void updateEyeConfortIconStatus(boolean isOpened);

    /**
     * This is the only query in the interface; every other method pushes state into the view.
     */
    boolean isHostportIconOpened();

    void showAppList(List<AppInfo> result);
}
