package com.melvelio.aravali.managers.sharetask

import android.net.Uri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

/**
 * Shortens a share link with Firebase Dynamic Links as soon as it is built; the listener gets the
 * short link, or the original one when shortening fails, so sharing goes on either way.
 */
class DynamicShortLink(originalLink: String, listener: DynamicShortLinkListener) {

    init {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(Uri.parse(originalLink))
            .buildShortDynamicLink()
            .addOnCompleteListener { task ->
                val shortLink = if (task.isSuccessful) task.result?.shortLink?.toString() else null
                listener.onComplete(shortLink ?: originalLink)
            }
    }

    interface DynamicShortLinkListener {
        fun onComplete(link: String)
    }
}
