// Stand-in for Firebase Dynamic Links (its link server cannot be had): a long dynamic link resolves to the deep link in its "link" parameter; a short link resolves to the long link it was made from, when this app's builder made it (kept in the app's preferences), else to no link.
package com.google.firebase.dynamiclinks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /** The short links made here: path suffix -> long link. */
    static SharedPreferences shortLinks() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_dynamic_links_stand_in", Context.MODE_PRIVATE);
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLink) {
        if (dynamicLink != null && !dynamicLink.isOpaque() && dynamicLink.getQueryParameter("link") == null
                && dynamicLink.getPathSegments().size() == 1) {
            String longLink = shortLinks().getString(dynamicLink.getLastPathSegment(), null);
            if (longLink != null) dynamicLink = Uri.parse(longLink);
        }
        String link = dynamicLink == null || dynamicLink.isOpaque() ? null : dynamicLink.getQueryParameter("link");
        return Tasks.forResult(link == null || link.isEmpty() ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
