/*
 * Reads and writes Android system properties by calling static methods of
 * android.os.SystemProperties through reflection. Each method looks up the class and method again
 * on every call, passes the key with a value or default, and casts the result back. Failures are
 * caught, printed and logged; these include a missing class or method, denied access, or an
 * exception from the property call. Getters then return the caller's default, and set does
 * nothing.
 */
package com.talrarex.navisetting.common.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    private static final String TAG = "SystemPropertiesUtils";

    /**
     * Calls SystemProperties.set(String, String). A rejected write surfaces as an
     * InvocationTargetException, which the catch below handles.
     */
    public static void set(String key, String value) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            //参数类型
            Class<?>[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method set = systemPropertiesClass.getMethod("set", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = key;
            params[1] = value;
            // The target method is static, so Method.invoke ignores the receiver argument, and
            // passing the Class object acts like passing null.
            set.invoke(systemPropertiesClass, params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "set: Exception:" + e.getMessage());
        }
    }


    public static String get(String key, String defaultValue) {
        String result = defaultValue;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            //参数类型
            Class<?>[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method get = systemPropertiesClass.getMethod("get", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = key;
            params[1] = defaultValue;
            if (get != null) {
                // The two arguments go to invoke as varargs, which gives the same call as passing
                // the params array.
                result = (String) get.invoke(systemPropertiesClass, params[0], params[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "get: Exception:" + e.getMessage());
        }
        return result;
    }

    public static int getInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            //参数类型
            Class<?>[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            // This must be the primitive int.class because getMethod matches parameter types
            // exactly and getInt declares a primitive int.
            paramTypes[1] = int.class;
            Method get = systemPropertiesClass.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = key;
            params[1] = defaultValue;
            if (get != null) {
                // invoke returns the int boxed as an Integer, and the cast unboxes it. If the
                // stored text is not a number, SystemProperties returns the default, so "abc" with
                // a default of 5 gives 5.
                result = (int) get.invoke(systemPropertiesClass, params[0], params[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "getInt: Exception:" + e.getMessage());
        }
        return result;
    }

    public static long getLong(String key, long defaultValue) {
        long result = defaultValue;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            //参数类型
            Class<?>[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            // Uses long.class for the same exact-match reason as getInt.
            paramTypes[1] = long.class;
            Method get = systemPropertiesClass.getMethod("getLong", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = key;
            params[1] = defaultValue;
            if (get != null) {
                result = (long) get.invoke(systemPropertiesClass, params[0], params[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "getLong: Exception:" + e.getMessage());
        }
        return result;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            //参数类型
            Class<?>[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            // Uses boolean.class for the same exact-match reason. The cast below unboxes the
            // returned Boolean.
            paramTypes[1] = boolean.class;
            Method get = systemPropertiesClass.getMethod("getBoolean", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = key;
            params[1] = defaultValue;
            if (get != null) {
                result = (boolean) get.invoke(systemPropertiesClass, params[0], params[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "getBoolean: Exception:" + e.getMessage());
        }
        return result;
    }
}
