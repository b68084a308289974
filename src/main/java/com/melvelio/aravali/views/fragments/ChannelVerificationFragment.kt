/*
 * Runs a form where the user fills in or edits channel verification details. On view creation it
 * asks the view model for saved details, and the get-success callback fills the fields from that
 * response. Picks that are not plain text live in the tags of the input fields, where later code
 * reads them back. The chosen Language objects sit on the two language fields and the
 * date-of-birth string sits on dobEt. Submit checks the form and sends field titles plus those
 * tags through the view model, and the update callbacks re-enable the button, hide the loader and,
 * on success, finish the activity.
 */
package com.melvelio.aravali.views.fragments

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.Gender
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.WebViewData
import com.melvelio.aravali.model.response.UpdateChannelVerificationDetailsResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.activities.WebViewActivity
import com.melvelio.aravali.views.adapter.ProfileLanguageAdapter
import com.melvelio.aravali.views.module.ChannelVerificationModule
import com.melvelio.aravali.views.viewmodel.ChannelVerificationViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.DatePickerFragment
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.UIComponentInputField

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements ChannelVerificationModule.IModuleListener, so the four ApiSuccess/ApiFailure
 * overrides below are the callbacks for the get and update requests. Each of them returns early
 * when the fragment is no longer added.
 */
class ChannelVerificationFragment : BaseFragment(), ChannelVerificationModule.IModuleListener {

    /**
     * Kept so the done and cancel handlers can dismiss the sheet. It is cleared to null on any
     * dismiss.
     */
    private var languageBottomSheet: BottomSheetDialog? = null

    /**
     * Set from the "user" argument only when newInstance was given a user.
     */
    private var mProfileMeta: User? = null
    /**
     * Replaced by the language list of a get response when that list is non-empty.
     * showLanguageDialog sets isSelected directly on these same objects.
     */
    private var languages = arrayListOf<Language>()
    /**
     * Both ids start at 0. showLanguageDialog unwraps them with !!, so they must be non-null
     * whenever the dialog opens; onClickSubmit may set the second one to null.
     */
    private var selectedFirstLanguage: Int? = 0
    private var selectedSecondLanguage: Int? = 0
    private var viewModel: ChannelVerificationViewModel? = null

    companion object {
        /**
         * The arguments bundle is attached only for a non-null user, so without one arguments
         * stays null and onViewCreated skips reading it.
         */
        fun newInstance(
            user: User?,
        ): ChannelVerificationFragment {
            val fragment = ChannelVerificationFragment()
            if (null != user) {
                val args = Bundle()
                args.putParcelable("user", user)
                fragment.arguments = args
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_channel_verification_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this))
            .get(ChannelVerificationViewModel::class.java)
        // The fetch starts before any listener is wired. The loader shown next stays up until
        // either get callback hides it.
        viewModel?.getChannelVerificationDetails()

        getView()?.findViewById<ProgressBar>(R.id.loaderProgressBar)?.visibility = View.VISIBLE

        if (arguments != null) {
            this.mProfileMeta = requireArguments().getParcelable("user")
        }

        getView()?.findViewById<UIComponentCloseBtn>(R.id.closeBtn)?.mRootLyt?.setOnClickListener {
            EventsManager.setEventName("verification_form_close_clicked").send()
            activity?.finish()
        }

        // The button is disabled on the first tap so repeated taps cannot send twice. An invalid
        // form, a failed update and a successful update each enable it again.
        getView()?.findViewById<MaterialButton>(R.id.nextBtn)?.setOnClickListener{
            view.findViewById<MaterialButton>(R.id.nextBtn).isEnabled = false
            onClickSubmit()
        }

        requireView().findViewById<UIComponentInputField>(R.id.firstLanguage).setAsSelection()
        // Taps open the language bottom sheet; the result lands in this field's title and tag.
        requireView().findViewById<UIComponentInputField>(R.id.firstLanguage).mInputEt?.setOnClickListener {
            showLanguageDialog("first_language")
        }

        requireView().findViewById<UIComponentInputField>(R.id.secondLanguage).setAsSelection()
        requireView().findViewById<UIComponentInputField>(R.id.secondLanguage).mInputEt?.setOnClickListener {
            val firstLanguage = requireView().findViewById<UIComponentInputField>(R.id.firstLanguage)
            // The first field's tag holds a Language only after one is picked or prefilled, so a
            // null tag means no first language yet.
            if (firstLanguage?.tag == null) {
                showToast("Please select your first language", Toast.LENGTH_SHORT)
            } else {
                showLanguageDialog("second_language")
            }
        }

        requireView().findViewById<UIComponentInputField>(R.id.dobEt).setAsSelection()
        requireView().findViewById<UIComponentInputField>(R.id.dobEt).mInputEt?.setOnClickListener {
            val datePickerFragment =
                DatePickerFragment.newInstance(object : DatePickerFragment.DatePickerFragmentListener {
                    override fun onDateSet(selectedDate: Calendar, tag: Any?) {
                        // Dates under 18 years old are refused with a toast, and the title and tag
                        // keep their previous values.
                        if (isAbove18(selectedDate.timeInMillis)) {
                            val date = Date(selectedDate.timeInMillis)
                            // Two outputs come from one date. The tag keeps a full timestamp with
                            // zone offset in Locale.US, which onClickSubmit later sends as dob.
                            // The title shows "yyyy-MM-dd" text passed through
                            // TimeUtils.getDateFromString.
                            val timeSimple = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                            val dateSimple = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            val tempDate = timeSimple.format(date)
                            val visibleDate = dateSimple.format(date)
                            requireView().findViewById<UIComponentInputField>(R.id.dobEt).setTitle(TimeUtils.getDateFromString(visibleDate))
                            requireView().findViewById<UIComponentInputField>(R.id.dobEt).tag = tempDate
                        } else {
                            showToast("minimum age required is 18", Toast.LENGTH_SHORT)
                        }
                    }
                }, "")
            datePickerFragment.show(
                childFragmentManager,
                "DatePickerFragment"
            )
        }

        val user = SharedPreferenceManager.getUser()
        // The copy-mobile checkbox is hidden when the stored user has no mobile number, since
        // there is nothing to copy.
        if (user?.mobile == null) {
            getView()?.findViewById<CheckBox>(R.id.sameAsAboveCb)?.visibility = View.GONE
        }

        getView()?.findViewById<CheckBox>(R.id.sameAsAboveCb)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (user?.mobile != null) {
                    // The tag is set to true before the title changes, so the text watcher below
                    // treats the next change as coming from the checkbox and does not uncheck it.
                    requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt).tag = true
                    requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt).setTitle(user?.mobile!!)
                }
            } else {
                // Unchecking clears the WhatsApp field. The watcher then sees a null tag and sets
                // the checkbox to false again, which it already is.
                requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt).setTitle("")
            }
        }

        requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt).mInputEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            // A non-null tag marks text filled in from the checkbox; manual edits uncheck it
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The tag is cleared on the first change it sees, so only that one change is
                // skipped. Every later edit falls to the else branch and unchecks the box.
                if (requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt).tag != null) {
                    requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt).tag = null
                } else {
                    requireView().findViewById<CheckBox>(R.id.sameAsAboveCb).isChecked = false
                }
            }

            override fun afterTextChanged(s: Editable?) { }
        })

        // Html.fromHtml with a flags argument needs API 24 (N); older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.policyLink).text = Html.fromHtml(getString(R.string.creator_policy), Html.FROM_HTML_MODE_COMPACT)
        } else {
            requireView().findViewById<TextView>(R.id.policyLink).text = Html.fromHtml(getString(R.string.creator_policy))
        }

        // The link is read once here. The click handler tests this value but opens the page with a
        // fresh getPolicyLink call.
        val policyUrl = SharedPreferenceManager.getPolicyLink()

        requireView().findViewById<TextView>(R.id.policyLink).setOnClickListener {
            if (policyUrl.isNotEmpty()) {
                startActivity(WebViewActivity.newInstance(
                    activity!!,
                    WebViewData(
                        SharedPreferenceManager.getPolicyLink(),
                        "Audiofy Policy",
                        "",
                        "policy_link"
                    )
                ))
            } else {
                showToast("Creator Policy link not available", Toast.LENGTH_SHORT)
            }
        }

        // The policy row starts visible only when a link exists. showHidePolicy can change this
        // after the get response arrives.
        if (policyUrl.isNotEmpty()) {
            getView()?.findViewById<LinearLayout>(R.id.llPolicy)?.visibility = View.VISIBLE
        } else {
            getView()?.findViewById<LinearLayout>(R.id.llPolicy)?.visibility = View.GONE
        }

        // State and city get a sentence-capitalising text keyboard; the WhatsApp field gets a
        // number keyboard.
        getView()?.findViewById<UIComponentInputField>(R.id.stateEt)?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        getView()?.findViewById<UIComponentInputField>(R.id.cityEt)?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        getView()?.findViewById<UIComponentInputField>(R.id.whatsAppEt)?.setInputType(InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * Computes age in whole years by subtracting calendar fields, then takes one off if the
     * birthday has not yet come this year. Example: today is the 10th of June and the birth date
     * is the 11th of June 18 years earlier, which gives year 18, month 0 and day -1, so the age is
     * 17 and the result is false. A birth date on the 10th gives 18 and true.
     */
    fun isAbove18(selectedMilli: Long): Boolean {
        val date = Date(selectedMilli)
        val cal: Calendar = Calendar.getInstance()
        cal.time = date
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) - cal.get(Calendar.MONTH)
        val day = now.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH)

        var age = year
        if (month < 0) age--
        else if (month == 0 && day < 0) age--
        return age >= 18
    }

    override fun onUpdateChannelVerificationDetailsApiSuccess(response: UpdateChannelVerificationDetailsResponse) {
        if (!isAdded) {
            return
        }
        EventsManager.setEventName("verification_form_submit_clicked")
            .addProperty("submit_status", "success")
            .send()

        getView()?.findViewById<MaterialButton>(R.id.nextBtn)?.isEnabled = true
        getView()?.findViewById<ProgressBar>(R.id.loaderProgressBar)?.visibility = View.GONE
        // Called on every successful submit, before the response is inspected.
        SharedPreferenceManager.setCreatorPolicy()

        // Only when the server reports that details are no longer required does the stored user's
        // flag get cleared and CHANNEL_VERIFICATION_DONE go out on RxBus to other subscribers. The
        // activity finishes in both cases.
        if (response.channelVerificationDetails != null) {
            if (!response.channelVerificationDetails?.verificationDetailsRequired!!) {
                val user = SharedPreferenceManager.getUser()
                user?.verificationDetailsRequired = false
                SharedPreferenceManager.setUser(user!!)
                RxBus.publish(RxEvent.Action(RxEventType.CHANNEL_VERIFICATION_DONE))
            }
        }

        this.activity?.finish()

    }

    /**
     * A failed submit shows the message and keeps the screen open, after re-enabling the button.
     */
    override fun onUpdateChannelVerificationDetailsApiFailure(statusCode: Int, message: String) {
        if (!isAdded) {
            return
        }
        getView()?.findViewById<ProgressBar>(R.id.loaderProgressBar)?.visibility = View.GONE
        EventsManager.setEventName("verification_form_submit_clicked")
            .addProperty("submit_status", "failed")
            .send()
        getView()?.findViewById<MaterialButton>(R.id.nextBtn)?.isEnabled = true
        showToast(message, 0)
    }

    override fun onGetChannelVerificationDetailsApiSuccess(response: UpdateChannelVerificationDetailsResponse) {
        // Also bails out when the activity is gone, because the code below uses requireView and
        // getString-backed helpers.
        if (!isAdded || activity == null) {
            return
        }

        getView()?.findViewById<ProgressBar>(R.id.loaderProgressBar)?.visibility = View.GONE

        if (response.channelVerificationDetails != null) {
            if (response.channelVerificationDetails.languages.isNotEmpty()) {
                // A non-empty list replaces the old one. With an empty list the field keeps its
                // previous value, which starts as an empty list, so the language sheets would show
                // no choices.
                this.languages = response.channelVerificationDetails.languages
                val firstId = response.channelVerificationDetails?.firstLanguage
                val secondId = response.channelVerificationDetails?.secondLanguage

                // Prefills by matching ids in a single pass. Because of the else-if, a language
                // matching both ids fills only the first field. The tag gets the Language object
                // itself, which isFormValid and onClickSubmit read back.
                languages.forEach {
                    if (firstId != null && it.id == firstId) {
                        selectedFirstLanguage = it.id
                        requireView().findViewById<UIComponentInputField>(R.id.firstLanguage)?.setTitle(it.title!!)
                        requireView().findViewById<UIComponentInputField>(R.id.firstLanguage)?.tag = it
                    } else if (secondId != null && it.id == secondId) {
                        selectedSecondLanguage = it.id
                        requireView().findViewById<UIComponentInputField>(R.id.secondLanguage)?.setTitle(it.title!!)
                        requireView().findViewById<UIComponentInputField>(R.id.secondLanguage)?.tag = it
                    }
                }
            }

            // Each optional text field is set to the server value or to an empty title when null,
            // so a later fetch never leaves stale text behind.
            if (response.channelVerificationDetails.whatsappNo != null) {
                getView()?.findViewById<UIComponentInputField>(R.id.whatsAppEt)?.setTitle(response.channelVerificationDetails.whatsappNo)
            } else {
                getView()?.findViewById<UIComponentInputField>(R.id.whatsAppEt)?.setTitle("")
            }

            if (response.channelVerificationDetails.state != null) {
                getView()?.findViewById<UIComponentInputField>(R.id.stateEt)?.setTitle(response.channelVerificationDetails.state.capitalize())
            } else {
                getView()?.findViewById<UIComponentInputField>(R.id.stateEt)?.setTitle("")
            }

            if (response.channelVerificationDetails.city != null) {
                getView()?.findViewById<UIComponentInputField>(R.id.cityEt)?.setTitle(response.channelVerificationDetails.city.capitalize())
            } else {
                getView()?.findViewById<UIComponentInputField>(R.id.cityEt)?.setTitle("")
            }

            if (response.channelVerificationDetails.gender != null) {
                // The gender id is mapped through Gender.getById. Any value other than MALE,
                // FEMALE or OTHER leaves the radio group as it was.
                when (Gender.getById(response.channelVerificationDetails.gender)) {
                    Gender.MALE -> {
                        requireView().findViewById<RadioGroup>(R.id.genderRg)?.check(requireView().findViewById<RadioButton>(R.id.maleRb).id)
                    }
                    Gender.FEMALE -> {
                        requireView().findViewById<RadioGroup>(R.id.genderRg)?.check(requireView().findViewById<RadioButton>(R.id.femaleRb).id)
                    }
                    Gender.OTHER -> {
                        requireView().findViewById<RadioGroup>(R.id.genderRg)?.check(requireView().findViewById<RadioButton>(R.id.otherRb).id)
                    }
                    else -> { /* do nothing */ }
                }
            }

            if (!CommonUtil.textIsEmpty(response.channelVerificationDetails.dob)) {
                getView()?.findViewById<UIComponentInputField>(R.id.dobEt)?.setTitle(TimeUtils.getDateFromString(response.channelVerificationDetails.dob))
                // The server's dob string goes into the tag unchanged and is sent back as-is on
                // submit if the user does not pick a new date. An empty dob clears only the title.
                getView()?.findViewById<UIComponentInputField>(R.id.dobEt)?.tag = response.channelVerificationDetails.dob
            } else {
                getView()?.findViewById<UIComponentInputField>(R.id.dobEt)?.setTitle("")
            }

            if (response.channelVerificationDetails.instaHandle != null) {
                getView()?.findViewById<UIComponentInputField>(R.id.instaEt)?.setTitle(response.channelVerificationDetails.instaHandle)
            } else {
                getView()?.findViewById<UIComponentInputField>(R.id.instaEt)?.setTitle("")
            }

            if (response.channelVerificationDetails.youtubeChannel != null) {
                getView()?.findViewById<UIComponentInputField>(R.id.youtubeEt)?.setTitle(response.channelVerificationDetails.youtubeChannel)
            } else {
                getView()?.findViewById<UIComponentInputField>(R.id.youtubeEt)?.setTitle("")
            }

            if (response.channelVerificationDetails.facebookProfile != null) {
                getView()?.findViewById<UIComponentInputField>(R.id.facebookEt)?.setTitle(response.channelVerificationDetails.facebookProfile)
            } else {
                getView()?.findViewById<UIComponentInputField>(R.id.facebookEt)?.setTitle("")
            }

            // A true creatorPolicyAccepted hides the policy row; false may show it.
            showHidePolicy(response.channelVerificationDetails.creatorPolicyAccepted)

        }
    }

    override fun onGetChannelVerificationDetailsApiFailure(statusCode: Int, message: String) {
        if (!isAdded) {
            return
        }
        getView()?.findViewById<ProgressBar>(R.id.loaderProgressBar)?.visibility = View.GONE
        showToast(message, Toast.LENGTH_SHORT)
    }

    private fun onClickSubmit() {
        if (isFormValid()) {
            // isFormValid has already required a checked gender, so checkedRadioButtonId is a real
            // button id here.
            val selectedId = requireView().findViewById<RadioGroup>(R.id.genderRg).checkedRadioButtonId
            val radioBtn = requireView().findViewById<RadioGroup>(R.id.genderRg).findViewById(selectedId) as RadioButton
            // isFormValid has confirmed that this tag is non-null; the cast reads back the
            // Language stored by the sheet or by the prefill.
            val firstLanguage =  requireView().findViewById<UIComponentInputField>(R.id.firstLanguage)?.tag as Language
            selectedFirstLanguage = firstLanguage.id!!

            val secondLanguage =  requireView().findViewById<UIComponentInputField>(R.id.secondLanguage)
            // The second language is optional. The request carries null when none is chosen, not
            // the 0 left by a first-language change.
            if (secondLanguage?.tag != null) {
                selectedSecondLanguage = (requireView().findViewById<UIComponentInputField>(R.id.secondLanguage)?.tag as Language).id
            } else {
                selectedSecondLanguage = null
            }

            // Gender is the radio button's tag string parsed to Int. dob comes from the dobEt tag,
            // not its display title. creatorPolicyAccepted is either true or null and is never
            // false.
            viewModel?.updateChannelVerificationDetails(
                whatsapp_no = requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt).getTitle(),
                state = requireView().findViewById<UIComponentInputField>(R.id.stateEt).getTitle(),
                city = requireView().findViewById<UIComponentInputField>(R.id.cityEt).getTitle(),
                gender = (radioBtn.tag as String).toInt(),
                dob = requireView().findViewById<UIComponentInputField>(R.id.dobEt)?.tag as String,
                firstLanguage = selectedFirstLanguage,
                secondLanguage = selectedSecondLanguage,
                insta_handle = requireView().findViewById<UIComponentInputField>(R.id.instaEt).getTitle(),
                youtube_channel = requireView().findViewById<UIComponentInputField>(R.id.youtubeEt).getTitle(),
                facebook_profile = requireView().findViewById<UIComponentInputField>(R.id.facebookEt).getTitle(),
                creatorPolicyAccepted = if (requireView().findViewById<CheckBox>(R.id.policyCb).isChecked) true else null
            )

            // The loader is shown after the request is issued; both update callbacks hide it.
            getView()?.findViewById<ProgressBar>(R.id.loaderProgressBar)?.visibility = View.VISIBLE
        } else {
            getView()?.findViewById<MaterialButton>(R.id.nextBtn)?.isEnabled = true
        }

    }

    /**
     * Checks the fields in a fixed order and reports only the first problem. Text fields get
     * setErrorState and every problem shows a toast. An empty message means the form is valid. The
     * date check reads the display title, not the tag that is sent. Only the first language is
     * required, and the policy box is required only while its row is visible.
     */
    private fun isFormValid(): Boolean {
        val phone = requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt)?.getTitle()
        val state = requireView().findViewById<UIComponentInputField>(R.id.stateEt)?.getTitle()
        val city = requireView().findViewById<UIComponentInputField>(R.id.cityEt)?.getTitle()
        val dob = requireView().findViewById<UIComponentInputField>(R.id.dobEt)?.getTitle()
        val genderSelected =  requireView().findViewById<RadioGroup>(R.id.genderRg).checkedRadioButtonId


        val errorMsg: String = if (CommonUtil.textIsEmpty(phone)) {
            requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt)?.setErrorState()
            "Please provide a valid WhatsApp number"
        } else if (!verifyPhone(phone!!)) {
            requireView().findViewById<UIComponentInputField>(R.id.whatsAppEt)?.setErrorState()
            "Please provide a valid WhatsApp number"
        } else if (CommonUtil.textIsEmpty(state)) {
            requireView().findViewById<UIComponentInputField>(R.id.stateEt)?.setErrorState()
            "Please enter a valid state"
        } else if (CommonUtil.textIsEmpty(city)) {
            requireView().findViewById<UIComponentInputField>(R.id.cityEt)?.setErrorState()
            "Please enter a valid city"
        } else if (genderSelected == -1) {
            "Please select your gender"
        } else if (CommonUtil.textIsEmpty(dob)) {
            requireView().findViewById<UIComponentInputField>(R.id.dobEt)?.setErrorState()
            "Please enter a valid Date of Birth"
        } else if (requireView().findViewById<UIComponentInputField>(R.id.firstLanguage).tag == null) {
            "Please select your first language"
        } else if (requireView().findViewById<LinearLayout>(R.id.llPolicy).visibility == View.VISIBLE && !requireView().findViewById<CheckBox>(R.id.policyCb).isChecked) {
            "Please accept Audiofy creator policy to proceed"
        } else {
            ""
        }

        if (errorMsg.isNotEmpty()) {
            showToast(errorMsg, Toast.LENGTH_SHORT)
        }

        return errorMsg.isEmpty()
    }

    /**
     * Checks only length and prefix, never the digits themselves. Any 10-character string passes,
     * such as "0123456789". A 13-character string passes only if its first three characters are
     * "+91", as in "+910123456789". An 11-character string fails.
     */
    private fun verifyPhone(phoneStr: String): Boolean {
        return if (phoneStr.length == 10) {
            true
        } else if (phoneStr.length == 13) {
            phoneStr.substring(0, 3) == "+91"
        } else {
            false
        }
    }

    private fun showLanguageDialog(tag: String?) {
        var selectedId = 0
        // Picks the stored id for the field being edited. The loop then marks only that language
        // as selected in the shared list, so the sheet opens with the current choice highlighted.
        if (tag.equals("first_language", ignoreCase = true)) selectedId = selectedFirstLanguage!! else {
            selectedId = selectedSecondLanguage!!
        }
        val filteredList = arrayListOf<Language>()
        for (i in languages.indices) {
            languages[i].isSelected = false
            if (selectedId == languages[i].id) languages[i].isSelected = true
        }

        // The second language list leaves out the language already chosen as first
        if (tag.equals("second_language", ignoreCase = true)) {
            for (i in languages.indices) {
                if (selectedFirstLanguage != languages[i].id) {
                    filteredList.add(languages[i])
                }
            }
        }
        languageBottomSheet = BottomSheetDialog(requireContext(), R.style.BottomSheetDialog)
        val sheetView: View = layoutInflater.inflate(R.layout.bs_dialog_language_selector, null)
        val recyclerView = sheetView.findViewById<RecyclerView>(com.kukufm.audiobook.R.id.rcv)
        // A row tap toggles isSelected and lets the adapter update its selection. It also resets
        // the subtext to its normal colour and prompt, undoing the warning the done button may
        // have shown.
        val languageAdapter = ProfileLanguageAdapter(
            requireContext(),
            if (tag.equals("first_language", ignoreCase = true)) languages else filteredList
        ) { item: Language, position: Int ->
            val adapter = recyclerView?.adapter as ProfileLanguageAdapter
            item.isSelected = !item.isSelected
            adapter.selectDeselect(item, position)
            sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).setTextColor(
                CommonUtil.getColorFromAttr(
                    R.attr.textSubHeading
                )
            )
            sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).text = getString(R.string.select_from_below_options)
        }

        // Done requires the adapter to hold a selected language; otherwise the subtext turns
        // orange with a stronger prompt and the sheet stays open.
        sheetView.findViewById<MaterialButton>(R.id.done).setOnClickListener{
            if (languageAdapter.selectedLanguage != null) {
                if (tag.equals("first_language", ignoreCase = true)) {
                    requireView().findViewById<UIComponentInputField>(R.id.firstLanguage)?.setTitle(languageAdapter.selectedLanguage?.title!!)
                    requireView().findViewById<UIComponentInputField>(R.id.firstLanguage)?.tag = languageAdapter.selectedLanguage
                    // Changing the first language clears the second field, its tag and its id.
                    // This keeps a stale second language, possibly equal to the new first, from
                    // being submitted.
                    requireView().findViewById<UIComponentInputField>(R.id.secondLanguage)?.setTitle("")
                    requireView().findViewById<UIComponentInputField>(R.id.secondLanguage)?.tag = null
                    selectedSecondLanguage = 0
                    selectedFirstLanguage = languageAdapter.selectedLanguage?.id
                } else {
                    run {
                        requireView().findViewById<UIComponentInputField>(R.id.secondLanguage)?.setTitle(languageAdapter.selectedLanguage?.title!!)
                        requireView().findViewById<UIComponentInputField>(R.id.secondLanguage)?.tag = languageAdapter.selectedLanguage
                        selectedSecondLanguage = languageAdapter.selectedLanguage?.id
                    }
                }
                languageBottomSheet?.dismiss()
            } else {
                sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).setTextColor(
                    CommonUtil.getColorFromAttr(
                        R.attr.orange
                    )
                )
                sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).text = getString(R.string.please_select_from_below_options)
            }
        }

        // Cancel dismisses without touching the fields or the selected ids.
        sheetView.findViewById<UIComponentCloseBtn>(R.id.cancel).mRootLyt?.setOnClickListener{
            languageBottomSheet?.dismiss()
            languageBottomSheet = null
        }

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = languageAdapter
        languageBottomSheet?.setContentView(sheetView)
        languageBottomSheet?.show()
        // The listener is attached after show and clears the reference on every way the sheet
        // closes, including the done button.
        languageBottomSheet?.setOnDismissListener {
            this.languageBottomSheet = null
        }
    }

    /**
     * A true flag, meaning the policy was already accepted, hides the row. A false flag shows the
     * row only when a policy link exists and otherwise leaves the visibility set in onViewCreated.
     * isFormValid depends on this visibility to decide whether the policy box must be checked.
     */
    fun showHidePolicy(flag: Boolean) {
        if (flag) {
            requireView().findViewById<LinearLayout>(R.id.llPolicy).visibility = View.GONE
        } else {
            if (SharedPreferenceManager.getPolicyLink().isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llPolicy).visibility = View.VISIBLE
            }
        }
    }
}
