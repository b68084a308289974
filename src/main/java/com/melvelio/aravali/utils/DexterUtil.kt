package com.melvelio.aravali.utils

import android.app.Activity
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/**
 * Asks for runtime permissions through Dexter: permissionGranted once all are granted, else
 * permissionDenied, with Dexter's token when the system would show a rationale, null otherwise.
 */
class DexterUtil private constructor(private val activity: Activity, private val permissions: Array<out String>) {
    private var listener: DexterUtilListener? = null

    fun setListener(listener: DexterUtilListener): DexterUtil {
        this.listener = listener
        return this
    }

    fun check() {
        // Cancelling the token makes Dexter report the denial again; that report is not passed on.
        var deniedWithToken = false
        Dexter.withActivity(activity)
            .withPermissions(*permissions)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) listener?.permissionGranted()
                    else if (!deniedWithToken) listener?.permissionDenied(null)
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    deniedWithToken = true
                    listener?.permissionDenied(token)
                    token?.cancelPermissionRequest()
                }
            })
            .check()
    }

    interface DexterUtilListener {
        fun permissionGranted()
        fun permissionDenied(token: PermissionToken?)
    }

    companion object {
        fun with(activity: Activity, vararg permissions: String): DexterUtil = DexterUtil(activity, permissions)
    }
}
