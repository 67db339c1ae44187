/*
 * Keeps the navigation settings in one row of a content provider under AUTOHORITY: the current,
 * boot and last-used source, the auto-light flag, the hidden-app list and custom source names.
 * Each setter writes a single column through a URI made of USER_ALL_URI plus that column's name,
 * then calls runSystemCmd("sync"). Each getter queries USER_ALL_URI and reads the named column
 * from the first row. The class keeps no state of its own, and each call uses its Context only to
 * get a ContentResolver.
 */
package com.talrarex.navisetting.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

/**
 * Reads and writes fields of the single userinfo row in the platform content provider.
 */
public class XBHContentProviderImpl {

    public static final String AUTOHORITY = "xbh.platform.middleware.contentprovider.XBHContentProvider";

    /**
     * Table path segment. The constants after it are column names, and each one is also the last
     * URI segment of its matching update URI.
     */
    public static final String TUSERNAME = "userinfo";
    public static final String SOURCE_INDEX = "source_index";
    public static final String BOOTSOURCE_INDEX = "bootsource_index";
    public static final String WALLPAPER_INDEX = "wallpaper_index";
    public static final String WALLPAPER_PATH = "wallpaper_path";
    public static final String AUTO_LIGHT = "auto_light";
    public static final String LOCK_PASSWD = "lock_passwd";
    public static final String LOCK_PIC_PATH = "lock_pic_path";
    public static final String NAVI_HIDE_APPS = "navi_hide_apps";
    public static final String LAST_USED_SOURCE_INDEX = "last_used_source_index";
    /**
     * This is only a prefix: a source's column is this text followed by its numeric id, so source
     * 10 reads custom_source_name_10. No URI is built for it, and no setter in this class writes
     * it.
     */
    public static final String CUSTOM_SOURCE_NAME = "custom_source_name_";

    /**
     * Every getter queries this URI. The per-column URIs below are used only for updates.
     */
    public static final Uri USER_ALL_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME);
    public static final Uri USER_SOURCE_INDEX_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME + "/" + SOURCE_INDEX);
    public static final Uri USER_BOOTSOURCE_INDEX_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME + "/" + BOOTSOURCE_INDEX);
    public static final Uri USER_WALLPAPER_INDEX_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME + "/" + WALLPAPER_INDEX);
    public static final Uri USER_WALLPAPER_PATH_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME + "/" + WALLPAPER_PATH);
    public static final Uri USER_AUTO_LIGHT_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME + "/" + AUTO_LIGHT);
    public static final Uri USER_LOCK_PASSWD_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME + "/" + LOCK_PASSWD);
    public static final Uri USER_LOCK_PIC_PATH_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME + "/" + LOCK_PIC_PATH);
    public static final Uri USER_NAVI_HIDE_APPS_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME + "/" + NAVI_HIDE_APPS);
    public static final Uri USER_LAST_USED_SOURCE_INDEX_URI
            = Uri.parse("content://" + AUTOHORITY + "/" + TUSERNAME + "/" + LAST_USED_SOURCE_INDEX);

    /**
     * Each setter updates one field through its own URI, then starts "sync" to flush it to
     * storage.
     */
    public static void setCurSourceToContentProvider(Context context, int nSourceIdx) {
        ContentResolver curContentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The value is keyed by the same column name that ends USER_SOURCE_INDEX_URI.
        values.put(SOURCE_INDEX, nSourceIdx);
        curContentResolver.update(USER_SOURCE_INDEX_URI, values, null, null);
        // Runs after update returns. If sync cannot be started, runSystemCmd only prints the
        // error, so the setter never reports it.
        runSystemCmd("sync");
    }

    /**
     * Every getter queries the whole userinfo table and reads only the first row. If there is no
     * row, it returns -1.
     */
    public static int getCurSourceFromContentProvider(Context context) {
        ContentResolver curContentResolver = context.getContentResolver();
        // A null projection asks for every column, so any column of the row can be looked up by
        // name below.
        Cursor cursor = curContentResolver.query(USER_ALL_URI, null, null, null, null);
        // The cursor is closed on this path too, because the close further down is not reached
        // when the result is empty.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }
        // Only the first row is read, and any further rows are ignored.
        int nSourceIndex = cursor.getInt(cursor.getColumnIndex(SOURCE_INDEX));
        cursor.close();
        return nSourceIndex;

    }

    //最后使用的信号源
    public static void setLastUsedSourceId(Context context, int nSourceIdx) {
        // Follows the same steps as setCurSourceToContentProvider. This class has no getter for
        // this column.
        ContentResolver curContentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(LAST_USED_SOURCE_INDEX, nSourceIdx);
        curContentResolver.update(USER_LAST_USED_SOURCE_INDEX_URI, values, null, null);
        runSystemCmd("sync");
    }

    /**
     * The user's name for a source, stored in the column CUSTOM_SOURCE_NAME + sourceId. Returns ""
     * when there is no row or no such column.
     */
    public static String getCustomSourceNameBySourceID(Context context, int sourceId) {
        ContentResolver curContentResolver = context.getContentResolver();
        Cursor cursor = curContentResolver.query(USER_ALL_URI, null, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return "";
        }
        String strSourceName = "";
        // For example, sourceId 3 looks for custom_source_name_3. getColumnIndex gives -1 for an
        // unknown column, and the check below turns that into "".
        int index = cursor.getColumnIndex(CUSTOM_SOURCE_NAME + sourceId);
        if (index >= 0) {
            // If the column exists but holds SQL NULL, this may return null rather than "", so
            // callers should handle both.
            strSourceName = cursor.getString(index);
        }
        cursor.close();
        return strSourceName;
    }

    /**
     * Writes the boot source column. It holds the same kind of int index as the current source but
     * is stored separately, so the two can differ.
     */
    public static void setCurSourceToBootSource(Context context, int bootSource) {
        ContentResolver curContentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(BOOTSOURCE_INDEX, bootSource);
        curContentResolver.update(USER_BOOTSOURCE_INDEX_URI, values, null, null);
        runSystemCmd("sync");
    }

    /**
     * Same read steps as getCurSourceFromContentProvider, but on the bootsource_index column. It
     * also returns -1 when the table is empty.
     */
    public static int getCurBootSourceFromContentProvider(Context context) {
        ContentResolver curContentResolver = context.getContentResolver();
        Cursor cursor = curContentResolver.query(USER_ALL_URI, null, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }
        int nBootSourceIndex = cursor.getInt(cursor
                .getColumnIndex(BOOTSOURCE_INDEX));
        cursor.close();
        return nBootSourceIndex;
    }

    //自动亮度
    public static void setAutoLightEnable(Context context, boolean enable) {
        ContentResolver curContentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Stored as text, because "" + enable turns the boolean into "true" or "false". That is
        // why the getter returns a String.
        values.put(AUTO_LIGHT, "" + enable);
        curContentResolver.update(USER_AUTO_LIGHT_URI, values, null, null);
        runSystemCmd("sync");
    }

    /**
     * Returns "" when the table has no row, and otherwise the stored text, which may be "true" or
     * "false".
     */
    public static String getAutoLightEnableFromContentProvider(Context context) {
        ContentResolver curContentResolver = context.getContentResolver();
        Cursor cursor = curContentResolver.query(USER_ALL_URI, null, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return "";
        }
        String strAutoLight = cursor.getString(cursor.getColumnIndex(AUTO_LIGHT));
        cursor.close();
        return strAutoLight;
    }


    /**
     * 运行系统终端命令
     *
     * @param cmd 具体命令
     */
    public static void runSystemCmd(String cmd) {
        // Runtime.exec splits cmd on whitespace and starts it directly, without a shell, so pipes
        // and redirections are not interpreted. The call does not wait for the process, so a
        // setter returns before sync has finished.
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(cmd);
            // The command's pipes are not read, so they are closed now instead of staying open
            // until the process object is collected.
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch (IOException e) {
            // The error is only printed, and the caller carries on as if the command had run.
            e.printStackTrace();
        }
    }

    //navi 隐藏应用列表
    public static void setNaviHideAppsIndex(Context context, String value) {
        ContentResolver curContentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The string is stored exactly as given. A null value puts SQL NULL into the column.
        values.put(NAVI_HIDE_APPS, value);
        curContentResolver.update(USER_NAVI_HIDE_APPS_URI, values, null, null);
        runSystemCmd("sync");
    }

    /**
     * Returns "" when there is no row. Any format of the stored value is left to the caller.
     */
    public static String getNaviHideAppsIndex(Context context) {
        ContentResolver curContentResolver = context.getContentResolver();
        Cursor cursor = curContentResolver.query(USER_ALL_URI, null, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return "";
        }
        String strHideApps = cursor.getString(cursor.getColumnIndex(NAVI_HIDE_APPS));
        cursor.close();
        return strHideApps;
    }
}
