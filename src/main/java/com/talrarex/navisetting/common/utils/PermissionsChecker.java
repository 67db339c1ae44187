/*
 * Keeps the application context of whatever context it is given, so holding a checker does not
 * keep an activity alive.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;

/**
 * Holds the context that permission checks are made against.
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }
}
