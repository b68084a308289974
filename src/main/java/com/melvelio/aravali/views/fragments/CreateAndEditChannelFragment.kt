/*
 * Runs a bottom-sheet form that creates a new channel or edits an existing one, depending on
 * whether a channel arrived in the fragment arguments. When the view is created, it reads that
 * channel into the form, locks the category and genre fields in edit mode, and asks the view model
 * for prerequisite data: content types, genres, languages and a suggested secondary title. Choice
 * sheets write the picked ids into the input fields' tags, and the submit handler reads them back.
 * The image flow runs through the host activity. Gallery and crop results come back as RxBus
 * events and reach onIntentResult, which stores the cropped URI used on submit. Network outcomes
 * arrive through the module callback methods, which update local storage, publish an RxBus action
 * and dismiss the sheet.
 */
package com.melvelio.aravali.views.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scanshop.assists.RxBus
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.melvelio.aravali.R
import com.melvelio.aravali.constants.Constants
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.model.Tag
import com.melvelio.aravali.model.response.ChannelPrerequisiteResponse
import com.melvelio.aravali.model.response.CreateChannelResponse
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.ContentTypeAdapter
import com.melvelio.aravali.views.adapter.CreateChannelGenreAdapter
import com.melvelio.aravali.views.adapter.EpisodeTagsAdapter
import com.melvelio.aravali.views.module.CreateAndEditChannelFragmentModule
import com.melvelio.aravali.views.viewmodel.CreateAndEditChannelFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.BottomSheetFragmentViewModelFactory
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.UIComponentInputField
import kotlinx.android.synthetic.main.bs_dialog_chips.view.*
import kotlinx.android.synthetic.main.bs_new_channel.*
import java.io.File
import java.io.IOException

/**
 * Acts as the view model's callback target: the factory is built with this fragment, and the
 * response methods below are invoked when requests finish.
 */
class CreateAndEditChannelFragment : BottomSheetBaseFragment(), CreateAndEditChannelFragmentModule.ModuleCallBack {

    private var viewModel: CreateAndEditChannelFragmentViewModel? = null
    /**
     * Filled from the prerequisite response and read later by the content-type and genre choice
     * sheets; they stay empty until that response arrives.
     */
    private var contentTypes: ArrayList<ContentType> = arrayListOf()
    private var genresItems: ArrayList<Genre> = arrayListOf()
    private var languageList: java.util.ArrayList<Language> = arrayListOf()
    /**
     * Reused for both the content-type and the genre sheet; each open replaces the previous dialog
     * reference.
     */
    private var feedbackBottomSheet: BottomSheetDialog? = null
    /**
     * Holds the RxBus subscription for activity results; it is disposed both on dismiss and in
     * onDestroy.
     */
    private var appDisposable: AppDisposable = AppDisposable()

    /**
     * Points at the gallery pick or camera target until cropping finishes, then at the cropped
     * image, which is what the photo widget shows.
     */
    private var imageUri: Uri? = null
    /**
     * Tells the crop handler whether imageUri was a camera capture file that may be deleted after
     * cropping.
     */
    private var imageFromGallery: Boolean = false
    /**
     * A null value means create mode. A non-null value comes from the "channel" argument, which
     * switches the form to edit mode.
     */
    var channel: Channel? = null
    /**
     * Set once a crop succeeds; submit builds an image File only when this is true.
     */
    var channelImageUpdated: Boolean = false
    private var bitmap: Bitmap? = null
    /**
     * Holds the wall-clock start of the last create or edit request, in milliseconds, so the
     * response callbacks can report the elapsed seconds.
     */
    private var responseDuration: Long = 0
    /**
     * Built from the chosen content type's sub-types by a JSON round trip in setSubTypeTags.
     */
    private var subTypeTags: ArrayList<Tag>? = null

    /**
     * Every callback starts with the same guard, because a response can arrive after the sheet was
     * dismissed or detached, and touching views then would fail.
     */
    override fun onDeleteChannelResponseSuccess() {
        if (activity == null || !isAdded) {
            return
        }
        EventsManager
            .setEventName("edit_channel_delete_confirmed")
            .addProperty("channel_id", channel?.id)
            .addProperty("channel_slug", channel?.slug)
            .addProperty("channel_title", channelNamePrimaryEt.title)
            .send()

        // Delete is only offered in edit mode, so channel is set here. The stored copy is removed
        // and listeners are told before the sheet closes.
        SharedPreferenceManager.deleteMyChannel(channel!!)
        RxBus.publish(RxEvent.Action(RxEventType.CHANNEL_DELETE, channel!!))
        dissmissFragment()
    }

    /**
     * Hiding the delete spinner re-enables the delete button, whose click handler only acts while
     * that spinner is gone.
     */
    override fun onDeleteChannelResponseFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) {
            return
        }
        deleteProgress.visibility = View.GONE
        showToast(message, Toast.LENGTH_LONG)
    }

    override fun onEditChannelResponseSuccess(response: CreateChannelResponse) {
        if (activity == null || !isAdded) {
            return
        }
        // The server's channel replaces the local copy first, so the event, the stored copy and
        // the RxBus payload all carry the updated values.
        this.channel = response.channel!!
        EventsManager.setEventName("edit_channel_submit_status")
            .addProperty("channel_id", channel?.id)
            .addProperty("channel_title", channelNamePrimaryEt.title)
            .addProperty("channel_slug", channel?.slug)
            .addProperty("status", "success")
            .addProperty("response_duration", TimeUtils.getSecondsFromStartTimeAndCurrentTime(responseDuration))
            .send()

        SharedPreferenceManager.addOrUpdateMyChannel(channel!!)
        RxBus.publish(RxEvent.Action(RxEventType.CHANNEL_EDIT, channel!!))
        dissmissFragment()
    }

    override fun onEditChannelResponseFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) {
            return
        }
        EventsManager.setEventName("edit_channel_submit_status")
            .addProperty("channel_id", channel?.id)
            .addProperty("channel_title", channelNamePrimaryEt.title)
            .addProperty("channel_slug", channel?.slug)
            .addProperty("status", "failure")
            .addProperty("error_msg", message)
            .addProperty(
                "response_duration",
                TimeUtils.getSecondsFromStartTimeAndCurrentTime(responseDuration)
            )
            .send()
        // Submit blanked the button text and showed the spinner. Restoring both lets the user
        // retry, since the OK handler only runs while the spinner is gone.
        progress.visibility = View.GONE
        okBtn.text = getString(R.string.edit)
        showToast(message, Toast.LENGTH_LONG)
    }

    /**
     * Builds analytics values from the created channel, then stores it and broadcasts
     * CHANNEL_ADDED. The sheet is dismissed even if the response has no channel.
     */
    override fun onCreateChannelResponseSuccess(response: CreateChannelResponse) {
        if (activity == null || !isAdded) {
            return
        }
        // Yields the content type's title, or an empty string when the content type or its title
        // is missing. For example, a null contentType gives "".
        val contentType =
            if (response.channel?.contentType != null) {
                if (!CommonUtil.textIsEmpty(response.channel?.contentType?.title)) {
                    response.channel?.contentType?.title!!
                } else {
                    ""
                }
            } else {
                ""
            }
        var primaryGenre = ""
        var secondaryGenre = ""
        // Each genre overwrites one of the two slots, so if several genres share a flag, the last
        // one in the list wins the slot.
        if (response.channel?.genres != null) {
            for (genre in response.channel!!.genres!!) {
                if (genre.isPrimary) {
                    primaryGenre = genre.title!!
                } else {
                    secondaryGenre = genre.title!!
                }
            }
        }

        // Storage, broadcast and the event only happen when a channel came back; a null channel
        // skips straight to dismissal.
        if (response.channel != null) {
            EventsManager
                .setEventName("add_channel_submit_status")
                .addProperty("channel_id", response.channel?.id)
                .addProperty("channel_slug", response.channel?.slug)
                .addProperty("channel_title", response.channel?.title)
                .addProperty("channel_type", contentType)
                .addProperty("channel_primary_genre", primaryGenre)
                .addProperty("channel_secondary_genre", secondaryGenre)
                .send()

            SharedPreferenceManager.addOrUpdateMyChannel(response.channel!!)
            RxBus.publish(RxEvent.Action(RxEventType.CHANNEL_ADDED, response.channel!!))
        }
        dissmissFragment()
    }

    override fun onCreateChannelResponseFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) {
            return
        }

        progress.visibility = View.GONE
        okBtn.text = getString(R.string.create)
        showToast(message, Toast.LENGTH_LONG)
    }

    /**
     * Stores the lists the choice sheets read. The !! means a response missing any of the three
     * lists throws here.
     */
    override fun onChannelPrerequisiteResponseSuccess(channelPrerequisiteResponse: ChannelPrerequisiteResponse) {
        if (activity == null || !isAdded) {
            return
        }
        contentTypes = channelPrerequisiteResponse.contentTypes!!
        genresItems = channelPrerequisiteResponse.genres!!
        languageList = channelPrerequisiteResponse.languages!!
        // This runs when the prerequisite response arrives. In create mode it fills the secondary
        // field; in edit mode the title loaded from the channel is kept.
        if (channel == null && channelPrerequisiteResponse.secondaryTitle != null) {
            channelNameSecondaryEt.title = channelPrerequisiteResponse.secondaryTitle!!
        }
    }

    /**
     * The failure only shows a short toast; the lists stay as they were, so the choice sheets may
     * show nothing.
     */
    override fun onChannelPrerequisiteResponseFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) {
            return
        }
        showToast(message, Toast.LENGTH_SHORT)
    }

    companion object {
        val TAG = CreateAndEditChannelFragment::class.java.simpleName
        /**
         * Creates the fragment in edit mode. Create mode uses a fragment with no "channel"
         * argument.
         */
        fun newInstance(channel: Channel): CreateAndEditChannelFragment {
            val fragment = CreateAndEditChannelFragment()
            val bundle = Bundle()
            // The argument bundle carries a copy, not the caller's channel.
            bundle.putParcelable("channel", channel.copy())
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bs_new_channel, container, false)
    }

    /**
     * The order matters. The channel is loaded into the fields first, then the view model is
     * created and prerequisites are requested, and only then are listeners attached in initialize.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnShowListener()

        // The presence of the "channel" key selects edit mode; without it, only the add-screen
        // event is sent.
        if (arguments != null && arguments!!.containsKey("channel")) {
            this.channel = arguments!!.getParcelable<Channel>("channel")
            if (this.channel != null) {
                // The description and title must be non-null, or the !! throws.
                channelDescriptionEt?.title = this.channel?.description!!
                channelNamePrimaryEt?.title = this.channel?.title!!
                // resetSecondaryTitle clears the secondary field and sets its language hint, so
                // the stored secondary title has to be written after it.
                resetSecondaryTitle(channel?.title!!)
                if (channel?.secondaryTitle != null)
                    channelNameSecondaryEt.apply {
                        title = channel!!.secondaryTitle!!
                        visibility = View.VISIBLE
                    }
                // The content type id goes into the tag because submit reads ids from the field
                // tags, not from the visible text.
                contentType.tag = channel?.contentType?.id
                // The channel's sub-types are shown pre-selected so their ids are sent on submit,
                // and then the section is hidden so they cannot be changed in edit mode.
                if (this.channel!!.subcontentTypes != null) {
                    setSubTypeTags(channel!!.subcontentTypes)
                    val rvSubTypeTags: RecyclerView = requireView().findViewById(R.id.rcvSubTypeTags)
                    if (rvSubTypeTags.adapter is EpisodeTagsAdapter) {
                        val tagsAdapter = rvSubTypeTags.adapter as EpisodeTagsAdapter
                        tagsAdapter.setAllSelected()
                    }
                    llSubType.visibility = View.GONE
                }
                // Genres and content type are hidden in edit mode, but their tags are still filled
                // so submit sends the existing ids.
                primaryGenre.visibility = View.GONE
                secondaryGenre.visibility = View.GONE
                setPrimaryAndSecondaryGenre()
                contentType.visibility = View.GONE
                // Only the 200-size image is shown. isPictureSet then becomes true, so validation
                // passes without a new photo.
                if (this.channel?.imageSizes?.size_200 != null)
                    addChannelPhoto.setPicture(this.channel?.imageSizes?.size_200!!)

                sheetTitle.text = getString(R.string.edit_channel)
                okBtn.text = getString(R.string.edit)
                delete.visibility = View.VISIBLE
                EventsManager
                    .setEventName("edit_channel_screen_viewed")
                    .addProperty("channel_id", channel?.id)
                    .addProperty("channel_slug", channel?.slug)
                    .addProperty("channel_title", channelNamePrimaryEt.title)
                    .send()
            }
        } else {
            EventsManager
                .setEventName("add_channel_viewed")
                .send()
        }
        // The factory receives this fragment as the module callback, which is how the response
        // methods above get called.
        viewModel = ViewModelProviders
            .of(
                this,
                BottomSheetFragmentViewModelFactory(this)
            )
            .get(CreateAndEditChannelFragmentViewModel::class.java)

        // The request uses the app language slug. Its response may fill the secondary title, but
        // only in create mode.
        viewModel?.getChannelPrerequisite(SharedPreferenceManager.getAppLanguageEnum().slug)

        initialize()
    }

    /**
     * Picker and crop activities are started on the host activity, so their results reach this
     * fragment as RxBus events. The isAdded check drops results that arrive after detachment.
     */
    private fun addActivityResultListener() {
        appDisposable.add(
            RxBus.listen(RxEvent.ActivityResult::class.java)
                .subscribe { result ->
                    if (isAdded) onIntentResult(result.requestCode, result.resultCode, result.data)
                }
        )
    }

    /**
     * Disposing here covers the case where the sheet closes without going through
     * dissmissFragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        appDisposable.dispose()
        viewModel?.onDestroy()
    }

    /**
     * Wires every control. The subscription for activity results is added first, so results from
     * pickers opened later are received.
     */
    private fun initialize() {
        addActivityResultListener()
        // Closing is blocked while a create or edit request is in flight, as shown by the spinner.
        close.setOnClickListener {
            if (progress.visibility != View.VISIBLE) {
                dissmissFragment()
            }
        }

        // Submits only when no request is running, the device is connected and isFormValid passes.
        // The first failing rule shows its own toast and stops.
        okBtn.setOnClickListener {
            if (progress.visibility == View.GONE) {
                if (ConnectivityReceiver.isConnected(activity!!)) {
                    if (isFormValid()) {
                        val primaryName = channelNamePrimaryEt.title!!.trim()
                        val secondaryName = channelNameSecondaryEt.title!!.trim()
                        var description = channelDescriptionEt.title
                        // The default text is built from the current primary title and the app
                        // language; see getDefaultDescription.
                        if (CommonUtil.textIsEmpty(description)) {
                            // An empty description is replaced by the generated default
                            // description.
                            description = getDefaultDescription()
                        }
                        // Builds a File only from a freshly cropped image. Without a new crop,
                        // imageFile stays null.
                        var imageFile: File? = null
                        try {
                            if (channelImageUpdated) {
                                imageFile = File(addChannelPhoto.imageUri?.path!!)
                            }
                        } catch (nPE: NullPointerException) {
                            nPE.printStackTrace()
                        }
                        // The visible spinner acts as the in-flight flag that the close, OK and
                        // back-key handlers check.
                        progress.visibility = View.VISIBLE
                        okBtn.text = ""
                        // Sub-type ids are read only when the sub-type list holds an
                        // EpisodeTagsAdapter; otherwise null is sent.
                        var selectedSubTypeTags: ArrayList<Int>? = null
                        if (rcvSubTypeTags.adapter is EpisodeTagsAdapter) {
                            val selectedAdapter = rcvSubTypeTags.adapter as EpisodeTagsAdapter
                            selectedSubTypeTags = selectedAdapter.selectedIds
                        }

                        // A null channel means create; otherwise the existing channel's id is
                        // edited.
                        if (this.channel == null) {
                            EventsManager
                                .setEventName("add_channel_submit_clicked")
                                .addProperty("channel_title", primaryName)
                                .addProperty("description", description)
                                .addProperty(
                                    "channel_primary_genre",
                                    primaryGenre.tag.toString()
                                )
                                .addProperty("channel_type", contentType.tag.toString())
                                .send()
                            // The start time is recorded just before the request so the callbacks
                            // can compute response_duration.
                            responseDuration = System.currentTimeMillis()
                            // Each field tag is turned into a string, or "" when unset. A genre
                            // tag may be a comma-joined string from the genre adapter.
                            viewModel?.createChannel(
                                primaryName,
                                secondaryName,
                                description!!,
                                imageFile!!,
                                if (contentType.tag != null) requireView().findViewById<UIComponentInputField>(R.id.contentType).tag.toString() else "",
                                if (primaryGenre.tag != null) requireView().findViewById<UIComponentInputField>(
                                    R.id.primaryGenre
                                ).tag.toString() else "",
                                if (secondaryGenre.tag != null) requireView().findViewById<UIComponentInputField>(
                                    R.id.secondaryGenre
                                ).tag.toString() else "", selectedSubTypeTags
                            )
                        } else {
                            EventsManager
                                .setEventName("edit_channel_submit_clicked")
                                .addProperty(
                                    "channel_id",
                                    channel?.id
                                )
                                .addProperty("channel_title", channelNamePrimaryEt.title)
                                .addProperty("channel_slug", channel?.slug)
                                .send()
                            responseDuration = System.currentTimeMillis()
                            // imageFile may be null here when the photo was not changed in this
                            // session.
                            viewModel?.editChannel(
                                channel?.id!!, primaryName,
                                secondaryName,
                                description!!,
                                imageFile,
                                if (contentType.tag != null) requireView().findViewById<UIComponentInputField>(R.id.contentType).tag.toString() else "",
                                if (primaryGenre.tag != null) requireView().findViewById<UIComponentInputField>(
                                    R.id.primaryGenre
                                ).tag.toString() else "",
                                if (secondaryGenre.tag != null) requireView().findViewById<UIComponentInputField>(
                                    R.id.secondaryGenre
                                ).tag.toString() else "", selectedSubTypeTags
                            )
                        }
                    }
                } else
                    showToast(getString(R.string.no_internet_connection), Toast.LENGTH_LONG)
            }
        }

        contentType.setOnClick {
            showContentType()
        }

        primaryGenre.setOnClick {
            showGenres("primary")
        }

        // A secondary genre can only be picked after a primary one, because choosing the primary
        // also clears the secondary.
        secondaryGenre.setOnClick {
            if (primaryGenre.tag != null) {
                showGenres("secondary")
            } else {
                showToast(getString(R.string.please_select_primary_genre), Toast.LENGTH_SHORT)
            }
        }

        addChannelPhoto.setOnClickListener {
            choosePhotoFromGallery()
        }

        // Ignored while a delete is already running.
        delete.setOnClickListener {
            if (deleteProgress.visibility == View.GONE) {
                showConfirmDeleteDialog()
            }
        }

        // The hint depends on the primary title, so it is seeded now and refreshed whenever the
        // title changes.
        channelDescriptionEt?.hint = getDefaultDescription()
        // The watcher removes itself before editing and re-adds itself after, so its own setText
        // does not trigger it again.
        channelNamePrimaryEt?.mInputEt?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                channelNamePrimaryEt?.mInputEt?.removeTextChangedListener(this)
                // Only the first typed character is upper-cased. For example, typing "r" into an
                // empty field becomes "R" with the cursor after it.
                if (s.toString().length == 1) {
                    channelNamePrimaryEt?.mInputEt?.setText(s.toString().toUpperCase())
                    channelNamePrimaryEt?.mInputEt?.setSelection(1)
                }
                channelDescriptionEt?.hint = getDefaultDescription()
                channelNamePrimaryEt?.mInputEt?.addTextChangedListener(this)
                channelNamePrimaryEt?.mInputEt?.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // While the secondary field is empty, each keystroke re-evaluates which language to
            // hint. Clearing the primary title hides the secondary field.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (channelNameSecondaryEt.title!!.isEmpty()) {
                    resetSecondaryTitle(s.toString().trim())
                }
            }
        })

        // Uses the same self-removal pattern as the title watcher. It capitalizes a first
        // character and restores the default hint when the field is emptied.
        channelDescriptionEt?.mInputEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                channelDescriptionEt?.mInputEt?.removeTextChangedListener(this)
                if (s.toString().length == 1) {
                    channelDescriptionEt?.title = s.toString().toUpperCase()
                    channelDescriptionEt?.mInputEt?.setSelection(1)
                } else if (s.toString().isEmpty()) {
                    channelDescriptionEt?.hint = getDefaultDescription()
                }
                channelDescriptionEt?.mInputEt?.addTextChangedListener(this)
                channelDescriptionEt?.mInputEt?.error = null
            }
        })

        // The hint is cleared on focus so the user types into a blank field, and it is restored
        // with the default text on blur.
        channelDescriptionEt?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                channelDescriptionEt?.hint = ""
            } else {
                channelDescriptionEt?.hint = getDefaultDescription()
            }
        }

        channelNameSecondaryEt?.setHelp {
            showSecondaryLanguageTip()
        }
    }

    /**
     * Shows the secondary field with a hint naming the other language. A title that isEnglish
     * accepts asks for Hindi; any other title asks for English. A blank title hides the field.
     */
    fun resetSecondaryTitle(value: String) {
        if (!CommonUtil.textIsEmpty(value)) {
            channelNameSecondaryEt.visibility = View.VISIBLE
            channelNameSecondaryEt.title = ""
            if (isEnglish(value.trim())) {
                channelNameSecondaryEt.setTitleHint(getString(R.string.channel_name_in, LanguageEnum.HINDI.title))
            } else {
                channelNameSecondaryEt.setTitleHint(getString(R.string.channel_name_in, LanguageEnum.ENGLISH.title))
            }
        } else {
            channelNameSecondaryEt.visibility = View.GONE
        }
    }

    /**
     * Each pass overwrites the flag, so only the last character of the trimmed text decides the
     * result. "Hello" gives true, text ending in a Devanagari letter gives false, and an empty
     * string gives false.
     */
    fun isEnglish(value: String): Boolean {
        var isEnglish = false
        val ch = value.trim().toCharArray()
        for (c in ch) {
            isEnglish = (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN ||
                    Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LATIN_1_SUPPLEMENT ||
                    Character.UnicodeBlock.of(c) == Character.UnicodeBlock.LATIN_EXTENDED_A ||
                    Character.UnicodeBlock.of(c) == Character.UnicodeBlock.GENERAL_PUNCTUATION)
        }
        return isEnglish
    }

    /**
     * Deletion starts only after the user confirms. The spinner shown here blocks further delete
     * clicks until a response hides it or the sheet is dismissed.
     */
    private fun showConfirmDeleteDialog() {
        val dialog = CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            getString(R.string.are_you_sure_delete_channel),
            "",
            true,
            layoutInflater!!,
            activity!! as Context, true,
            true,
            getString(R.string.yes)!!, getString(R.string.no)!!, object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    EventsManager.setEventName("edit_channel_delete_clicked")
                        .addProperty("channel_id", channel?.id)
                        .addProperty("channel_slug", channel?.slug)
                        .addProperty("channel_title", channelNamePrimaryEt.title)
                        .send()

                    deleteProgress.visibility = View.VISIBLE
                    // The delete request is keyed by slug, not id.
                    viewModel?.deleteChannel(channel?.slug!!)
                    view.dismiss()
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    view.dismiss()
                }
            })
        dialog.show()
        dialog.setOnDismissListener {

        }
    }

    /**
     * Opens a chip sheet of content types. A tap stores the type's title and id in the field,
     * closes the sheet and rebuilds the sub-type chips from that type.
     */
    @SuppressLint("WrongConstant")
    private fun showContentType() {
        feedbackBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        val genresBSheetView: View = this.layoutInflater!!.inflate(R.layout.bs_dialog_chips, null)
        genresBSheetView.titleTv.text = getString(R.string.select_content_type)
        genresBSheetView.done.visibility = View.GONE
        val adapter = ContentTypeAdapter(context!!, contentTypes)
        {
            val type = it as ContentType
            contentType.title = type.title!!
            contentType.tag = type.id
            this.feedbackBottomSheet?.dismiss()
            // Switching type replaces the sub-type list; a type without sub-types hides the
            // section.
            setSubTypeTags(type.subTypes)
        }
        genresBSheetView.cancel.mRootLyt?.setOnClickListener { this.feedbackBottomSheet?.dismiss() }

        // Chips flow in wrapping rows and are centred within each row; the same setup is used in
        // the other chip lists.
        val chipsLayoutManager: ChipsLayoutManager =
            ChipsLayoutManager.newBuilder(context).setChildGravity(Gravity.NO_GRAVITY)
                .setScrollingEnabled(true)
                .setGravityResolver(IChildGravityResolver { Gravity.CENTER })
                .setOrientation(1)
                .setRowStrategy(1).build()
        genresBSheetView.findViewById<RecyclerView>(com.kukufm.audiobook.R.id.rcv)?.apply {
            layoutManager = chipsLayoutManager
            setHasFixedSize(true)
            this.adapter = adapter
        }
        feedbackBottomSheet?.setContentView(genresBSheetView)
        feedbackBottomSheet?.show()
        feedbackBottomSheet?.setOnDismissListener { }
    }

    @SuppressLint("WrongConstant")
    private fun showGenres(type: String) {
        feedbackBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        val genresBSheetView: View = layoutInflater!!.inflate(R.layout.bs_dialog_chips, null)
        if (type == "primary") {
            genresBSheetView.titleTv.text = getString(R.string.select_genre)
        } else {
            genresBSheetView.titleTv.text = getString(R.string.select_secondary_genre)
        }

        // The item callback resets the prompt colour and text after a warning was shown for an
        // empty selection.
        val adapter = CreateChannelGenreAdapter(context!!, genresItems, false) {
            genresBSheetView.subtextTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.textSubHeading))
            genresBSheetView.subtextTv.text =
                getString(R.string.select_from_below_options)
        }
        // In edit mode the channel's current genres are pre-selected.
        if (channel != null) {
            if (channel!!.genres != null)
                adapter.setSelectedGenreItmes(channel!!.genres!! as ArrayList<Genre>)
        }

        genresBSheetView.done.setOnClickListener {
            if (adapter.selectedIds.size == 0) {
                genresBSheetView.subtextTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                genresBSheetView.subtextTv.text =
                    getString(R.string.please_select_from_below_options)
            } else {
                val selectedIdsInString = adapter.selectedIdsInString
                val selectedItemTitles = adapter.selectedItemsTitle

                // Picking a primary genre clears any secondary one, so the two cannot silently end
                // up equal.
                if (type == "primary") {
                    primaryGenre.tag = selectedIdsInString
                    primaryGenre.title = selectedItemTitles
                    secondaryGenre.tag = null
                    secondaryGenre.title = ""
                } else {
                    // Equality is checked on the stored id string. A secondary pick identical to
                    // the primary shows a toast and is not stored, but the sheet still closes.
                    if (primaryGenre.tag != selectedIdsInString) {
                        secondaryGenre.tag = selectedIdsInString
                        secondaryGenre.title = selectedItemTitles
                    } else {
                        showToast(getString(R.string.primary_and_secondary_genre_cannot_be_same), Toast.LENGTH_SHORT)
                    }
                }
                feedbackBottomSheet?.dismiss()
            }
        }

        genresBSheetView.cancel.mRootLyt?.setOnClickListener { this.feedbackBottomSheet?.dismiss() }

        val chipsLayoutManager: ChipsLayoutManager =
            ChipsLayoutManager.newBuilder(context).setChildGravity(Gravity.NO_GRAVITY)
                .setScrollingEnabled(true)
                .setGravityResolver(IChildGravityResolver { Gravity.CENTER })
                .setOrientation(1)
                .setRowStrategy(1).build()
        genresBSheetView.findViewById<RecyclerView>(com.kukufm.audiobook.R.id.rcv)?.apply {
            layoutManager = chipsLayoutManager
            setHasFixedSize(true)
            this.adapter = adapter
        }
        feedbackBottomSheet?.setContentView(genresBSheetView)
        feedbackBottomSheet?.show()
        feedbackBottomSheet?.setOnDismissListener { }
    }

    /**
     * Fills the language template's %s with the title. A blank title such as "   " is replaced by
     * a single space, so the template reads naturally without a name.
     */
    private fun getDefaultDescription(): String {
        val title = requireView().findViewById<UIComponentInputField>(R.id.channelNamePrimaryEt).title
        // The untrimmed title is used as long as it has any visible character
        return String.format(
            getDefaultLanguageDescription(),
            if (title.trim { it <= ' ' }.isNotEmpty()) title else " "
        )
    }

    /**
     * Picks the template for the app language, each with one %s slot. Languages not listed leave
     * it "", which makes the default description empty.
     */
    private fun getDefaultLanguageDescription(): String {
        var description = ""
        when (SharedPreferenceManager.getAppLanguageEnum()) {
            LanguageEnum.HINDI -> {
                description =
                    "\u0939\u092e\u093e\u0930\u0947 \u091a\u0948\u0928\u0932 %s \u092e\u0947\u0902 \u0906\u092a\u0915\u093e \u0938\u094d\u0935\u093e\u0917\u0924 \u0939\u0948\u0964 \u0906\u092a\u0915\u0947 \u0932\u093f\u090f \u0939\u092e \u0928\u093f\u0930\u0902\u0924\u0930 \u090f\u092a\u093f\u0938\u094b\u0921 \u092c\u0928\u093e\u0924\u0947 \u0930\u0939\u0924\u0947 \u0939\u0948\u0902\u0964 \u0905\u0917\u0930 \u0906\u092a\u0915\u094b \u0939\u092e\u093e\u0930\u093e \u091a\u0948\u0928\u0932 \u092a\u0938\u0902\u0926 \u0906\u092f\u0947 \u0924\u094b \u0907\u0938\u0947 \u0905\u092a\u0928\u0947 \u092a\u0930\u093f\u0935\u093e\u0930 \u0914\u0930 \u0926\u094b\u0938\u094d\u0924\u094b\u0902 \u0915\u0947 Whatsapp \u092a\u0947 \u091c\u093c\u0930\u0942\u0930 \u0936\u0947\u092f\u0930 \u0915\u0930\u0947\u0902\u0964"
            }
            LanguageEnum.ENGLISH -> {
                description =
                    "Welcome to our channel %s. We regularly publish episodes for you. Please share it on Whatsapp with your friends and family."
            }
            LanguageEnum.TELUGU -> {
                description =
                    "\u0c2e\u0c3e \u0c1b\u0c3e\u0c28\u0c46\u0c32\u0c4d\u0c15\u0c41 %s \u0c15\u0c41 \u0c38\u0c4d\u0c35\u0c3e\u0c17\u0c24\u0c02.\u0c2e\u0c47\u0c2e\u0c41 \u0c2e\u0c40 \u0c15\u0c4b\u0c38\u0c02 \u0c0e\u0c2a\u0c3f\u0c38\u0c4b\u0c21\u0c4d\u0c32\u0c28\u0c41 \u0c1a\u0c47\u0c2f\u0c21\u0c3e\u0c28\u0c4d\u0c28\u0c3f \u0c15\u0c4a\u0c28\u0c38\u0c3e\u0c17\u0c3f\u0c38\u0c4d\u0c24\u0c3e\u0c2e\u0c41 | \u0c2e\u0c40\u0c30\u0c41 \u0c2e\u0c3e \u0c1b\u0c3e\u0c28\u0c46\u0c32\u0c4d\u0c28\u0c3f \u0c07\u0c37\u0c4d\u0c1f\u0c2a\u0c21\u0c3f\u0c24\u0c47 \u0c2e\u0c30\u0c3f\u0c2f\u0c41 \u0c15\u0c3e\u0c35\u0c3e\u0c32\u0c28\u0c41\u0c15\u0c41\u0c02\u0c1f\u0c47, \u0c2e\u0c40 \u0c15\u0c41\u0c1f\u0c41\u0c02\u0c2c\u0c38\u0c2d\u0c4d\u0c2f\u0c41\u0c32\u0c15\u0c41 \u0c2e\u0c30\u0c3f\u0c2f\u0c41 \u0c38\u0c4d\u0c28\u0c47\u0c39\u0c3f\u0c24\u0c41\u0c32\u0c15\u0c41 Whatsapp \u0c32\u0c4b \u0c37\u0c47\u0c30\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f|"
            }
        }
        return description
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. Category, genre and
     * sub-type checks apply only in create mode.
     */
    fun isFormValid(): Boolean {
        var errorMsg = ""
        val primaryName = channelNamePrimaryEt.title!!.trim()
        val secondaryName = channelNameSecondaryEt.title!!.trim()

        if (CommonUtil.textIsEmpty(primaryName)) errorMsg =
            getString(R.string.primary_channel_name_error)
        else if (CommonUtil.textIsEmpty(secondaryName)) errorMsg =
            getString(R.string.secondary_channel_name_error)
        else if ((isEnglish(primaryName) && isEnglish(secondaryName)) || ((!isEnglish(primaryName) && !isEnglish(
                secondaryName
            ))) ) errorMsg =
            getString(R.string.same_channel_name_language_error)
        else if (!addChannelPhoto.isPictureSet) errorMsg = getString(R.string.set_channel_image_error)
        else if (channel == null && contentType.tag == null) errorMsg =
            getString(R.string.set_channel_category_error)
        else if (channel == null && primaryGenre.tag == null) errorMsg =
            getString(R.string.please_select_primary_genre)
        else if (channel == null && rcvSubTypeTags.adapter is EpisodeTagsAdapter && (rcvSubTypeTags.adapter as EpisodeTagsAdapter).selectedIds.isEmpty()) errorMsg =
            getString(R.string.select_channel_sub_type_error)

        if (errorMsg.isNotEmpty()) {
            showToast(errorMsg, Toast.LENGTH_LONG)
        }
        return errorMsg.isEmpty()
    }

    /**
     * Starts the picker from the activity, not the fragment, so the result goes to the activity
     * and comes back here over RxBus.
     */
    fun choosePhotoFromGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.type = "image/*"
        try {
            activity?.startActivityForResult(galleryIntent, Constants.RC_CHANNEL_GALLERY)
        } catch (e: ActivityNotFoundException) {
            val getIntent = Intent(Intent.ACTION_GET_CONTENT)
            getIntent.type = "image/*"
            val chooserIntent = Intent.createChooser(getIntent, "Select Image")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(galleryIntent))
            activity?.startActivityForResult(chooserIntent, Constants.RC_CHANNEL_GALLERY)
        }
    }

    private fun takePhotoFromCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (activity == null || takePictureIntent.resolveActivity(activity!!.packageManager) == null) {
            val error = getString(R.string.camera_picture_not_available)
            showToast(error, Toast.LENGTH_SHORT)
            return
        }

        val photoFile: File? =
            try {
                CommonUtil.createImageFile(activity!!)
            } catch (ex: IOException) {
                val error = getString(R.string.error_creating_while_creating)
                showToast(error, Toast.LENGTH_SHORT)
                return
            }

        if (photoFile == null) {
            val error = getString(R.string.camera_picture_not_available)
            showToast(error, Toast.LENGTH_SHORT)
            return
        }
        // Continue only if the File was successfully created
        imageUri = FileProvider.getUriForFile(
            activity!!,
            "com.kukufm.audiobook.provider",
            photoFile
        )
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        activity?.startActivityForResult(
            takePictureIntent,
            Constants.RC_CHANNEL_CAMERA
        )
    }

    /**
     * Handles picker, camera and crop results. Picked images go to cropping, and a finished crop
     * becomes the channel photo.
     */
    fun onIntentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cropping is started on the host activity so its result returns through the same RxBus
        // path.
        val hostActivity: Activity? = if (activity is MainActivity) {
            (activity as MainActivity)
        } else if (activity is InitiateNewEpisodeActivity) {
            (activity as InitiateNewEpisodeActivity)
        } else {
            null
        }

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    val result = CropImage.getActivityResult(data)
                    if (resultCode == Activity.RESULT_OK) {
                        // Remove the temporary camera capture once it has been cropped
                        if (imageUri != null && !imageFromGallery) {
                            val cashFile = File(imageUri!!.path!!)
                            if (cashFile.exists()) {
                                cashFile.delete()
                                DebugLogger.d("CameraFile", "deleted")
                            }
                        }
                        imageUri = result.uri
                        try {
                            // Edit mode logs every change; create mode logs only the first time an
                            // image is set.
                            if (channel != null)
                                EventsManager
                                    .setEventName("edit_channel_thumbnail_changed")
                                    .addProperty("channel_id", channel?.id)
                                    .addProperty("channel_slug", channel?.slug)
                                    .addProperty(
                                        "channel_title",
                                        channelNamePrimaryEt.title
                                    )
                                    .send()
                            else if (!channelImageUpdated)
                                EventsManager
                                    .setEventName("add_channel_thumbnail_changed")
                                    .addProperty("is_first_time", true)
                                    .send()

                            // Marks the image as new so submit builds a File from the cropped
                            // path.
                            channelImageUpdated = true
                            if (imageUri?.path != null)
                                addChannelPhoto.setPicture(imageUri?.path!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val error = getString(R.string.failed)
                            showToast(error, Toast.LENGTH_SHORT)
                        }
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        showToast(result.error.message!!, Toast.LENGTH_SHORT)
                    }
                }
                // A missing result intent ends handling. Otherwise the picked image is cropped
                // with a fixed aspect ratio, at most 4x zoom, and no flipping.
                Constants.RC_CHANNEL_GALLERY -> {
                    if (data == null) return
                    imageUri = data.data
                    imageFromGallery = true
                    if (imageUri != null) {
                        CropImage.activity(imageUri)
                            .setFixAspectRatio(true)
                            .setBackgroundColor(R.attr.colorPrimary)
                            .setMaxZoom(4)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setAutoZoomEnabled(true)
                            .setAllowFlipping(false)
                            .start(hostActivity!!)
                    }
                }
                // Uses imageUri as the capture target, which must already point at the capture
                // file, and marks it as a camera image so the file is deleted after cropping.
                Constants.RC_CHANNEL_CAMERA -> {
                    if (imageUri != null) {
                        imageFromGallery = false
                        CropImage.activity(imageUri)
                            .setFixAspectRatio(true)
                            .setMaxZoom(4)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setAutoZoomEnabled(true)
                            .setAllowFlipping(false)
                            .start(hostActivity!!)
                    }
                }
            }
        }
    }

    /**
     * The subscription is disposed before dismissing, so activity results that arrive later are no
     * longer handled.
     */
    fun dissmissFragment() {
        appDisposable.dispose()
        dismiss()
    }

    /**
     * Writes genre ids into the hidden genre fields' tags for edit submission. If several genres
     * share a flag, the last one wins.
     */
    fun setPrimaryAndSecondaryGenre() {
        for (i in channel?.genres!!.indices) {
            if (channel?.genres?.get(i)?.isPrimary!!) {
                requireView().findViewById<UIComponentInputField>(R.id.primaryGenre).tag =
                    channel?.genres?.get(i)?.id
            } else {
                requireView().findViewById<UIComponentInputField>(R.id.secondaryGenre).tag =
                    channel?.genres?.get(i)?.id
            }
        }
    }

    /**
     * Needs the dialog to exist. Each time it is shown, it opens fully expanded instead of
     * half-collapsed.
     */
    private fun setOnShowListener() {
        dialog!!.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface) {
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                val bottomSheet: FrameLayout =
                    bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        })

        // Swallow the back key while a request is in progress
        dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK && progress.visibility == View.VISIBLE
        })
    }

    /**
     * Explains the secondary name field in a single-button sheet; OK only dismisses it.
     */
    private fun showSecondaryLanguageTip() {
        viewModel?.showBottomSheetDialog(
            R.layout.bs_dialog_alert,
            getString(R.string.secondary_channel_name_info),
            "",
            true,
            layoutInflater,
            activity!! as Context,
            true,
            false,
            getString(R.string.ok),
            ""
        ) {
            viewModel?.dismissBottomSheetDialog()
        }
    }

    /**
     * Serialising the SubType list and reading it back as Tag copies fields whose JSON names
     * match, so the chip adapter can show sub-types.
     */
    fun setSubTypeTags(subContentTypes: List<SubType>?) {
        if (subContentTypes != null && subContentTypes.isNotEmpty()) {
            subTypeTags = Gson().fromJson<Any>(
                Gson().toJson(subContentTypes),
                object : TypeToken<ArrayList<Tag>>() {}.type
            ) as ArrayList<Tag>

            // A fresh adapter drops any earlier selection, so changing content type resets the
            // chosen sub-types.
            llSubType.visibility = View.VISIBLE
            val adapter = EpisodeTagsAdapter(context!!, subTypeTags!!) { }
            val chipsLayoutManager: ChipsLayoutManager =
                ChipsLayoutManager.newBuilder(context).setChildGravity(Gravity.NO_GRAVITY)
                    .setScrollingEnabled(true)
                    .setGravityResolver(IChildGravityResolver { Gravity.CENTER })
                    .setOrientation(1)
                    .setRowStrategy(1)
                    .build()
            rcvSubTypeTags?.layoutManager = chipsLayoutManager
            rcvSubTypeTags?.adapter = adapter
        } else {
            // Clearing the adapter also makes isFormValid skip the sub-type check, since that
            // check needs an EpisodeTagsAdapter.
            rcvSubTypeTags?.adapter = null
            llSubType.visibility = View.GONE
        }
    }

}
