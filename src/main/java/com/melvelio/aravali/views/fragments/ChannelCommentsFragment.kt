/*
 * Shows a channel's comments in a paged list inside a parent ChannelRedesignedFragment, and
 * handles taps on them: like, unlike, reply, profile and episode. Loading starts only once the
 * view exists and the fragment is visible. getData asks ChannelCommentsViewModel for a page, and
 * the view model answers through the IModuleListener callbacks here. The first successful page
 * builds EpisodeCommentAdapter with its decoration and layout manager, and later pages are
 * appended to that adapter, while episodeCommentsList keeps every loaded comment so the last one's
 * id can serve as the next page cursor. setChannel must be called before any load, because the
 * slug is read with a non-null assertion.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.adapter.EpisodeCommentAdapter
import com.melvelio.aravali.views.module.ChannelCommentModule
import com.melvelio.aravali.views.viewmodel.ChannelCommentsViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentErrorStates

import kotlinx.android.synthetic.main.fragment_channel_comments.*

class ChannelCommentsFragment : BaseFragment(), ChannelCommentModule.IModuleListener {

    // These three flags gate the first load. isVisibleToUser holds the latest visibility hint,
    // isOnViewCreatedCalled says the views and view model exist, and isSetOrGetDataCalled says a
    // connected fetch was started for the current view, so hints after it do not fetch again.
    private var isVisibleToUser = false
    private var isOnViewCreatedCalled = false
    private var isSetOrGetDataCalled = false
    private var channel: Channel? = null
    private var channelSlug: String? = null
    private var viewModel: ChannelCommentsViewModel? = null
    // Holds every comment received so far across pages, plus comments posted here, which are
    // inserted at the front. It is a separate list from the one handed to the adapter, and its
    // last element gives the cursor for the next page.
    private var episodeCommentsList: ArrayList<Comment>? = null
    // Id of a comment whose like is waiting for login; -1 means none is pending. onLike sets it,
    // and the EPISODE_COMMENT_LIKE bus handler consumes it once and resets it.
    private var tempCommentItemId = -1

    companion object {
        /**
         * Takes no arguments; the channel arrives later through setChannel.
         */
        fun newInstance(): ChannelCommentsFragment {
            return ChannelCommentsFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_channel_comments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model must exist before getData runs further down, since getData and the bus
        // handler both call into it.
        viewModel = ViewModelProviders.of(
                this,
                FragmentViewModelFactory(this)
        ).get(ChannelCommentsViewModel::class.java)

        // The bus subscription is registered in the view model's appDisposable container.
        // COMMENT_LIKE and REPLY only redraw all rows. EPISODE_COMMENT_LIKE replays the like
        // parked in tempCommentItemId, so a like tapped while logged out is sent once with that
        // id; an event arriving with nothing parked (-1) does nothing.
        viewModel?.appDisposable?.add(
                RxBus.listen(RxEvent.Action::class.java).subscribe {
                    when (it.eventType) {
                        RxEventType.COMMENT_LIKE, RxEventType.REPLY -> {
                            recycleView?.adapter?.notifyDataSetChanged()
                        }

                        RxEventType.EPISODE_COMMENT_LIKE -> {
                            if (tempCommentItemId > -1) {
                                viewModel?.likeEpisodeComment(tempCommentItemId)
                                tempCommentItemId = -1
                            }
                        }

                        else -> {

                        }
                    }
                }
        )

        // Set before the visibility check, so a hint arriving after this point fetches directly in
        // setUserVisibleHint instead of waiting for this method.
        isOnViewCreatedCalled = true

        if (isVisibleToUser) {
            getData()
        }

        // Retry from the error view hides it and runs the same connectivity check and fetch as the
        // first load.
        errorState.setListener(object : UIComponentErrorStates.Listener {
            override fun onButtonClicked() {
                errorState.visibility = View.GONE
                getData()
            }
        })

        // Jumps the list back to its first row and asks the parent to scroll as well; the cast
        // assumes the parent is a ChannelRedesignedFragment.
        scrollBack.setOnClickListener {
            recycleView!!.scrollToPosition(0)
            scrollBack.visibility = View.GONE
            (parentFragment as ChannelRedesignedFragment).scrollToTop()
        }
    }

    // Stores the channel and its slug. getData and onLoadMoreComments pass the slug to the view
    // model with a non-null assertion, and sendEvent and the adapter read the channel.
    fun setChannel(channel: Channel?) {
        this.channel = channel
        this.channelSlug = channel?.slug
    }

    // Fetches one page when online; when offline it shows the error view with the retry label
    // instead. isSetOrGetDataCalled is set only on the online path, so a fragment first shown
    // while offline fetches again on its next visible hint.
    private fun getData() {
        if (ConnectivityReceiver.isConnected(activity!!)) {
            preLoader.visibility = View.VISIBLE
            isSetOrGetDataCalled = true

            // An empty cursor asks for the first page. Once a list is shown, a retry passes the id
            // of the last loaded comment instead, as onLoadMoreComments does.
            val cursor = if (rcvEpisodeComments?.adapter != null && !episodeCommentsList.isNullOrEmpty()) episodeCommentsList!!.last().id!!.toString() else ""
            viewModel?.getChannelComments(channelSlug!!, cursor)
        } else {
            errorState.visibility = View.VISIBLE
            errorState.setData(
                    "",
                    getString(R.string.no_internet_connection),
                    getString(R.string.retry)
            )
        }
    }

    // Both flags are cleared so that, if the view is created again, onViewCreated or the next
    // visible hint triggers a fresh load.
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel?.onDestroy()
        isSetOrGetDataCalled = false
        isOnViewCreatedCalled = false
    }

    // Once the view exists, the first visible hint triggers getData. isSetOrGetDataCalled stops
    // later hints from fetching again. Before onViewCreated, only isVisibleToUser is recorded so
    // that onViewCreated can make the call.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isOnViewCreatedCalled) {
            if (isVisibleToUser && !isSetOrGetDataCalled) {
                getData()
            }
        }
    }

    // A posted comment goes to index 0 of both episodeCommentsList and the adapter, so it appears
    // at the top. A response without a comment only shows the toast.
    override fun onCommentPostSuccess(commentDataResponse: CommentDataResponse) {
        if (activity != null && isAdded) {
            Toast.makeText(activity!!, R.string.comment_post_success, Toast.LENGTH_SHORT).show()
            if (commentDataResponse.comment != null) {
                episodeCommentsList?.add(0, commentDataResponse.comment)
                val adapter = requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter as EpisodeCommentAdapter?
                adapter?.insertCommentItem(commentDataResponse.comment, 0)
            }
        }
    }

    override fun onCommentPostFailure(msg: String) {
        if (activity != null && isAdded)
            showToast(msg, Toast.LENGTH_SHORT)
    }

    // Like and unlike results update the matching row through the adapter by comment id; the
    // failure callbacks only show a toast.
    override fun onCommentLikeSuccess(commentId: Int) {
        if (activity != null && isAdded) {
            val adapter = requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments).adapter as EpisodeCommentAdapter
            adapter.updateCommentLikeUnlike(commentId, true)
        }
    }

    override fun onCommentLikeFailure(commentId: Int) {
        if (activity != null && isAdded) {
            showToast("Error while liking comment", Toast.LENGTH_SHORT)
        }
    }

    override fun onCommentUnlikeSuccess(commentId: Int) {
        if (activity != null && isAdded) {
            val adapter = requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments).adapter as EpisodeCommentAdapter
            adapter.updateCommentLikeUnlike(commentId, false)
        }
    }

    override fun onCommentUnlikeFailure(commentId: Int) {
        if (activity != null && isAdded) {
            showToast("Error while unliking comment", Toast.LENGTH_SHORT)
        }
    }

    // Handles every page, first and later. Each page's comments are appended to
    // episodeCommentsList before the empty check, which keeps the cursor in step. With no adapter
    // yet, an empty first page shows the noCommentTv view and returns before any adapter or scroll
    // listener is set; otherwise the adapter is built from this page. With an adapter already
    // attached, the page is appended through addMoreComments together with the server's has-more
    // flag.
    override fun onChannelCommentsApiSuccess(response: EpisodeCommentsResponse?) {
        if (activity != null && isAdded) {

            // Created lazily on the first successful response.
            if (episodeCommentsList == null) episodeCommentsList = arrayListOf()

            errorState.visibility = View.GONE
            preLoader.visibility = View.GONE
            episodeCommentsList!!.addAll(response?.commentList!! as ArrayList<Comment>)
            if (requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments).adapter == null) {
                if (response.commentList.isEmpty()) {
                    requireView().findViewById<NestedScrollView>(R.id.noCommentTv).visibility = View.VISIBLE
                    return
                }
                val adapter = EpisodeCommentAdapter(
                        activity!!,
                        response.commentList as ArrayList<Comment>,
                        response.isHasMoreServer!!,
                        object : EpisodeCommentAdapter.Listener {

                            // Called by the adapter when more rows are wanted. It uses the id of
                            // the last loaded comment as the cursor, or an empty cursor if nothing
                            // is loaded. When offline it shows a toast and does not call the view
                            // model.
                            override fun onLoadMoreComments() {
                                if (ConnectivityReceiver.isConnected(activity)) {
                                    var lastViewedEpisodeCommentId = ""
                                    episodeCommentsList?.let { lastViewedEpisodeCommentId = if (it.size > 0) episodeCommentsList!![episodeCommentsList!!.size - 1].id!!.toString() else "" }
                                    viewModel?.getChannelComments(channelSlug!!, lastViewedEpisodeCommentId)
                                } else {
                                    showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                                }
                            }

                            override fun onShowScrollBack(show: Boolean) {
                                scrollBack.visibility = if (show) View.VISIBLE else View.GONE
                            }

                            override fun onEpisodeInfo(episode: Episode) {
                                if (parentFragment != null && parentFragment is ChannelRedesignedFragment) {
                                    (parentFragment as ChannelRedesignedFragment).addFragment(
                                            EpisodeInfoFragment.newInstance(
                                                    channel?.slug!!,
                                                    episode.slug!!
                                            ), "channel_to_episode_info"
                                    )
                                }
                            }

                            // The comment id is stored before the login check, so a like started
                            // while logged out can be replayed by the EPISODE_COMMENT_LIKE bus
                            // handler. A logged-in user without a name is sent to
                            // EditProfileActivity instead; the like is not sent then, though the
                            // id stays stored.
                            override fun onLike(pos: Int, item: Comment) {
                                sendEvent("channel_comments_like_clicked", item, pos).addProperty("like_status", true).send()
                                tempCommentItemId = item.id!!
                                if (FirebaseAuthUserManager.isUserLoggedIn()) {
                                    val user = SharedPreferenceManager.getUser()
                                    if (user?.hasName()!!) {
                                        viewModel?.likeEpisodeComment(tempCommentItemId)
                                    } else {
                                        val intent = Intent(activity, EditProfileActivity::class.java)
                                        intent.putExtra("user", SharedPreferenceManager.getUser() as Parcelable?)
                                        intent.putExtra("to_edit_profile", "isFromMainActivity")
                                        intent.putExtra("goto", "goto_mainactivity")
                                        activity?.startActivity(intent)
                                    }
                                } else {
                                    login(RxEventType.EPISODE_COMMENT_LIKE)
                                }
                            }

                            // Unlike has no login or name check here and goes straight to the view
                            // model.
                            override fun onUnlike(pos: Int, item: Comment) {
                                sendEvent("channel_comments_like_clicked", item, pos).addProperty("like_status", false).send()
                                viewModel?.unlikeEpisodeComment(item.id!!)
                            }

                            override fun onViewReplies(pos: Int, item: Comment) {
                                // reply_count falls back to 0 when the comment has no reply count.
                                sendEvent("channel_comments_reply_clicked", item, pos).addProperty("reply_count", item.noOfReplies
                                        ?: 0).send()
                                if (parentFragment != null && parentFragment is ChannelRedesignedFragment) {
                                    (parentFragment as ChannelRedesignedFragment).addFragment(
                                            CommentRepliesFragment.newInstance(item),
                                            "player_to_comments"
                                    )
                                }
                            }

                            // Uses the same login and name gates as onLike. Only a logged-in user
                            // with a name reaches the replies screen, and a logged-out user goes
                            // through login with the REPLY event type.
                            override fun onReply(pos: Int, item: Comment) {
                                sendEvent("channel_comments_view_reply_clicked", item,
                                        pos).send()
                                if (FirebaseAuthUserManager.isUserLoggedIn()) {
                                    val user = SharedPreferenceManager.getUser()
                                    if (user?.hasName()!!) {
                                        if (parentFragment != null && parentFragment is ChannelRedesignedFragment) {
                                            (parentFragment as ChannelRedesignedFragment).addFragment(
                                                    CommentRepliesFragment.newInstance(item),
                                                    "player_to_comments"
                                            )
                                        }
                                    } else {
                                        val intent = Intent(activity, EditProfileActivity::class.java)
                                        intent.putExtra(
                                                "user",
                                                SharedPreferenceManager.getUser() as Parcelable?
                                        )
                                        intent.putExtra(
                                                "to_edit_profile",
                                                "isFromMainActivity"
                                        )
                                        intent.putExtra(
                                                "goto",
                                                "goto_mainactivity"
                                        )
                                        activity?.startActivity(intent)
                                    }
                                } else {
                                    login(RxEventType.REPLY)
                                }
                            }

                            override fun onViewProfile(profileId: Int) {
                                if (parentFragment != null && parentFragment is ChannelRedesignedFragment) {
                                    (parentFragment as ChannelRedesignedFragment).addFragment(
                                            ProfileFragment.newInstance(profileId),
                                            "comment_to_profile"
                                    )
                                }
                            }
                        }
                )
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.apply {
                    if (visibility != View.VISIBLE) visibility = View.VISIBLE
                }
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.apply {
                    // Only added when the list has no decoration yet, so the spacing is never
                    // applied twice to the same RecyclerView.
                    if (itemDecorationCount == 0) {
                        val context = this@ChannelCommentsFragment.context
                        val resources = context!!.resources

                        val itemPadding = resources.getDimensionPixelSize(R.dimen.dp_20)
                        val leftItemPadding = resources.getDimensionPixelSize(R.dimen.dp_20)
                        val rightItemPadding = resources.getDimensionPixelSize(R.dimen.dp_20)
                        val lastItemSpace = resources.getDimensionPixelSize(R.dimen.dp_70)
                        val topItemPadding = resources.getDimensionPixelSize(R.dimen.dp_20)

                        addItemDecoration(
                                CommentItemDecoration(
                                        rightItemPadding,
                                        leftItemPadding,
                                        itemPadding,
                                        topItemPadding,
                                        lastItemSpace
                                )
                        )
                    }
                }
                // The layout manager and adapter are attached after the decoration. The channel is
                // handed to the adapter after it is attached, with a non-null assertion.
                rcvEpisodeComments?.layoutManager = WrapContentLinearLayoutManager()
                rcvEpisodeComments?.adapter = adapter
                rcvEpisodeComments?.adapter!!.notifyDataSetChanged()
                adapter.setChannel(channel!!)
            } else {
                rcvEpisodeComments?.visibility = View.VISIBLE
                (rcvEpisodeComments?.adapter as EpisodeCommentAdapter).addMoreComments(
                        response.commentList as ArrayList<Comment>,
                        response.isHasMoreServer!!
                )
            }
            // Registers the scroll listener that hides or shows the bottom player; it runs after
            // every page that reaches this point.
            setScrollListener()
        }
    }

    // Returns an unsent builder preloaded with channel and episode properties; callers add their
    // own property and call send. Every channel field and the comment's episode are read with
    // non-null assertions.
    fun sendEvent(eventTitle: String, item: Comment, pos: Int): EventsManager.EventBuilder {
        return EventsManager.setEventName(eventTitle)
                .addProperty("channel_id", channel?.id!!)
                .addProperty("channel_slug", channel?.slug!!)
                .addProperty("channel_title", channel?.title!!)
                .addProperty("comment_count", channel?.totalComments!!)
                .addProperty("comment_index", pos)
                .addProperty("comment_id", item.id)
                .addProperty("episode_id", item.episode!!.id)
                .addProperty("episode_title", item.episode!!.title)
                .addProperty("episode_slug", item.episode!!.slug)
    }

    // Hides the loader and the list and shows the error view, whose button calls getData again.
    override fun onChannelCommentsApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            preLoader.visibility = View.GONE
            rcvEpisodeComments.visibility = View.GONE
            errorState.visibility = View.VISIBLE
        }
    }

    // Sets spacing for comment rows. Every row gets the side margins, only adapter position 0 gets
    // the top margin, and the bottom gap is lastItemSpace on the final row and verticalSpaceHeight
    // on the rest.
    class CommentItemDecoration(
            private val leftMargin: Int,
            private val rightMargin: Int,
            private val topMargin: Int,
            private val verticalSpaceHeight: Int,
            private val lastItemSpace: Int,
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // A view that reports NO_POSITION keeps the top offset the base call gave it.
            if (parent.getChildAdapterPosition(view) != RecyclerView.NO_POSITION) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = topMargin
                }
            }
            outRect.left = leftMargin
            outRect.right = rightMargin
            // Example: with 5 items and a lastItemSpace of dp_70, position 4 gets a dp_70 bottom
            // and returns early, while positions 0 to 3 get verticalSpaceHeight. A lastItemSpace
            // of 0 skips the check, so every row gets verticalSpaceHeight.
            if (lastItemSpace != 0) {
                if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
                    outRect.bottom = lastItemSpace
                    return
                }
            }
            outRect.bottom = verticalSpaceHeight
        }
    }

    // requireView throws IllegalStateException when no view exists, so reading this outside the
    // view's lifetime fails instead of returning null.
    val recycleView: RecyclerView? get() = requireView().findViewById(R.id.rcvEpisodeComments)

    // True while scrolling has hidden the bottom player, so hide and show are each called once per
    // change of direction.
    private var isViewMadeHide = false

    private var firstVisibleInListview = 0
    private var lastVisiblePosition = 0

    // Compares each scroll's first visible position with the previous one: moving down the list
    // hides the bottom player and moving up shows it. Example: with the baseline at 3, reaching 5
    // hides the player, going back to 4 shows it, and 4 then becomes the baseline.
    private fun setScrollListener() {
        val layoutManager = recycleView?.layoutManager as LinearLayoutManager
        firstVisibleInListview = layoutManager.findFirstVisibleItemPosition()
        var isFirstTime = true
        recycleView?.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                // The first callback only arms the listener, so the baseline taken from the layout
                // manager above is compared from the second callback onward.
                if (!isFirstTime) {
                    val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
                    if (firstItemPosition > firstVisibleInListview) {
                        if (!isViewMadeHide) {
                            hideBottomPlayer()
                            isViewMadeHide = true
                        }
                    } else if (firstItemPosition < firstVisibleInListview) {
                        if (isViewMadeHide) {
                            showBottomPlayer()
                            isViewMadeHide = false
                        }
                    }
                    // While the first visible row is within the first six positions (0 to 5), the
                    // scroll-back button is hidden.
                    if (firstItemPosition < 6) {
                        scrollBack.visibility = View.GONE
                    }
                    firstVisibleInListview = firstItemPosition
                }
                isFirstTime = false
            }
        })
    }

    // Swallows IndexOutOfBoundsException thrown by RecyclerView during layout
    inner class WrapContentLinearLayoutManager : LinearLayoutManager(context) {
        /**
         * A layout pass that throws IndexOutOfBoundsException is logged and ends without
         * completing the child layout.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("TAG", "meet a IOOBE in RecyclerView")
            }
        }
    }
}
