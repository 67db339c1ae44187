/*
 * Drives host and OPS power actions through the middleware AIDL interface held statically in
 * NBApplication. Every call catches RemoteException and NullPointerException, so a missing or
 * failing service reads as false or does nothing. The three countdown methods share one flow. Each
 * cancels any earlier countdown, asks OPS to switch off once at subscription, and then polls
 * isOpsOn every 2 seconds for a configurable number of ticks. When OPS reads off, the view is told
 * through opsOffFinish and the host action, if any, follows; when the ticks run out, OPS is forced
 * down.
 */
package com.talrarex.navisetting.shutdownoptions.presenter;

import android.os.RemoteException;

import com.talrarex.navisetting.NBApplication;
import com.talrarex.navisetting.common.constant.SystemPropertiesConstant;
import com.talrarex.navisetting.common.utils.LogUtil;
import com.talrarex.navisetting.common.utils.RxSchedulersHelper;
import com.talrarex.navisetting.common.utils.SystemPropertiesUtils;
import com.talrarex.navisetting.common.utils.Utils;
import com.talrarex.navisetting.shutdownoptions.view.IShutdownOptions;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class NBShutdownOptionsPresenter {
    private final String TAG = NBShutdownOptionsPresenter.class.getSimpleName();
    /**
     * The one shared handle for whichever countdown was started last; each countdown method
     * overwrites it, and it is null until the first countdown starts.
     */
    private Disposable powerOffSubscribe;
    private IShutdownOptions iShutdownOptions;

    public NBShutdownOptionsPresenter() {
    }


    /**
     * The countdown methods report to the view through iShutdownOptions.opsOffFinish, so they need
     * this constructor rather than the empty one, which leaves the field unset.
     */
    public NBShutdownOptionsPresenter(IShutdownOptions iShutdownOptions) {
        this.iShutdownOptions = iShutdownOptions;
    }

    /**
     * Stops OPS first, then powers off the host, either as soon as OPS reads off or after the
     * timeout.
     */
    public void shutdownWithOps() {
        cancelOptions();
        // interval sends its first tick after 2 s, and take caps the count at the persisted
        // timeout, so with the default of 180 the longest wait is 180 × 2 s = 360 s before
        // completion.
        powerOffSubscribe = Observable.interval(2, TimeUnit.SECONDS) //每隔2秒发射一个 Long 类型自增数(0,1,2,3...)
                .take(SystemPropertiesUtils.getInt(SystemPropertiesConstant.PERSIST_TIMEOUT_OPS_SHUTDOWN, 180)) //取N次（默认180次）
                .compose(RxSchedulersHelper.io_main())
                .doOnSubscribe(disposable -> {
                    LogUtil.d(TAG, "doOnSubscribe mService.isOpsOn()=" + isOpsOn());
                    // doOnSubscribe runs once, when the chain is subscribed and before the first
                    // tick, so the switch-off request is sent a single time and only while OPS
                    // reads on.
                    if (isOpsOn()) {
                        try {
                            NBApplication.mMiddleWareAidlInterface.opsOnOff();
                        } catch (NullPointerException | RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .subscribe((value) -> {
                    LogUtil.d(TAG, "onNext mService.isOpsOn()=" + isOpsOn());
                    // isOpsOn also returns false when the service is null or fails, so an
                    // unreachable service takes this branch on the first tick.
                    if (!isOpsOn()) { //未开机
                        iShutdownOptions.opsOffFinish();
                        try {
                            NBApplication.mMiddleWareAidlInterface.powerOff();
                        } catch (NullPointerException | RemoteException e) {
                            e.printStackTrace();
                        }
                        // Ending the countdown here stops further ticks, so the timeout branch
                        // below is not reached after this power-off.
                        cancelOptions();
                    }
                }, Throwable::printStackTrace, () -> {
                    // Completion runs only after every tick has passed without finding OPS off, by
                    // default after 360 s.
                    LogUtil.d(TAG, "Throwable mService.isOpsOn()=" + isOpsOn());
                    if (isOpsOn()) {
                        try {
                            // Both calls share one try, so if opsPowerDown throws, powerOff is
                            // skipped.
                            NBApplication.mMiddleWareAidlInterface.opsPowerDown(true);
                            NBApplication.mMiddleWareAidlInterface.powerOff();
                        } catch (NullPointerException | RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    cancelOptions();
                });
    }

    /**
     * Same countdown as shutdownWithOps, but the host action after OPS stops or times out is
     * reboot instead of powerOff.
     */
    public void rebootWithOps() {
        cancelOptions();
        powerOffSubscribe = Observable.interval(2, TimeUnit.SECONDS) //每隔2秒发射一个 Long 类型自增数(0,1,2,3...)
                .take(SystemPropertiesUtils.getInt(SystemPropertiesConstant.PERSIST_TIMEOUT_OPS_SHUTDOWN, 180)) //取N次（默认180次）
                .compose(RxSchedulersHelper.io_main())
                .doOnSubscribe(disposable -> {
                    LogUtil.d(TAG, "doOnSubscribe mService.isOpsOn()=" + isOpsOn());
                    if (isOpsOn()) {
                        try {
                            NBApplication.mMiddleWareAidlInterface.opsOnOff();
                        } catch (NullPointerException | RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .subscribe((value) -> {
                    LogUtil.d(TAG, "onNext mService.isOpsOn()=" + isOpsOn());
                    if (!isOpsOn()) { //未开机
                        iShutdownOptions.opsOffFinish();
                        try {
                            NBApplication.mMiddleWareAidlInterface.reboot();
                        } catch (NullPointerException | RemoteException e) {
                            e.printStackTrace();
                        }
                        cancelOptions();
                    }
                }, Throwable::printStackTrace, () -> {
                    LogUtil.d(TAG, "Throwable mService.isOpsOn()=" + isOpsOn());
                    if (isOpsOn()) {
                        try {
                            NBApplication.mMiddleWareAidlInterface.opsPowerDown(true);
                            NBApplication.mMiddleWareAidlInterface.reboot();
                        } catch (NullPointerException | RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    cancelOptions();
                });
    }


    /**
     * Returns false both when OPS reports off and when the interface is null or the call fails, so
     * callers cannot tell these cases apart.
     */
    public boolean isOpsOn() {
        try {
            return NBApplication.mMiddleWareAidlInterface.isOpsOn();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Has the same fallback as isOpsOn: a null interface or a RemoteException yields false.
     */
    public boolean isOpsConnected() {
        try {
            return NBApplication.mMiddleWareAidlInterface.isOpsConnected();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Powers off the host at once, with no OPS countdown; failures are only printed.
     */
    public void shutdown() {
        try {
            NBApplication.mMiddleWareAidlInterface.powerOff();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reboots the host at once, with no OPS countdown; failures are only printed.
     */
    public void reboot() {
        try {
            NBApplication.mMiddleWareAidlInterface.reboot();
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at the start of each countdown and from its own handlers; before the first countdown
     * it passes null to rxDispose.
     */
    public void cancelOptions() {
        RxSchedulersHelper.rxDispose(powerOffSubscribe);
    }

    public void sleep() {
        Utils.openSleepMode();
    }

    /**
     * Turns off only OPS and leaves the host running; no powerOff or reboot is issued on either
     * path.
     */
    public void shutdownOps() {
        cancelOptions();
        powerOffSubscribe = Observable.interval(2, TimeUnit.SECONDS) //每隔2秒发射一个 Long 类型自增数(0,1,2,3...)
                .take(SystemPropertiesUtils.getInt(SystemPropertiesConstant.PERSIST_TIMEOUT_OPS_SHUTDOWN,
                        180)) //取N次（默认180次）
                .compose(RxSchedulersHelper.io_main())
                .doOnSubscribe(disposable -> {
                    LogUtil.d(TAG, "doOnSubscribe mService.isOpsOn()=" + isOpsOn());
                    if (isOpsOn()) { //已开机
                        try {
                            NBApplication.mMiddleWareAidlInterface.opsOnOff();
                        } catch (NullPointerException | RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .subscribe((value) -> {
                    LogUtil.d(TAG, "onNext mService.isOpsOn()=" + isOpsOn());
                    if (!isOpsOn()) { //未开机
                        iShutdownOptions.opsOffFinish();
                        cancelOptions();
                    }
                }, (error) -> {
                    error.printStackTrace();
                }, () -> {
                    LogUtil.d(TAG, "OnComplete mService.isOpsOn()=" + isOpsOn());
                    if (isOpsOn()) { //超时仍未关闭
                        try {
                            // opsOffFinish runs before opsPowerDown, so the view is notified even
                            // if the forced power-down throws.
                            iShutdownOptions.opsOffFinish();
                            NBApplication.mMiddleWareAidlInterface.opsPowerDown(true);
                        } catch (NullPointerException | RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    cancelOptions();
                });
    }


    /**
     * True only when the current source id is 14; a null interface or a failed call gives false.
     */
    public boolean isInOpsSource() {
        try {
            if (NBApplication.mMiddleWareAidlInterface.getCurSourceId() == 14) {
                return true;
            }
        } catch (NullPointerException | RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
