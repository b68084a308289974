// Stand-in for the Facebook SDK's ProfileTracker: from its creation it is told each change of the current profile.
package com.facebook;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ProfileTracker {
    private static final Set<ProfileTracker> TRACKING = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ProfileTracker, Boolean>()));

    public ProfileTracker() {
        TRACKING.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    static void notifyChange(Profile oldProfile, Profile currentProfile) {
        ProfileTracker[] trackers;
        synchronized (TRACKING) {
            trackers = TRACKING.toArray(new ProfileTracker[0]);
        }
        for (ProfileTracker tracker : trackers) tracker.onCurrentProfileChanged(oldProfile, currentProfile);
    }
}
