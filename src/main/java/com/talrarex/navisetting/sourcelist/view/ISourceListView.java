/*
 * Contract the presenter uses to refresh, replace or dismiss the source list.
 */
package com.talrarex.navisetting.sourcelist.view;

import java.util.List;
import java.util.Map;

public interface ISourceListView {

    // 刷新Item
    void updateSourceList();

    void hideSourceList();

    void updateSourceList(List<Map<String, Object>> mSourceList);
}
