/*
 * Orders notices with when equal to 0 first, then the rest by when from newest to oldest.
 */
package com.talrarex.navisetting.utils;

import com.talrarex.navisetting.model.NoticeBean;

import java.util.Comparator;

public class NoticeBeanComparatorUtil implements Comparator<NoticeBean> {

    @Override
    public int compare(NoticeBean o1, NoticeBean o2) {
        // -1 is also the result when both values are nonzero and o1.when is larger, e.g. 5 against
        // 3.
        int flag = -1;
        if (o1.when == 0L && o2.when != 0L) {
            flag = -1;
        } else if (o1.when == 0L && o2.when == 0L) {
            flag = 0;
        } else if (o1.when != 0L && o2.when == 0L) {
            flag = 1;
        } else if (o1.when < o2.when) {
            flag = 1;
        } else if (o1.when <= o2.when) {
            flag = 0;
        }
        return flag;
    }

}
