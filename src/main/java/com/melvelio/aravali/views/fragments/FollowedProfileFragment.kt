/*
 * Shows a two-column grid of users who follow, or are followed by, a given user, one page at a
 * time. Pages are requested through the view model, and results come back through the module
 * listener callbacks. The first page loads in onViewCreated if the toolbar is shown or the
 * fragment is already visible; otherwise it loads when setUserVisibleHint fires after the view
 * exists. Each successful page is added to the cached Following and either builds the adapter or
 * is appended to it. The adapter reports an Int to request that page or a User to open that
 * profile, and onDestroyView clears the cache and flags so a recreated view starts again at page
 * one.
 */
package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Following
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.FansListAdapter
import com.melvelio.aravali.views.module.FanListFragmentModule
import com.melvelio.aravali.views.viewmodel.FanListFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentNewErrorStates
import com.melvelio.aravali.views.widgets.UIComponentToolbar

class FollowedProfileFragment : BaseFragment(), FanListFragmentModule.IModuleListener {
    private var viewModel: FanListFragmentViewModel? = null
    private var following: Following? = null
    /**
     * Set by getData and cleared in onDestroyView, so setUserVisibleHint requests page one at most
     * once for each created view.
     */
    private var isSetOrGetDataCalled = false
    /**
     * Defaults used when the arguments lack the matching key.
     */
    private var userId: String = "me"
    private var type: String = "following"
    /**
     * Last value passed to setUserVisibleHint; read only in onViewCreated to decide whether to
     * load at once.
     */
    private var isVisibleToUser: Boolean = false
    /**
     * When true, the first page loads regardless of visibility, and onFollowed and onUnFollow
     * return without doing anything.
     */
    private var showToobar: Boolean = false

    companion object {
        /**
         * The bundle keys written here must match the ones onViewCreated reads back.
         */
        fun newInstance(userId: String, type: String, showToolbar: Boolean = false): FollowedProfileFragment {
            val fragment = FollowedProfileFragment()
            val bundle = Bundle()
            bundle.putString("user_id", userId)
            bundle.putString("type", type)
            bundle.putBoolean("show_toolbar", showToolbar)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Which list is read depends on type: "following", in any letter case, reads
     * response.following, and any other value reads response.followers. A null or empty list shows
     * the empty-state panel and hides the grid.
     */
    override fun onFollowingApiSuccess(response: Following) {

        view?.findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
        if (activity != null && isAdded) {

            if (type.equals("following", ignoreCase = true)) {

                response.following?.takeIf { it.isNotEmpty() }?.let {
                    // The first page's response object itself becomes the cache, and later pages
                    // append their items into it. So after pages 1 and 2 of 20 items each, the
                    // cache holds 40, while setFans receives only the 20 new ones.
                    if (following == null) {
                        following = response
                    } else {
                        following?.following?.addAll(it)
                    }
                    // A null hasNext is treated as no further pages.
                    setFans(response.following, response.hasNext ?: false)
                } ?: kotlin.run {
                    view?.findViewById<UIComponentNewErrorStates>(R.id.states)?.setData("", resources.getString(R.string.no_followings_yet), "")
                    view?.findViewById<NestedScrollView>(R.id.nsvState)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.rcv)?.visibility = View.GONE
                }
            } else {

                response.followers?.takeIf { it.isNotEmpty() }?.let {
                    if (following == null) {
                        following = response
                    } else {
                        following?.followers?.addAll(it)
                    }
                    setFans(response.followers, response.hasNext ?: false)
                } ?: kotlin.run {
                    view?.findViewById<UIComponentNewErrorStates>(R.id.states)?.setData("", resources.getString(R.string.no_followers_yet), "")
                    view?.findViewById<NestedScrollView>(R.id.nsvState)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.rcv)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Puts the message in the state panel and in a toast; the grid's visibility is left as it was.
     */
    override fun onFollowingApiFailure(statusCode: Int, message: String) {
        view?.findViewById<UIComponentNewErrorStates>(R.id.states)?.setData("", message, "")
        view?.findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
        view?.findViewById<NestedScrollView>(R.id.nsvState)?.visibility = View.VISIBLE
        showToast(message, Toast.LENGTH_SHORT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUserFollowHelper()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(FanListFragmentViewModel::class.java)
        arguments?.let {
            if (it.containsKey("user_id")) {
                userId = it.getString("user_id")!!
            }
            if (it.containsKey("type")) {
                type = it.getString("type")!!
            }
            if (it.containsKey("show_toolbar")) {
                showToobar = it.getBoolean("show_toolbar")
            }
        }

        // The title always comes from R.string.followers, whatever the type.
        if (!showToobar) {
            view.findViewById<UIComponentToolbar>(R.id.toolbar)?.visibility = View.GONE
        } else {
            view.findViewById<UIComponentToolbar>(R.id.toolbar)?.setTitle(getString(R.string.followers))
        }


        view.findViewById<UIComponentToolbar>(R.id.toolbar)?.setClickListener(object : UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                fragmentManager?.popBackStack()
            }

            override fun onMenuOptionClicked(integer: Int?) {}
        })
        // Must be set before the load below so that a later setUserVisibleHint sees the view as
        // ready.
        isOnViewCreatedCalled = true
        if (showToobar) {
            getData(1)
        } else if (isVisibleToUser) {
            getData(1)
        }
    }

    /**
     * Shows the loader, marks a request as made, then asks the view model for the page; page 1
     * starts the list, and later numbers come from the adapter.
     */
    private fun getData(pageNo: Int) {
        view?.findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.VISIBLE
        isSetOrGetDataCalled = true
        viewModel?.getFollowedProfile(userId, type, pageNo)
    }

    /**
     * Reloads page one only when connected, the grid has no adapter or no items, and the state
     * panel is visible, as it is after a failure or an empty result.
     */
    fun onNetworkConnectionChanged(connected: Boolean) {
        if (connected) {
            if (view?.findViewById<RecyclerView>(R.id.rcv)?.adapter == null || view?.findViewById<RecyclerView>(R.id.rcv)?.adapter?.itemCount == 0) {
                if (view?.findViewById<NestedScrollView>(R.id.nsvState)?.visibility == View.VISIBLE) {
                    view?.findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.VISIBLE
                    getData(1)
                }
            }
        }
    }

    /**
     * The first call builds the adapter, layout manager and spacing, so the decoration is added
     * once per adapter. Later calls append the page, or remove the adapter's loader when items is
     * null. The first call comes only from a non-empty list in onFollowingApiSuccess.
     */
    private fun setFans(items: ArrayList<User>?, hasMore: Boolean) {
        when {
            view?.findViewById<RecyclerView>(R.id.rcv)?.adapter == null -> {
                // The adapter's callback passes either a User that was tapped or an Int page
                // number to fetch.
                val adapter = FansListAdapter(activity!!, items!!, hasMore) { `object`, position ->
                    when (`object`) {
                        is User -> {

                            // Analytics event names differ by list type; user id and name are sent
                            // in both cases.
                            if (type == "followers") {
                                EventsManager.setEventName("followers_profile_clicked")
                                    .addProperty("follower_profile_id", `object`.id)
                                    .addProperty("follower_profile_name", `object`.name)
                                    .send()
                            }

                            if (type == "following") {
                                EventsManager.setEventName("library_following_profile_clicked")
                                    .addProperty("follower_profile_id", `object`.id)
                                    .addProperty("follower_profile_name", `object`.name)
                                    .addProperty("follower_profile_name", `object`.channels?.size
                                        ?: 0)
                                    .send()
                            }

                            when {
                                // Navigation depends on the host activity and the parent fragment.
                                // In MainActivity with any other parent, and in any other
                                // activity, a tap does nothing.
                                activity is MainActivity -> {
                                    when {
                                        getParentFragment() is LibraryFragment -> (parentFragment as LibraryFragment).addFragment(ProfileFragment.newInstance(`object`.id), "library_following_to_profile")
                                        getParentFragment() is ProfileFragment -> (parentFragment as ProfileFragment).addFragment(ProfileFragment.newInstance(`object`.id), "library_following_to_profile")
                                        getParentFragment() is ContainerFragment -> (parentFragment as ContainerFragment).addFragment(ProfileFragment.newInstance(`object`.id), "library_following_to_profile")
                                        else -> {
                                        }
                                    }
                                }
                                activity is SearchActivity -> {
                                    if (getParentFragment() is ProfileFragment) {
                                        (parentFragment as ProfileFragment).addFragment(ProfileFragment.newInstance(`object`.id), "library_following_to_profile")
                                    } else {
                                        // Without a ProfileFragment parent in SearchActivity, the
                                        // profile is added to R.id.container with the tag
                                        // "profile".
                                        FragmentHelper.add(
                                            R.id.container,
                                            fragmentManager!!,
                                            ProfileFragment.newInstance(`object`.id),
                                            "profile"
                                        )
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                        is Int -> {
                            // The Int from the adapter is the next page number, loaded like the
                            // first.
                            getData(`object`)
                        }
                    }
                }
                // Two columns, with 10dp passed for each spacing value of the decoration.
                view?.findViewById<RecyclerView>(R.id.rcv)?.layoutManager = GridLayoutManager(activity, 2)
                view?.findViewById<RecyclerView>(R.id.rcv)?.addItemDecoration(
                    FansListAdapter.ItemDecoration(
                        CommonUtil.dpToPx(10),
                        CommonUtil.dpToPx(10),
                        CommonUtil.dpToPx(10),
                        CommonUtil.dpToPx(10),
                        CommonUtil.dpToPx(10)
                    )
                )
                view?.findViewById<RecyclerView>(R.id.rcv)?.adapter = adapter
            }
            else -> {
                // Assumes the adapter set earlier is a FansListAdapter.
                val adapter = view?.findViewById<RecyclerView>(R.id.rcv)?.adapter as FansListAdapter
                items?.let {
                    adapter.addMoreFans(it, hasMore)
                } ?: adapter.removeLoader()
            }
        }
    }

    /**
     * Runs only while attached and once an adapter exists. It clears the adapter's items, hides
     * the grid and shows the login prompt, but it leaves the cached Following and the load flags
     * as they are.
     */
    fun resetAdapter() {
        if (isAdded) {
            if (view?.findViewById<RecyclerView>(R.id.rcv)?.adapter != null) {
                (view?.findViewById<RecyclerView>(R.id.rcv)?.adapter as FansListAdapter).resetAdapter()
                view?.findViewById<RecyclerView>(R.id.rcv)?.visibility = View.GONE
                view?.findViewById<NestedScrollView>(R.id.nsvState)?.visibility = View.VISIBLE
                view?.findViewById<UIComponentNewErrorStates>(R.id.states)?.setData("", getResources().getString(R.string.login_now), "")
            }
        }
    }

    /**
     * With no cached following list, page one is requested again; otherwise the user is added to
     * the cache. In both cases an existing adapter also receives the profile.
     */
    override fun onFollowed(user: User, response: UnfollowFollowChannelResponse) {
        if (showToobar) {
            return
        }
        if (following == null || following?.following == null) {
            view?.findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.VISIBLE
            getData(1)
        } else {
            following?.following!!.add(user)
        }
        if (view?.findViewById<RecyclerView>(R.id.rcv)?.adapter != null) {
            (view?.findViewById<RecyclerView>(R.id.rcv)?.adapter as FansListAdapter).addProfile(user)
        }
    }

    /**
     * Removes the first cached entry whose id matches, then asks the adapter to remove the
     * profile.
     */
    override fun onUnFollow(user: User, response: UnfollowFollowChannelResponse) {
        if (showToobar) {
            return
        }
        if (following != null
            && following?.following != null
            && following!!.following!!.isNotEmpty()) {
            for (i in 0 until following!!.following!!.size) {
                if (following!!.following!![i].id == user.id) {
                    following!!.following!!.removeAt(i)
                    // The loop's range is fixed at its start, so stopping right after the removal
                    // keeps the index within the shortened list.
                    break
                }
            }
        }

        if (view?.findViewById<RecyclerView>(R.id.rcv)?.adapter != null) {
            (view?.findViewById<RecyclerView>(R.id.rcv)?.adapter as FansListAdapter).removeProfile(user)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the view model release its work when the fragment is destroyed.
        viewModel?.onDestroy()
    }

    /**
     * Returns 0 until an adapter exists; after that it returns the adapter's own count.
     */
    fun getItemCount(): Int {
        if (view?.findViewById<RecyclerView>(R.id.rcv)?.adapter != null) {
            return (view?.findViewById<RecyclerView>(R.id.rcv)?.adapter as FansListAdapter).itemCount
        }
        return 0
    }

    /**
     * Once the view exists and no request has been made, page one loads even if the new hint is
     * false.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isOnViewCreatedCalled) {
            if (!isSetOrGetDataCalled) {
                getData(1)
            }
        }
    }

    /**
     * True from onViewCreated until onDestroyView.
     */
    private var isOnViewCreatedCalled = false
    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting both flags and the cache makes the next view load page one again, and the next
        // success becomes the new cache.
        this.isSetOrGetDataCalled = false
        this.isOnViewCreatedCalled = false
        this.following = null
    }

}
