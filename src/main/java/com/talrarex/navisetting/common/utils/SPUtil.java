/*
 * Wraps one SharedPreferences file, named by FILE_NAME, in static helpers. Each method opens the
 * file again through the given Context in private mode, so no handle is cached here. Writes choose
 * the typed editor setter from the runtime type of the value, and reads choose the typed getter
 * from the type of the default. Every write ends in the nested compat class, which applies when it
 * finds apply and commits otherwise. Two helpers skip the API and work on the backing XML file
 * directly.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * <pre>
 *     desc   : SharedPreference工具类
 * </pre>
 *
 */
public class SPUtil {

    public static final String FILE_NAME = "NaviSetting";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The boxed types tested here are disjoint, so the order of the checks does not matter.
        // Any other type, such as a Double 1.5, falls through to toString and is stored as the
        // string "1.5". A null value reaches object.toString() and throws NullPointerException.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default's type chooses which getter is used. Reading a key stored as an Integer with
        // a String default makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // For any other default type, null included, the file is not read at all and the
            // default itself comes back. Values stored by the toString branch of put must
            // therefore be read with a String default.
            return defaultObject;
        }
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Values come back as boxed objects of the types they were stored with.
        return sp.getAll();
    }

    public static boolean isSPExist(Context context) {
        // The path is built by hand from the package name under /data/data, plus the .xml suffix
        // that SharedPreferences uses. Only the disk is checked, so a write still pending from
        // apply may not have created the file yet.
        File file = new File("/data/data/" + context.getPackageName()
                + "/shared_prefs", FILE_NAME + ".xml");
        if (file.exists()) {
            return true;
        }
        return false;
    }
    public static boolean deleteSP(Context context) {
        File file = new File("/data/data/" + context.getPackageName()
                + "/shared_prefs", FILE_NAME  + ".xml");
        if (file.exists()) {
            // Returns false when the file is absent or the delete fails. Only the file on disk
            // goes away; values this process has already loaded through getSharedPreferences stay
            // readable from memory.
            return file.delete();
        }
        return false;
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first used. A null value means Editor has no
         * public apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply updates memory at once and writes to disk in the background. The
                    // reflection exceptions caught below are ignored, so control falls through to
                    // commit.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply is absent or its reflective call threw. commit writes on the
            // calling thread, and its boolean result is discarded.
            editor.commit();
        }
    }
}
