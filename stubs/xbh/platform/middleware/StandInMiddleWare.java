/*
 * Stand-in for the display board's middleware service (a device host that cannot be had here).
 * It keeps the device's state and answers from it; the fields are open so that the start and the
 * tests can set up and read a device.
 */
package xbh.platform.middleware;

import com.google.gson.Gson;
import com.talrarex.navisetting.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xbh.platform.middleware.enums.EnumSourceItem;

public class StandInMiddleWare implements IMiddleWareAidlInterface,
        IMiddleWareAidlInterface.IDisplayAPI, IMiddleWareAidlInterface.ISystemAPI,
        IMiddleWareAidlInterface.ISourceAPI {

    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLED = 13;

    /** platform source id -> string resource id of its name, in list order */
    public final Map<Integer, Integer> sources = new LinkedHashMap<>();
    public final Set<EnumSourceItem> signal = EnumSet.noneOf(EnumSourceItem.class);
    public int curSourceId = 16;
    /** zone id -> {lx, ly, rx, ry} */
    public final Map<Integer, int[]> throughZones = new HashMap<>();
    /** touch type -> state */
    public final Map<Integer, Integer> touchStates = new HashMap<>();
    public int touchStatus;
    public int appliedTouchStatus;
    public int backlight = 50;
    public boolean autoBacklight;
    public boolean ethernet;
    public boolean wifi2Support;
    public int wifiAp2State = WIFI_AP_STATE_DISABLED;
    public String wifiAp2Ssid;
    public boolean opsConnected;
    public boolean opsOn;
    public boolean eyeConfort;
    public boolean touchInduction = true;
    public int screenshots;
    public boolean powerOffRequested;
    public boolean rebootRequested;

    public StandInMiddleWare() {
        sources.put(10, R.string.source_hdmi1);
        sources.put(11, R.string.source_hdmi2);
        sources.put(15, R.string.source_dp);
        sources.put(14, R.string.source_ops);
        sources.put(6, R.string.source_vga1);
        sources.put(16, R.string.source_android);
    }

    @Override
    public IDisplayAPI getDisplayAPI() {
        return this;
    }

    @Override
    public ISystemAPI getSystemAPI() {
        return this;
    }

    @Override
    public ISourceAPI getSourceAPI() {
        return this;
    }

    @Override
    public String getAllSourcesToJson() {
        List<Map<String, Integer>> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : sources.entrySet()) {
            Map<String, Integer> source = new LinkedHashMap<>();
            source.put("sourceID", e.getKey());
            source.put("sourceName", e.getValue());
            list.add(source);
        }
        Map<String, Object> json = new HashMap<>();
        json.put("sources", list);
        return new Gson().toJson(json);
    }

    @Override
    public List<EnumSourceItem> getAvailableSignalSourceList() {
        return new ArrayList<>(signal);
    }

    @Override
    public int getCurSourceId() {
        return curSourceId;
    }

    @Override
    public void changeToSource(int sourceId) {
        curSourceId = sourceId;
    }

    @Override
    public void setThroughZoom(int id, int lx, int ly, int rx, int ry) {
        throughZones.put(id, new int[]{lx, ly, rx, ry});
    }

    @Override
    public void deleteThroughZoom(int id) {
        throughZones.remove(id);
    }

    @Override
    public void updateTouchState(int type, int state) {
        touchStates.put(type, state);
    }

    @Override
    public int getTouchStateByType(int type) {
        Integer state = touchStates.get(type);
        return state == null ? 0 : state;
    }

    @Override
    public void setTouchStatus(int status) {
        touchStatus = status;
    }

    @Override
    public void updateTouchStatus() {
        appliedTouchStatus = touchStatus;
    }

    @Override
    public int getBacklight() {
        return backlight;
    }

    @Override
    public void setBacklight(int backlight) {
        this.backlight = backlight;
    }

    @Override
    public void setAutoBacklightEnable(boolean enable) {
        autoBacklight = enable;
    }

    @Override
    public boolean getEthernetEnable() {
        return ethernet;
    }

    @Override
    public void setEthernetEnable(boolean enable) {
        ethernet = enable;
    }

    @Override
    public boolean isWifi2Support() {
        return wifi2Support;
    }

    @Override
    public int getWifiAp2State() {
        return wifiAp2State;
    }

    @Override
    public boolean openWifiAp2() {
        if (!wifi2Support) return false;
        wifiAp2State = WIFI_AP_STATE_ENABLED;
        return true;
    }

    @Override
    public boolean disableWifiAp2() {
        if (!wifi2Support) return false;
        wifiAp2State = WIFI_AP_STATE_DISABLED;
        return true;
    }

    @Override
    public void enableWifiAp2(String ssid, String password, int security, int channel) {
        wifiAp2Ssid = ssid;
        openWifiAp2();
    }

    @Override
    public void screenCaptureLocalNew() {
        screenshots++;
    }

    @Override
    public boolean isOpsConnected() {
        return opsConnected;
    }

    @Override
    public boolean isOpsOn() {
        return opsConnected && opsOn;
    }

    @Override
    public void opsOnOff() {
        if (opsConnected) opsOn = !opsOn;
    }

    @Override
    public void opsPowerDown(boolean force) {
        opsOn = false;
    }

    @Override
    public void powerOff() {
        powerOffRequested = true;
    }

    @Override
    public void reboot() {
        rebootRequested = true;
    }

    @Override
    public boolean getEyeConfortEnable() {
        return eyeConfort;
    }

    @Override
    public void setEyeConfortEnable(boolean enable) {
        eyeConfort = enable;
    }

    @Override
    public boolean getTouchInduction() {
        return touchInduction;
    }

    @Override
    public void setTouchInduction(boolean enable) {
        touchInduction = enable;
    }
}
