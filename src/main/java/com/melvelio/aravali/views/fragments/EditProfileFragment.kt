/*
 * Shows a profile form for completing or editing the stored user, lets the user pick and crop an
 * avatar, validates the fields and uploads everything as a multipart request. onViewCreated reads
 * the user from SharedPreferenceManager and the flags from the arguments. It then calls
 * editProfileInitialize when that user has a name, and completeProfileInitialize otherwise, which
 * prefills from a Google or Facebook sign-in. A picked image goes from gallery or camera to the
 * crop screen, and the crop result lands in imageUri; a prefilled remote photo is held as bitmap
 * instead. onClickSubmit turns whichever is set into a File, updateProfile hands all parts to the
 * view model, and the result comes back through the two onUpdateProfileApi callbacks, which save
 * the user and decide which activity to open or finish.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.AccessToken
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.button.MaterialButton
import com.karumi.dexter.PermissionToken
import com.scanshop.assists.RxBus
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UpdateProfileResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.LoginActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SettingActivity
import com.melvelio.aravali.views.module.EditProfileFragmentModule
import com.melvelio.aravali.views.viewmodel.EditProfileFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentAddProfilePhoto
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.UIComponentInputField

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements the module listener so the view model's update result arrives in
 * onUpdateProfileApiSuccess or onUpdateProfileApiFailure.
 */
class EditProfileFragment : BaseFragment(), EditProfileFragmentModule.IModuleListener {

    companion object {
        /**
         * Log tag used by getFromBitmap when writing the avatar file fails.
         */
        private val TAG: String = EditProfileFragment::class.java.simpleName
        /**
         * Request codes for the gallery pick and the camera capture; onActivityResult tells them
         * apart from each other and from CropImage's own request code.
         */
        private const val RC_GALLERY = 123
        private const val RC_CAMERA = 124
        /**
         * Arguments are attached only when user is non-null. With a null user the fragment has no
         * arguments, and onViewCreated still loads the stored profile.
         */
        fun newInstance(user: User?): EditProfileFragment {
            val fragmentFirst = EditProfileFragment()
            user?.let {
                val args = Bundle().apply { putParcelable("user", it) }
                fragmentFirst.arguments = args
            }
            return fragmentFirst
        }

        /**
         * Like the single-argument form, but also stores source and goto. onViewCreated reads
         * source to set isFromMainActivity, mSource and isCreator, and reads goto to decide
         * whether a successful edit opens InitiateNewEpisodeActivity. With a null user, neither
         * string is stored.
         */
        fun newInstance(
            user: User?,
            source: String,
            goto: String,
        ): EditProfileFragment {
            val fragmentFirst = EditProfileFragment()
            user?.let {
                val args = Bundle().apply {
                    putParcelable("user", it)
                    putString("source", source)
                    putString("goto", goto)
                }
                fragmentFirst.arguments = args
            }
            return fragmentFirst
        }

        /**
         * Stores only user and source, so goto_ stays empty and a successful save from this
         * instance never opens the episode flow.
         */
        fun newInstance(
            user: User?,
            source: String,
        ): EditProfileFragment {
            val fragmentFirst = EditProfileFragment()
            user?.let {
                val args = Bundle().apply {
                    putParcelable("user", it)
                    putString("source", source)
                }
                fragmentFirst.arguments = args
            }
            return fragmentFirst
        }
    }

    /**
     * Cropped image URI, set only by the crop result; when non-null it takes priority over bitmap
     * at submit time.
     */
    private var imageUri: Uri? = null
    /**
     * FileProvider URI handed to the camera, kept across the camera and crop round trips so the
     * same file can be cropped and then deleted.
     */
    private var cameraImageUri: Uri? = null
    /**
     * True only when the source argument equals isFromMainActivity; with an EditProfileActivity
     * host, a successful save then opens MainActivity.
     */
    private var isFromMainActivity = false
    private var imageFromGallery: Boolean = false
    /**
     * Avatar decoded from a remote photo URL by setNameAndImage; cleared when a crop result
     * arrives, and written to a JPEG only when imageUri is null.
     */
    private var bitmap: Bitmap? = null
    internal var viewModel: EditProfileFragmentViewModel? = null
    /**
     * Value of the goto argument, or empty when absent; only create_episode_flow, in any letter
     * case, changes what happens after a save.
     */
    private var goto_: String = ""
    /**
     * Stored user; on success its fields are overwritten from the server response and the result
     * is saved back.
     */
    private var mProfileMeta: User? = null
    /**
     * Raw source argument; null when the fragment has no arguments or no source.
     */
    private var mSource: String? = null
    /**
     * Set when the stored user already has a name, marking an edit rather than a first completion;
     * it selects the finishing path in onUpdateProfileApiSuccess.
     */
    private var isToEditProfile: Boolean = false
    /**
     * True for the creator and shared-audio-upload sources; isFormValid then requires the visible
     * phone or email field instead of allowing it to be empty.
     */
    private var isCreator = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory receives this fragment, which implements the module listener, so the view
        // model can report update results back here.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this))
            .get(EditProfileFragmentViewModel::class.java)

        // The parceled "user" argument is not read back here. The profile always comes from
        // SharedPreferenceManager, with or without arguments.
        mProfileMeta = SharedPreferenceManager.getUser()
        // Without arguments, every flag keeps its default: not from main activity, empty goto,
        // null source, not a creator.
        arguments?.let {
            if (it.containsKey("source")) {
                if (it.getString("source") == "isFromMainActivity") {
                    isFromMainActivity = true
                }
            }

            if (it.containsKey("goto")) {
                goto_ = it.getString("goto")!!
            }

            if (it.containsKey("source")) {
                mSource = it.getString("source")!!
            }

            // Both creator sources reveal the creator section and attach listeners that clear each
            // contact field's error state as soon as the user types in it.
            if (mSource == "creator" || mSource == RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name) {
                isCreator = true
                requireView().findViewById<LinearLayout>(R.id.creatorDetails)?.visibility =
                    View.VISIBLE
                requireView().findViewById<UIComponentInputField>(R.id.phoneTv)
                    ?.setTextChangeListener(object :
                        UIComponentInputField.TextChangeListener {
                        override fun onTextChanged() {
                            requireView().findViewById<UIComponentInputField>(R.id.phoneTv)
                                ?.setNormalState()
                        }
                    })
                requireView().findViewById<UIComponentInputField>(R.id.emailTv)
                    ?.setTextChangeListener(object :
                        UIComponentInputField.TextChangeListener {
                        override fun onTextChanged() {
                            requireView().findViewById<UIComponentInputField>(R.id.emailTv)
                                ?.setNormalState()
                        }
                    })

                // Contact fields are flagged in advance only when the stored user has both an
                // avatar and a name: a null or empty email marks emailTv, and a null or empty
                // mobile marks phoneTv. For example, a user with an avatar, a name, email "" and
                // mobile null gets both fields in the error state.
                if (mProfileMeta?.avatar != null) {
                    val name = mProfileMeta?.name

                    if (name != null) {
                        if(mProfileMeta?.email != null) {
                            if (mProfileMeta?.email.isNullOrEmpty()) {
                                requireView().findViewById<UIComponentInputField>(R.id.emailTv)
                                    ?.setErrorState()
                            }
                        } else {
                            requireView().findViewById<UIComponentInputField>(R.id.emailTv)
                                ?.setErrorState()
                        }

                        if (mProfileMeta?.mobile != null) {
                            if (mProfileMeta?.mobile.isNullOrEmpty()) {
                                requireView().findViewById<UIComponentInputField>(R.id.phoneTv)
                                    ?.setErrorState()
                            }
                        } else {
                            requireView().findViewById<UIComponentInputField>(R.id.phoneTv)
                                ?.setErrorState()
                        }
                    }
                }
            }
        }

        // A stored user with a name takes the edit path and shows the creator section even for
        // non-creator sources; a missing user, or one without a name, takes the completion path.
        if (mProfileMeta != null) {
            if (mProfileMeta!!.hasName()) {
                isToEditProfile = true
                requireView().findViewById<LinearLayout>(R.id.creatorDetails)?.visibility =
                    View.VISIBLE
                mProfileMeta?.let { editProfileInitialize(it) }
            } else {
                completeProfileInitialize()
            }
        } else {
            completeProfileInitialize()
        }

        // add profile photo
        requireView().findViewById<UIComponentAddProfilePhoto>(R.id.addPhoto)
            ?.setOnClickListener {
                showChooser()
            }

        // submit edit profile details
        requireView().findViewById<MaterialButton>(R.id.nextBtn)?.setOnClickListener {
            // Disabling the button first prevents a second tap from starting another upload;
            // onClickSubmit re-enables it when validation fails, and both API callbacks re-enable
            // it afterwards.
            requireView().findViewById<MaterialButton>(R.id.nextBtn)?.isEnabled = false
            sendEvent("complete_profile_submitted")
            onClickSubmit()
        }

        // close button
        requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn)?.mRootLyt?.setOnClickListener {
            // Closing finishes the whole host activity, not just this fragment.
            activity?.finish()
        }

        // setting up name change listener
        requireView().findViewById<UIComponentInputField>(R.id.nameEt)?.mInputEt?.addTextChangedListener(
            object : TextWatcher {
                // Only the button's opacity follows the name length, so a short name still allows
                // a tap. More than five characters after trimming are needed for full opacity:
                // "abcdef" shows it active, while "  abcde " trims to 5 and stays dimmed.
                override fun afterTextChanged(editable: Editable) {
                    val title: String =
                        requireView().findViewById<UIComponentInputField>(R.id.nameEt)?.getTitle()!!
                    toggleSubmitButton(title.trim().length > 5)
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int,
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i1: Int,
                    i2: Int,
                ) {
                }
            }
        )

        // Restricts the phone field's keyboard to numeric input; verifyPhone checks the length at
        // submit time.
        requireView().findViewById<UIComponentInputField>(R.id.phoneTv)?.mInputEt?.inputType =
            InputType.TYPE_CLASS_NUMBER
    }

    /**
     * Fills the form from an existing profile. The name and the 256 avatar go through
     * setNameAndImage, each non-null contact or social field is copied into its input, and
     * setLoggedIn then shows the sign-up credential read-only. The header text matches the
     * completion path; only the button label and the source of the data differ.
     */
    private fun editProfileInitialize(mProfileMeta: User) {
        requireView().findViewById<AppCompatTextView>(R.id.headerTv)?.text =
            getString(R.string.complete_profile_to_add_channel)
        requireView().findViewById<MaterialButton>(R.id.nextBtn)?.text =
            getString(R.string.save)
        requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn)?.visibility =
            View.VISIBLE
        var photoUrl: String? = null
        var name: String? = null
        // A name or avatar URL that CommonUtil.textIsEmpty rejects stays null before it reaches
        // setNameAndImage.
        if (!CommonUtil.textIsEmpty(mProfileMeta.name)) {
            name = mProfileMeta.name
        }
        if (!CommonUtil.textIsEmpty(mProfileMeta.avatar?.size_256)) {
            photoUrl = mProfileMeta.avatar?.size_256
        }
        setNameAndImage(name, photoUrl)
        // Null fields leave their inputs as inflated, so a later edit does not blank out values
        // the user never had.
        if (mProfileMeta.email != null)
            requireView().findViewById<UIComponentInputField>(R.id.emailTv)
                ?.mInputEt?.setText(mProfileMeta.email)

        if (mProfileMeta.mobile != null)
            requireView().findViewById<UIComponentInputField>(R.id.phoneTv)
                ?.mInputEt?.setText(mProfileMeta.mobile)

        if (mProfileMeta.instaHandle != null)
            requireView().findViewById<UIComponentInputField>(R.id.instaEt)
                ?.mInputEt?.setText(mProfileMeta.instaHandle)

        if (mProfileMeta.facebookProfile != null)
            requireView().findViewById<UIComponentInputField>(R.id.facebookEt)
                ?.mInputEt?.setText(mProfileMeta.facebookProfile)

        if (mProfileMeta.youtubeChannel != null)
            requireView().findViewById<UIComponentInputField>(R.id.youtubeEt)
                ?.mInputEt?.setText(mProfileMeta.youtubeChannel)

        if (mProfileMeta != null) {
            setLoggedIn(mProfileMeta)
        }
    }

    /**
     * Shows the credential the user signed up with in the disabled loggedTv field and hides the
     * matching editable field. An email sign-up hides emailTv and shows phoneTv; a phone sign-up
     * does the reverse. Any other signUpSource, including null, changes nothing. Which field stays
     * visible decides what isFormValid checks.
     */
    private fun setLoggedIn(mProfileMeta: User) {
        if (mProfileMeta.signUpSource == "email") {
            requireView().findViewById<UIComponentInputField>(R.id.loggedTv)?.visibility =
                View.VISIBLE
            requireView().findViewById<UIComponentInputField>(R.id.loggedTv)?.setTitleHint(getString(R.string.email))
            requireView().findViewById<UIComponentInputField>(R.id.loggedTv)?.setTitle(
                (mProfileMeta.email).toString())
            requireView().findViewById<UIComponentInputField>(R.id.loggedTv)?.mInputEt?.isEnabled =
                false
            requireView().findViewById<UIComponentInputField>(R.id.phoneTv)?.visibility =
                View.VISIBLE
            requireView().findViewById<UIComponentInputField>(R.id.emailTv)?.visibility =
                View.GONE
        } else if (mProfileMeta.signUpSource == "phone") {
            requireView().findViewById<UIComponentInputField>(R.id.loggedTv)?.visibility =
                View.VISIBLE
            requireView().findViewById<UIComponentInputField>(R.id.loggedTv)?.setTitleHint(
                getString(R.string.phone_no))
            requireView().findViewById<UIComponentInputField>(R.id.loggedTv)?.setTitle(
                (mProfileMeta.mobile).toString())
            requireView().findViewById<UIComponentInputField>(R.id.loggedTv)?.mInputEt?.isEnabled =
                false
            requireView().findViewById<UIComponentInputField>(R.id.phoneTv)?.visibility =
                View.GONE
            requireView().findViewById<UIComponentInputField>(R.id.emailTv)?.visibility =
                View.VISIBLE
        }
    }

    /**
     * Tags the analytics event with profile_id when the stored user has an id, and sends it
     * untagged otherwise, for example before any user is stored.
     */
    fun sendEvent(eventName: String) {
        if (mProfileMeta != null && mProfileMeta?.id != null) {
            mProfileMeta?.id?.let {
                EventsManager.setEventName(eventName)
                    .addProperty("profile_id", it)
                    .send()
            }
        } else {
            EventsManager.setEventName(eventName).send()
        }
    }

    /**
     * Prefills a new profile from a social account. The last Google account supplies a name and
     * photo first; a non-expired Facebook token with a current profile then overrides both, so
     * with both signed in the Facebook values are used. It also logs the viewed event and may show
     * the sign-up credential or the stored email.
     */
    private fun completeProfileInitialize() {
        requireView().findViewById<AppCompatTextView>(R.id.headerTv)?.text =
            getString(R.string.complete_profile_to_add_channel)
        requireView().findViewById<MaterialButton>(R.id.nextBtn)?.text =
            getString(R.string.lets_get_started)
        requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn)?.visibility =
            View.VISIBLE
        sendEvent("complete_profile_viewed")

        var name: String? = ""
        var photoUrl: Uri? = null
        var lastSignedInAccount: GoogleSignInAccount? = null
        lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity!!)
        if (lastSignedInAccount != null) {
            name = if (lastSignedInAccount.displayName != null)
                lastSignedInAccount.displayName
            else
                ""
            photoUrl = lastSignedInAccount.photoUrl
        }
        val accessToken: AccessToken? = AccessToken.getCurrentAccessToken()
        // Only a non-expired access token counts as a Facebook login; an expired one leaves the
        // Google values in place.
        if (accessToken != null && !accessToken.isExpired) {
            // User is logged in
            if (Profile.getCurrentProfile() == null) {
                val profileTracker: ProfileTracker = object : ProfileTracker() {
                    override fun onCurrentProfileChanged(
                        oldProfile: Profile,
                        currentProfile: Profile,
                    ) {
                        name = currentProfile.name
                        photoUrl = currentProfile.getProfilePictureUri(300, 300)
                    }
                }
            } else {
                val profile = Profile.getCurrentProfile()
                name = profile.name
                // Asks for a 300 by 300 pixel profile picture URI.
                photoUrl = profile.getProfilePictureUri(300, 300)
            }
        }
        val photo = photoUrl.toString()
        setNameAndImage(name, photo)

        // Only the shared-audio-upload source shows the sign-up credential on this path; a stored
        // email is then put into emailTv, and its error state set earlier in onViewCreated is
        // cleared.
        if (mProfileMeta != null)
            if (mSource == RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name) {
                setLoggedIn(mProfileMeta!!)
            }

        if (mProfileMeta != null)
            if (mProfileMeta?.email != null) {
                requireView().findViewById<UIComponentInputField>(R.id.emailTv)
                    ?.setNormalState()
                requireView().findViewById<UIComponentInputField>(R.id.emailTv)
                    ?.mInputEt?.setText(mProfileMeta?.email)
            }
    }

    /**
     * Sets the name field's IME action to Done, fills in the name, and loads the photo at the 256
     * icon size. On success, the SimpleTarget callback keeps the decoded Bitmap in bitmap, which
     * isFormValid counts as a chosen image and onClickSubmit writes to a file. If starting that
     * load throws, the URL goes to the view-based ImageManager.loadImage instead, and this method
     * does not set bitmap.
     */
    private fun setNameAndImage(name: String?, photo: String?) {
        requireView().findViewById<UIComponentInputField>(R.id.nameEt)?.mInputEt?.imeOptions =
            EditorInfo.IME_ACTION_DONE
        if (!CommonUtil.textIsEmpty(name)) requireView().findViewById<UIComponentInputField>(R.id.nameEt)
            ?.mInputEt?.setText(name)

        // One dimension is used for both width and height, so the avatar is requested as a square.
        val size: Int = CommonUtil.getDimensionPixelSize(R.dimen.image_icon_size_256)
        if (!CommonUtil.textIsEmpty(photo)) {
            try {
                ImageManager.loadImage(photo!!, size, size, object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?,
                    ) {
                        bitmap = resource
                        requireView().findViewById<UIComponentAddProfilePhoto>(R.id.addPhoto)
                            ?.mImageView?.setImageBitmap(resource)
                    }
                })
            } catch (e: Exception) {
                val target =
                    requireView().findViewById<UIComponentAddProfilePhoto>(R.id.addPhoto)?.mImageView
                ImageManager.loadImage(target!!, photo)
            }
        }
    }

    /**
     * Tries ACTION_PICK on external images first. Only if no activity can handle it does it fall
     * back to a chooser over ACTION_GET_CONTENT, which also offers the pick intent. Both paths
     * report back under RC_GALLERY.
     */
    fun choosePhotoFromGallery() {
        val pickPhoto =
            Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
        pickPhoto.type = "image/*"

        try {
            startActivityForResult(pickPhoto, RC_GALLERY)
        } catch (e: ActivityNotFoundException) {
            val getIntent =
                Intent(Intent.ACTION_GET_CONTENT)
            getIntent.type = "image/*"

            val chooserIntent = Intent.createChooser(getIntent, "Select Image")
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(pickPhoto)
            )

            startActivityForResult(chooserIntent, RC_GALLERY)
        }
    }

    /**
     * The camera writes the full-size photo to the URI passed in EXTRA_OUTPUT and returns no URI
     * itself. That is why cameraImageUri is saved before launch and read back in RC_CAMERA.
     */
    fun takePhotoFromCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent

        if (activity != null && takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
            // Create the File where the photo should go

            val photoFile: File? = try {
                // If the file cannot be created, a toast is shown and the method returns before
                // any URI is stored or the camera starts.
                CommonUtil.createImageFile(activity!!)
            } catch (ex: IOException) {
                // Error occurred while creating the File
                Toast.makeText(
                    context, "Error occurred while creating camera file", Toast.LENGTH_SHORT
                ).show()
                return

            }

            // Continue only if the File was successfully created
            photoFile?.also {
                // The file is exposed through a content URI from this FileProvider authority so
                // that the camera app can write to it.
                val photoURI: Uri = FileProvider.getUriForFile(
                    activity!!,
                    "com.kukufm.audiobook.provider",
                    it
                )

                // The URI is stored before launch because the camera result carries no URI;
                // RC_CAMERA reads this field back.
                cameraImageUri = photoURI
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                startActivityForResult(takePictureIntent, RC_CAMERA)
            } ?: run {
                Toast.makeText(
                    context, "Camera picture not available", Toast.LENGTH_SHORT
                )
                    .show()
                return

            }
        } else {
            Toast.makeText(
                context, "Camera picture not available", Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Handles a chain of three request codes: RC_GALLERY and RC_CAMERA both open the crop screen,
     * and CropImage's request code stores the cropped URI in imageUri and shows it. Nothing runs
     * unless resultCode is RESULT_OK, so a cancelled pick, capture or crop leaves the current
     * image as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var activity: Activity? = null
        // The crop screen is started from the host activity, and activity is only set when the
        // host is one of these four classes.
        when (getActivity()) {
            is SettingActivity -> {
                activity = getActivity() as SettingActivity?
            }

            is LoginActivity -> {
                activity = getActivity() as LoginActivity?
            }

            is EditProfileActivity -> {
                activity = getActivity() as EditProfileActivity?
            }

            is InitiateNewEpisodeActivity -> {
                activity = getActivity() as InitiateNewEpisodeActivity?
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RC_GALLERY -> {
                    if (data != null) {
                        val pickedUri = data.data
                        // This flag tells the crop result handler that the cropped source is a
                        // user file, not the temporary camera file that gets deleted.
                        imageFromGallery = true

                        // The flag is set before this null check, so an empty pick still marks the
                        // source as gallery.
                        if (pickedUri == null) return

                        sendEvent("complete_profile_image_crop_viewed")
                        // The crop uses a fixed aspect ratio, allows up to 4x zoom with auto zoom,
                        // and shows no guidelines or flip option; the gallery crop also passes a
                        // background colour.
                        CropImage.activity(pickedUri)
                            .setFixAspectRatio(true)
                            .setBackgroundColor(R.attr.colorPrimary)
                            .setMaxZoom(4)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setAutoZoomEnabled(true)
                            .setAllowFlipping(false)
                            .start(activity!!)
                    }
                }

                RC_CAMERA -> {
                    // The FileProvider URI set just before the camera was launched is cropped
                    // once a photo was taken; only the crop's result becomes the image.
                    if (cameraImageUri == null) return

                    sendEvent("complete_profile_image_crop_viewed")
                    imageFromGallery = false
                    CropImage.activity(cameraImageUri)
                        .setFixAspectRatio(true)
                        .setMaxZoom(4)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setAutoZoomEnabled(true)
                        .setAllowFlipping(false)
                        .start(activity!!)
                }
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    // getActivityResult reads the crop outcome from the returned intent; its uri
                    // becomes the new imageUri.
                    val result = CropImage.getActivityResult(data)
                    if (resultCode == Activity.RESULT_OK) {
                        // the temporary camera file is no longer needed once cropped
                        if (cameraImageUri != null && !imageFromGallery) {
                            val file =
                                File(cameraImageUri!!.path!!)
                            if (file.exists()) {
                                file.delete()
                                DebugLogger.d("CameraFile", "deleted")
                            }
                        }
                        imageUri = result.uri
                        try {
                            // Clearing bitmap means the prefilled remote photo no longer counts,
                            // so the cropped URI is the only image source.
                            bitmap = null
                            requireView().findViewById<UIComponentAddProfilePhoto>(R.id.addPhoto)?.mImageView?.setImageURI(
                                imageUri!!
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(context, getString(R.string.failed), Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        val error = result.error
                        Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Runs only while the fragment is attached to an activity. The stored user takes the
     * response's name and avatars; an empty email or mobile becomes null; social handles are
     * overwritten only when present; and the merged user is saved. Routing then depends on the
     * host: LoginActivity returns to the shared-audio flow or opens MainActivity,
     * InitiateNewEpisodeActivity only publishes the shared-audio event, EditProfileActivity opened
     * from main opens MainActivity, and otherwise an edit finishes EditProfileActivity and may
     * open the episode flow.
     */
    override fun onUpdateProfileApiSuccess(response: UpdateProfileResponse) {
        if (activity != null && isAdded) {
            requireView().findViewById<MaterialButton>(R.id.nextBtn)?.isEnabled = true
            requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)?.visibility =
                View.GONE
            if (response.user != null) {
                mProfileMeta?.name = response.user!!.name
                mProfileMeta?.avatar = response.user!!.avatar
                mProfileMeta?.originalAvatar = response.user!!.originalAvatar

                if (response.user!!.email.isNullOrEmpty()) mProfileMeta?.email = null
                else mProfileMeta?.email = response.user!!.email

                if (response.user!!.mobile.isNullOrEmpty()) mProfileMeta?.mobile = null
                else mProfileMeta?.mobile = response.user!!.mobile

                // A null social handle in the response keeps the stored value instead of erasing
                // it.
                if (response.user!!.instaHandle != null)
                    mProfileMeta?.instaHandle = response.user!!.instaHandle

                if (response.user!!.facebookProfile != null)
                    mProfileMeta?.facebookProfile = response.user!!.facebookProfile

                if (response.user!!.youtubeChannel != null)
                    mProfileMeta?.youtubeChannel = response.user!!.youtubeChannel

                SharedPreferenceManager.setUser(mProfileMeta!!)
            }

            if (activity is LoginActivity) {
                // The source is matched with contains, not equality, so any source containing the
                // shared-audio event name takes this path.
                if (mSource != null && mSource!!.contains(RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name)) {
                    RxBus.publish(RxEvent.Action(RxEventType.SHARED_AUDIO_UPLOAD_LOGIN))
                    (activity as LoginActivity).finish()
                    return
                }
                // The completion event is published before MainActivity starts and the login
                // activity finishes.
                RxBus.publish(RxEvent.Action(RxEventType.COMPLETED_PROFILE))
                var intent = Intent(context, MainActivity::class.java)
                startActivity(intent)
                (activity as LoginActivity).finish()
            } else {
                if (activity is InitiateNewEpisodeActivity) {
                    if (mSource != null && mSource!!.contains(RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name)) {
                        RxBus.publish(RxEvent.Action(RxEventType.SHARED_AUDIO_UPLOAD_LOGIN))
                        return
                    }
                }
                // Checked before isToEditProfile, so an EditProfileActivity opened from main
                // always goes to MainActivity, even when editing an existing profile.
                if (activity is EditProfileActivity && isFromMainActivity) {
                    RxBus.publish(RxEvent.Action(RxEventType.COMPLETED_PROFILE))
                    var intent = Intent(context, MainActivity::class.java)
                    startActivity(intent)
                    (activity as EditProfileActivity).finish()
                } else if (isToEditProfile) {
                    if (activity is EditProfileActivity) {
                        (activity as EditProfileActivity).finish()
                        RxBus.publish(RxEvent.Action(RxEventType.EDIT_PROFILE))
                    }
                    // Compared ignoring case, so CREATE_EPISODE_FLOW also starts the episode flow;
                    // an empty goto_ starts nothing.
                    if (goto_.equals("create_episode_flow", ignoreCase = true)) {
                        var intent = Intent(activity, InitiateNewEpisodeActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Re-enables submit, hides the loader and shows the server message; the form contents and the
     * stored user are left as they were, so the user can retry.
     */
    override fun onUpdateProfileApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            requireView().findViewById<MaterialButton>(R.id.nextBtn)?.isEnabled = true
            requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)?.visibility =
                View.GONE
            showToast(message, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named filename.jpeg in the app's file directory,
     * overwriting any earlier file with that name. An IOException is only logged, and the File is
     * returned either way, so on failure it may be missing, empty or partly written.
     */
    private fun getFromBitmap(bitmap: Bitmap, filename: String): File {
        var file: File =
            File(FileUtils.getAppsFileDirectory(context!!), "$filename.jpeg") // the File to save to

        // ByteArrayOutputStream to ByteArray
        try {
            file.createNewFile()

            // The whole JPEG is built in memory first and then written in one call.
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bmpData: ByteArray = bos.toByteArray()

            //write the bytes in file
            val fos = FileOutputStream(file)
            fos.write(bmpData)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            DebugLogger.e(TAG, "$e Error creating file")
        }
        return file
    }

    /**
     * Checks length only, apart from the prefix: exactly 10 characters pass, and 13 characters
     * pass only if the first three match the literal prefix below. For example, "0123456789"
     * passes, any 11- or 12-character string fails, and a 13-character string with a different
     * prefix fails.
     */
    private fun verifyPhone(phoneStr: String): Boolean {
        var lValid: Boolean
        // validating by length
        lValid = phoneStr.length == 10
        if (!lValid) {
            if (phoneStr.length == 13) {
                // checking for area code
                val strCheck = phoneStr.substring(0, 3)
                lValid = strCheck == "+91"
            }

        }
        return lValid
    }

    /**
     * Checks in order and stops at the first failure: a non-empty name, then an image (bitmap or
     * imageUri), then the phone field if visible, otherwise the email field if visible. Creators
     * must enter a valid value in the checked field; others may leave it empty, but a non-empty
     * value must be valid. When phoneTv is visible, email is never checked. At most one toast is
     * shown, and the method returns true only when no error text was set.
     */
    private fun isFormValid(): Boolean {
        var lErrorText = ""
        val nameStr: String =
            requireView().findViewById<UIComponentInputField>(R.id.nameEt)?.mInputEt?.text.toString()
        val emailStr: String =
            requireView().findViewById<UIComponentInputField>(R.id.emailTv)?.mInputEt?.text.toString()
        val phoneStr: String =
            requireView().findViewById<UIComponentInputField>(R.id.phoneTv)?.mInputEt?.text.toString()
        if (CommonUtil.textIsEmpty(nameStr)) {
            lErrorText = getString(R.string.set_profile_name_error)
        } else if ((bitmap == null) && imageUri == null) {
            // No image selected
            lErrorText = getString(R.string.set_profile_image_error)
        } else if (requireView().findViewById<UIComponentInputField>(R.id.phoneTv)?.visibility == View.VISIBLE) {
            if (isCreator) {
                if (!verifyPhone(phoneStr)) {
                    lErrorText = getString(R.string.valid_phone_number)
                    requireView().findViewById<UIComponentInputField>(R.id.phoneTv)?.setErrorState()
                }
            } else {
                if (phoneStr.isNotEmpty() && !verifyPhone(phoneStr)) {
                    lErrorText = getString(R.string.valid_phone_number)
                    requireView().findViewById<UIComponentInputField>(R.id.phoneTv)?.setErrorState()
                }
            }
        } else if (requireView().findViewById<UIComponentInputField>(R.id.emailTv)?.visibility == View.VISIBLE) {
            if (isCreator) {
                // Email validity uses the platform's EMAIL_ADDRESS pattern, so an empty string
                // fails for creators.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
                    lErrorText = getString(R.string.valid_email_address)
                    requireView().findViewById<UIComponentInputField>(R.id.emailTv)?.setErrorState()
                }
            } else {
                if (emailStr.isNotEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(emailStr)
                        .matches()
                ) {
                    lErrorText = getString(R.string.valid_email_address)
                    requireView().findViewById<UIComponentInputField>(R.id.emailTv)?.setErrorState()
                }
            }
        }
        if (lErrorText.isNotEmpty()) showToast(lErrorText, Toast.LENGTH_SHORT)
        return !(lErrorText.isNotEmpty())
    }

    /**
     * Chooses the image file first: the cropped imageUri wins, a remote bitmap is written to
     * avatar.jpeg, and with neither the image stays null. Empty email and social fields are still
     * sent, as empty text. When the form is invalid, only the submit button is re-enabled, because
     * isFormValid has already shown the error.
     */
    private fun onClickSubmit() {
        if (isFormValid()) {
            var profileImage: File? = null
            if (imageUri != null) {
                profileImage = File(imageUri!!.getPath())
            } else if (bitmap != null) {
                profileImage = getFromBitmap(bitmap!!, "avatar");
            }
            // an empty phone field is sent as no phone at all
            if (requireView().findViewById<UIComponentInputField>(R.id.phoneTv)?.mInputEt?.text.toString() == "") {
                updateProfile(

                        mProfileMeta!!.id!!,
                        requireView().findViewById<UIComponentInputField>(R.id.nameEt)?.mInputEt?.text.toString(),
                        profileImage,
                        null,
                        requireView().findViewById<UIComponentInputField>(R.id.emailTv)?.mInputEt?.text.toString(),
                        requireView().findViewById<UIComponentInputField>(R.id.instaEt)?.mInputEt?.text.toString(),
                        requireView().findViewById<UIComponentInputField>(R.id.youtubeEt)?.mInputEt?.text.toString(),
                        requireView().findViewById<UIComponentInputField>(R.id.facebookEt)?.mInputEt?.text.toString()
                )
            } else {
                updateProfile(

                        mProfileMeta!!.id!!,
                        requireView().findViewById<UIComponentInputField>(R.id.nameEt)?.mInputEt?.text.toString(),
                        profileImage,
                        requireView().findViewById<UIComponentInputField>(R.id.phoneTv)?.mInputEt?.text.toString(),
                        requireView().findViewById<UIComponentInputField>(R.id.emailTv)?.mInputEt?.text.toString(),
                        requireView().findViewById<UIComponentInputField>(R.id.instaEt)?.mInputEt?.text.toString(),
                        requireView().findViewById<UIComponentInputField>(R.id.youtubeEt)?.mInputEt?.text.toString(),
                        requireView().findViewById<UIComponentInputField>(R.id.facebookEt)?.mInputEt?.text.toString()
                )
            }

            // The loader is shown after the request is handed off and hidden again by both API
            // callbacks.
            requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)?.visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<MaterialButton>(R.id.nextBtn)?.isEnabled = true
        }
    }

    /**
     * Changes only opacity, 1.0 when true and 0.5 when false; the button stays clickable either
     * way.
     */
    fun toggleSubmitButton(isEnable: Boolean) {
        requireView().findViewById<MaterialButton>(R.id.nextBtn)!!
            .alpha = if (isEnable) 1.0f else 0.5f
    }

    /**
     * Wraps each text value as a text/plain body and the image as a multipart part, then passes
     * everything to the view model, whose result arrives in the onUpdateProfileApi callbacks. The
     * phone part is null when phone is null, so the view model receives no phone value.
     */
    @SuppressLint("CheckResult")
    private fun updateProfile(
        userId: Int,
        name: String,
        profileImage: File?,
        phone: String?,
        email: String,
        instaHandle: String,
        youtubeChannel: String,
        facebookProfile: String,
    ) {

        var filePart: MultipartBody.Part? = null
        if (profileImage != null) {
            val requestFile = RequestBody.create(MediaType.parse("image/*"), profileImage)

            // The form field is named avatar and takes the file's own name, for example
            // avatar.jpeg for a file written from a bitmap.
            filePart = MultipartBody.Part.createFormData("avatar", profileImage.name, requestFile)
        }
        val uName = RequestBody.create(MediaType.parse("text/plain"), name)
        val uPhone: RequestBody? =
            if (phone != null) RequestBody.create(MediaType.parse("text/plain"), phone)
            else null
        val uEmail = RequestBody.create(MediaType.parse("text/plain"), email)
        val uInstaHandle = RequestBody.create(MediaType.parse("text/plain"), instaHandle)
        val uYoutubeChnl = RequestBody.create(MediaType.parse("text/plain"), youtubeChannel)
        val uFacebookProfile = RequestBody.create(MediaType.parse("text/plain"), facebookProfile)

        viewModel?.updateProfile(
            userId, uName, filePart!!, uPhone, uEmail, uInstaHandle, uYoutubeChnl, uFacebookProfile
        )
    }

    /**
     * Offers gallery or camera in a bottom sheet. Position 0 asks DexterUtil for the storage read
     * permission and position 1 for the camera permission, and the picker opens only if permission
     * is granted. The sheet is dismissed once the tap has been handled, whatever the permission
     * outcome.
     */
    private fun showChooser() {
        val list = arrayListOf(
            getString(R.string.select_from_gallery),
            getString(R.string.select_from_camera),
        )
        viewModel?.showFloatingBottomSheetDialog(
            R.layout.bs_dialog_media, list, layoutInflater, activity!!,
        ) { _, position ->
            when (position) {
                0 -> {
                    // Gallery
                    DexterUtil.with(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setListener(object : DexterUtil.DexterUtilListener {
                            override fun permissionGranted() = choosePhotoFromGallery()
                            // A denial with a null token shows no explanation dialog; only a
                            // non-null token leads to the permission-required dialog.
                            override fun permissionDenied(permissionToken: PermissionToken?) {
                                if (permissionToken != null) {
                                    showPermissionRequiredDialog(getString(R.string.files_permission_message))
                                }
                            }
                        }).check()
                }
                1 -> {
                    // Camera
                    DexterUtil.with(activity!!, Manifest.permission.CAMERA)
                        .setListener(object : DexterUtil.DexterUtilListener {
                            override fun permissionGranted() = takePhotoFromCamera()
                            override fun permissionDenied(permissionToken: PermissionToken?) {
                                if (permissionToken != null) {
                                    showPermissionRequiredDialog(getString(R.string.photo_permission_message))
                                }
                            }
                        }).check()
                }
            }
            viewModel?.dismissFloatingBottomSheetDialog()
        }
    }

    /**
     * Lets the view model release its own resources when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
    }
}
