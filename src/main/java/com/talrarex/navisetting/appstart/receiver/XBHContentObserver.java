/*
 * Wraps ContentObserver so a caller can build, register and listen for changes to one URI in a
 * single chain. Builder collects the context, URI, handler, descendant flag and listener. build
 * creates the observer and registers it with the content resolver before returning it. Each change
 * arrives at onChange, is logged and is passed to the listener with the URI as the first argument.
 * The caller must keep the returned observer and call unregisterContentObserver to stop it.
 */
package com.talrarex.navisetting.appstart.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.talrarex.navisetting.common.utils.LogUtil;

public class XBHContentObserver extends ContentObserver {
    private static final String TAG = "XBHContentObserver";

    private final Context context;
    private Uri uri;
    private OnDatabaseChangeListenner onDatabaseChangeListenner;

    /**
     * Private, so instances come only from Builder.build, which always registers them.
     */
    private XBHContentObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        LogUtil.i(TAG,"onChange: selfChange:"+selfChange+" uri:"+uri);
        // With no listener set, changes are only logged.
        if (onDatabaseChangeListenner != null) {
            onDatabaseChangeListenner.onChange(uri, selfChange);
        }
    }


    /**
     * The argument order here, URI first, is the reverse of ContentObserver.onChange.
     */
    public interface OnDatabaseChangeListenner {
        /**
         * change
         *
         * @param uri           uri
         * @param selfChange    whether the change was caused by this observer itself
         */
        public void onChange(Uri uri,boolean selfChange);
    }

    private void registerContentObserver(Uri uri,
                                         boolean notifyForDescendents,
                                         OnDatabaseChangeListenner onDatabaseChangeListenner) {
        this.uri = uri;
        this.onDatabaseChangeListenner = onDatabaseChangeListenner;
        context.getContentResolver().registerContentObserver(uri, notifyForDescendents,this);
    }

    public void unregisterContentObserver() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    public static class Builder {
        private final Context context;
        private Uri uri;
        private boolean notifyForDescendents;
        private Handler handler;
        private OnDatabaseChangeListenner onDatabaseChangeListenner;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder addUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setNotifyForDescendents(boolean notifyForDescendents) {
            this.notifyForDescendents = notifyForDescendents;
            return this;
        }

        public Builder setOnDatabaseChangeListenner(OnDatabaseChangeListenner onDatabaseChangeListenner) {
            this.onDatabaseChangeListenner = onDatabaseChangeListenner;
            return this;
        }

        public XBHContentObserver build() {
            // The handler goes straight to the ContentObserver constructor and decides which
            // thread runs onChange. A Builder with no addHandler call passes null.
            XBHContentObserver contentObserver = new XBHContentObserver(handler, context);
            // Registration happens on every build call, so building twice gives two registered
            // observers, and each must be unregistered.
            contentObserver.registerContentObserver(uri, notifyForDescendents, onDatabaseChangeListenner);
            return contentObserver;
        }
    }

}
