// Stand-in for Firebase Dynamic Links' DynamicLink builder: shortening a long link (one with a "link" parameter) gives https://<its host>/<random suffix>, kept in the app's preferences for FirebaseDynamicLinks to resolve; any other link fails to shorten.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri longLink;

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (longLink == null || longLink.isOpaque() || longLink.getHost() == null || longLink.getQueryParameter("link") == null) {
                return Tasks.forException(new FirebaseException("Not a long dynamic link: " + longLink));
            }
            byte[] bytes = new byte[12];
            new SecureRandom().nextBytes(bytes);
            String suffix = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            FirebaseDynamicLinks.shortLinks().edit().putString(suffix, longLink.toString()).apply();
            final Uri shortLink = Uri.parse("https://" + longLink.getHost() + "/" + suffix);
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }
}
