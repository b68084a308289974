/*
 * Passes a generated short link to a callback after replacing one domain string with another,
 * matching getSavedDynamicLink's rewrite.
 */
package com.melvelio.aravali.utils

import com.melvelio.aravali.managers.sharetask.DynamicShortLink

class ShortLinkForwardListener(private val listener: (String?) -> Unit) :
    DynamicShortLink.DynamicShortLinkListener {
    override fun onComplete(link: String) {
        val shortLink = link.replace("share.redirect.example", "open.target.example")
        listener(shortLink)
    }
}
