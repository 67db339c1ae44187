package com.talrarex.navisetting.appstart.interfaces;

/**
 * Boolean parameters are boxed, so a null argument throws if an implementation unboxes it.
 */
public interface INavigationBar {
    void openSourceMenu(Boolean isConfigChanged);//打开信号源的菜单
    void openSystemSettingWithBundle(Boolean isNeedStart, String bundle);//打开系统参数菜单
    void openSystemSetting(Boolean isNeedStart);//打开系统设置菜单
    void openSourceMenuFromKey(Boolean isNeedStart);
    void openControlPanelFromKey(Boolean isNeedStart);
    void openSettingFromKey(Boolean isNeedStart);
    void openFileManager(Boolean isNeedStart);//文件管理器
    void onAutoHideChange(boolean autoHide);
    void onSystemExit();
    void onFileManagerExit();
}
