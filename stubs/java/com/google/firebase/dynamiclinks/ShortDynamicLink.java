// Stand-in for Firebase Dynamic Links' ShortDynamicLink: the result of a shortening.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
