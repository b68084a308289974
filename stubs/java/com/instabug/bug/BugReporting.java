// Stand-in for the Instabug SDK's BugReporting: whether reports carry the view hierarchy.
package com.instabug.bug;

import com.instabug.library.Feature;

public class BugReporting {
    private static volatile Feature.State viewHierarchyState = Feature.State.DISABLED;

    public static void setViewHierarchyState(Feature.State state) {
        viewHierarchyState = state;
    }
}
