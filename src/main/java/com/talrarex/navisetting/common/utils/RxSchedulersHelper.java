/*
 * Holds two RxJava 2 helpers: a transformer, applied with compose(), that moves a chain's work to
 * the io scheduler and its results to the main thread, and a guarded dispose.
 */
package com.talrarex.navisetting.common.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulersHelper {

    /**
     * Subscribes on the io scheduler and observes on the Android main thread.
     */
    public static <T> ObservableTransformer<T, T> io_main() {
        // subscribeOn puts the subscription on io wherever it sits in the chain, while observeOn
        // only affects operators after compose.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Disposes the subscription; null or already disposed is left alone.
     */
    public static void rxDispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
