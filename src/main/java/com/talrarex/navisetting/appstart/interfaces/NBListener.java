/*
 * Callbacks a bar view uses to open its panels, hide itself, remove added views or close one side.
 */
package com.talrarex.navisetting.appstart.interfaces;

/**
 *  监听对象：信号源, 系统，控制面板，一键关机
 */
public interface NBListener {
    void showSourceList();
    void showControlPanel();
    void showShutdownOptions();
    void onHideNBView();
    void removeAddedViews();
    void closeNBView(boolean isLeft);
}
