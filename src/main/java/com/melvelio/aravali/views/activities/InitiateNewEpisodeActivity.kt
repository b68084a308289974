/*
 * Hosts the new-episode flow in one fragment container and picks the first screen from the
 * launching intent. An existing episode goes straight to the create/edit screen, a shared audio
 * file takes the share-upload path, and other intents open the audio picker or the record-or-pick
 * screen. The share path checks connectivity, login and profile details before swapping in the
 * create/edit fragment, and otherwise routes the user to login or profile editing. A bus
 * subscription reruns that path when a SHARED_AUDIO_UPLOAD_LOGIN action arrives and closes the
 * activity on request; it lives until onDestroy. audioUri carries the shared file between these
 * steps, and channelId goes to each create/edit fragment.
 */
package com.melvelio.aravali.views.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.instabug.library.InstabugTrackingDelegate
import com.karumi.dexter.PermissionToken
import com.scanshop.assists.RxBus
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorder
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorderBuilder
import com.melvelio.aravali.views.fragments.AudioPickerFragment
import com.melvelio.aravali.views.fragments.CreateAndEditEpisodeFragment
import com.melvelio.aravali.views.fragments.EditProfileFragment
import com.melvelio.aravali.views.fragments.EditRecordingFragment
import com.melvelio.aravali.views.fragments.RecordOrPickfileFragment
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import java.io.File

/**
 * As the picker's listener, chosen files arrive in onAudioSelected and onFileManagerAudioSelected,
 * which both lead to the create/edit screen.
 */
class InitiateNewEpisodeActivity : BaseActivity(), AudioPickerFragment.Listener {

    private var audioUri: Uri? = null
    /**
     * Stays -1 unless the intent carries a "channel_id" extra, and is passed to each create/edit
     * and edit-recording fragment.
     */
    private var channelId = -1
    private var episode: Episode? = null
    private var fragmentManager: FragmentManager? = null
    /**
     * Holds the bus subscription made in onCreate so onDestroy can dispose it.
     */
    private val appDisposable: AppDisposable = AppDisposable()
    private var mAudioRecorder: KuKuAudioRecorder? = null

    // Returns the recorder set from outside, or builds a fresh one without keeping it.
    var audioManager: KuKuAudioRecorder
        get() {
            if (mAudioRecorder != null) {
                return mAudioRecorder!!
            }
            // Each read without a set recorder builds a new one with a new timestamped file name,
            // so two reads give two different recorders and files.
            return KuKuAudioRecorderBuilder.with(applicationContext!!)
                .fileName(nextFileName)
                .config(KuKuAudioRecorder.MediaRecorderConfig.DEFAULT)
                .loggable().build()
        }
        set(kuKuAudioRecorder) {
            mAudioRecorder = kuKuAudioRecorder
        }

    /**
     * Handed to EditRecordingFragment through addEditRecordingFragment.
     */
    interface FragmentCallback {
        fun onDataSent(data: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initiate_new_episode)
        if (intent != null && intent.hasExtra("channel_id")) {
            channelId = intent.getIntExtra("channel_id", -1)
        }
        if (intent != null && intent.hasExtra("episode")) {
            episode = intent.getParcelableExtra("episode")
        }
        fragmentManager = supportFragmentManager

        // Branch order matters: an episode extra wins over any action, and a share action is
        // checked before the login-retry and profile actions.
        when {
            episode != null -> {
                addCreateAndEditEpisodeFragment(episode!!)
            }
            intent.action.equals(Intent.ACTION_SEND, ignoreCase = true) -> {

                if (!isFinishing) {
                    val clipData = intent.clipData
                    // Only the first shared clip item is used; its URI is checked and stored so a
                    // later retry of the share path can reuse it.
                    audioUri = FileUtils.checkAndGetAudioUri(
                        clipData!!.getItemAt(0).uri, this
                    )
                    uploadEpisodeFromGenericShare()
                }
            }
            // Publishes a PROFILE action on the bus, then runs the share path in this instance.
            intent.action == RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name -> {
                RxBus.publish(RxEvent.Action(RxEventType.PROFILE))
                uploadEpisodeFromGenericShare()
            }
            intent.action == "profile_upload" -> {
                addFragment(AudioPickerFragment.newInstance(), AudioPickerFragment.TAG)
            }
            // A "source" extra opens the record-or-pick screen with an empty argument, while the
            // fallback uses no argument and logs a screen-view event.
            intent.hasExtra("source") -> addFragment(
                RecordOrPickfileFragment.newInstance(""),
                RecordOrPickfileFragment.TAG
            )
            else -> {
                addFragment(RecordOrPickfileFragment.newInstance(), RecordOrPickfileFragment.TAG)
                EventsManager.setEventName("add_episode_screen_viewed").send()
            }
        }
        appDisposable.add(
            RxBus.listen(RxEvent.Action::class.java).subscribe { action ->
                runOnUiThread {
                    if (!isFinishing) {
                        when (action.eventType) {
                            RxEventType.SHARED_AUDIO_UPLOAD_LOGIN -> uploadEpisodeFromGenericShare()
                            RxEventType.FINISH_INITIATE_NEW_EPISODE_ACTIVITY -> finish()
                            else -> {
                            }
                        }
                    }
                }
            }
        )
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Touches are forwarded to Instabug only while the application's flag enables it.
        if ((application as KukuFMApplication).instabugEnabled) {
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        // With one back-stack entry left, the activity closes instead of running the default back
        // handling.
        if (fragmentManager!!.backStackEntryCount == 1) {
            finish()
        } else super.onBackPressed()
    }

    /**
     * Uses the same tag as the create/edit screens.
     */
    fun addEditRecordingFragment(c: FragmentCallback) {
        val fragment = EditRecordingFragment.newInstance(channelId)
        fragment.setCallback(c)
        addFragment(fragment, "profile_to_new_episode")
    }

    fun addCreateAndEditEpisodeFragment(localAudio: LocalAudio) {
        // Offline, only a toast is shown and no fragment is added.
        if (!ConnectivityReceiver.isConnected(this)) {
            showToast(getString(R.string.no_internet_connection), 1)
        } else addFragment(
            CreateAndEditEpisodeFragment.newInstance(localAudio, channelId),
            "profile_to_new_episode"
        )
    }

    fun addCreateAndEditEpisodeFragment(episode: Episode) {
        if (!ConnectivityReceiver.isConnected(this)) {
            showToast(getString(R.string.no_internet_connection), 1)
        } else addFragment(
            CreateAndEditEpisodeFragment.newInstance(episode, channelId),
            "profile_to_new_episode"
        )
    }

    /**
     * All screens go into R.id.container; add keeps the current fragment underneath, and replace
     * swaps it out.
     */
    fun addFragment(fragment: Fragment, tag: String) {
        FragmentHelper.add(R.id.container, fragmentManager!!, fragment, tag)
    }

    fun replaceFragment(fragment: Fragment, tag: String) {
        FragmentHelper.replace(R.id.container, fragmentManager!!, fragment, tag)
    }

    override fun onAudioSelected(localAudio: LocalAudio) {
        DebugLogger.d("onAudioSelected", localAudio.audioTitle.toString())
        addCreateAndEditEpisodeFragment(localAudio)
    }

    override fun onFileManagerAudioSelected(localAudio: LocalAudio) {
        DebugLogger.d("onFileManagerAudioSelected", localAudio.audioTitle.toString())
        EventsManager.setEventName("upload_all_files_file_clicked")
            .addProperty("file_name", localAudio.audioTitle)
            .addProperty("file_size", localAudio.mediaSize)
            .addProperty("file_format", FileUtils.getExtension(localAudio.audioUri.toString()))
            .addProperty("file_path", localAudio.audioUri.toString())
            .send()
        // Marks the audio as coming from the file manager before it goes to the create/edit
        // screen.
        localAudio.isFromFileManager = true
        addCreateAndEditEpisodeFragment(localAudio)
    }

    internal fun uploadEpisodeFromGenericShare() {
        if (ConnectivityReceiver.isConnected(this)) {
            if (FirebaseAuthUserManager.isUserLoggedIn()) {
                val user = SharedPreferenceManager.getUser()
                // Passes when the user has a name and the required details, or has no name at all.
                // For example, hasName true and hasRequiredDetails false gives false || false, so
                // the outer else opens profile editing. hasName false gives true, but the first
                // inner branch also opens profile editing, so only a complete profile reaches the
                // upload.
                if (user!!.hasName() && user.hasRequiredDetails() || !user.hasName()) {
                    if (!user.hasName()) {
                        replaceFragment(
                            EditProfileFragment.newInstance(
                                user,
                                RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name,
                                "create_episode_flow"
                            ), "EditProfileFragment"
                        )
                    } else if (audioUri != null) {
                        // Read-storage permission is requested before the shared file is handed to
                        // the create/edit screen.
                        DexterUtil.with(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            .setListener(object : DexterUtil.DexterUtilListener {
                                override fun permissionGranted() {
                                    // The File is built from the URI string only to take its last
                                    // path segment as the title. The size is passed as 0L.
                                    val file = File(audioUri.toString())
                                    val fragment =
                                        CreateAndEditEpisodeFragment.newInstance(
                                            LocalAudio(
                                                file.name,
                                                0L,
                                                audioUri.toString(),
                                                false
                                            ), channelId, true
                                        )
                                    replaceFragment(fragment, "profile_to_new_episode")
                                }

                                override fun permissionDenied(token: PermissionToken?) {
                                    // A denial opens the settings dialog instead of asking again.
                                    showPermissionRequiredDialog(getString(R.string.files_permission_message))
                                }
                            }).check()
                    } else {
                        // A complete profile with no stored audio URI cannot continue, so the
                        // activity closes.
                        showToast(getString(R.string.something_went_wrong), 1)
                        finish()
                    }
                } else {
                    replaceFragment(
                        EditProfileFragment.newInstance(
                            user,
                            RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name,
                            "create_episode_flow"
                        ), "EditProfileFragment"
                    )
                }
            } else {
                // Without a login, the activity stays open and starts login tagged with the
                // share-login event name; the bus listener reruns this method if that action is
                // later published.
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("source", RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name)
                startActivity(intent)
            }
        } else {
            // With no connection the flow ends: a toast is shown and the activity finishes.
            showToast(getString(R.string.no_internet_connection), 1)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only a new share intent is handled here. It replaces audioUri and reruns the share path,
        // and other intents delivered to a running instance are ignored.
        if (intent != null && intent.action != null && intent.action.equals(
                Intent.ACTION_SEND,
                ignoreCase = true
            )
        ) {
            val clipData = intent.clipData
            audioUri =
                FileUtils.checkAndGetAudioUri(clipData!!.getItemAt(0).getUri(), this)
            uploadEpisodeFromGenericShare()
        }
    }

    private val nextFileName: String
        private get() {
            val fileName =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                    .absolutePath + File.separator + "Record_" + System.currentTimeMillis() + ".wav"
            return fileName
        }

    fun showPermissionRequiredDialog(title: String) {
        val customDialog = CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            title,
            "",
            true,
            layoutInflater,
            this,
            true,
            false,
            getString(android.R.string.ok),
            "",
            object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    val intent = Intent()
                    // OK opens this app's details page in system settings, built from a package
                    // URI, so the user can grant the permission there.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                    view.dismiss()
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    view.dismiss()
                }
            })
        customDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops bus events from reaching a destroyed activity.
        appDisposable.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded only when the container currently shows EditProfileFragment;
        // other fragments do not receive it here.
        val fragment = fragmentManager!!.findFragmentById(R.id.container)
        if (fragment is EditProfileFragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
