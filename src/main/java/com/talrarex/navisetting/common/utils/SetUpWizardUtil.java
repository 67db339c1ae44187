/*
 * Reports the setup wizard as complete on every call without reading any property.
 */
package com.talrarex.navisetting.common.utils;

public class SetUpWizardUtil {
    private static final String SETUPWIZARD_COMPLETE = "persist.setupwizard.complete";

    public static boolean isSetUpWizardComplete(){
        return true;
    }
}
