/*
 * Reads a content type slug from the fragment arguments and asks the view model for page 1 of that
 * type, showing a preloader meanwhile. FragmentViewModelFactory receives this fragment, and
 * results come back through the ITypeCallBack methods onResponse and onError. A response builds a
 * pager with an "all" page plus one page per sub type, links the tabs to it and logs tab
 * selections. An error shows an error state whose button repeats the same request. The toolbar
 * opens search through MainActivity, and its back button pops the fragment manager's back stack.
 */
package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.google.android.material.tabs.TabLayout
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.response.NewContentTypeResponse
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.CommonViewStatePagerAdapter
import com.melvelio.aravali.views.module.TypeFragmentModule
import com.melvelio.aravali.views.viewmodel.TypeFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentErrorStates
import com.melvelio.aravali.views.widgets.UIComponentToolbar
import com.melvelio.aravali.model.ContentType
import kotlinx.android.synthetic.main.fragment_type.*

class TypeFragment : BaseFragment(), TypeFragmentModule.ITypeCallBack {

    // Set in onViewCreated, so the non-null assertions on it hold only after that has run.
    private var typeFragmentViewModel: TypeFragmentViewModel? = null
    var contentTypeSlug: String? = null
    private var contentType: ContentType? = null
    var isViewMadeHide: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        typeFragmentViewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this))[TypeFragmentViewModel::class.java]

        val arguments = arguments
        if (arguments != null) {
            // Without a "content_type" argument no request is made and the preloader stays hidden.
            contentTypeSlug = arguments.getString("content_type", null)
            if (contentTypeSlug != null) {
                preLoader.visibility = View.VISIBLE
                typeFragmentViewModel!!.getData(1, contentTypeSlug!!, null)
            }
        }

        toolbar.setOptionalMenu(R.menu.search_menu)
        toolbar.setSearchClick {
            if (activity is MainActivity) {
                val mainActivity = activity as MainActivity
                mainActivity.startSearchActivity(it, "", null)
            }
        }
        toolbar.setClickListener(object : UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                fragmentManager?.popBackStack()
            }

            override fun onMenuOptionClicked(integer: Int?) {}
        })


        // The retry repeats the page 1 request, and the error state is hidden even when there is
        // no slug to request.
        errorState.setListener(object : UIComponentErrorStates.Listener {
            override fun onButtonClicked() {
                if (contentTypeSlug != null) {
                    preLoader.visibility = View.VISIBLE
                    typeFragmentViewModel!!.getData(1, contentTypeSlug!!, null)
                }
                toggleErrorState(false, "")
            }
        })
    }

    override fun onResponse(newContentTypeResponse: NewContentTypeResponse) {
        // The result can arrive after the fragment is detached, when its views and resources can
        // no longer be used.
        if (!isAdded) {
            return
        }

        toggleErrorState(false, "")

        // A new adapter is built for each response, and its first page always covers the whole
        // type, so pager position n above 0 matches subTypes element n - 1.
        val adapter = CommonViewStatePagerAdapter(childFragmentManager)
        adapter.addItem(TypeInnerFragment.newInstance(newContentTypeResponse.contentType!!).also {
            it.setNewContentTypeResponse(newContentTypeResponse)
        }, resources.getString(R.string.all))
        contentType = newContentTypeResponse.contentType

        toolbar.title = contentType!!.title!!
        // Tabs are made visible only when at least one sub type exists.
        if (newContentTypeResponse.subTypes != null && newContentTypeResponse.subTypes!!.isNotEmpty()) {
            tabs.visibility = View.VISIBLE
            for (subType in newContentTypeResponse.subTypes!!) {
                adapter.addItem(TypeInnerFragment.newInstance(newContentTypeResponse.contentType!!, subType), subType.title!!)
            }
        }
        viewPager.adapter = adapter
        preLoader.visibility = View.GONE
        viewPager.visibility = View.VISIBLE

        tabs.setupWithViewPager(viewPager)

        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(p0: TabLayout.Tab?) {
                // Sends the sub type click event after a short delay
                Handler().postDelayed({
                    val builder = EventsManager.setEventName("type_screen_sub_type_clicked")
                            .addProperty("type_slug", contentTypeSlug)
                    // Position 0 is the "all" page. For example, currentItem 2 logs the slug of
                    // subTypes element 1. The null check is there because the view may already be
                    // gone when the delayed task runs.
                    if (viewPager != null && viewPager.currentItem > 0) {
                        builder.addProperty("sub_type_slug", newContentTypeResponse.subTypes!!.elementAt(viewPager.currentItem.minus(1)).slug)

                    } else {
                        builder.addProperty("sub_type_slug", "All")
                    }
                    builder.send()
                }, 250)

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {}
            override fun onTabReselected(p0: TabLayout.Tab?) {}

        })
    }

    override fun onError(msg: String) {
        if (!isAdded) {
            return
        }
        preLoader.visibility = View.GONE
        toggleErrorState(true, msg)
    }

    // Swaps the visibility of the error state and the pager, and also hides or shows the tabs.
    fun toggleErrorState(visibleErrorState: Boolean, message: String) {
        errorState.visibility = if (visibleErrorState) View.VISIBLE else View.GONE
        viewPager.visibility = if (visibleErrorState) View.GONE else View.VISIBLE
        // The tabs are toggled only when the pager has more than one page, meaning at least one
        // sub type exists. With only the "all" page, the tabs keep their current visibility.
        if (viewPager?.adapter != null && viewPager?.adapter!!.count > 1) {
            tabs.visibility = if (visibleErrorState) View.GONE else View.VISIBLE
        }
        if (visibleErrorState) {
            errorState.visibility = View.VISIBLE

            // The retry button is enabled only while the error state is shown.
            errorState.button?.isEnabled = true
            errorState.description?.text = message
        } else {
            errorState.button?.isEnabled = false
        }
    }

    // Requires the parent fragment to be a ContainerFragment. Any other parent makes the cast
    // throw.
    fun addPlayListFragment(slug: String) {
        (this.parentFragment as ContainerFragment).addPlayListFragment(slug)

    }

    companion object {

        /**
         * Only contentTypeSlug is stored, under the "content_type" key that onViewCreated reads.
         */
        fun newInstance(contentTypeExtra: String, contentTypeSlug: String): TypeFragment {
            val typeFragment = TypeFragment()
            val args = Bundle()
            args.putString("content_type", contentTypeSlug)
            typeFragment.arguments = args
            return typeFragment
        }
    }
}
