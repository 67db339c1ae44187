/*
 * Stand-in for the display middleware's service interface (a device host, not served): only the
 * members the app calls. StandInMiddleWare implements it.
 */
package xbh.platform.middleware;

import android.os.RemoteException;

public interface IMiddleWareAidlInterface {

    IDisplayAPI getDisplayAPI() throws RemoteException;

    ISystemAPI getSystemAPI() throws RemoteException;

    ISourceAPI getSourceAPI() throws RemoteException;

    String getAllSourcesToJson() throws RemoteException;

    int getCurSourceId() throws RemoteException;

    void changeToSource(int sourceId) throws RemoteException;

    void setThroughZoom(int id, int lx, int ly, int rx, int ry) throws RemoteException;

    void deleteThroughZoom(int id) throws RemoteException;

    void updateTouchState(int type, int state) throws RemoteException;

    int getTouchStateByType(int type) throws RemoteException;

    void setTouchStatus(int status) throws RemoteException;

    void updateTouchStatus() throws RemoteException;

    int getBacklight() throws RemoteException;

    void setBacklight(int backlight) throws RemoteException;

    void setAutoBacklightEnable(boolean enable) throws RemoteException;

    boolean getEthernetEnable() throws RemoteException;

    void setEthernetEnable(boolean enable) throws RemoteException;

    boolean isWifi2Support() throws RemoteException;

    int getWifiAp2State() throws RemoteException;

    boolean openWifiAp2() throws RemoteException;

    boolean disableWifiAp2() throws RemoteException;

    void enableWifiAp2(String ssid, String password, int security, int channel) throws RemoteException;

    void screenCaptureLocalNew() throws RemoteException;

    boolean isOpsConnected() throws RemoteException;

    boolean isOpsOn() throws RemoteException;

    void opsOnOff() throws RemoteException;

    void opsPowerDown(boolean force) throws RemoteException;

    void powerOff() throws RemoteException;

    void reboot() throws RemoteException;

    interface IDisplayAPI {
        boolean getEyeConfortEnable() throws RemoteException;

        void setEyeConfortEnable(boolean enable) throws RemoteException;
    }

    interface ISystemAPI {
        boolean getTouchInduction() throws RemoteException;

        void setTouchInduction(boolean enable) throws RemoteException;
    }

    interface ISourceAPI {
        java.util.List<xbh.platform.middleware.enums.EnumSourceItem> getAvailableSignalSourceList() throws RemoteException;
    }
}
