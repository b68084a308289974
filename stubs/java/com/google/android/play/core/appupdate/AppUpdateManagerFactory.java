// Stand-in for Play Core's AppUpdateManagerFactory (in-app updates come from the Play Store, an app store that is not rebuilt).
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
