/*
 * Shows the user's content languages, lets them change which ones are selected, and submits the
 * new selection. On view creation it asks the view model for languages by profile id, or first
 * fetches the current user when no id is available. The view model reports back through the
 * IModuleListener callbacks. Languages the server marks as selected become a baseline in
 * selectedLanguageItems, and the submit button is enabled only while the adapter's selection
 * differs from that baseline and is not empty. A successful submit saves the languages, finishes
 * the host activity and publishes a content-language change event.
 */
package com.melvelio.aravali.views.fragments

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.LanguageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.ContentLanguageAdapter
import com.melvelio.aravali.views.module.ContentLanguageFragmentModule
import com.melvelio.aravali.views.viewmodel.ContentLanguageFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import retrofit2.Response

class ContentLanguageFragment : BaseFragment(), ContentLanguageFragmentModule.IModuleListener {

    private var viewModel: ContentLanguageFragmentViewModel? = null
    /**
     * Profile whose id drives the language request; taken from the arguments or from the stored
     * user.
     */
    private var mProfileMeta: User? = null
    /**
     * Path attached to the analytics event; stays empty when no source argument was given.
     */
    private var source = ""
    /**
     * Baseline of languages the server reported as selected; it is also passed to the adapter, and
     * each successful languages response appends to it.
     */
    private var selectedLanguageItems = ArrayList<Language>()
    private var adapterContent: ContentLanguageAdapter? = null
    /**
     * Reused buffer for the ids sent on submit; it is cleared before each fill.
     */
    private var ids: ArrayList<Int> = ArrayList<Int>()

    companion object {
        val TAG: String = ContentLanguageFragment::class.java.simpleName

        // Only a non-null user and a non-empty source are written, so a missing key later reads
        // back as null or as the empty-string default.
        fun newInstance(user: User?, source: String?): ContentLanguageFragment {
            val fragment = ContentLanguageFragment()
            val bundle = Bundle()
            if (user != null) {
                val item = user
                bundle.putParcelable("user", item)
            }
            if (!CommonUtil.textIsEmpty(source)) {
                bundle.putString("source", source)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onGetMeApiSuccess(response: UserResponse) {
        // Every callback returns early once the fragment is detached, so late responses never
        // reach the view or show a toast.
        if (activity == null || !this.isAdded) {
            return
        }
        if (viewModel != null) {
            // Once the current user is known, languages are requested with its id; a response
            // without a user id throws.
            viewModel!!.getContentLanguages(response.user?.id ?: throw NullPointerException())
        }
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        if (activity == null || !this.isAdded) {
            return
        }
        showToast(message, 0)
    }

    override fun onContentLanguageApiSuccess(response: LanguagesResponse) {
        if (activity == null || !this.isAdded) {
            return
        }
        // An empty list creates no adapter, so the submit button stays disabled.
        if (response.languages.isNotEmpty()) {
            for (language in response.languages) {
                // Collects the baseline that getBoolean compares the adapter's selection against.
                if (language.isSelected) {
                    selectedLanguageItems.add(language)
                }
            }
            setupAdapter(response.languages)
        }
    }

    override fun onContentLanguageApiFailure(statusCode: Int, message: String) {
        if (activity == null || !this.isAdded) {
            return
        }
        showToast(message, 0)
    }

    override fun onContentLanguagePostApiSuccess(languagesResponse: Response<LanguagesResponse>) {
        if (activity == null || !this.isAdded) {
            return
        }
        // The response is stored before the activity finishes, so the saved languages are in place
        // when the change event goes out.
        LanguageManager.saveSelectedLanguages(languagesResponse)
        restartActivity()
    }

    override fun onContentLanguagePostApiFailure(statusCode: Int, message: String) {
        if (activity == null || !this.isAdded) {
            return
        }
        showToast(message, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_content_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory receives this fragment, and the view model is scoped to it.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(ContentLanguageFragmentViewModel::class.java)
        SharedPreferenceManager.setLanguageScreenSeen(true)
        // An instance built by newInstance always has arguments, even when they are empty, so the
        // stored user is used only when there are no arguments at all; a missing "user" key gives
        // null and leads to getMe.
        mProfileMeta = if (arguments != null) {
            arguments?.getParcelable("user")
        } else {
            SharedPreferenceManager.getUser()
        }
        source = arguments?.getString("source") ?: ""
        // Submit starts disabled until a click produces a selection that differs from the
        // baseline.
        toggleLanguageSubmit(false)
        requireView().findViewById<FrameLayout>(R.id.backArrowFl).setOnClickListener {
            val fm = fragmentManager
            fm?.popBackStack()
        }
        // With a known profile id, languages are loaded directly; otherwise getMe runs first and
        // onGetMeApiSuccess issues the languages request.
        if (mProfileMeta != null && mProfileMeta?.id != null) {
            if (viewModel != null) {
                viewModel!!.getContentLanguages(
                    if (mProfileMeta != null) {
                        mProfileMeta?.id ?: throw NullPointerException()
                    } else {
                        throw NullPointerException()
                    }
                )
            }
        } else {
            if (viewModel != null) viewModel!!.getMe()
        }

        requireView().findViewById<MaterialButton>(R.id.nextBtn).setOnClickListener {
            sendSelectedLanguageIds()
        }

    }

    /**
     * Reads ids from the adapter's current selection, not from the baseline; the event carries the
     * list's toString form, e.g. ids 1 and 3 give "[1, 3]", and it is sent before the post
     * request.
     */
    private fun sendSelectedLanguageIds() {
        ids.clear()
        for (language in adapterContent?.selectedLanguages ?: throw NullPointerException()) {
            ids.add(language.id ?: throw NullPointerException())

        }
        if (!CommonUtil.textIsEmpty(source)) {
            EventsManager.setEventName("content_language_changed").addProperty("path", source).addProperty("content_language", ids.toString()).send()
        } else {
            EventsManager.setEventName("content_language_changed").addProperty("content_language", ids.toString()).send()
        }
        if (viewModel != null) viewModel!!.sendContentLanguageIds(ids)
    }

    /**
     * Produces a sorted, comma-joined string of the adapter's selected ids, e.g. {3, 1} gives
     * "1,3"; with no adapter the result is an empty string.
     */
    private fun convertSelectedAdapterIdToString(): String {
        val selectedLangId: ArrayList<Int> = ArrayList<Int>()
        if (adapterContent != null && adapterContent?.selectedLanguages != null) {
            var i = 0
            val len = adapterContent?.selectedLanguages?.size ?: 0
            while (i < len) {
                selectedLangId.add(adapterContent?.selectedLanguages?.get(i)?.id ?: throw NullPointerException())
                i++
            }
        }
        selectedLangId.sort()
        val sb = StringBuilder()
        for (i in selectedLangId.indices) {
            sb.append(selectedLangId[i])
            if (i != selectedLangId.size - 1) {
                sb.append(",")
            }
        }
        return sb.toString()
    }

    /**
     * Same format as the adapter string, built from the baseline, so the two can be compared as
     * text.
     */
    private fun convertSelectedItemIdToString(): String {
        val sb = StringBuilder()
        val sortedItems = selectedLanguageItems.sortedBy { it.id }

        for (i in selectedLanguageItems.indices) {
            sb.append(sortedItems[i].id)
            if (i != selectedLanguageItems.size - 1) {
                sb.append(",")
            }
        }
        return sb.toString()

    }

    /**
     * Submit is enabled only when the adapter's selection differs from the server-selected
     * baseline and is not empty. The adapter ids and the baseline ids are both sorted,
     * e.g. adapter {3, 1} gives "1,3", which matches a baseline of {3, 1} and yields false.
     */
    private fun getBoolean(): Boolean {
        var t = false
        if (!convertSelectedAdapterIdToString().equals(convertSelectedItemIdToString()))
            // A cleared selection that differs from the baseline still yields false, e.g. baseline
            // "2" against adapter "" keeps submit disabled.
            t = adapterContent?.selectedLanguages?.isNotEmpty() ?: throw NullPointerException()
        return t
    }

    /**
     * The adapter gets the full list and the shared baseline list; each item click re-evaluates
     * whether submit should be enabled.
     */
    private fun setupAdapter(languages: ArrayList<Language>) {
        if (context == null) {
            throw NullPointerException()
        }
        adapterContent = ContentLanguageAdapter(requireContext(), languages, selectedLanguageItems)
        requireView().findViewById<RecyclerView>(R.id.languageRcv).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.languageRcv)
            .addItemDecoration(AppLanguageFragment.ItemDecoration(0, 0, 0, 20))
        requireView().findViewById<RecyclerView>(R.id.languageRcv).adapter = adapterContent
        adapterContent?.onClick(object : ContentLanguageAdapter.ContentLanguageAdapterListener {
            override fun onClickItemAt(position: Int, language: Language, view: View) {
                // Runs after the adapter handles the click, so getBoolean sees the updated
                // selection.
                if (getBoolean()) {
                    toggleLanguageSubmit(true)
                } else {
                    toggleLanguageSubmit(false)
                }
            }
        })
    }

    /**
     * Sets the enabled flag and matches the stroke and background colors: orange when enabled,
     * colorAccent when disabled.
     */
    private fun toggleLanguageSubmit(status: Boolean) {
        requireView().findViewById<MaterialButton>(R.id.nextBtn).isEnabled = status
        if (status) {
            requireView().findViewById<MaterialButton>(R.id.nextBtn).strokeColor = ColorStateList.valueOf(CommonUtil.getColorFromAttr(R.attr.orange))
            requireView().findViewById<MaterialButton>(R.id.nextBtn).setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.orange))
        } else {
            requireView().findViewById<MaterialButton>(R.id.nextBtn).strokeColor = ColorStateList.valueOf(CommonUtil.getColorFromAttr(R.attr.colorAccent))
            requireView().findViewById<MaterialButton>(R.id.nextBtn).setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.colorAccent))
        }
    }

    /**
     * Forwards destruction to the view model.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (viewModel != null) {
            viewModel!!.onDestroy()
        }
    }

    /**
     * Finishes the host activity with no transition animation, then publishes
     * CONTENT_LANGUAGE_CHANGE on RxBus; the event is published even when no activity is attached.
     */
    private fun restartActivity() {
        if (activity != null) {
            activity?.finish()
            activity?.overridePendingTransition(0, 0)
        }
        RxBus.publish(RxEvent.Action(RxEventType.CONTENT_LANGUAGE_CHANGE))
    }

}
