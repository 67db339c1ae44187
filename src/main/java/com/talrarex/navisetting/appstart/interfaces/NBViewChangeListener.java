package com.talrarex.navisetting.appstart.interfaces;

/**
 * removeAddedViews matches NBListener, so one method can serve both interfaces.
 */
public interface NBViewChangeListener {

    /**
     * preview change navigation bar view callback
     * @param isShow preview is show or no
     */
    void onChangeShowBar(boolean isShow);

    /**
     * remove added view callback
     */
    void removeAddedViews();
}
