/*
 * Turns the Bluetooth adapter on or off and reports its state. Each method asks the
 * BluetoothManager system service for the adapter. A null adapter means the device has no
 * Bluetooth: isSupportBluetooth reports this, and the other methods treat it as off or as a failed
 * change.
 */
package com.talrarex.navisetting.common.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothUtil {

    private static final String TAG = "BluetoothUtil";

    /**
     * 打开蓝牙
     * @param context
     * @return
     */
    public static boolean openBluetooth(Context context){
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Returns false when the adapter is missing or already on, so false does not always mean
        // the radio is off.
        boolean ret = false;
        if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
            ret  = mBluetoothAdapter.enable();
            // enable() only starts the switch, so isEnabled() logged right after it may still be
            // false.
            LogUtil.d(TAG,"after open bluetooth mBluetoothAdapter.isEnabled()="+mBluetoothAdapter.isEnabled());
        }
        return ret;
    }


    /**
     * 关闭蓝牙
     */
    public static boolean closeBluetooth(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Likewise returns false when the adapter is missing or already off.
        boolean ret= false;
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            ret = mBluetoothAdapter.disable();
            LogUtil.d(TAG," after open bluetooth mBluetoothAdapter.isEnabled() "+mBluetoothAdapter.isEnabled());
        }
        return ret;
    }
    /**
     * 获取蓝牙开关状态
     *
     * @return
     */
    public static boolean getBluetoothEnable(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }


    /**
     * 判断设备是否支持蓝牙
     * @return
     */
    public static boolean isSupportBluetooth(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

}
