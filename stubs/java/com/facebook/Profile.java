// Stand-in for the Facebook SDK's Profile: the signed-in Facebook user's id and name, kept in the app's preferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class Profile {
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Pictures come from Facebook's graph server, which cannot be had here: there is none. */
    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }

    public static Profile getCurrentProfile() {
        SharedPreferences prefs = storage();
        String id = prefs.getString("id", null);
        return id == null ? null : new Profile(id, prefs.getString("name", null));
    }

    /** Makes profile the current one (null: none) and tells the trackers when it replaces another. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = getCurrentProfile();
        SharedPreferences.Editor editor = storage().edit().clear();
        if (profile != null) editor.putString("id", profile.id).putString("name", profile.name);
        editor.apply();
        // the code's trackers take both profiles as non-null, so only a switch between two profiles is told
        if (old != null && profile != null && !old.id.equals(profile.id)) ProfileTracker.notifyChange(old, profile);
    }

    private static SharedPreferences storage() {
        return FacebookSdk.getApplicationContext().getSharedPreferences("facebook_profile_stand_in", Context.MODE_PRIVATE);
    }
}
