/*
 * Gson fills the sources list from JSON. The list stays null when the key is missing, so callers
 * should check it before looping.
 */
package com.talrarex.navisetting.sourcelist.model;

import java.util.List;

/**
 * Gson model of the middleware's getAllSourcesToJson(): {"sources":[{"sourceID":10,"sourceName":...}]}.
 */
public class Sources {

    private List<Source> sources;

    public List<Source> getSources() {
        return sources;
    }

    public static class Source {
        public int sourceID;
        /** string resource id of the built-in name */
        public int sourceName;
    }
}
