/*
 * Runs shutdown and reboot through countdown dialogs and middleware calls. doPowerAction first
 * asks whether OPS is on: if it is, a confirm dialog leads to doOpsOffAction, which polls each
 * second until OPS reports off or 90 ticks pass and then hands over to doAndroidOffAction. If OPS
 * is off, it goes straight to doAndroidOffAction, which asks again, stores the source to record as
 * last used, and powers off or reboots. The system property sys.power.PowerDialogShow marks the
 * flow as active, and the cancel paths reset it. One shared instance holds the dialog title and
 * the polling subscription.
 */
package com.talrarex.navisetting.appstart.function;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.view.KeyEvent;

import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.R;
import com.talrarex.navisetting.common.constant.BoardTypeConstant;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.provider.XBHContentProviderImpl;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.RxSchedulersHelper;
import com.talrarex.navisetting.common.utils.Utils;
import com.talrarex.navisetting.shutdownoptions.common.widget.CountDownDialogYes;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * describe: 关机/重启管理类
 */
public class PowerActionManager {
    private static final String TAG = "PowerActionManager";

    private Context mContext;
    /**
     * Polling subscription from doOpsOffAction, disposed from inside its own callbacks once OPS is
     * off or time runs out.
     */
    private Disposable opsOffDisposable;//关机disposable
    /**
     * Set by doPowerAction and reused by the later dialogs, so doOpsOffAction and
     * doAndroidOffAction depend on doPowerAction having run first.
     */
    private String mTitle;


    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class SingleHolder {
        private static final PowerActionManager instance = new PowerActionManager();
    }

    private PowerActionManager() {
        this.mContext = NBApplication.getAppContext();
    }

    public static PowerActionManager getInstance() {
        return PowerActionManager.SingleHolder.instance;
    }

    /**
     * 执行关机操作
     *
     * @param powerAction 关机或者重启
     */
    public void doPowerAction(PowerAction powerAction) {
        try {
            // Marks the power dialog as showing; the cancel listeners set it back to false, and so
            // does the catch below when no dialog could be shown.
            SystemProperties.set("sys.power.PowerDialogShow", String.valueOf(true));
            // Throws NullPointerException while the middleware is unbound; the catch below then
            // skips every dialog and clears the property.
            boolean isInOps = NBApplication.mMiddleWareAidlInterface.isOpsOn();//OPS是否开机

            boolean isReboot = powerAction.equals(PowerAction.REBOOT);
            int contentId;
            int yesNumId;
            mTitle = mContext.getString(R.string.system_prompt);
            if (isReboot) {
                contentId = R.string.reboot_content_ops_tips;
                yesNumId = R.string.dialog_reboot_num;
            } else {
                contentId = R.string.shutdown_content_ops_tips;
                yesNumId = R.string.dialog_shutdown_num;
            }
            if (isInOps) {
                //OPS开机, 如果OPS开机，关闭OPS
                final CountDownDialogYes dialog = new CountDownDialogYes(mContext, mTitle, mContext.getString(contentId), 5, yesNumId);
                dialog.setCustomOnCommitListener(() -> {
                    // If OPS is already the current source, switching OPS off starts at once;
                    // otherwise the same call waits 2 seconds on an empty Flowable and then runs
                    // on the main thread.
                    if (isInOpsSource()) {
                        doOpsOffAction(isReboot ? PowerAction.REBOOT : PowerAction.OFF);
                    } else {
                        Flowable.empty().delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete(() -> doOpsOffAction(isReboot ? PowerAction.REBOOT : PowerAction.OFF)).doOnError(throwable -> throwable.printStackTrace()).subscribe();
                    }

                });//提交
                // Cancelling ends the flow, so the dialog-showing property goes back to false.
                dialog.setCustomOnCancelListener(() -> SystemProperties.set("sys.power.PowerDialogShow", String.valueOf(false)));//取消
                dialog.showDialog(5);
            } else {
                // Both branches forward the action as received; with OPS off, only Android has to
                // be shut down or rebooted.
                if (isReboot) {
                    doAndroidOffAction(PowerAction.REBOOT);
                } else {
                    doAndroidOffAction(PowerAction.OFF);
                }
            }
        } catch (NullPointerException | RemoteException e) {
            SystemProperties.set("sys.power.PowerDialogShow", String.valueOf(false));
            e.printStackTrace();
        }
    }

    /**
     * 是否在OPS信源
     */
    private boolean isInOpsSource() {
        // Any failure, an unbound middleware included, counts as not being on the OPS source,
        // which sends doPowerAction's commit down the delayed path.
        try {
            int currSource = NBApplication.mMiddleWareAidlInterface.getCurSourceId();
            return currSource == Utils.SOURCE_OPS;
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 关闭OPS
     *
     * @param powerAction 关机或者重启
     */
    private void doOpsOffAction(PowerAction powerAction) {
        try {
            NBApplication.mMiddleWareAidlInterface.opsOnOff();//关闭OPS
            // Progress dialog shown while waiting for OPS to go down; each of the two exit paths
            // below dismisses it.
            final CountDownDialogYes dialog = new CountDownDialogYes(mContext, mTitle, mContext.getString(R.string.shutdown_content_ops_closing), false);
            dialog.show();
            // Ticks every second, up to 90 ticks, and checks OPS on the main thread. Example: if
            // isOpsOn first returns false on the 12th tick, polling stops and Android shutdown
            // follows 6 seconds later; if it never does, doOnComplete runs after about 90 seconds.
            opsOffDisposable = Flowable.interval(1, TimeUnit.SECONDS).take(90).observeOn(AndroidSchedulers.mainThread()).doOnNext(aLong -> {
                LogUtil.d(TAG, "doOpsOffAction: " + aLong);
                boolean isOpsOn = NBApplication.mMiddleWareAidlInterface.isOpsOn();//OPS是否开机
                if (!isOpsOn) {//OPS未开机
                    // This 6-second delay is not kept in a field, so disposing the poll below does
                    // not cancel it.
                    Flowable.empty().delay(6, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
                        dialog.dismiss();
                        doAndroidOffAction(powerAction);
                    }).subscribe();
                    // subscribe returns and sets the field before the first tick a second later,
                    // so it is set here. Disposing stops further ticks and keeps the forced
                    // power-down in doOnComplete from running as well.
                    RxSchedulersHelper.rxDispose(opsOffDisposable);
                }
            }).doOnComplete(() -> {
                // Timeout path: OPS still on after 90 seconds is forced down, its dialog closes,
                // then Android follows.
                dialog.dismiss();
                NBApplication.mMiddleWareAidlInterface.opsPowerDown(true);
                doAndroidOffAction(powerAction);
                RxSchedulersHelper.rxDispose(opsOffDisposable);
            }).subscribe();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭Android
     *
     * @param powerAction 关机或者重启
     */
    private void doAndroidOffAction(PowerAction powerAction) {
        String content = "";
        if (powerAction.equals(PowerAction.OFF)) {
            content = mContext.getString(R.string.shutdown_content_android_tips);
        } else if (powerAction.equals(PowerAction.REBOOT)) {
            content = mContext.getString(R.string.reboot_content_android_tips);
        }
        // First confirmation for the Android step; its commit opens a second dialog with no
        // buttons and then starts the power call.
        final CountDownDialogYes countDownDialogYes = new CountDownDialogYes(mContext, mTitle, content, 15);
        countDownDialogYes.setCustomOnCommitListener(() -> {
            String msg = "";
            if (powerAction.equals(PowerAction.OFF)) {
                msg = mContext.getString(R.string.shutdown_content_android_closing);
            } else if (powerAction.equals(PowerAction.REBOOT)) {
                msg = mContext.getString(R.string.reboot_content_android_closing);
            }
            CountDownDialogYes dialog = new CountDownDialogYes(mContext, mTitle, msg, false);
            dialog.showDialog(10);
            // delay without a scheduler runs on RxJava's computation scheduler and no observeOn
            // follows, so the Thread.sleep below blocks a background thread, not the UI.
            Flowable.empty().delay(1, TimeUnit.SECONDS).doOnComplete(() -> {
                if (powerAction.equals(PowerAction.OFF)) {
                    LogUtil.d(TAG, "doAndroidOffAction: off");
                    // The current source is stored as the last used one only while TV playback is
                    // in front; otherwise the media source is stored instead.
                    int lastSource = XBHContentProviderImpl.getCurSourceFromContentProvider(mContext);
                    if (isTvPlayRuning()) {//TV在前台运行
                        XBHContentProviderImpl.setLastUsedSourceId(mContext, lastSource);
                    } else {
                        XBHContentProviderImpl.setLastUsedSourceId(mContext, Utils.SOURCE_MEDIA);
                    }

                    // On the board type matched here, a HOME key is sent first and the thread
                    // waits one second before powerOff.
                    if (BoardTypeConstant.TPVH811A.equals(SystemProperties.get(SystemPropertiesConstant.RO_PRODUCT_BOARD_TYPE))) {
                        Utils.sendKeyEvent(KeyEvent.KEYCODE_HOME);

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    NBApplication.mMiddleWareAidlInterface.powerOff();
                } else if (powerAction.equals(PowerAction.REBOOT)) {
                    LogUtil.d(TAG, "doAndroidOffAction: reboot");
                    int lastSource = XBHContentProviderImpl.getCurSourceFromContentProvider(mContext);
                    // Same choice of last used source as the power-off branch, made before reboot.
                    if (isTvPlayRuning()) {//TV在前台运行
                        XBHContentProviderImpl.setLastUsedSourceId(mContext, lastSource);
                    } else {
                        XBHContentProviderImpl.setLastUsedSourceId(mContext, Utils.SOURCE_MEDIA);
                    }
                    NBApplication.mMiddleWareAidlInterface.reboot();
                }
            }).subscribe();
        });
        // Cancelling here also resets the property, whether this dialog came straight from
        // doPowerAction or after OPS was already switched off.
        countDownDialogYes.setCustomOnCancelListener(() -> SystemProperties.set("sys.power.PowerDialogShow", String.valueOf(false)));
        countDownDialogYes.showDialog(5);
    }

    /**
     * 是否TV信源在前台运行
     */
    private boolean isTvPlayRuning() {
        // The property defaults to "0", so an unset value means TV is not in front; only the exact
        // value "1" counts.
        return "1".equals(SystemProperties.get("sys.tvplay.resume", "0"));
    }
}
