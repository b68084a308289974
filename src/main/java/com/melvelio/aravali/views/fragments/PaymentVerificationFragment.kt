/*
 * Shows a form where the user enters ID numbers and bank or wallet payment details, attaches
 * document photos and uploads everything as one multipart request. On view creation it asks the
 * view model for saved details, and the view model answers through the IModuleListener callbacks
 * here, which fill the fields or finish the screen. Adding a photo runs as a chain: a bottom-sheet
 * choice and a permission check launch the camera or gallery, the result goes to a crop screen,
 * and the cropped URI ends up in panUri or aadharUri for onClickSubmit to read. imageType is set
 * when a document tile is tapped, and each step of that chain reads it to know which document it
 * is handling. A remote-config flag decides whether the wallet option is offered or the form is
 * fixed to bank account entry.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.karumi.dexter.PermissionToken
import com.scanshop.assists.RxBus
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UpdatePaymentDetailsResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.module.PaymentVerificationModule
import com.melvelio.aravali.views.viewmodel.PaymentVerificationViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentAddDocument
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.UIComponentInputField
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The listener callbacks all reach views through requireView, so they expect the fragment's view
 * to exist when the view model calls them.
 */
class PaymentVerificationFragment : BaseFragment(), PaymentVerificationModule.IModuleListener {

    /**
     * Holds the aadhar camera target, then the gallery pick, then the cropped image. onClickSubmit
     * turns its path into the upload file, and null means no aadhar image part is sent.
     */
    private var aadharUri: Uri? = null
    /**
     * Same three stages as aadharUri, for the pan document, and also read by onClickSubmit to
     * build the pan image part.
     */
    private var panUri: Uri? = null
    /**
     * Request codes for the camera and gallery launches. The crop screen reports under the crop
     * library's own request code instead.
     */
    private val RC_CAMERA = 134
    private val RC_GALLERY = 133
    private var bitmap: Bitmap? = null
    /**
     * Set to "pan" or "aadhar" by the tile clicks. Every later step compares it with "pan"
     * ignoring case, so any other value is handled as the aadhar document.
     */
    private var imageType: String = ""
    /**
     * Set when the server already holds a pan photo or a crop succeeds. isFormValid rejects the
     * form while this is false.
     */
    private var panPhotoAvailable: Boolean = false
    /**
     * Set the same way for the aadhar photo, but no validation step reads it.
     */
    private var aadharPhotoAvailable: Boolean = false
    /**
     * Created in onViewCreated. Calls made through ?. before then do nothing.
     */
    var viewModel: PaymentVerificationViewModel? = null
    /**
     * Handles a finished upload. It logs success, restores the button and loader, and clears the
     * required flag when the server allows it. It then closes the host activity whatever the
     * response says.
     */
    override fun onUpdatePaymentDetailsApiSuccess(response: UpdatePaymentDetailsResponse) {

        EventsManager.setEventName("pay_details_form_submit_clicked")
            .addProperty("submit_status", "success")
            .send()

        requireView().findViewById<MaterialButton>(R.id.nextBtn).setEnabled(true)
        requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)
            .setVisibility(View.GONE)

        // Only a present paymentDetails whose paymentDetailsRequired is false updates the stored
        // user. A true flag leaves the user untouched, but the screen still closes.
        if (response.paymentDetails != null && !response.paymentDetails!!.paymentDetailsRequired!!) {
            val user = SharedPreferenceManager.getUser()
            user?.paymentDetailsRequired = false
            // Writes the user back so later reads of SharedPreferenceManager see the cleared flag.
            // With no stored user this throws NullPointerException.
            SharedPreferenceManager.setUser(user ?: throw NullPointerException())
            // Published after the user is saved, so subscribers that read the stored user already
            // see the cleared flag.
            RxBus.publish(RxEvent.Action(RxEventType.PAYMENT_VERIFICATION_DONE))
        }
        activity?.finish()
    }

    override fun onUpdatePaymentDetailsApiFailure(statusCode: Int, message: String) {
        // Uses the same event name as the success path and differs only in submit_status, so both
        // outcomes can be counted under one event.
        EventsManager.setEventName("pay_details_form_submit_clicked")
            .addProperty("submit_status", "failed")
            .send()
        requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)
            .setVisibility(View.GONE)
        requireView().findViewById<MaterialButton>(R.id.nextBtn).setEnabled(true)
        // Failure shows the message and keeps the screen open, after the button and loader are restored.
        showToast(message, 0)
    }

    /**
     * Fills the form with details saved on the server. The early return skips the whole fill when
     * the response arrives after the fragment has left its activity, where requireView would
     * throw.
     */
    override fun onGetPaymentDetailsApiSuccess(response: UpdatePaymentDetailsResponse) {
        if (!isAdded || activity == null) return
        requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)
            .setVisibility(View.GONE)
        // With no paymentDetails, only the loader is hidden and the fields keep their layout
        // defaults.
        if (response.paymentDetails != null) {
            val paymentDetails = response.paymentDetails
            // For each text field, a null value sets an empty title. The wallet number and account
            // number also treat an empty string that way.
            if (paymentDetails?.panNo != null) {
                requireView().findViewById<UIComponentInputField>(R.id.panEt)
                    .setTitle(paymentDetails.panNo)
            } else {
                requireView().findViewById<UIComponentInputField>(R.id.panEt).setTitle("")
            }

            if (paymentDetails?.adhaarNo != null) {
                requireView().findViewById<UIComponentInputField>(R.id.adhaarEt)
                    .setTitle(paymentDetails.adhaarNo)
            } else {
                requireView().findViewById<UIComponentInputField>(R.id.adhaarEt).setTitle("")
            }

            if (paymentDetails?.paytmNo != null && paymentDetails.paytmNo!!.isNotEmpty()) {
                requireView().findViewById<UIComponentInputField>(R.id.paytmEt)
                    .setTitle(paymentDetails.paytmNo)
            } else {
                requireView().findViewById<UIComponentInputField>(R.id.paytmEt).setTitle("")
            }

            if (paymentDetails?.accNo != null && paymentDetails.accNo!!.isNotEmpty()) {
                requireView().findViewById<UIComponentInputField>(R.id.accountNoEt)
                    .setTitle(paymentDetails.accNo)
            } else {
                requireView().findViewById<UIComponentInputField>(R.id.accountNoEt).setTitle("")
            }

            if (paymentDetails?.accName != null) {
                requireView().findViewById<UIComponentInputField>(R.id.accountNameEt)
                    .setTitle(paymentDetails.accName)
            } else {
                requireView().findViewById<UIComponentInputField>(R.id.accountNameEt).setTitle("")
            }

            if (paymentDetails?.bankName != null) {
                requireView().findViewById<UIComponentInputField>(R.id.bankNameEt)
                    .setTitle(paymentDetails.bankName)
            } else {
                requireView().findViewById<UIComponentInputField>(R.id.bankNameEt).setTitle("")
            }

            if (paymentDetails?.ifscCode != null) {
                requireView().findViewById<UIComponentInputField>(R.id.ifscEt)
                    .setTitle(paymentDetails.ifscCode)
            } else {
                requireView().findViewById<UIComponentInputField>(R.id.ifscEt)
                    .setTitle("")
            }

            if (paymentDetails?.gstNo != null) {
                requireView().findViewById<UIComponentInputField>(R.id.gstEt)
                    .setTitle(paymentDetails.gstNo)
            } else {
                requireView().findViewById<UIComponentInputField>(R.id.gstEt)
                    .setTitle("")
            }

            // A stored photo counts as present for validation, so the user can resubmit without
            // adding it again. panUri stays null, so no pan image part is uploaded unless a new
            // one is picked.
            if (paymentDetails?.panPhoto != null) {
                panPhotoAvailable = true
                ImageManager.loadImage(
                    requireView().findViewById<UIComponentAddDocument>(R.id.panIv).mBgImageIv!!,
                    paymentDetails.panPhoto
                )
            }

            // Marks the aadhar photo present and shows it in its tile, with aadharUri left null as
            // for the pan photo.
            if (paymentDetails?.adhaarPhoto != null) {
                aadharPhotoAvailable = true
                ImageManager.loadImage(
                    requireView().findViewById<UIComponentAddDocument>(R.id.adhaarIv).mBgImageIv!!,
                    paymentDetails.adhaarPhoto
                )
            }
            // Only "bank", in any letter case, selects the account option. Any other value, or
            // null, selects the wallet option when the remote flag offers it.
            if (paymentDetails?.paymentMethod != null && paymentDetails.paymentMethod.equals("bank", true)) {
                requireView().findViewById<RadioButton>(R.id.accountRb).isChecked = true
            } else if (FirebaseRemoteConfigManager.getBoolean("show_paytm_in_payment_form")) {
                requireView().findViewById<RadioButton>(R.id.paytmRb).isChecked = true
            }
        }
    }

    /**
     * On failure the message is shown and the loader hidden. The fields keep their layout
     * defaults, and the user may still fill and submit the form.
     */
    override fun onGetPaymentDetailsApiFailure(statusCode: Int, message: String) {
        showToast(message, 0)
        requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)
            .setVisibility(View.GONE)
    }

    /**
     * True when the current URI came from the gallery. The crop step deletes only camera captures,
     * never a gallery source.
     */
    private var imageFromGallery: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_verification, container, false)
    }

    /**
     * The view model is created first, because the details request below and the photo chooser
     * both go through it. The loader stays visible until one of the get callbacks hides it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(
            this,
            this.let { FragmentViewModelFactory(it) })
            .get(PaymentVerificationViewModel::class.java)

        requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)
            .setVisibility(View.VISIBLE)
        viewModel?.getPaymentDetails()

        requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn).mRootLyt
            ?.setOnClickListener {
                EventsManager.setEventName("pay_details_form_close_clicked")
                    .send()
                activity?.finish()
            }

        // The button is disabled at the first tap to block double submits. It is re-enabled by a
        // failed validation or by either update callback.
        requireView().findViewById<MaterialButton>(R.id.nextBtn).setOnClickListener {
            requireView().findViewById<MaterialButton>(R.id.nextBtn).setEnabled(false)
            onClickSubmit()
        }

        // imageType must be set before the chooser opens, because the camera, gallery and crop
        // steps all read it later.
        requireView().findViewById<UIComponentAddDocument>(R.id.panIv).setOnClickListener {
            imageType = "pan"
            showChooser()
        }

        requireView().findViewById<UIComponentAddDocument>(R.id.adhaarIv).setOnClickListener {
            imageType = "aadhar"
            showChooser()
        }
        // The wallet field gets a number keyboard. PAN and aadhar fields force capitals, since
        // verifyPan accepts only uppercase letters.
        requireView().findViewById<UIComponentInputField>(R.id.paytmEt)
            .setInputType(InputType.TYPE_CLASS_NUMBER)

        requireView().findViewById<UIComponentInputField>(R.id.panEt)
            .setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)

        requireView().findViewById<UIComponentInputField>(R.id.adhaarEt)
            .setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)

        // isFormValid decides which fields to check from their visibility, so the visibility
        // switches below also decide what gets validated.
        if (FirebaseRemoteConfigManager.getBoolean("show_paytm_in_payment_form")) {
            requireView().findViewById<RadioGroup>(R.id.paymentOptionGroup)
                .setOnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        // Compares against ids read from the views. Each branch shows one payment
                        // section and hides the other, keeps the gst field shown, and enables the
                        // button at full opacity.
                        requireView().findViewById<RadioButton>(R.id.paytmRb).id -> {
                            requireView().findViewById<UIComponentInputField>(R.id.paytmEt)
                                .setVisibility(View.VISIBLE)
                            requireView().findViewById<LinearLayout>(R.id.llAccount)
                                .setVisibility(View.GONE)
                            requireView().findViewById<UIComponentInputField>(R.id.gstEt)
                                .setVisibility(View.VISIBLE)
                            requireView().findViewById<MaterialButton>(R.id.nextBtn).setEnabled(true)
                            requireView().findViewById<MaterialButton>(R.id.nextBtn).alpha = 1f
                        }
                        requireView().findViewById<RadioButton>(R.id.accountRb).id -> {
                            requireView().findViewById<LinearLayout>(R.id.llAccount)
                                .setVisibility(View.VISIBLE)
                            requireView().findViewById<UIComponentInputField>(R.id.paytmEt)
                                .setVisibility(View.GONE)
                            requireView().findViewById<UIComponentInputField>(R.id.gstEt)
                                .setVisibility(View.VISIBLE)
                            requireView().findViewById<MaterialButton>(R.id.nextBtn).setEnabled(true)
                            requireView().findViewById<MaterialButton>(R.id.nextBtn).alpha = 1f
                        }
                    }
                }
        } else {
            // Without the flag, the form is fixed to bank entry: the account radio is checked and
            // the option group and wallet field are hidden. onClickSubmit therefore always sends
            // "bank".
            requireView().findViewById<RadioButton>(R.id.accountRb).isChecked = true
            requireView().findViewById<TextView>(R.id.paymentFormTitle).setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(R.id.llAccount)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<UIComponentInputField>(R.id.gstEt)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<UIComponentInputField>(R.id.paytmEt)
                .setVisibility(View.GONE)
            requireView().findViewById<RadioGroup>(R.id.paymentOptionGroup).setVisibility(
                View.GONE
            )
            requireView().findViewById<MaterialButton>(R.id.nextBtn).setEnabled(true)
            requireView().findViewById<MaterialButton>(R.id.nextBtn).alpha = 1f
        }

    }

    /**
     * Opens the media picker. If no app handles the pick intent, it falls back to a GET_CONTENT
     * chooser that also offers the pick intent, and both report back under RC_GALLERY.
     */
    fun choosePhotoFromGallery() {
        val galIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galIntent.setType("image/*")
        try {
            startActivityForResult(galIntent, RC_GALLERY)
        } catch (e: ActivityNotFoundException) {
            var intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            val chooserIntent = Intent.createChooser(intent, "Select Image")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(galIntent))
            startActivityForResult(chooserIntent, RC_GALLERY)
        }
    }

    /**
     * Launches the camera to write into a new file. It first checks that a camera app resolves the
     * intent, then wraps the file from CommonUtil in a FileProvider content URI stored for the
     * current document. The URI goes in EXTRA_OUTPUT, so the camera saves the full image there,
     * and onActivityResult reads it back from the stored field.
     */
    internal fun takePhotoFromCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (activity != null && takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                // A failure to create the file shows a toast and stops before any camera launch.
                photoFile = CommonUtil.createImageFile(activity ?: throw NullPointerException())
            } catch (ex: IOException) {
                // Error occurred while creating the File
                Toast.makeText(context, "Error occurred while creating camera file", Toast.LENGTH_SHORT).show()
                return
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (imageType.equals("pan", true)) {
                    // getUriForFile throws IllegalArgumentException unless the authority matches a
                    // provider configured for the app and covering this file's directory.
                    panUri = FileProvider.getUriForFile(
                        activity ?: throw NullPointerException(),
                        "com.kukufm.audiobook.provider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, panUri)
                } else {
                    aadharUri = FileProvider.getUriForFile(
                        activity ?: throw NullPointerException(),
                        "com.kukufm.audiobook.provider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, aadharUri)
                }
                startActivityForResult(takePictureIntent, RC_CAMERA)
            } else {
                Toast.makeText(context, "Camera picture not available", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Camera picture not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Routes the three stages of adding a photo. Camera and gallery results start the crop screen,
     * and the crop result stores the final URI and updates the tile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // act is non-null only when the host is EditProfileActivity. The crop launches unwrap it
        // with !!, so this chain depends on that host.
        val act = if (activity is EditProfileActivity) activity else null
        // A non-OK result from any request, including the crop screen, clears the pending URI of
        // the document being chosen. The photo-available flags are left as they were.
        if (resultCode != Activity.RESULT_OK) {
            // Only the URI field is cleared here, so a photo already loaded from the server still
            // counts as present.
            if (imageType.equals("pan", true)) panUri = null else aadharUri = null
        } else when (requestCode) {
            RC_CAMERA -> {
                imageFromGallery = false
                if (imageType.equals("pan", true)) {
                    // The camera returns no data, so the crop reads the URI saved before launch. A
                    // null URI ends handling without cropping.
                    CropImage.activity(panUri ?: return)
                        .setFixAspectRatio(true)
                        .setMaxZoom(4)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setAutoZoomEnabled(true)
                        .setAllowFlipping(false)
                        .start(act!!)
                } else {
                    CropImage.activity(aadharUri ?: return)
                        .setFixAspectRatio(true)
                        .setMaxZoom(4)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setAutoZoomEnabled(true)
                        .setAllowFlipping(false)
                        .start(act!!)
                }
            }
            // The picked URI replaces the current document's slot. A null data intent ends
            // handling without any change.
            RC_GALLERY -> if (data != null) {
                if (imageType.equals("pan", true)) {
                    panUri = data.data
                } else {
                    aadharUri = data.data
                }
                imageFromGallery = true

                if (imageType.equals("pan", true)) {
                    CropImage.activity(panUri ?: return)
                        .setFixAspectRatio(true)
                        .setMaxZoom(4)
                        .setGuidelines(CropImageView.Guidelines.OFF) // Disable Guidelines
                        .setAutoZoomEnabled(true)
                        .setAllowFlipping(false)
                        .start(act!!)
                } else {
                    CropImage.activity(aadharUri ?: return)
                        .setFixAspectRatio(true)
                        .setMaxZoom(4)
                        .setGuidelines(CropImageView.Guidelines.OFF) // Disable Guidelines
                        .setAutoZoomEnabled(true)
                        .setAllowFlipping(false)
                        .start(act!!)
                }
            }
            // Handles the crop result. A successful crop replaces the source URI with the cropped
            // one, marks the photo available and shows it in the tile.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)

                // Read before the slot is overwritten below, so it still holds the pre-crop
                // source.
                val cameraFileUri = if (imageType.equals("pan", true)) panUri else aadharUri
                if (resultCode == Activity.RESULT_OK) {

                    // Camera captures are temporary files; gallery picks are not deleted
                    if (cameraFileUri != null && !imageFromGallery) {
                        // Deletes the camera capture through the content resolver. The log line is
                        // written only when at least one row was removed.
                        if ((context?.contentResolver?.delete(cameraFileUri, null, null) ?: 0) > 0) {
                            DebugLogger.d("CameraFile", "deleted")
                        }
                    }

                    try {
                        if (imageType.equals("pan", true)) {
                            panUri = result.getUri()
                            // Both branches clear bitmap, so the shown image always comes from the
                            // URI.
                            bitmap = null
                            panPhotoAvailable = true
                            requireView().findViewById<UIComponentAddDocument>(R.id.panIv).mBgImageIv?.setImageURI(panUri ?: throw NullPointerException())
                        } else {
                            aadharUri = result.getUri()
                            bitmap = null
                            aadharPhotoAvailable = true
                            requireView().findViewById<UIComponentAddDocument>(R.id.adhaarIv).mBgImageIv?.setImageURI(aadharUri ?: throw NullPointerException())
                        }
                    } catch (e: Exception) {
                        // Any failure while showing the cropped image prints the trace and shows a
                        // generic toast. Fields set before the failure keep their new values.
                        e.printStackTrace()
                        Toast.makeText(context, getString(R.string.failed), Toast.LENGTH_SHORT).show()
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error = result.error
                    Toast.makeText(context,error.message,Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Validates the form, then collects every field and sends them together. Hidden fields are
     * read and uploaded too, whichever section is showing.
     */
    private fun onClickSubmit() {
        if (isFormValid()) {

            // The File is built from the URI's path component. A null URI, for example when the
            // photo came from the server, gives no file and no image part.
            val panImageFile = if (panUri != null) File(panUri!!.path) else null
            val aadhaarImageFile = if (aadharUri != null) File(aadharUri!!.path) else null

            val panNo = requireView().findViewById<UIComponentInputField>(R.id.panEt).getTitle()
            val adhaarNo = requireView().findViewById<UIComponentInputField>(R.id.adhaarEt).getTitle()
            val paytmNo = requireView().findViewById<UIComponentInputField>(R.id.paytmEt).getTitle()
            val accNo = requireView().findViewById<UIComponentInputField>(R.id.accountNoEt).getTitle()
            val accName = requireView().findViewById<UIComponentInputField>(R.id.accountNameEt).getTitle()
            val bankName = requireView().findViewById<UIComponentInputField>(R.id.bankNameEt).getTitle()
            val ifscCode = requireView().findViewById<UIComponentInputField>(R.id.ifscEt).getTitle()
            val gstNo = requireView().findViewById<UIComponentInputField>(R.id.gstEt).getTitle()
            val rb = requireView().findViewById<RadioButton>(R.id.paytmRb)

            updatePaymentDetails(panNo,
                panImageFile,
                adhaarNo,
                aadhaarImageFile,
                paytmNo,
                accNo,
                accName,
                bankName,
                ifscCode,
                gstNo,
                if (rb.isChecked) "paytm" else "bank"
            )
            // The loader is shown after the request starts, and the update callbacks hide it
            // again.
            requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)
                .setVisibility(View.VISIBLE)
        } else {
            // The click disabled the button, so it is re-enabled so the user can correct the form
            // and try again.
            requireView().findViewById<MaterialButton>(R.id.nextBtn).setEnabled(true)
            return
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, marking that field in error
     * and showing one toast. For example, an empty PAN and an empty account number flag only the
     * PAN field. The aadhar number, aadhar photo and gst number are never checked.
     */
    private fun isFormValid(): Boolean {

        val panNo = requireView().findViewById<UIComponentInputField>(R.id.panEt).getTitle()
        val paytmNo = requireView().findViewById<UIComponentInputField>(R.id.paytmEt).getTitle()
        val accNo = requireView().findViewById<UIComponentInputField>(R.id.accountNoEt).getTitle()
        val accName = requireView().findViewById<UIComponentInputField>(R.id.accountNameEt).getTitle()
        val bankName = requireView().findViewById<UIComponentInputField>(R.id.bankNameEt).getTitle()
        val ifscCode = requireView().findViewById<UIComponentInputField>(R.id.ifscEt).getTitle()

        var errorMessage = ""

        // The PAN must be non-empty and fully match verifyPan.
        if (CommonUtil.textIsEmpty(panNo) || !verifyPan(panNo!!)) {
            requireView().findViewById<UIComponentInputField>(R.id.panEt).setErrorState()
            errorMessage = "Please enter a valid PAN number"
        } else if (requireView().findViewById<UIComponentInputField>(R.id.paytmEt).isVisible && (CommonUtil.textIsEmpty(
                paytmNo
            ) || !verifyPhone(paytmNo!!))
        ) {
            requireView().findViewById<UIComponentInputField>(R.id.paytmEt).setErrorState()
            errorMessage = "Please enter a valid Paytm phone number"
        } else if (requireView().findViewById<LinearLayout>(R.id.llAccount)
                .isVisible && (CommonUtil.textIsEmpty(accNo))
        ) {
            requireView().findViewById<UIComponentInputField>(R.id.accountNoEt).setErrorState()
            errorMessage = "Please enter a valid Account Number"
        } else if (requireView().findViewById<LinearLayout>(R.id.llAccount)
                .isVisible && (CommonUtil.textIsEmpty(accName))
        ) {
            requireView().findViewById<UIComponentInputField>(R.id.accountNameEt).setErrorState()
            errorMessage = "Please enter a valid Account Name"
        } else if (requireView().findViewById<LinearLayout>(R.id.llAccount)
                .isVisible && (CommonUtil.textIsEmpty(bankName))
        ) {
            requireView().findViewById<UIComponentInputField>(R.id.bankNameEt).setErrorState()
            errorMessage = "Please enter a valid Bank Name"
        } else if (requireView().findViewById<LinearLayout>(R.id.llAccount)
                .isVisible && (CommonUtil.textIsEmpty(ifscCode))
        ) {
            requireView().findViewById<UIComponentInputField>(R.id.ifscEt).setErrorState()
            errorMessage = "Please enter a valid IFSC code  of your bank"
        } else if (!panPhotoAvailable) {
            errorMessage = "Please add PAN card photo"
        }

        if (errorMessage.isNotEmpty()) showToast(errorMessage, 0)
        return errorMessage.isEmpty()
    }

    /**
     * Offers gallery at position 0 and camera otherwise. Each choice asks for its permission
     * through DexterUtil and launches only once it is granted. A denial with a token shows an
     * explanation dialog. The sheet is dismissed right after the choice, without waiting for the
     * permission result.
     */
    private fun showChooser() {
        val options =
            arrayListOf(getString(R.string.select_from_gallery), getString(R.string.select_from_camera))
        viewModel?.let {
            it.showFloatingBottomSheetDialog(
                R.layout.bs_dialog_media,
                options,
                layoutInflater,
                activity ?: throw NullPointerException()
            ) { _, pos ->
                if (pos == 0) {
                    DexterUtil.with(activity ?: throw NullPointerException(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setListener(object : DexterUtil.DexterUtilListener {
                            override fun permissionGranted() {
                                choosePhotoFromGallery()
                            }

                            override fun permissionDenied(token: PermissionToken?) {
                                token?.let {
                                    showPermissionRequiredDialog(getString(R.string.files_permission_message))
                                }
                            }

                        }).check()
                } else {
                    DexterUtil.with(activity ?: throw NullPointerException(), Manifest.permission.CAMERA)
                        .setListener(object : DexterUtil.DexterUtilListener {
                            override fun permissionGranted() {
                                takePhotoFromCamera()
                            }

                            override fun permissionDenied(token: PermissionToken?) {
                                token?.let {
                                    showPermissionRequiredDialog(getString(R.string.photo_permission_message))
                                }
                            }
                        }).check()
                }
                viewModel?.dismissFloatingBottomSheetDialog()
            }
        }
    }

    /**
     * Requires the whole string to be five uppercase letters, four digits and one uppercase
     * letter. For example, "ABCDE1234F" passes, while "abcde1234f" and "ABCDE1234FG" fail.
     */
    private fun verifyPan(panStr: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        val panPattern = "[A-Z]{5}[0-9]{4}[A-Z]{1}"
        pattern = Pattern.compile(panPattern)
        matcher = pattern.matcher(panStr)
        return matcher.matches()
    }

    /**
     * Checks length and prefix only: any 10-character string passes, as does a 13-character one
     * starting with "+91". For example, "9876543210" and "+919876543210" both pass. The field's
     * number input type limits what can be typed.
     */
    private fun verifyPhone(phoneStr: String): Boolean {
        return phoneStr.length == 10 ?: false || phoneStr.length == 13 && phoneStr.substring(
            0,
            3
        ) == "+91" ?: false
    }

    companion object {
        /**
         * Stores the user under the key "user" when one is given. A null user gives a fragment
         * with no arguments.
         */
        fun newInstance(user: User?): PaymentVerificationFragment {
            val fragment = PaymentVerificationFragment()
            if (user != null) {
                val bundle = Bundle()
                bundle.putParcelable("user", user)
                fragment.setArguments(bundle)
            }
            return fragment
        }
    }

    private fun updatePaymentDetails(
        panNo: String?,
        panImageFile: File?,
        adhaarNo: String?,
        aadhaarImageFile: File?,
        paytmNo: String?,
        accNo: String?,
        accName: String?,
        bankName: String?,
        ifscCode: String?,
        gstNo: String?,
        payMode: String?
    ) {
        val panImageBody: MultipartBody.Part?
        if (panImageFile != null) {
            val fileResBody: RequestBody =
                RequestBody.create(MediaType.parse("image/*"), panImageFile)
            panImageBody = MultipartBody.Part.createFormData(
                "pan_card_photo",
                panImageFile.name,
                fileResBody
            )
        } else {
            panImageBody = null
        }

        val adhaarImageBody: MultipartBody.Part?
        if (aadhaarImageFile != null) {
            val fileResBody: RequestBody =
                RequestBody.create(MediaType.parse("image/*"), aadhaarImageFile)
            adhaarImageBody = MultipartBody.Part.createFormData(
                "aadhar_card_photo",
                aadhaarImageFile.name,
                fileResBody
            )
        } else {
            adhaarImageBody = null
        }

        val panNoBody = RequestBody.create(MediaType.parse("text/plain"), panNo)
        val adhaarNoBody = RequestBody.create(MediaType.parse("text/plain"), adhaarNo)
        val paytmNoBody = RequestBody.create(MediaType.parse("text/plain"), paytmNo)
        val accNoBody = RequestBody.create(MediaType.parse("text/plain"), accNo)
        val accNameBody = RequestBody.create(MediaType.parse("text/plain"), accName)
        val bankNameBody = RequestBody.create(MediaType.parse("text/plain"), bankName)
        val ifscCodeBody = RequestBody.create(MediaType.parse("text/plain"), ifscCode)
        val gstNoBody = RequestBody.create(MediaType.parse("text/plain"), gstNo)
        val payModeBody = RequestBody.create(MediaType.parse("text/plain"), payMode)

        viewModel?.updatePaymentDetails(
            panNoBody,
            panImageBody,
            adhaarNoBody,
            adhaarImageBody,
            paytmNoBody,
            accNoBody,
            accNameBody,
            bankNameBody,
            ifscCodeBody,
            gstNoBody,
            payModeBody
        )
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to fileName.jpeg in the app's file directory,
     * replacing any older content. An IOException is only logged, and the File is returned either
     * way, so it may be empty or missing.
     */
    private fun getFromBitmap(bitmap: Bitmap, fileName: String): File {
        val imageFile = File(
            FileUtils.getAppsFileDirectory(context ?: throw NullPointerException()),
            "$fileName.jpeg"
        )
        try {
            imageFile.createNewFile()
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bitmapData = bos.toByteArray()
            val fos = FileOutputStream(imageFile)
            fos.write(bitmapData)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            DebugLogger.e("Payment Verification", "$e Error creating file")
        }
        return imageFile
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwarded so the view model can release what it holds when the fragment is destroyed.
        viewModel?.onDestroy()
    }

}
