/*
 * Shows one user's activity feed as a paged RecyclerView, with a no-data message when the first
 * page is empty. newInstance stores the user in the arguments. onViewCreated reads that user back,
 * builds the view model with this fragment as its factory argument, and asks for page 1. Results
 * come back through the ProfileFeedFragmentModule.IModuleListener callbacks: the first page
 * creates the FeedAdapter, and later pages are appended to it. The adapter's callback either asks
 * for another page or plays a tapped episode.
 */
package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.UserProfileActivity
import com.melvelio.aravali.model.response.UserActivityResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.FeedAdapter
import com.melvelio.aravali.views.adapter.ChannelAdapter
import com.melvelio.aravali.views.module.ProfileFeedFragmentModule
import com.melvelio.aravali.views.viewmodel.ProfileFeedFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory

class ProfileFeedFragment : BaseFragment(), ProfileFeedFragmentModule.IModuleListener {

    private var viewModel: ProfileFeedFragmentViewModel? = null
    private var mUserMeta: User? = null
    private var feedAdapter: FeedAdapter? = null

    companion object {
        fun newInstance(user: User?): ProfileFeedFragment {
            val fragment = ProfileFeedFragment()
            val args = Bundle()
            // The user must be non-null because of the !!, and the arguments hold the result of
            // user.copy() rather than the caller's object.
            args.putParcelable("user", user?.copy()!!)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profile_common_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment through ViewModelProviders.of(this), so the same view model is
        // returned for as long as the fragment's ViewModelStore lives.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(
            ProfileFeedFragmentViewModel::class.java
        )
        if (arguments?.containsKey("user") == true) {
            mUserMeta = arguments?.getParcelable("user")
        }

        // Paging starts at 1, and it needs a user with a non-null id from the arguments, or the !!
        // throws.
        viewModel?.getFeedData(mUserMeta?.id!!, 1)

    }

    override fun onGetUserFeedApiSuccess(response: UserActivityResponse) {
        // Later steps call requireView(), which throws when there is no view, so results that
        // arrive after detaching are dropped here.
        if (activity == null) return
        // Only a non-null, non-empty first page builds the list; a later page, even an empty one,
        // goes to the existing adapter. A null or empty first page shows the no-data message and
        // hides the list.
        if (isAdded && requireView().findViewById<RecyclerView>(R.id.rcv) != null && response.activities != null && (response.activities!!.size != 0 || requireView().findViewById<RecyclerView>(R.id.rcv).adapter != null)) {
            // hasMore must be present in the response, because the !! throws on null.
            setFeedAdapter(response.activities!!, response.hasMore!!)
        } else if (isAdded && requireView().findViewById<AppCompatTextView>(R.id.noDataTv) != null && requireView().findViewById<RecyclerView>(
                R.id.rcv
            ) != null && requireView().findViewById<RecyclerView>(R.id.rcv).adapter == null
        ) {
            requireView().findViewById<NestedScrollView>(R.id.noDataNSV).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.noDataTv)?.apply {
                visibility = View.VISIBLE
                text = getString(R.string.no_episode_played_yet)
            }
            requireView().findViewById<RecyclerView>(R.id.rcv).visibility = View.GONE
        }
    }

    override fun onGetUserFeedApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) return
        // A failed page only shows the message; the list and adapter stay as they were, and no
        // retry is made.
        showToast(message, 0)
    }

    private fun setFeedAdapter(
        feedList: ArrayList<UserProfileActivity>,
        hasMore: Boolean
    ) {
        // The adapter's presence decides the path: null means this is the first page and the list
        // is built, otherwise the page is appended.
        if (requireView().findViewById<RecyclerView>(R.id.rcv).adapter == null) {

            val linearLayoutManager = LinearLayoutManager(activity)

            // The decoration count is checked so that the spacing decoration is added only once,
            // even if the adapter is built again on the same RecyclerView.
            if (requireView().findViewById<RecyclerView>(R.id.rcv).itemDecorationCount == 0) {
                requireView().findViewById<RecyclerView>(R.id.rcv).addItemDecoration(
                    ChannelAdapter.ItemDecoration(
                        0, CommonUtil.dpToPx(15), CommonUtil.dpToPx(70),
                        0, CommonUtil.dpToPx(15)
                    )
                )
            }

            requireView().findViewById<RecyclerView>(R.id.rcv).layoutManager =
                linearLayoutManager
            // The adapter reports an Int as a page number to load, which goes back through
            // getFeedData, or an Episode to play.
            feedAdapter = FeedAdapter(activity!!, mUserMeta!!, feedList, hasMore) {
                when (it) {
                    is Int -> {
                        viewModel?.getFeedData(mUserMeta?.id!!, it)
                    }
                    is Episode -> {
                        // The round trip through JSON builds a separate Channel, so replacing its
                        // episodes below does not change the object held by the episode.
                        val channel = Gson().fromJson(
                            Gson().toJson(it.channel),
                            Channel::class.java
                        )
                        // The channel's list is cut down to just the tapped episode, which is why
                        // index 0 is passed to MusicPlayer.play.
                        channel.episodes = ArrayList()
                        channel.episodes!!.add(it)
                        MusicPlayer.play(
                            channel,
                            0,
                            "profile_feed_fragment_adapter",
                            "profile_feed_episode"
                        )
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rcv).adapter = feedAdapter
        } else {
            (requireView().findViewById<RecyclerView>(R.id.rcv).adapter as FeedAdapter).addMoreFeedData(
                feedList,
                hasMore
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is released when the fragment itself is destroyed, not when only its view
        // is destroyed.
        viewModel?.onDestroy()
    }

}
