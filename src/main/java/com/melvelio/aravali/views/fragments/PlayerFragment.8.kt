package com.melvelio.aravali.views.fragments

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.EpisodeCommentAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel
import com.melvelio.aravali.views.widgets.scroller.CenterLayoutManager

class PlayerFragment : BottomSheetBaseFragment(), PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    private var viewModel: PlayerFragmentViewModel? = null

    companion object {
        val TAG: String = PlayerFragment::class.java.simpleName

    }

    private var tempCommentItemId: Int = -1

    private var episodeCommentsList: ArrayList<Comment>? = null

    // Appends the received comments; on the first page also sets up the comment list and its adapter.
    override fun onEpisodeCommentsResponse(episodeComments: EpisodeCommentsResponse) {
        // The response can arrive after the fragment has been detached; the activity!! and
        // context!! calls below rely on this early return.
        if (activity == null || !isAdded) {
            return
        }

        // This list accumulates every page received, not just the latest one.
        if (episodeCommentsList == null) {
            episodeCommentsList = ArrayList()
        }

        // Each response turns the button back on, so the next page can be requested.
        view?.findViewById<MaterialButton>(R.id.buttonMoreComments)?.isEnabled = true
        // commentList must be non-null here, or this throws before anything is shown.
        episodeCommentsList?.addAll(episodeComments.commentList!! as ArrayList<Comment>)

        val rcvEpisodeComments = view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)
        // No adapter yet means this is the first page. Later pages are appended through
        // addMoreComments instead of building a new adapter.
        if (rcvEpisodeComments!!.adapter == null) {
            // The adapter is built from this page's commentList, not from episodeCommentsList.
            val episodeCommentAdapter = EpisodeCommentAdapter(
                context = activity!!,
                list = episodeComments.commentList as ArrayList<Comment>,
                showScrollBack = false,
                listener = object : EpisodeCommentAdapter.Listener {
                    override fun onLike(pos: Int, item: Comment) {
                        // Stored in a field even when the user still has to log in or set a name
                        // first.
                        tempCommentItemId = item.id!!
                        if (FirebaseAuthUserManager.isUserLoggedIn()) {
                            // Liking needs a logged-in user with a name set. A logged-in user with
                            // no stored user makes the !! throw.
                            if (SharedPreferenceManager.getUser()?.hasName()!!) {
                                viewModel?.likeEpisodeComment(commentItemId = tempCommentItemId)
                            } else {
                                // A user without a name is sent to edit the profile instead, and
                                // no like is made.
                                val intent =
                                    Intent(activity, EditProfileActivity::class.java).apply {
                                        this.putExtra(
                                            "user",
                                            SharedPreferenceManager.getUser() as Parcelable?
                                        )
                                        this.putExtra(
                                            "to_edit_profile",
                                            "isFromMainActivity"
                                        )
                                        this.putExtra(
                                            "goto",
                                            "goto_mainactivity"
                                        )
                                    }
                                activity?.startActivity(intent)
                            }
                        } else {
                            // The event type tells the login flow which action started it.
                            login(rxEventType = RxEventType.EPISODE_COMMENT_LIKE)
                        }
                        // The event is sent whether or not the like request was made. Empty or
                        // null text is reported as "".
                        EventsManager.sendCommentLikeEvent(
                            type = "like",
                            commentId = item.id!!,
                            commentText = (if (CommonUtil.textIsEmpty(item.text)) {
                                ""
                            } else {
                                item.text!!
                            })
                        )
                    }

                    override fun onUnlike(pos: Int, item: Comment) {
                        viewModel?.unlikeEpisodeComment(commentItemId = item.id!!)
                        EventsManager.sendCommentLikeEvent(
                            type = "like",
                            commentId = item.id!!,
                            commentText = (if (CommonUtil.textIsEmpty(item.text)) {
                                ""
                            } else {
                                item.text!!
                            })
                        )
                    }

                    override fun onViewReplies(pos: Int, item: Comment) {
                        // The replies fragment is added only inside MainActivity or
                        // SearchActivity, but the event below is sent in every host.
                        if (activity is MainActivity || activity is SearchActivity) {
                            val commentRepliesFragment = CommentRepliesFragment.newInstance(
                                replyComment = item,
                            )
                            FragmentHelper.add(
                                containerViewId = R.id.flBottomSheetPlayer,
                                fragmentManager = childFragmentManager,
                                fragment = commentRepliesFragment,
                                tag = "player_to_comments",
                            )
                        }
                        EventsManager.sendCommentReplyEvent(
                            eventName = "player_comment_view_reply_clicked",
                            commentId = item.id!!,
                            commentText = (if (CommonUtil.textIsEmpty(item.text)) {
                                ""
                            } else {
                                item.text!!
                            }),
                            replyCount = item.noOfReplies ?: 0
                        )
                    }

                    override fun onReply(pos: Int, item: Comment) {
                        if (activity is MainActivity || activity is SearchActivity) {
                            val commentRepliesFragment = CommentRepliesFragment.newInstance(
                                replyComment = item
                            )
                            FragmentHelper.add(
                                containerViewId = R.id.flBottomSheetPlayer,
                                fragmentManager = childFragmentManager,
                                fragment = commentRepliesFragment,
                                tag = "player_to_comments",
                            )
                            // Unlike onViewReplies, this event is sent only when the replies
                            // fragment was actually opened.
                            EventsManager.sendCommentReplyEvent(
                                eventName = "player_comment_reply_clicked",
                                commentId = item.id!!,
                                commentText = (if (CommonUtil.textIsEmpty(item.text)) {
                                    ""
                                } else {
                                    item.text!!
                                }),
                                replyCount = item.noOfReplies ?: 0
                            )
                        }
                    }

                    override fun onLoadMoreComments() {
                    }

                    override fun onShowScrollBack(show: Boolean) {
                    }

                    override fun onEpisodeInfo(episode: Episode) {
                    }

                    override fun onViewProfile(profileId: Int) {
                        // Opening a profile is limited to the same two host activities as replies.
                        if (activity != null && (activity is MainActivity || activity is SearchActivity)) {
                            addProfileFragment(profileId)
                        }
                    }
                }
            )

            // The comments section stays hidden until the first page has arrived.
            if (view?.findViewById<FrameLayout>(R.id.layoutComments)?.visibility != View.VISIBLE
            ) {
                view?.findViewById<FrameLayout>(R.id.layoutComments)?.visibility = View.VISIBLE
            }

            // The count check stops a second decoration, with its 20dp start, top and end margins,
            // from being added on top of the first.
            if (view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.itemDecorationCount == 0) {
                val startMargin = context!!.resources.getDimensionPixelSize(R.dimen.dp_20)
                val endMargin = context!!.resources.getDimensionPixelSize(R.dimen.dp_20)
                val topMargin = context!!.resources.getDimensionPixelSize(R.dimen.dp_20)
                view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)
                    ?.addItemDecoration(
                        EpisodeCommentItemDecoration(
                            startMargin,
                            topMargin,
                            endMargin
                        )
                    )
            }
            view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.apply {
                // The layout manager is set before the adapter is attached.
                layoutManager = CenterLayoutManager(
                    activity!! as Context,
                    LinearLayoutManager.VERTICAL, false
                )
            }

            view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter =
                episodeCommentAdapter
            view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter!!.notifyDataSetChanged()
        } else {
            view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)
                ?.adapter.let {
                    (it as EpisodeCommentAdapter).addMoreComments(
                        episodeComments.commentList as ArrayList<Comment>,
                        false
                    )
                }
        }

        // The button is shown only while the server reports more pages. A null flag makes the !!
        // throw.
        if (episodeComments.isHasMoreServer!!)
            view?.findViewById<MaterialButton>(R.id.buttonMoreComments)?.visibility = View.VISIBLE
        else
            view?.findViewById<MaterialButton>(R.id.buttonMoreComments)?.visibility = View.GONE
    }
}
