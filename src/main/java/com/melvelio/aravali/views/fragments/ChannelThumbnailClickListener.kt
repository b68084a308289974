/*
 * On a thumbnail click, DexterUtil checks read access to external storage and passes the result to
 * ChannelThumbnailPermissionListener.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.view.View
import com.melvelio.aravali.utils.DexterUtil

class ChannelThumbnailClickListener(val fragment: CreateAndEditChannelFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // activity!! throws if the fragment is detached when the click arrives.
        DexterUtil.with(
            fragment.activity!!,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).setListener(ChannelThumbnailPermissionListener(this))
        .check()
    }
}
