/*
 * Static helpers that query the PackageManager for installed packages and launcher entries, and
 * that start an app by package name. getAllUserAppInfo passes a fixed skip list and one icon
 * override to getLauncherAppInfo. That method walks every launcher activity, drops skipped
 * packages and any system app missing from the pass_apps resource array, and builds an AppInfo
 * with label, icon and package. filterSystemApp judges "system" only from the install path. The
 * two open methods find their target differently: one uses the package's launch intent and shows a
 * toast if there is none, the other starts the first launcher activity matched for the package.
 */
package com.talrarex.navisetting.controlpanel.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.talrarex.navisetting.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppModel {

    /**
     * 获取所有用户应用信息
     *
     * @param context 上下文
     */
    public static List<PackageInfo> getAllUserPackageInfo(Context context) {
        List<PackageInfo> userPackageInfos = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            // FLAG_SYSTEM is a single bit, so the masked value is either 0 or the flag itself, and
            // "<= 0" keeps only packages without it.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                userPackageInfos.add(packageInfo);
            }
        }
        return userPackageInfos;
    }

    /**
     * 获取所有用户应用基本信息
     *
     * @param context 上下文
     */
    public static List<AppInfo> getLauncherAppInfo(Context context
            , List<String> ignorePkgs, HashMap<String, Integer> icons) {
        List<AppInfo> infos = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        //查询所有启动器入口
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        // Package names in this array pass through even when filterSystemApp marks them as system
        // apps.
        List<String> passApps = Arrays.asList(context.getResources().getStringArray(R.array.pass_apps));

        // Results are per launcher activity, not per package, so a package with two launcher
        // activities yields two AppInfo entries.
        for (ResolveInfo app : apps) {
            String pkg = app.activityInfo.packageName;
            // The ignore check runs before the system check, so a listed package is skipped even
            // if pass_apps allows it.
            if (ignorePkgs != null && ignorePkgs.contains(pkg)) {
                continue;
            }
            // 跳过不在白名单中的系统应用
            if (filterSystemApp(app.activityInfo.applicationInfo)) {
                if (!passApps.contains(app.activityInfo.packageName)) {
                    continue;
                }
            }
            String pkgName = app.activityInfo.packageName;
            String label = app.loadLabel(pm).toString();
            Drawable drawable = null;
            // An entry in icons replaces the activity's own icon; packages without an entry fall
            // through to loadIcon below.
            if (icons != null && icons.containsKey(pkg)) {
                Integer iconId = icons.get(pkg);
                drawable = context.getDrawable(iconId);
            }
            if (drawable == null) {
                drawable = app.loadIcon(pm);
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setIcon(drawable);
            appInfo.setLabel(label);
            appInfo.setPackageName(pkgName);
            infos.add(appInfo);
        }
        return infos;
    }

    /**
     * 是否是系统应用
     */
    public static boolean filterSystemApp(ApplicationInfo info) {
        String sourceDir = info.sourceDir;
        // A plain substring test on the APK path, so "/system/app/X.apk" counts, and so does any
        // other path containing "system" anywhere.
        return sourceDir.contains("system");
    }

    /**
     * 获取所有用户应用基本信息
     *
     * @param context 上下文
     */
    public static List<AppInfo> getAllUserAppInfo(Context context) {
        // These packages never appear in the returned list, whether they are user or system apps.
        ArrayList<String> ignorePkgs = new ArrayList<>();
        ignorePkgs.add("com.talrarex.whiteboard");
        ignorePkgs.add("com.android.calculator2");
        ignorePkgs.add("com.ecloud.eshare.server");
        ignorePkgs.add("com.android.gallery3d");
        ignorePkgs.add("com.android.calendar");
        ignorePkgs.add("com.opera.browser");
        HashMap<String, Integer> icons = new HashMap<>();
        // The music app is shown with the bundled mipmap icon instead of its own.
        icons.put("com.android.music", R.mipmap.system_music);
        return getLauncherAppInfo(context, ignorePkgs, icons);
    }

    //判断app是否已经安装在当前设备上
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        boolean installed;
        try {
            // Only whether the lookup throws matters; the returned PackageInfo is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static void openAppWithPackageName(Context context, String pkgName) {
        //安装则打开app
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // The launch intent is null when the package is not installed or has no launcher activity;
        // either way the user sees the package name followed by the not-installed text.
        if (appIntent == null) {
            Toast.makeText(context, pkgName + context.getResources().getString(R.string.control_panel_apps_not_be_installed_text), Toast.LENGTH_LONG).show();
            return;
        }
        context.startActivity(appIntent);
    }

    public static void openAppByResolveInfo(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // The loop takes only the first match and breaks; if no launcher activity matched,
            // info stays null and nothing is started.
            Iterator iterator = apps.iterator();
            ResolveInfo info = null;
            while(iterator.hasNext()){
                info = (ResolveInfo)iterator.next();
                break;
            }
            if(null != info){
                String pkgName = info.activityInfo.packageName;
                String name = info.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(pkgName, name);
                intent.setComponent(cn);
                context.startActivity(intent);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is only logged, so the caller gets no signal that nothing opened.
            e.printStackTrace();
        }
    }

}
