package com.talrarex.navisetting;

public final class Manifest {
    /**
     * Holds the platform permission name for force-stopping packages as a string constant.
     */
    public static final class permission {
        /**
         * 用于强制停止应用程序
         */
        public static final String FORCE_STOP_PACKAGES = "android.permission.FORCE_STOP_PACKAGES";
        /**
         * Declared by this app (signature): a sender of the broadcasts that drive the bar, its
         * panels and power actions must hold it.
         */
        public static final String NAVIGATION_BAR = "com.talrarex.navisetting.permission.NAVIGATION_BAR";
    }
}
