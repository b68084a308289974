/*
 * Wraps the Play Core AppUpdateManager for MainActivity and reports update state to an optional
 * listener. init must run first, because every later call goes through the nullable manager and
 * does nothing while it is null. postConfigInAppUpdateCheck fetches update info asynchronously,
 * caches it, and tells the listener whether immediate and flexible updates are allowed.
 * requestUpdate then starts an update flow. This class also listens for install state itself: when
 * a download finishes, the listener is asked to show a completion dialog, and completeUpdate
 * installs the update. clear undoes the registration made in init.
 */
package com.melvelio.aravali.managers

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.melvelio.aravali.constants.Constants
import com.melvelio.aravali.model.appConfig.KukuFMConfig
import com.melvelio.aravali.views.activities.MainActivity

class InAppUpdateManager(
    var mainActivity: MainActivity,
    val listener: AppUpdateTaskListener?
) : InstallStateUpdatedListener {

    /**
     * Null until init; because every call uses a safe call, any use before init silently does
     * nothing.
     */
    var appUpdateManager: AppUpdateManager? = null
    /**
     * The latest fetched info. requestUpdate refuses to start until an earlier fetch has set it.
     */
    var appUpdateInfo: AppUpdateInfo? = null
    var immediateUpdateAvailable = false
    var flexibleUpdateAvailable = false

    /**
     * Only the DOWNLOADED status is acted on. The class unregisters itself after it, so this path
     * shows the dialog at most once per registration; onResume can still show it again.
     */
    override fun onStateUpdate(installState: InstallState?) {
        if (installState != null && installState.installStatus() == InstallStatus.DOWNLOADED) {
            appUpdateManager?.unregisterListener(this)
            listener?.showUpdateCompleteDialog()
        }
    }

    fun init() {
        appUpdateManager = AppUpdateManagerFactory.create(mainActivity)
        appUpdateManager?.registerListener(this)
    }

    /**
     * updateType is passed through unchanged as forceUpdate. Results arrive only through the
     * success listener, so a failed fetch produces no callback.
     */
    fun postConfigInAppUpdateCheck(updateType: Boolean?, kukuFMConfig: KukuFMConfig) {
        val appUpdateInfoAsync = appUpdateManager?.appUpdateInfo
        appUpdateInfoAsync?.addOnSuccessListener { appUpdateInfo ->
            this.appUpdateInfo = appUpdateInfo
            // Example: UPDATE_AVAILABLE with only FLEXIBLE allowed gives the listener (updateType,
            // config, false, true). Any other availability value calls updateNotAvailable.
            if (this.appUpdateInfo != null && this.appUpdateInfo?.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                immediateUpdateAvailable = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                flexibleUpdateAvailable = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                listener?.postConfigAPIAppUpdate(
                    updateType,
                    kukuFMConfig,
                    immediateUpdateAvailable,
                    flexibleUpdateAvailable
                )
            } else {
                listener?.updateNotAvailable()
            }
        }
    }

    /**
     * Updates only the cache; it calls no listener.
     */
    fun refreshUpdateInfo() {
        val appUpdateInfoAsync = appUpdateManager?.appUpdateInfo
        appUpdateInfoAsync?.addOnSuccessListener { appUpdateInfo -> this.appUpdateInfo = appUpdateInfo }
    }

    /**
     * Meant for the activity's resume. It shows the dialog for an update downloaded while the app
     * was away, and resumes an immediate update that was already in progress.
     */
    fun onResume() {
        val appUpdateInfoAsync = appUpdateManager?.appUpdateInfo
        appUpdateInfoAsync?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                listener?.showUpdateCompleteDialog()
            }

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // Has an effect only if appUpdateInfo was cached earlier, because requestUpdate
                // checks it first.
                requestUpdate(AppUpdateType.IMMEDIATE)
            }
        }
    }

    /**
     * Fetches fresh info instead of trusting the cache, then starts the flow only if that type is
     * allowed. The request code depends on the type, so MainActivity's result handling can tell
     * the two flows apart.
     */
    fun requestUpdate(updateType: Int) {
        if (appUpdateInfo != null) {
            val appUpdateInfoAsync = appUpdateManager?.appUpdateInfo
            appUpdateInfoAsync?.addOnSuccessListener { appUpdateInfo ->
                this.appUpdateInfo = appUpdateInfo
                if (this.appUpdateInfo?.isUpdateTypeAllowed(updateType)!!) {
                    // Request codes for the immediate and flexible update flows
                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        updateType,
                        mainActivity,
                        if (updateType == AppUpdateType.IMMEDIATE) Constants.IMMEDIATE_UPDATE_REQUESTCODE else Constants.FLEXIBLE_UPDATE_REQUESTCODE
                    )
                }
                // Called whether or not a flow was started.
                listener?.enableInAppUpdateButton()
            }
        }
    }

    /**
     * Play Core installs the downloaded update and restarts the app.
     */
    fun completeUpdate() {
        appUpdateManager?.completeUpdate()
    }

    /**
     * The counterpart of init; call it when the activity is finished with updates.
     */
    fun clear() {
        if (appUpdateManager != null) appUpdateManager?.unregisterListener(this)
    }

    /**
     * Every callback runs inside Play Core task success listeners or the install state listener.
     */
    interface AppUpdateTaskListener {
        fun postConfigAPIAppUpdate(
            forceUpdate: Boolean?,
            kukuFMConfig: KukuFMConfig,
            immediate: Boolean,
            flexible: Boolean
        )

        fun updateAvailable(immediate: Boolean, flexible: Boolean)
        fun updateNotAvailable()
        fun updateFailed()
        fun showUpdateCompleteDialog()
        fun enableInAppUpdateButton()
    }
}
