/*
 * Runs the screen for creating an episode from a local audio file or editing an existing episode,
 * with the mode picked by whether an "audio" argument was supplied. onViewCreated reads the
 * arguments, shapes the form for that mode, builds the view model and asks it for prerequisites
 * (create) or episode details (edit), then initialize wires every listener. Submitting runs
 * isFormValid and then calls createEpisode or editEpisode on the view model, which answers through
 * the ModuleCallBack methods at the end of the class. A successful create is then written as an
 * upload row through EpisodeUploadRepo. Photo picks return through RxBus ActivityResult events and
 * pass through a crop step, and btnTitle's tag holds the button label while a request is in
 * flight.
 */
package com.melvelio.aravali.views.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import com.scanshop.assists.RxBus
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.constants.Constants
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.repo.EpisodeUploadRepo
import com.melvelio.aravali.enums.DatabaseTaskType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.EpisodeTimePublishOption
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.model.Tag
import com.melvelio.aravali.model.response.CreateEpisodeResponse
import com.melvelio.aravali.model.response.EpisodePrerequisiteResponse
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.EpisodeTagsAdapter
import com.melvelio.aravali.views.adapter.VeryBasicChannelAdapter
import com.melvelio.aravali.views.module.CreateAndEditEpisodeFragmentModule
import com.melvelio.aravali.views.viewmodel.CreateAndEditEpisodeFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.DatePickerFragment
import com.melvelio.aravali.views.widgets.TimePickerFragment
import com.melvelio.aravali.views.widgets.UIComponentAddPhoto
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.UIComponentInputField
import com.melvelio.aravali.views.widgets.UIComponentInputFieldAutoComplete
import com.melvelio.aravali.views.widgets.UIComponentInputFieldDescription

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements the module's callback interface, so every network outcome started through the view
 * model comes back into the override methods at the end of this class.
 */
class CreateAndEditEpisodeFragment : BaseFragment(), CreateAndEditEpisodeFragmentModule.ModuleCallBack {
    /**
     * Built in onViewCreated after the arguments are read, so it is null before then and every use
     * goes through a safe call.
     */
    private var viewModel: CreateAndEditEpisodeFragmentViewModel? = null

    /**
     * Created in initialize and used only when a create succeeds, to insert the queued upload row
     * for the new episode.
     */
    var episodeUploadRepo: EpisodeUploadRepo? = null
    private var episodeTagsAdapter: EpisodeTagsAdapter? = null
    /**
     * Id of the audio last loaded into mediaPlayer. It starts at -1, so the first play in
     * togglePlayer never matches localAudio.audioId and always goes down the load-and-prepare
     * path.
     */
    private var audioID: Long = -1
    /**
     * Filled from localAudio's millisecond duration through TimeUtils.milliSecondsToSeconds in
     * initializeMediaPlayer and sent with createEpisode. In edit mode it is never set and stays 0.
     */
    private var audioDuration: Long = 0
    private var createAndEditChannelFragment: CreateAndEditChannelFragment? = null
    private var switchChannelBottomSheet: BottomSheetDialog? = null

    /**
     * Created only in initializeMediaPlayer, so in edit mode it stays null and the seek runnable
     * is never posted.
     */
    var mMediaHandler: Handler? = null

    var mediaPlayer: MediaPlayer? = null
    /**
     * Holds the camera output URI, then the gallery pick, then the cropped result. onIntentResult
     * reads the old value before overwriting it, to decide whether a camera temp file should be
     * deleted.
     */
    private var imageUri: Uri? = null
    /**
     * True when imageUri came from the gallery, so the crop step keeps the user's original picture
     * and only deletes a file this screen created for the camera.
     */
    private var imageFromGallery = false
    /**
     * Set from the "channel_id" argument, defaulting to -1. It selects the starting active channel
     * and is passed to deleteEpisode and to the EPISODE_EDIT event. The submit handler declares
     * its own local of the same name instead of reading this field.
     */
    private var channelId: Int = -1

    var episode: Episode? = null
    /**
     * Assigned only at submit time, and only when a crop finished. While null, no new image file
     * goes to createEpisode or editEpisode.
     */
    private var episodeImageFile: File? = null

    @JvmField
    var activeChannel: Channel? = null
    private var localAudio: LocalAudio? = null
    /**
     * Becomes true only after a crop result is applied. Together with a non-null imageUri it makes
     * submit build episodeImageFile.
     */
    private var episodeImageUpdated = false
    /**
     * Filled from the prerequisite response; showTags asserts it is non-null, so showTags must
     * only run after that response.
     */
    private var tags: ArrayList<Tag>? = null
    private var mCurrentPlayingPos = -1
    private var bitmap: Bitmap? = null
    /**
     * Stamped when submit is tapped and used to compute response_duration. For example, a tap at
     * 10_000 ms and a success at 12_500 ms give 2_500 ms, which TimeUnit.MILLISECONDS.toSeconds
     * turns into 2.
     */
    private var onSubmitClickTime: Long = 0

    var isGenericSharedAudio = false

    /**
     * Holds the RxBus subscription for activity results. The photo click disposes it and creates a
     * new one before each pick, so only one listener at a time handles RC_EPISODE_GALLERY and crop
     * results.
     */
    private var activityResultDisposable = AppDisposable()
    /**
     * Null until the prerequisite response marks an option as selected or the user picks one, and
     * isFormValid refuses to submit while it is null. For publish-later its time field carries the
     * formatted date string from showTimePicker.
     */
    private var selectedPublishOption: EpisodeTimePublishOption? = null
    /**
     * Replaced wholesale by the prerequisite response and may become null there. Both readers
     * check it before iterating.
     */
    private var publishOptions: ArrayList<EpisodeTimePublishOption>? = ArrayList()

    // Keeps the seek bar and the elapsed time in step with the preview player
    private val mMediaSeekRunnable: Runnable = object : Runnable {
        // Stops rescheduling itself once the fragment is detached or mediaPlayer has been released
        // and set to null, so clearMediaTask also ends this loop.
        override fun run() {
            if (isAdded && mediaPlayer != null) {
                val position = mediaPlayer!!.currentPosition
                requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).progress = position
                requireView().findViewById<AppCompatTextView>(R.id.currentTime).text =
                    TimeUtils.milliSecondsToTimer(position.toLong())
                // Reposts itself every 100 ms, which is how often the seek bar and elapsed-time
                // label refresh while the runnable is alive.
                mMediaHandler?.postDelayed(this, 100)
            }
        }
    }
    companion object {

        /**
         * Log tag used by togglePlayer's debug lines; it is the simple class name.
         */
        val TAG: String = CreateAndEditEpisodeFragment::class.java.simpleName

        /**
         * Create-mode factory. The "audio" key is what makes onViewCreated take the create branch,
         * and the keys must match the ones read there.
         */
        fun newInstance(localAudio: LocalAudio, channelId: Int): CreateAndEditEpisodeFragment {
            val fragment = CreateAndEditEpisodeFragment()
            val args = Bundle()
            args.putParcelable("audio", localAudio)
            args.putInt("channel_id", channelId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Edit-mode factory. With no "audio" key, localAudio stays null and onViewCreated shows
         * the edit layout for this episode.
         */
        fun newInstance(episode: Episode, channelId: Int): CreateAndEditEpisodeFragment {
            val fragment = CreateAndEditEpisodeFragment()
            val args = Bundle()
            args.putParcelable("episode", episode)
            args.putInt("channel_id", channelId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Same as the create factory, plus the "generic_shared_audio" flag that onViewCreated
         * copies into isGenericSharedAudio.
         */
        fun newInstance(localAudio: LocalAudio, channelId: Int, genericSharedAudio: Boolean): CreateAndEditEpisodeFragment {
            val fragment = CreateAndEditEpisodeFragment()
            val args = Bundle()
            args.putParcelable("audio", localAudio)
            args.putInt("channel_id", channelId)
            args.putBoolean("generic_shared_audio", genericSharedAudio)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.bs_new_episode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If there are no arguments, all mode setup is skipped, localAudio and episode stay null,
        // and only the view model and initialize run.
        if (arguments != null) {
            if (requireArguments().containsKey("audio")) {
                localAudio = requireArguments().getParcelable("audio")
            }
            if (requireArguments().containsKey("channel_id")) {
                channelId = requireArguments().getInt("channel_id", -1)
            }
            if (requireArguments().containsKey("episode")) {
                episode = requireArguments().getParcelable("episode")
            }
            if (requireArguments().containsKey("generic_shared_audio")) {
                isGenericSharedAudio = requireArguments().getBoolean("generic_shared_audio", false)
            }
            // A present localAudio means create mode, with the preview player. Otherwise the
            // screen edits the episode argument, which the edit branch then asserts non-null
            // through episode?.title!!.
            if (localAudio != null) {
                EventsManager.setEventName("add_episode_details_screen_viewed").send()
                // A zero duration is read from the file's metadata through the duration getter.
                // Any failure there, for example a parse of missing metadata, is caught and leaves
                // it at 0.
                if (localAudio!!.audioDuration == 0L) {
                    try {
                        localAudio!!.audioDuration = duration.toLong()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                // The player is set up before the rest of the form so the play button and seek bar
                // are wired when the view appears.
                initializeMediaPlayer()
                requireView().findViewById<LinearLayout>(R.id.delete).visibility = View.GONE
                requireView().findViewById<UIComponentInputField>(R.id.episodePublish).visibility = View.VISIBLE
            } else {
                // Edit mode shows delete, hides the audio preview and the channel switcher, and
                // pre-fills the fields from the episode argument.
                requireView().findViewById<LinearLayout>(R.id.delete).visibility = View.VISIBLE
                EventsManager
                    .setEventName("edit_episode_screen_viewed")
                    .addProperty("episode_id", episode?.id)
                    .addProperty("episode_slug", episode?.slug)
                    .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                    .addProperty("channel_id", activeChannel?.id)
                    .addProperty("channel_title", activeChannel?.title)
                    .addProperty("channel_slug", activeChannel?.slug)
                    .send()
                requireView().findViewById<LinearLayout>(R.id.playerView).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnTitle).text = getString(R.string.edit)
                requireView().findViewById<AppCompatTextView>(R.id.bsTitle).text = getString(R.string.edit_episode_title)
                // Sets both the text and the hint to the current title, so clearing the field
                // still shows the old name.
                requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title = episode?.title!!
                requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).setHint(episode?.title!!)

                // A live episode's timing can't be rescheduled, so the publish field is hidden.
                // The status string is compared ignoring case.
                val isLive = episode?.status?.equals("live", true)!!
                if (isLive) {
                    requireView().findViewById<UIComponentInputField>(R.id.episodePublish).visibility = View.GONE
                } else {
                    requireView().findViewById<UIComponentInputField>(R.id.episodePublish).visibility = View.VISIBLE
                }


                if (episode?.description != null) {
                    requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).title = episode?.description!!
                }
                // Showing the existing thumbnail also marks the photo widget as set, which
                // satisfies the picture check in isFormValid without a new upload.
                if (episode?.imageSize?.size_200 != null) {
                    requireView().findViewById<UIComponentAddPhoto>(R.id.addEpisodePhoto).setPicture(episode?.imageSize?.size_200!!)
                }
                // The channel switcher is hidden while editing, so an edit always keeps the active
                // channel found in initialize.
                requireView().findViewById<LinearLayout>(R.id.channelView).visibility = View.GONE
            }
            requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).setMaxLines(3)
        }
        // The factory receives this fragment, which lets the view model report back through the
        // ModuleCallBack overrides.
        viewModel =
            ViewModelProviders
                .of(this, FragmentViewModelFactory(this))
                .get(CreateAndEditEpisodeFragmentViewModel::class.java)
        // Edit asks for this episode's details and create asks for generic prerequisites. The
        // prerequisite callback below fills in tags, publish options, description and credits.
        if (episode != null) {
            viewModel?.getEpisodeDetails(episode?.id)
        } else {
            viewModel?.getEpisodePrerequisite()
        }
        // Must run after the view model exists, because initialize adds its RxBus subscription to
        // viewModel.appDisposable.
        initialize()
    }

    private fun initialize() {
        // Listens for channel changes made elsewhere, such as in CreateAndEditChannelFragment
        // opened from this screen. Events are ignored while the fragment is detached.
        viewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.Action::class.java)
                .subscribe(
                    { rxEvent: RxEvent.Action ->
                        if (this@CreateAndEditEpisodeFragment.isAdded) {
                            // Only CHANNEL_ADDED and CHANNEL_EDIT change this screen; every other
                            // action type falls into the empty else branch.
                            when (rxEvent.eventType) {
                                RxEventType.CHANNEL_ADDED -> {
                                    // A newly added channel becomes the active one outright, taken
                                    // from the first item of the event.
                                    activeChannel = rxEvent.items[0] as Channel
                                    setActiveChannel()
                                }
                                RxEventType.CHANNEL_EDIT -> {
                                    // An edited channel's genres, type, description, title and
                                    // images are copied onto the existing activeChannel object, so
                                    // its id and language stay the same. If no channel is active,
                                    // nothing is copied.
                                    val channel = rxEvent.items[0] as Channel
                                    activeChannel?.genres = channel.genres
                                    activeChannel?.contentType = channel.contentType
                                    activeChannel?.description = channel.description
                                    activeChannel?.title = channel.title
                                    activeChannel?.imageSizes = channel.imageSizes
                                    setActiveChannel()
                                }
                                else -> {
                                }
                            }
                        }
                    }
                )
        )
        // The upload repository is built on the application instance, so it does not hold onto
        // this fragment's context.
        episodeUploadRepo = EpisodeUploadRepo(KukuFMApplication.getInstance()!!)
        requireView().findViewById<AppCompatTextView>(R.id.titleTags).hint = getString(R.string.tags_title)

        // Makes the publish field behave as a selector; a tap opens showEpisodePublishChooser
        // instead of the keyboard.
        requireView().findViewById<UIComponentInputField>(R.id.episodePublish).setAsSelection()
        requireView().findViewById<UIComponentInputField>(R.id.episodePublish).setOnClick {
            showEpisodePublishChooser()
        }
        // Toggles the tag list. Opening it clears the header text and logs an event, and closing
        // it restores the header text.
        requireView().findViewById<AppCompatTextView>(R.id.titleTags).setOnClickListener {
            if (requireView().findViewById<RecyclerView>(R.id.rcvTags).visibility == View.GONE) {
                requireView().findViewById<AppCompatTextView>(R.id.titleTags).text = ""
                EventsManager.setEventName("add_episode_details_add_tags_clicked")
                    .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                    .send()
                requireView().findViewById<RecyclerView>(R.id.rcvTags).visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.titleTags).text = getString(R.string.tags_title)
                requireView().findViewById<RecyclerView>(R.id.rcvTags).visibility = View.GONE
            }
        }
        requireView().findViewById<UIComponentCloseBtn>(R.id.close).setOnClickListener {
            // Close is ignored while the submit spinner shows, so the screen can't be left while a
            // create or edit request is running. Hosts other than the two known activities are not
            // handled.
            if (requireView().findViewById<ProgressBar>(R.id.progress).visibility != View.VISIBLE) {
                if (activity is InitiateNewEpisodeActivity) {
                    (requireActivity() as InitiateNewEpisodeActivity).onBackPressed()
                } else if (activity is MainActivity) {
                    (requireActivity() as MainActivity).onBackPressed()
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.delete).setOnClickListener {
            // Delete is ignored while the delete spinner shows, which prevents a second delete
            // request for the same episode.
            if (requireView().findViewById<ProgressBar>(R.id.deleteProgress).visibility == View.GONE) {
                showConfirmDeleteDialog()
            }
        }
        requireView().findViewById<UIComponentAddPhoto>(R.id.addEpisodePhoto).setOnClickListener {
            // The old result subscription is disposed and a new container is made before picking,
            // so only the fresh listener added in choosePhotoFromGallery reacts to the result.
            activityResultDisposable.dispose()
            activityResultDisposable = AppDisposable()
            choosePhotoFromGallery()
        }
        requireView().findViewById<LinearLayout>(R.id.channelView).setOnClickListener {
            activityResultDisposable.dispose()
            // With saved channels, the user picks one from a bottom sheet. With none, the
            // create-channel dialog opens directly. Both routes log whether a new channel is
            // involved.
            if (SharedPreferenceManager.getMyChannels().size > 0) {
                showChannels()
                EventsManager.setEventName("add_episode_details_channel_clicked")
                    .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                    .addProperty("is_new_channel", false)
                    .send()
            } else {
                EventsManager.setEventName("add_episode_details_channel_clicked")
                    .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                    .addProperty("is_new_channel", true)
                    .send()
                addNewChannelFragment()
            }
        }
        // The starting channel is looked up from stored preferences by the argument id and may be
        // null, which setActiveChannel treats as no channel.
        activeChannel = SharedPreferenceManager.getActiveChannel(channelId)
        setActiveChannel()

        // Capitalises the first character of the title. When the text is one character long, "a"
        // becomes "A" with the cursor after it, while longer text is left as typed.
        requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).mInputEt?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // The watcher removes itself before calling setText, because setText would
                    // otherwise call afterTextChanged again and recurse. It re-adds itself
                    // afterwards.
                    requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).mInputEt?.removeTextChangedListener(this)
                    // Only length 1 triggers the upper-casing, so pasting a whole title, or
                    // deleting back to a single character, upper-cases only in the one-character
                    // case.
                    if (s.toString().length == 1) {
                        requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).mInputEt?.setText(
                            s.toString().toUpperCase())
                        requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).mInputEt?.setSelection(1)
                    }
                    requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).mInputEt?.addTextChangedListener(this)
                    // Any edit clears a previous error marker on the field.
                    requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).mInputEt?.error =
                        null
                }
            }
        )

        requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).mInputEt?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).mInputEt?.removeTextChangedListener(this)
                    if (s.toString().length == 1) {
                        requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).mInputEt?.setText(
                            s.toString().toUpperCase())
                        requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).mInputEt?.setSelection(1)
                    }
                    requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).mInputEt?.addTextChangedListener(this)
                    requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).mInputEt?.error =
                        null
                }
            }
        )

        // The description hint is cleared the first time the field gains focus and is not put back
        // when focus leaves.
        requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).mInputEt?.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).mInputEt?.hint =
                        ""
                }
            }

        // Submit runs three gates in order: isFormValid, which shows its own toast on failure,
        // then no request already in progress, then a network connection. Only then does it branch
        // to create or edit.
        requireView().findViewById<FrameLayout>(R.id.confirmBtn).setOnClickListener {
            if (isFormValid) {
                if (requireView().findViewById<ProgressBar>(R.id.progress).visibility == View.GONE) {
                    if (ConnectivityReceiver.isConnected(activity!!)) {
                        val episodeName = requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title
                        val episodeDesc = requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).title
                        val tagIdsList: ArrayList<Int>? = episodeTagsAdapter?.selectedIds
                        // Local values shadow the field: -1 is sent for the channel when none is
                        // active, and -1 for the language when the channel or its language is
                        // missing.
                        var channelId = -1
                        var languageId = -1
                        if (activeChannel != null) {
                            channelId = activeChannel?.id!!
                        }
                        if (activeChannel != null && activeChannel!!.language != null) {
                            languageId = activeChannel?.language?.id!!
                        }
                        // A new image file is attached only after a completed crop. Otherwise
                        // episodeImageFile keeps its earlier value, which is null until a crop.
                        if (episodeImageUpdated && imageUri != null) {
                            episodeImageFile = File(imageUri!!.path)
                        }
                        // The presence of localAudio separates create, which uploads audio, from
                        // edit, which changes metadata only.
                        if (localAudio != null) {
                            val uri = Uri.parse(localAudio!!.audioUri)
                            val audioFile = File(uri.path)
                            // The audio path from localAudio's URI must point to an existing,
                            // non-empty file, otherwise only a toast is shown and no request is
                            // sent.
                            if (audioFile.exists() && audioFile.length() > 0) {
                                onSubmitClickTime = System.currentTimeMillis()
                                // The button label is kept in the view's tag and blanked while the
                                // spinner shows. The success and failure callbacks restore it from
                                // the tag.
                                requireView().findViewById<TextView>(R.id.btnTitle).tag = requireView().findViewById<TextView>(R.id.btnTitle).text.toString()
                                requireView().findViewById<TextView>(R.id.btnTitle).text = ""
                                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                                EventsManager.setEventName("add_episode_submit_clicked")
                                    .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                                    .addProperty("description", requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).title)
                                    .addProperty("tags", episodeTagsAdapter?.selectedIds)
                                    .addProperty("channel_id", if (activeChannel != null) activeChannel?.id else -1)
                                    .send()
                                if (viewModel != null) {
                                    // Selected tag ids are joined with commas, so [3, 7, 12]
                                    // becomes "3,7,12". A null or empty selection is sent as an
                                    // empty string.
                                    val tagsString = if (tagIdsList == null || tagIdsList.size <= 0) "" else TextUtils.join(",", tagIdsList)
                                    // Each credit role sends two lists: the ids picked from
                                    // suggestions and the typed names that match no suggestion.
                                    viewModel!!.createEpisode(
                                        channelId,
                                        languageId,
                                        episodeName,
                                        episodeDesc,
                                        tagsString,
                                        audioDuration,
                                        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.authors).selectedIds,
                                        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.writers).selectedIds,
                                        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.producers).selectedIds,
                                        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.voiceArtist).selectedIds,
                                        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.authors).getNonSelectedTitles(),
                                        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.writers).getNonSelectedTitles(),
                                        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.producers).getNonSelectedTitles(),
                                        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.voiceArtist).getNonSelectedTitles(),
                                        episodeImageFile
                                    )
                                }
                            } else {
                                showToast(
                                    getString(R.string.problem_with_selected_file),
                                    Toast.LENGTH_SHORT
                                )
                            }
                        } else { // Edit Episode
                            // Edit skips the audio-file check and also sends the chosen publish
                            // slug and time.
                            onSubmitClickTime = System.currentTimeMillis()
                            EventsManager.setEventName("edit_episode_submit_clicked")
                                .addProperty("episode_id", episode?.id)
                                .addProperty("episode_slug", episode?.slug)
                                .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                                .addProperty("channel_id", activeChannel?.id)
                                .addProperty("channel_title", activeChannel?.title)
                                .addProperty("channel_slug", activeChannel?.slug)
                                .send()
                            requireView().findViewById<TextView>(R.id.btnTitle).tag = requireView().findViewById<TextView>(R.id.btnTitle).text.toString()
                            requireView().findViewById<TextView>(R.id.btnTitle).text = ""
                            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                            if (viewModel != null) {
                                val tagsString = if (tagIdsList == null || tagIdsList.size <= 0) "" else TextUtils.join(",", tagIdsList)
                                // The slug and time fall back to empty strings when no option is
                                // chosen. The time is filled in by showTimePicker for
                                // publish-later, otherwise it is whatever the option carried from
                                // the response.
                                viewModel!!.editEpisode(
                                    episode?.id!!,
                                    channelId,
                                    languageId,
                                    episodeName,
                                    episodeDesc,
                                    tagsString,
                                    selectedPublishOption?.slug ?: "",
                                    selectedPublishOption?.time ?: "",
                                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.authors).selectedIds,
                                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.writers).selectedIds,
                                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.producers).selectedIds,
                                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.voiceArtist).selectedIds,
                                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.authors).getNonSelectedTitles(),
                                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.writers).getNonSelectedTitles(),
                                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.producers).getNonSelectedTitles(),
                                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.voiceArtist).getNonSelectedTitles(),
                                    episodeImageFile
                                )
                            }
                        }
                    } else {
                        showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG)
                    }
                }
            }
        }
        // Item-click handlers are attached to three of the four credit fields; voiceArtist gets
        // none here.
        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.authors).setItemClickListener(AuthorItemClick)
        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.writers).setItemClickListener(WriterItemClick)
        requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.producers).setItemClickListener(ProducerItemClick)
    }

    private val AuthorItemClick: (Any?) -> Unit = {
    }


    private val WriterItemClick: (Any?) -> Unit = {
    }


    private val ProducerItemClick: (Any?) -> Unit = {
    }


    /**
     * The pickers are started on the host activity, so their results reach this fragment only as
     * RxBus ActivityResult events collected here. The subscription must be added before
     * startActivityForResult.
     */
    private fun addActivityResultListener() {
        activityResultDisposable.add(
            RxBus.listen(RxEvent.ActivityResult::class.java)
                .subscribe { rxEvent: RxEvent.ActivityResult ->
                    if (this@CreateAndEditEpisodeFragment.isAdded) {
                        // A result that arrives while the fragment is detached is dropped.
                        this@CreateAndEditEpisodeFragment.onIntentResult(rxEvent.requestCode, rxEvent.resultCode, rxEvent.data)
                    }
                }
        )
    }

    /**
     * Shows the active channel's name and artwork. If the episode photo is still unset, it copies
     * in the channel's 150-size image, so a channel image alone can satisfy the picture check.
     */
    private fun setActiveChannel() {
        if (activeChannel != null) {
            requireView().findViewById<AppCompatTextView>(R.id.channelName).text = activeChannel?.title!!
            requireView().findViewById<MaterialCardView>(R.id.photoView).visibility = View.VISIBLE
            ImageManager.loadImage(requireView().findViewById<AppCompatImageView>(R.id.imageIv), activeChannel?.imageSizes?.size_150)
            requireView().findViewById<AppCompatTextView>(R.id.change).visibility = View.VISIBLE
            // A picture already set, whether from the user or the edit thumbnail, is never
            // replaced by channel art.
            if (!requireView().findViewById<UIComponentAddPhoto>(R.id.addEpisodePhoto).isPictureSet) {
                if (activeChannel?.imageSizes?.size_150 != null) {
                    val imagePath = activeChannel?.imageSizes?.size_150
                    requireView().findViewById<UIComponentAddPhoto>(R.id.addEpisodePhoto).setPicture(imagePath!!)
                }
            }
        } else {
            // With no active channel, the create-channel prompt is shown only when the stored user
            // has a non-empty name. Otherwise the layout's defaults remain.
            val name = if (SharedPreferenceManager.getUser() != null) SharedPreferenceManager.getUser()!!.name else null
            if (!CommonUtil.textIsEmpty(name)) {
                requireView().findViewById<AppCompatTextView>(R.id.change).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.channelName).text = getString(R.string.tap_to_create_channel)
            }
        }
    }

    /**
     * ChipsLayoutManager takes plain int values for child gravity and row strategy, which the
     * WrongConstant lint check flags.
     */
    @SuppressLint("WrongConstant")
    private fun showTags() {
        val context = context!!
        // The adapter's click callback is empty; submit reads the selection later from
        // episodeTagsAdapter.selectedIds.
        episodeTagsAdapter = EpisodeTagsAdapter(context, tags!!) { }
        val layoutManager = ChipsLayoutManager.newBuilder(context)
            .setChildGravity(0)
            .setScrollingEnabled(true)
            .setGravityResolver(IChildGravityResolver { Gravity.CENTER })
            .setOrientation(RecyclerView.VERTICAL)
            .setRowStrategy(1)
            .build()
        requireView().findViewById<RecyclerView>(R.id.rcvTags)?.layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rcvTags)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rcvTags)?.adapter = (episodeTagsAdapter)
    }

    /**
     * Runs in both modes, logs the dismissal event, then releases the player and tells the view
     * model to clean up.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventsManager.setEventName("add_episode_details_screen_dismissed").send()
        clearSomeTasks()
    }

    /**
     * Public so a host can release the preview player and the view model's work before this
     * fragment is destroyed.
     */
    fun clearSomeTasks() {
        clearMediaTask()
        viewModel?.onDestroy()
    }

    /**
     * The player is stopped only if it is playing, and the seek callbacks are removed only in that
     * case. It is then released.
     */
    fun clearMediaTask() {
        // Setting mediaPlayer to null after release also stops mMediaSeekRunnable at its next
        // tick, because the runnable checks for a null player.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                mMediaHandler?.removeCallbacks(mMediaSeekRunnable)
            }
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * Builds a list of option titles in publishOptions order, so the position returned by the
     * sheet maps straight back to publishOptions.
     */
    private fun showEpisodePublishChooser() {
        val options = ArrayList<Any>()
        // The null check and isNullOrEmpty both guard the loop; with no options the sheet opens
        // with an empty list.
        if (publishOptions != null && !publishOptions.isNullOrEmpty()) {
            for (i in publishOptions!!.indices) {
                options.add(publishOptions?.get(i)?.title!!)
            }
        }
        viewModel.let {
            it?.showFloatingBottomSheetDialog(
                R.layout.bs_dialog_media,
                options,
                layoutInflater,
                activity!!
            ) { _, position ->
                if (publishOptions?.get(position)?.slug.equals("publish-later", true)) {
                    showDatePicker(publishOptions!![position])
                } else {
                    selectedPublishOption = publishOptions?.get(position)
                    requireView().findViewById<UIComponentInputField>(R.id.episodePublish).title = selectedPublishOption?.title!!
                }

                // The sheet is dismissed in both branches, before the date picker's result can
                // arrive.
                viewModel?.dismissFloatingBottomSheetDialog()
            }
        }
    }

    /**
     * Passes the option through as the picker's info object and seeds it with the episode's
     * existing schedule string, or an empty string when there is none.
     */
    fun showDatePicker(option: EpisodeTimePublishOption) {
        DatePickerFragment.newInstance(object : DatePickerFragment.DatePickerFragmentListener {
            override fun onDateSet(calendar: Calendar, info: Any?) {
                showTimePicker(calendar, info as EpisodeTimePublishOption)
            }
        }, option, episode?.toBePublishedOn ?: "").show(childFragmentManager, "DatePickerFragment")
    }


    /**
     * Second step of publish-later scheduling; the option asserted non-null here comes from the
     * date picker's info.
     */
    fun showTimePicker(calendar: Calendar, option: EpisodeTimePublishOption?) {
        TimePickerFragment.newInstance(object : TimePickerFragment.TimePickerFragmentListener {
            override fun onTimeSet(calendar: Calendar, newOption: EpisodeTimePublishOption?) {
                // A past time is rejected with a toast and leaves selectedPublishOption unchanged,
                // so the previous choice still holds.
                if (calendar.timeInMillis >= System.currentTimeMillis()) {
                    // Minutes are forced to 0, so 14:35 becomes 14:00 and a toast explains why.
                    // The comparison with the current time is made before this change.
                    if (calendar[Calendar.MINUTE] > 0) {
                        calendar[Calendar.MINUTE] = 0
                        showToast(getString(R.string.cannot_select_minute), Toast.LENGTH_SHORT)

                    }
                    val selectedDate = Date(calendar.timeInMillis)
                    // The pattern gives a four-digit year, hyphenated date, a literal T, a 24-hour
                    // time and a numeric offset with no colon. Locale.US keeps the digits ASCII
                    // whatever the device language.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                    val dateString = sdf.format(selectedDate)
                    val displayDate = TimeUtils.getEpisodePublishDisplayDate(dateString)
                    // The option returned by the time picker becomes the selection and stores the
                    // formatted string that editEpisode later sends as the time.
                    selectedPublishOption = newOption
                    selectedPublishOption?.time = dateString
                    requireView().findViewById<UIComponentInputField>(R.id.episodePublish).title = displayDate
                } else {
                    showToast(getString(R.string.please_select_future_time), Toast.LENGTH_SHORT)
                }
            }
        }, calendar, option!!).show(
            childFragmentManager,
            "DatePickerFragment"
        )
    }

    /**
     * Tries the gallery pick first. If no app handles ACTION_PICK, a GET_CONTENT chooser is opened
     * that also offers the pick intent. The result listener is registered on both paths.
     */
    fun choosePhotoFromGallery() {
        val pickPhoto = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        pickPhoto.type = "image/*"
        try {
            addActivityResultListener()
            activity?.startActivityForResult(pickPhoto, Constants.RC_EPISODE_GALLERY)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            val chooserIntent = Intent.createChooser(intent, "Select Image")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickPhoto))
            addActivityResultListener()
            activity?.startActivityForResult(chooserIntent, Constants.RC_EPISODE_GALLERY)
        }
    }

    /**
     * Launches the camera with a FileProvider URI for a freshly created image file as
     * EXTRA_OUTPUT. imageUri keeps that URI so the crop step can read it and then delete the file.
     */
    private fun takePhotoFromCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A toast is shown instead when there is no host activity or no app can take the picture.
        if (activity != null && cameraIntent.resolveActivity(activity!!.packageManager) != null) {
            val file: File?
            file = try {
                CommonUtil.createImageFile(activity!!)
            } catch (ex: IOException) {
                showToast("Error occurred while creating camera file", Toast.LENGTH_SHORT)
                return
            }
            if (file != null) {
                // The file is exposed through the app's FileProvider authority, so the camera app
                // gets write access to a content URI.
                imageUri = FileProvider.getUriForFile(
                    activity!!,
                    "com.kukufm.audiobook.provider",
                    file
                )
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                addActivityResultListener()
                activity?.startActivityForResult(cameraIntent, Constants.RC_EPISODE_CAMERA)
            } else {
                showToast("Camera picture not available", Toast.LENGTH_SHORT)
            }
        } else {
            showToast("Camera picture not available", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Drives the photo flow. A camera or gallery result starts the crop activity, and the crop
     * result updates imageUri and the episode photo. Only the two known host activity types can
     * start the crop.
     */
    fun onIntentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Stays null for any other host, in which case the crop start asserts and fails.
        var mActivity: Activity? = null
        if (activity is MainActivity) {
            mActivity = activity as MainActivity?
        } else if (activity is InitiateNewEpisodeActivity) {
            mActivity = activity as InitiateNewEpisodeActivity?
        }
        // Only RESULT_OK is handled; cancelled picks, captures and crops change nothing.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // The camera result carries no URI, so the crop reads the file behind imageUri
                // that was prepared before launch. The flag marks it for deletion after cropping.
                if (requestCode == Constants.RC_EPISODE_CAMERA) {
                    if (imageUri == null) return
                    imageFromGallery = false
                    CropImage.activity(imageUri)
                        .setFixAspectRatio(true)
                        .setMaxZoom(4)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setAutoZoomEnabled(true)
                        .setAllowFlipping(false)
                        .start(mActivity!!)
                } else if (requestCode == Constants.RC_EPISODE_GALLERY) {
                    // The gallery pick's URI comes from the returned intent. A null intent or URI
                    // stops the flow, leaving the photo unchanged.
                    if (data != null) {
                        imageUri = data.data
                        imageFromGallery = true
                        if (imageUri == null) return
                        CropImage.activity(imageUri)
                            .setFixAspectRatio(true)
                            .setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.colorPrimary))
                            .setMaxZoom(4)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setAutoZoomEnabled(true)
                            .setAllowFlipping(false)
                            .start(mActivity!!)
                    }
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // The crop result is read from the returned intent; its uri is the cropped
                    // image file.
                    val result = CropImage.getActivityResult(data)
                    if (resultCode == Activity.RESULT_OK) {
                        // Only a camera capture's temp file is deleted, and only after cropping,
                        // since the crop read from it. A gallery original is left alone.
                        if (imageUri != null && !imageFromGallery) {
                            val file = File(imageUri!!.path!!)
                            if (file.exists()) {
                                file.delete()
                                DebugLogger.d("CameraFile", "deleted")
                            }
                        }
                        // From here imageUri is the cropped file, whose path submit turns into
                        // episodeImageFile.
                        imageUri = result.uri
                        try {
                            if (episode != null) {
                                EventsManager.setEventName("edit_episode_thumbnail_changed")
                                    .addProperty("episode_id", episode?.id)
                                    .addProperty("episode_slug", episode?.slug)
                                    .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                                    .addProperty("channel_id", activeChannel?.id)
                                    .addProperty("channel_title", activeChannel?.title)
                                    .addProperty("channel_slug", activeChannel?.slug)
                                    .send()
                            } else {
                                EventsManager.setEventName("add_episode_details_thumbnail_changed")
                                    .addProperty("is_first_time", true)
                                    .addProperty("channel_id", activeChannel?.id)
                                    .addProperty("channel_title", activeChannel?.title)
                                    .addProperty("channel_slug", activeChannel?.slug)
                                    .send()
                            }
                            // Marks the image as replaced, so the next submit attaches
                            // episodeImageFile. The event name differs between edit and create.
                            episodeImageUpdated = true
                            if (imageUri?.path != null) {
                                requireView().findViewById<UIComponentAddPhoto>(R.id.addEpisodePhoto).setPicture(imageUri?.path!!)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showToast(getString(R.string.failed), Toast.LENGTH_SHORT)
                        }
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        val error = result.error
                        showToast(error.message!!, Toast.LENGTH_SHORT)
                    }
                }
            }
        }
    }

    /**
     * Sets up the preview player without loading audio. Loading waits until the first play tap in
     * togglePlayer.
     */
    private fun initializeMediaPlayer() {
        // The seconds value sent at create time comes from localAudio's millisecond duration,
        // after onViewCreated has filled it in when it was 0.
        audioDuration = TimeUtils.milliSecondsToSeconds(localAudio!!.audioDuration)
        mediaPlayer = MediaPlayer()
        mMediaHandler = Handler()
        val audioTimeLabel = TimeUtils.milliSecondsToTimer(localAudio!!.audioDuration)
        requireView().findViewById<AppCompatTextView>(R.id.totalTime).text = audioTimeLabel
        requireView().findViewById<AppCompatTextView>(R.id.currentTime).text = "00:00"
        requireView().findViewById<AppCompatTextView>(R.id.audioTitleTv).text = localAudio?.audioTitle
        // Each tap flips localAudio.isPlay first, and togglePlayer then applies the new state to
        // the player and the icon.
        requireView().findViewById<FrameLayout>(R.id.actionFl)?.setOnClickListener {
            if (localAudio != null) {
                localAudio!!.isPlay = !localAudio!!.isPlay
            }
            Log.d(TAG, localAudio?.isPlay.toString() + " 1")
            togglePlayer()
        }
        // On completion the state goes back to paused and the label to "00:00". togglePlayer then
        // shows the play icon, because isPlay is now false.
        mediaPlayer?.setOnCompletionListener { mp: MediaPlayer? ->
            mediaPlayer?.pause()
            localAudio?.isPlay = false
            if (this.isAdded) {
                requireView().findViewById<AppCompatTextView>(R.id.currentTime).text = "00:00"
                togglePlayer()
            }
        }
    }

    /**
     * Plays or pauses the preview according to localAudio.isPlay. Any playback in the app's
     * MusicPlayer is paused first, so two audio streams don't play at once. The UI part is skipped
     * when the fragment is detached.
     */
    private fun togglePlayer() {
        if (!this.isAdded) {
            return
        }
        // The "audio_picker" label is passed to MusicPlayer.pause with the pause request.
        if (MusicPlayer.isPlaying()) {
            MusicPlayer.pause("audio_picker")
        }
        if (localAudio!!.isPlay) {
            requireView().findViewById<AppCompatImageView>(R.id.actionIconIv)
                .setImageResource(R.drawable.ic_pause_white)
            requireView().findViewById<AppCompatImageView>(R.id.actionIconIv).setPadding(0, 0, 0, 0)
            Log.d(TAG, localAudio?.isPlay.toString() + " 2")
            // Audio is reloaded when the player is already playing or a different audio is set. On
            // the first tap audioID is -1, so it loads. After a pause the id matches and the
            // player is idle, so the else branch resumes from the current position.
            if (mediaPlayer!!.isPlaying || localAudio?.audioId != audioID) {
                var audioTimeLabel = TimeUtils.milliSecondsToTimer(localAudio!!.audioDuration)
                requireView().findViewById<AppCompatTextView>(R.id.totalTime).text = audioTimeLabel
                requireView().findViewById<AppCompatTextView>(R.id.currentTime).text = "00:00"
                // The seek bar's max is the duration in milliseconds, matching the units of
                // currentPosition and seekTo.
                requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).max = localAudio!!.audioDuration.toInt()
                requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Only user drags seek the player; progress set by mMediaSeekRunnable has
                        // fromUser false and only moves the thumb.
                        if (fromUser) {
                            audioTimeLabel = TimeUtils.milliSecondsToTimer(progress.toLong())
                            requireView().findViewById<AppCompatTextView>(R.id.currentTime).text = audioTimeLabel
                            EventsManager.setEventName("add_episode_details_file_seek_changed")
                                .addProperty("file_name", localAudio?.audioTitle).send()
                            mediaPlayer?.seekTo(progress)
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
                audioID = localAudio!!.audioId
                // Stop and reset bring the player back to idle so that setDataSource may be called
                // again.
                mediaPlayer?.stop()
                mediaPlayer?.reset()
                try {
                    mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer?.setDataSource(
                        requireActivity() as Context,
                        Uri.parse(localAudio?.audioUri!!)
                    )
                    // prepare is synchronous and blocks the main thread until the file is ready.
                    // On IOException, nothing plays and the seek runnable is not posted.
                    mediaPlayer?.prepare()
                    mediaPlayer?.start()
                    mMediaHandler?.postDelayed(mMediaSeekRunnable, 100)
                    val duration = mediaPlayer?.duration
                    Log.d(TAG, localAudio?.isPlay.toString() + " 4")
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                EventsManager.setEventName("add_episode_details_file_played")
                    .addProperty("file_name", localAudio?.audioTitle).send()
            } else {
                // Resumes at the current position. After completion, start plays from the
                // beginning.
                mediaPlayer?.start()
                Log.d(TAG, localAudio?.isPlay.toString() + " 3")
            }
        } else {
            Log.d(TAG, localAudio?.isPlay.toString() + " 5")
            EventsManager.setEventName("add_episode_details_file_paused")
                .addProperty("file_name", localAudio?.audioTitle).send()
            requireView().findViewById<AppCompatImageView>(R.id.actionIconIv)?.setImageResource(R.drawable.ic_play_white)
            requireView().findViewById<AppCompatImageView>(R.id.actionIconIv)?.setPadding(CommonUtil.dpToPx(5), 0, 0, 0)
            // Pausing is skipped when the player isn't playing, for example when it was never
            // started.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                Log.d(TAG, localAudio?.isPlay.toString() + " 6")
            }
        }
    }

    /**
     * Checks run in order and only the first failure is shown as a toast: photo, then publish
     * option, then title. With no photo and an empty title, only the photo error appears.
     */
    val isFormValid: Boolean
        get() {
            // Starts as an empty string, so "no error" is simply empty text at the final check.
            var error: String? = ""
            val title = requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title!!
            if (!requireView().findViewById<UIComponentAddPhoto>(R.id.addEpisodePhoto).isPictureSet) error =
                getString(R.string.set_episode_image_error) else if (selectedPublishOption == null) {
                error = getString(R.string.select_episode_publishing)
            } else if (CommonUtil.textIsEmpty(title) || !title.matches(".*\\p{L}+.*".toRegex())) {
                error = getString(R.string.set_episode_name_error)
            } else if (title.length > 100) error = getString(R.string.episode_name_more_than)
            return if (error!!.isNotEmpty()) {
                showToast(error, Toast.LENGTH_LONG)
                false
            } else {
                true
            }
        }

    /**
     * Builds a new bottom sheet on each open, listing the stored channels. Choosing one makes it
     * active both here and in stored preferences.
     */
    private fun showChannels() {
        switchChannelBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        @SuppressLint("InflateParams") val view = layoutInflater.inflate(R.layout.bs_switch_channel, null)
        val channels = SharedPreferenceManager.getMyChannels()
        val adapter = VeryBasicChannelAdapter(
            context!!, channels
        ) { channel: Any? ->
            activeChannel = channel as Channel
            // The choice is saved as the stored active channel, so it applies beyond this screen
            // too.
            SharedPreferenceManager.setActiveChannel(activeChannel?.id!!)
            setActiveChannel()
            EventsManager.setEventName("add_episode_select_channel_selected")
                .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                .addProperty("channel_id", activeChannel!!.id)
                .addProperty("channel_title", activeChannel!!.title)
                .addProperty("channel_slug", activeChannel!!.slug)
                .send()
            switchChannelBottomSheet?.dismiss()
        }
        // Opens the create-channel dialog from the sheet; the new channel arrives back through the
        // CHANNEL_ADDED event handled in initialize.
        view.findViewById<MaterialButton>(R.id.create).setOnClickListener {
            EventsManager.setEventName("add_episode_add_channel_clicked")
                .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                .send()
            addNewChannelFragment()
            switchChannelBottomSheet?.dismiss()
        }

        // The list id comes from a different R class than the layout; safe-let skips setup when
        // that id isn't in the inflated view.
        view.findViewById<RecyclerView>(com.kukufm.audiobook.R.id.rcv)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.setHasFixedSize(true)
            it.adapter = adapter
        }

        switchChannelBottomSheet?.setContentView(view)
        switchChannelBottomSheet?.show()
        EventsManager.setEventName("add_episode_select_channel_viewed")
            .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
            .send()
        // The dismiss listener is empty, so dismissing the sheet keeps the current channel.
        switchChannelBottomSheet?.setOnDismissListener(DialogInterface.OnDismissListener { })
    }

    /**
     * A single dialog instance is kept and reused on later opens.
     */
    private fun addNewChannelFragment() {
        if (createAndEditChannelFragment == null) {
            createAndEditChannelFragment = CreateAndEditChannelFragment()
        }
        createAndEditChannelFragment?.show(childFragmentManager, CreateAndEditChannelFragment.TAG)
    }

    /**
     * Reads the duration in milliseconds from the audio's metadata, returning 0 when no file
     * exists at the audio URI taken as a path. parseInt throws when metadata has no duration, and
     * onViewCreated catches that.
     */
    private val duration: Int
        get() {
            var dur = 0
            val file = File(localAudio?.audioUri)
            if (file.exists()) {
                val uri = Uri.parse(localAudio?.audioUri)
                val retriever = MediaMetadataRetriever()
                // The metadata retriever asserts that the fragment is attached to an activity.
                retriever.setDataSource(activity!! as Context, uri)
                val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                dur = Integer.parseInt(time)
            }
            return dur
        }

    /**
     * Asks for confirmation first. "Yes" logs the event, shows the delete spinner and calls
     * deleteEpisode, while "No" only closes the dialog.
     */
    private fun showConfirmDeleteDialog() {
        CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            getString(R.string.are_you_sure_delete_episode),
            "",
            true,
            layoutInflater,
            activity!! as Context,
            true,
            true,
            getString(R.string.yes),
            getString(R.string.no),
            object : CustomBottomSheetDialog.Listener {
                override fun onDone(bsDialog: CustomBottomSheetDialog) {
                    EventsManager.setEventName("edit_episode_delete_clicked")
                        .addProperty("episode_id", episode?.id)
                        .addProperty("episode_slug", episode?.slug)
                        .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                        .addProperty("channel_id", activeChannel?.id)
                        .addProperty("channel_title", activeChannel?.title)
                        .addProperty("channel_slug", activeChannel?.slug)
                        .send()
                    requireView().findViewById<ProgressBar>(R.id.deleteProgress).visibility = View.VISIBLE
                    // Deletion uses the argument channel id and asserts that episode is non-null,
                    // so it is reached only from edit mode, where the delete button is visible.
                    viewModel?.deleteEpisode(
                        channelId,
                        episode!!
                    )
                    bsDialog.dismiss()
                }

                override fun onCancel(bsDialog: CustomBottomSheetDialog) {
                    bsDialog.dismiss()
                }
            }).apply {
            show()
            setOnDismissListener(DialogInterface.OnDismissListener { })
        }
    }

    /**
     * Picks the first option the server marked as selected and shows its label. Each option's
     * selected flag is asserted non-null.
     */
    private fun setPublishOption() {
        if (publishOptions != null && !publishOptions.isNullOrEmpty()) {
            for (i in publishOptions!!.indices) {
                // The loop stops at the first selected option, so any later ones marked selected
                // are ignored.
                if (publishOptions?.get(i)?.selected!!) {
                    selectedPublishOption = publishOptions!![i]


                    // For publish-later, an existing schedule is shown as a formatted date instead
                    // of the option title.
                    if (selectedPublishOption?.slug.equals("publish-later", true)) {
                        if (episode?.toBePublishedOn != null) {
                            val episodePublishDisplayDate = TimeUtils.getEpisodePublishDisplayDate(episode?.toBePublishedOn!!)
                            requireView().findViewById<UIComponentInputField>(R.id.episodePublish).title = episodePublishDisplayDate
                        } else {
                            requireView().findViewById<UIComponentInputField>(R.id.episodePublish).title = selectedPublishOption?.title!!
                        }
                    } else {
                        requireView().findViewById<UIComponentInputField>(R.id.episodePublish).title = selectedPublishOption?.title!!
                    }
                    break
                }
            }
        }
    }


    ///////////////////// viewModel callBack ////////////////////////

    override fun onEpisodeDeleteApiSuccess(
        channelId: Int,
        item: Episode
    ) {
        // Every callback checks activity and isAdded, because a response can arrive after the
        // screen is gone and the view calls would then throw.
        if (activity != null && this.isAdded) {
            EventsManager.setEventName("edit_episode_delete_confirmed")
                .addProperty("episode_id", episode?.id)
                .addProperty("episode_slug", episode?.slug)
                .addProperty("episode_title", requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title)
                .addProperty("channel_id", activeChannel?.id)
                .addProperty("channel_title", activeChannel?.title)
                .addProperty("channel_slug", activeChannel?.slug)
                .send()
            // Other screens learn of the deletion through this event before the host goes back.
            RxBus.publish(RxEvent.Action(RxEventType.EPISODE_DELETE, channelId, item))
            if (activity is InitiateNewEpisodeActivity) {
                (requireActivity() as InitiateNewEpisodeActivity).onBackPressed()
            } else if (requireActivity() is MainActivity) {
                (requireActivity() as MainActivity).onBackPressed()
            }
        }
    }

    override fun onEpisodeDeleteApiFailure(
        statusCode: Int,
        message: String
    ) {
        if (activity != null && this.isAdded) {
            requireView().findViewById<ProgressBar>(R.id.deleteProgress).visibility = View.GONE
            showToast(message, Toast.LENGTH_LONG)
        }
    }

    override fun onEditEpisodeResponseSuccess(episode: Episode) {
        if (activity != null && this.isAdded) {
            // Puts back the label that submit saved in the button's tag.
            requireView().findViewById<TextView>(R.id.btnTitle).text = requireView().findViewById<TextView>(R.id.btnTitle).tag.toString()
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            // Seconds since the submit tap, truncated; 1_900 ms gives 1.
            val responseDuration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - onSubmitClickTime)
            EventsManager.setEventName("edit_episode_submit_status")
                .addProperty("episode_id", episode.id)
                .addProperty("episode_slug", episode.slug)
                .addProperty("episode_title", episode.title)
                .addProperty("channel_id", activeChannel?.id)
                .addProperty("channel_title", activeChannel?.title)
                .addProperty("channel_slug", activeChannel?.slug)
                .addProperty("status", "success")
                .addProperty("response_duration", responseDuration)
                .send()
            // The event carries the argument channelId and the updated episode returned by the
            // server.
            RxBus.publish(RxEvent.Action(RxEventType.EPISODE_EDIT, channelId, episode))
            if (activity is InitiateNewEpisodeActivity) {
                (requireActivity() as InitiateNewEpisodeActivity).onBackPressed()
            } else if (requireActivity() is MainActivity) {
                (requireActivity() as MainActivity).onBackPressed()
            }
        }
    }

    override fun onEditEpisodeResponseFailure(statusCode: Int, message: String) {
        if (activity != null && this.isAdded) {
            requireView().findViewById<TextView>(R.id.btnTitle).text = requireView().findViewById<TextView>(R.id.btnTitle).tag.toString()
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            showToast(message, Toast.LENGTH_LONG)
        }
    }

    /**
     * Fills the form from the prerequisite response: tags, publish options and the selected one,
     * description and credits, then builds the tag list last, because showTags needs tags set.
     */
    override fun onEpisodePrerequisiteResponseSuccess(response: EpisodePrerequisiteResponse) {
        if (activity != null && this.isAdded) {
            tags = response.episodeTags
            // A null options list clears the choices, and then isFormValid keeps failing until an
            // option is selected.
            publishOptions = response.publishOptions?.timeOptions
            setPublishOption()
            // Description and each credit role are pre-filled only when present and non-empty.
            if (response.episode?.description != null) {
                requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).title = response.episode?.description!!
            }
            if (response.episode?.credits != null) {
                if (response.episode?.credits?.authors != null && !response.episode?.credits?.authors!!.isEmpty()) {
                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.authors)?.setPreSelectedItems(response.episode?.credits?.authors!!)
                }
                if (response.episode?.credits?.writers != null && !response.episode?.credits?.writers!!.isEmpty()) {
                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.writers)?.setPreSelectedItems(response.episode?.credits?.writers!!)
                }
                if (response.episode?.credits?.producers != null && !response.episode?.credits?.producers!!.isEmpty()) {
                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.producers)?.setPreSelectedItems(response.episode?.credits?.producers!!)
                }
                if (response.episode?.credits?.voiceArtists != null && !response.episode?.credits?.voiceArtists!!.isEmpty()) {
                    requireView().findViewById<UIComponentInputFieldAutoComplete>(R.id.voiceArtist)?.setPreSelectedItems(response.episode?.credits?.voiceArtists!!)
                }
            }
            showTags()
        }
    }

    override fun onEpisodePrerequisiteResponseFailure(statusCode: Int, message: String) {
        if (activity != null && this.isAdded) {
            showToast(message, Toast.LENGTH_LONG)
        }
    }

    /**
     * On success, the new episode is recorded locally as an upload row in the queued state. The
     * spinner is not cleared here, and the insert result goes to EpisodeUploadQueuedCallback.
     */
    override fun onCreateEpisodeResponseSuccess(response: CreateEpisodeResponse) {
        if (activity != null && this.isAdded) {
            if (response.channel != null) {
                val responseDuration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - onSubmitClickTime)
                onSubmitClickTime = 0
                EventsManager.setEventName("add_episode_submit_status")
                    .addProperty("channel_id", response.channel!!.id)
                    .addProperty("episode_title", response.episode!!.title)
                    .addProperty("description", requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).title)
                    .addProperty("status", "success")
                    .addProperty("response_duration", responseDuration)
                    .send()
                // When no channel was active, the channel in the response is adopted, saved and
                // broadcast. The CHANNEL_ADDED event also returns to this screen's own listener.
                if (activeChannel == null) {
                    activeChannel = response.channel
                    SharedPreferenceManager.addOrUpdateMyChannel(activeChannel!!)
                    RxBus.publish(RxEvent.Action(RxEventType.CHANNEL_ADDED, activeChannel!!))
                }
            }
            // The row stores the local cropped image path when a new image exists, otherwise the
            // server's 200-size thumbnail. Selected tags are stored as JSON, so [3, 7] becomes
            // "[3,7]", or an empty string when none are selected.
            val uri = Uri.parse(localAudio?.audioUri)
            val episode = response.episode
            val episodeUploadEntity = MapDbEntities.createEpisode(
                episode?.id!!,
                activeChannel?.id!!,
                activeChannel?.language?.id!!,
                requireView().findViewById<UIComponentInputField>(R.id.episodeNameEt).title,
                requireView().findViewById<UIComponentInputFieldDescription>(R.id.episodeDescEt).title,
                if (episodeImageFile != null) episodeImageFile!!.path!! else episode.imageSize?.size_200!!,
                String.format("%s", uri),
                if (episodeTagsAdapter?.selectedIds == null || episodeTagsAdapter?.selectedIds?.isEmpty() == true) "" else Gson().toJson(episodeTagsAdapter?.selectedIds),
                episode.uploadKey!!
            )
            // The row starts in the INQUEUE state.
            episodeUploadEntity.status = FileStreamingStatus.INQUEUE.name
            // The chosen publish option is kept with the row as JSON.
            episodeUploadEntity.episodeTimePublishOption = Gson().toJson(selectedPublishOption)
            if (episodeUploadRepo != null) {
                episodeUploadRepo!!.databaseTask(DatabaseTaskType.INSERT, episodeUploadEntity,
                    EpisodeUploadQueuedCallback(this, episode))
            }
        }
    }

    /**
     * Clears the spinner and restores the button label so the user can try again, then shows the
     * server's message.
     */
    override fun onCreateEpisodeResponseFailure(statusCode: Int, message: String) {
        if (activity != null && this.isAdded) {
            requireView().findViewById<TextView>(R.id.btnTitle).text = requireView().findViewById<TextView>(R.id.btnTitle).tag.toString()
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            showToast(message, Toast.LENGTH_LONG)
        }
    }

}
