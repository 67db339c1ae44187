/*
 * Callbacks for the navigation bar: open the source menu, settings or file manager on the left or
 * right side, and report auto-hide changes and exits from system settings and the file manager.
 */
package com.talrarex.navisetting.appstart.interfaces;

public interface INavigationBar {
    void openSourceMenu(Boolean isLeft);//打开信号源的菜单
    void openSystemSettingWithBundle(Boolean isLeft, String bundle);//打开系统参数菜单
    void openSystemSetting(Boolean isLeft);//打开系统设置菜单
    void openSourceMenuFromKey(Boolean isLeft);
    void openControlPanelFromKey(Boolean isLeft);
    void openSettingFromKey(Boolean isLeft);
    void openFileManager(Boolean isLeft);//文件管理器
    void onAutoHideChange(boolean autoHide);
    void onSystemExit();
    void onFileManagerExit();
}
