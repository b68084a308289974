/*
 * Lists the app languages loaded by the view model, lets the user tap one that differs from the
 * current app language, and on confirmation saves it locally, logs an analytics event and posts
 * its slug to the server. The view model answers through the module listener callbacks, and each
 * callback acts only while the fragment is still added to an activity. A successful post finishes
 * the host activity and publishes a language-change event on RxBus. The tapped language is kept in
 * a field that the list click listener writes and the next button handler reads.
 */
package com.melvelio.aravali.views.fragments

import android.graphics.Rect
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
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.SettingActivity
import com.melvelio.aravali.views.adapter.AppLanguageAdapter
import com.melvelio.aravali.views.module.AppLanguageFragmentModule
import com.melvelio.aravali.views.viewmodel.AppLanguageFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory

class AppLanguageFragment : BaseFragment(), AppLanguageFragmentModule.IModuleListener {

    private var viewModel: AppLanguageFragmentViewModel? = null
    private var mProfileMeta: User? = null
    /**
     * Stays empty unless the arguments carry a "source" key; an empty source means the analytics
     * events go out without a "path" property.
     */
    private var source: String? = ""
    /**
     * Holds the last tapped language that differs from the current one, and stays null until such
     * a tap, while the next button is still disabled.
     */
    private var language: Language? = null

    companion object {
        val TAG: String = AppLanguageFragment::class.java.simpleName

        fun newInstance(user: User?, source: String?): AppLanguageFragment {
            val fragment = AppLanguageFragment()
            val args = Bundle()
            args.putParcelable("user", user)
            // A null or empty source is not stored, so the key is absent and onViewCreated logs
            // the screen view without a path.
            if (!CommonUtil.textIsEmpty(source)) args.putString("source", source)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAppLanguagePostApiSuccess(response: EmptyResponse) {
        if (isAdded && activity != null) {
            // Reached only after the server accepts the slug; the local preferences were already
            // written in the next button handler.
            restartActivity()
        }
    }

    override fun onAppLanguagePostApiFailure(statusCode: Int, message: String) {
        if (isAdded && activity != null) {
            // A failed post only shows the message, and the language saved locally before the
            // request is left as it is.
            showToast(message, 0)
        }
    }

    override fun onAppLanguageLoadedSuccessfully(languageArrayList: ArrayList<Language>) {
        if (isAdded && activity != null) {
            setAppLanguageData(languageArrayList)
        }
    }

    override fun onAppLanguageLoadingFailure(message: String) {
        if (isAdded && activity != null) {
            showToast(message, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_app_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screen is marked as seen once its view exists, whether or not the language is then
        // changed.
        SharedPreferenceManager.setLanguageScreenSeen(true)
        viewModel = ViewModelProviders.of(
            this@AppLanguageFragment,
            FragmentViewModelFactory(this)
        )[AppLanguageFragmentViewModel::class.java]
        // The request starts before the arguments are read; its list arrives later through
        // onAppLanguageLoadedSuccessfully.
        viewModel?.getAppLanguages()
        // Falls back to the stored user only when the fragment has no arguments at all.
        mProfileMeta = if (arguments != null) requireArguments().getParcelable("user") else SharedPreferenceManager.getUser()
        if (arguments != null) {
            if (arguments?.containsKey("source")!!) {
                source = requireArguments().getString("source")
                EventsManager
                    .setEventName("app_language_screen_viewed")
                    .addProperty("path", source!!)
                    .send()
            } else {
                EventsManager
                    .setEventName("app_language_screen_viewed")
                    .send()
            }
        } else {
            EventsManager
                .setEventName("app_language_screen_viewed")
                .send()
        }
        requireView().findViewById<FrameLayout>(R.id.backArrowFl).setOnClickListener {
            when {
                // With source "home" or "app_language", back closes the whole SettingActivity; any
                // other or missing source pops this fragment off the back stack instead.
                arguments != null && requireArguments().getString("source").equals("home", ignoreCase = true) -> {
                    (activity as SettingActivity).finish()
                }
                arguments != null && requireArguments().getString("source").equals("app_language", ignoreCase = true) -> {
                    (activity as SettingActivity).finish()
                }
                else -> {
                    fragmentManager?.popBackStack()
                }
            }
        }
        // Enabled only by a tap on a language other than the one in use.
        requireView().findViewById<MaterialButton>(R.id.nextBtn).isEnabled = false
        requireView().findViewById<MaterialButton>(R.id.nextBtn).setOnClickListener {
            val selectedLanguage = LanguageEnum.getLanguageBySlug(language?.slug!!)
            if (!CommonUtil.textIsEmpty(source)) {
                EventsManager
                    .setEventName("app_language_changed")
                    .addProperty("path", source!!)
                    .addProperty("app_language", selectedLanguage.slug)
                    .send()
            } else {
                EventsManager
                    .setEventName("app_language_changed")
                    .addProperty("app_language", selectedLanguage.slug)
                    .send()
            }
            // The language code and the changed flag are saved before the server call, so they
            // persist even if the post fails.
            SharedPreferenceManager.setAppLanguage(selectedLanguage.code)
            SharedPreferenceManager.setUserChangedLanguage(true)
            viewModel?.sendAppLanguageSlug(selectedLanguage.slug)
        }
    }

    private fun setAppLanguageData(languageArrayList: ArrayList<Language>) {
        val currentAppLangSlug = SharedPreferenceManager.getAppLanguageEnum().slug
        val currentAppLangCode = SharedPreferenceManager.getAppLanguage()
        val currentLanguageEnum = LanguageEnum.getLanguageByCode(currentAppLangCode!!)
        val adapter = AppLanguageAdapter(
            requireContext(),
            languageArrayList, R.layout.item_language
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerview)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerview)
            .addItemDecoration(ItemDecoration(0, 0, 0, 20))
        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        adapter.onClick(object : AppLanguageAdapter.RecyclerViewItemClickListener {
            override fun onClick(pos: Int, item: Language, itemView: View) {
                // Selecting the language already in use keeps the next button disabled
                if (currentAppLangSlug.equals(item.slug, ignoreCase = true)) {
                    requireView().findViewById<MaterialButton>(R.id.nextBtn).isEnabled = false
                } else {
                    requireView().findViewById<MaterialButton>(R.id.nextBtn).isEnabled = true
                    language = item
                }
                // The highlight moves on every tap, including a tap on the current language, which
                // leaves the button disabled.
                adapter.setId(item.id!!)
            }
        })
        // Highlights the language in use when the list first appears.
        adapter.setId(currentLanguageEnum.id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is released when the fragment itself is destroyed, not when its view is.
        viewModel?.onDestroy()
    }

    /**
     * Gives every item the same four offsets, in the units passed in.
     */
    class ItemDecoration(
        val leftMargin: Int,
        val topMargin: Int,
        val rightMargin: Int,
        val bottomMargin: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The offsets set by the superclass are replaced with these values rather than added
            // to them.
            outRect.set(leftMargin, topMargin, rightMargin, bottomMargin)
        }
    }

    /**
     * Closes the host with no transition animation (0, 0), then publishes APP_LANGUAGE_CHANGE so
     * that RxBus subscribers can react to the new language.
     */
    private fun restartActivity() {
        activity?.finish()
        activity?.overridePendingTransition(0, 0)
        RxBus.publish(RxEvent.Action(RxEventType.APP_LANGUAGE_CHANGE))
    }
}
