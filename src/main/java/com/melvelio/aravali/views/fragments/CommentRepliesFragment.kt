/*
 * Shows one comment with its replies and lets the user like or unlike the comment and its replies
 * and post new replies from a bottom dialog. newInstance puts the comment into the arguments;
 * onViewCreated reads it back, gets the view model, and calls setupViews, which fills the header
 * and asks for the replies. The view model reports back through the callback overrides at the end,
 * which update the shared comment, commentRepliesList and the list view. RxBus ties this screen to
 * others: a pending like in tempCommentItemId is resumed when an EPISODE_COMMENT_LIKE event
 * arrives, and REPLY or COMMENT_LIKE events are published after a reply is posted or the main
 * comment's like state changes.
 */
package com.melvelio.aravali.views.fragments

import android.app.Dialog
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.GetRepliesOfCommentResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.EpisodeCommentAdapter
import com.melvelio.aravali.views.module.CommentRepliesFragmentModule
import com.melvelio.aravali.views.viewmodel.CommentRepliesFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentToolbar
import com.melvelio.aravali.views.widgets.scroller.CenterLayoutManager
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_comment_replies.view.*

class CommentRepliesFragment : BaseFragment(),
    CommentRepliesFragmentModule.ICommentRepliesFragmentModuleCallBack {

    companion object {

        /**
         * Stores the comment under the "comment" key, which onViewCreated reads back; a null
         * comment leaves the bundle empty.
         */
        fun newInstance(comment: Comment?): CommentRepliesFragment {
            val fragment = CommentRepliesFragment()
            val bundle = Bundle()
            comment?.let {
                bundle.putParcelable("comment", comment)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    private var viewModel: CommentRepliesFragmentViewModel? = null
    private var comment: Comment? = null
    // Replies in display order. Each replies response appends to it, and a posted reply goes in at
    // index 0; it is the list handed to each adapter built in onRepliesOfCommentResponse.
    private var commentRepliesList: ArrayList<Comment>? = null
    // Id of the comment or reply whose like button was last tapped; -1 means no like is waiting.
    // The RxBus EPISODE_COMMENT_LIKE handler likes this id and then resets it to -1.
    private var tempCommentItemId: Int = -1
    // Set to true 250 ms after the reply dialog opens and back to false when it closes; the layout
    // listener in showWriteReplyDialog only dismisses the dialog while it is true.
    private var isCommentDialogShown: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comment_replies, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory gets this fragment; the view model's results come back through the
        // ICommentRepliesFragmentModuleCallBack overrides below.
        viewModel = ViewModelProviders.of(
            this,
            FragmentViewModelFactory(this)
        ).get(CommentRepliesFragmentViewModel::class.java)
        // The comment must be read before setupViews, which builds the header and the replies
        // request from it.
        arguments?.let {
            comment = it.getParcelable("comment")
            comment?.let {
                // Empty text is sent as "" and a null reply count as 0.
                EventsManager.sendCommentReplyEvent("replies_screen_viewed", if (CommonUtil.textIsEmpty(it.text)) "" else it.text!!, it.id!!, it.noOfReplies ?: 0)
            }
        }
        setupViews()
        viewModel?.apply {
            appDisposable?.apply {
                // The subscription is added to the view model's appDisposable, so it lives as long
                // as that container does, not just as long as this view.
                val disposable = RxBus.listen(RxEvent.Action::class.java)
                    .subscribe(object : Consumer<RxEvent.Action> {
                        override fun accept(rxEvent: RxEvent.Action) {

                            // Events can arrive while the fragment is detached, so they are
                            // ignored unless it is added.
                            if (isAdded) {
                                when (rxEvent.eventType) {
                                    RxEventType.EPISODE_COMMENT_LIKE -> {
                                        // Inside viewModel.apply, likeEpisodeComment resolves to
                                        // the view model's method. A like started before login is
                                        // always sent as a like, never an unlike, and the id is
                                        // cleared so a second event does nothing.
                                        if (tempCommentItemId > -1) {
                                            likeEpisodeComment(tempCommentItemId)
                                            tempCommentItemId = -1
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    })
                add(disposable)
            }
        }
    }

    private fun setupViews() {
        // The header shows the parent comment, not a reply.
        ImageManager.loadImageCircular(requireView().commentorIv, comment?.user?.avatar?.size_64)
        requireView().tvUserName.text = comment?.user?.name
        requireView().tvCommentTime.text = TimeUtils.getDisplayDate(activity!!, comment?.commentOn)
        requireView().tvUserComment.text = comment?.text

        var likeImg: Int
        // Starts from an empty list; the request result arrives in onRepliesOfCommentResponse or
        // onRepliesOfCommentFailure.
        commentRepliesList = ArrayList()
        viewModel?.getCommentReplies(comment?.id!!, "")
        if (comment?.isLiked == true) {
            likeImg = R.drawable.ic_like_filled
        } else {
            likeImg = R.drawable.ic_like_hollow
        }
        requireView().imgCommentLike.setImageResource(likeImg)
        // The count is only set when noOfLikes is non-null; a zero count is made INVISIBLE, not
        // GONE, so the row keeps its layout.
        comment?.reactions?.noOfLikes?.let {
            requireView().tvCommentLikeCount.text = it.toString()
            requireView().tvCommentLikeCount.visibility = if (it > 0) View.VISIBLE else View.INVISIBLE
        }

        updateToolbarTitle()
        // Back pops this fragment off the fragment manager's back stack.
        requireView().toolbar.setClickListener(object: UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                fragmentManager?.popBackStack()
            }

            override fun onMenuOptionClicked(integer: Int?) {
                when (integer) {
                    R.id.whatsapp_share -> {
                    }
                    null -> {}
                    else -> {}
                }
            }
        })

        // The reply field works as a button. Only ACTION_UP runs the gate and returns true to
        // consume it; other actions return false and go on to the EditText. The gate shows the
        // dialog for a logged-in user with a name, sends a logged-in user without a name to
        // EditProfileActivity, and starts login with REPLY otherwise.
        requireView().etReply?.setOnTouchListener { _, motionEvent ->
            when (motionEvent?.action) {
                MotionEvent.ACTION_UP -> {
                    if (FirebaseAuthUserManager.isUserLoggedIn()) {
                        val user = SharedPreferenceManager.getUser()
                        if (user?.hasName()!!) {
                            showWriteReplyDialog()
                            comment?.let {
                                EventsManager.sendCommentReplyEvent("replies_write_reply_clicked", if (CommonUtil.textIsEmpty(it.text)) "" else it.text!!, it.id!!, it.noOfReplies ?: 0)
                            }
                        } else {
                            val intent = Intent(activity, EditProfileActivity::class.java)
                            intent.putExtra("user", SharedPreferenceManager.getUser())
                            intent.putExtra("to_edit_profile", "isFromMainActivity")
                            intent.putExtra("goto", "goto_mainactivity")
                            activity?.startActivity(intent)
                        }
                    } else {
                        login(RxEventType.REPLY)
                    }
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }

        // Same gate as the reply field, but it sends no analytics event.
        requireView().tvReply.setOnClickListener {
            if (FirebaseAuthUserManager.isUserLoggedIn()) {
                val user = SharedPreferenceManager.getUser()
                if (user?.hasName()!!) {
                    showWriteReplyDialog()
                } else {
                    val intent = Intent(activity, EditProfileActivity::class.java)
                    intent.putExtra("user", SharedPreferenceManager.getUser())
                    intent.putExtra("to_edit_profile", "isFromMainActivity")
                    intent.putExtra("goto", "goto_mainactivity")
                    activity?.startActivity(intent)
                }
            } else {
                login(RxEventType.REPLY)
            }
        }

        requireView().imgCommentLike.setOnClickListener {
            // Saved before the login check so that, if login is needed, the EPISODE_COMMENT_LIKE
            // event afterwards can resume the like on this id.
            tempCommentItemId = comment?.id!!
            if (FirebaseAuthUserManager.isUserLoggedIn()) {
                val user = SharedPreferenceManager.getUser()
                if (user?.hasName()!!) {
                    comment?.let {
                        // Toggles on the current isLiked. The icon and count change only in
                        // onCommentLikeSuccess or onCommentUnlikeSuccess, not here.
                        if (it.isLiked == true) {
                            viewModel?.unlikeEpisodeComment(it.id!!)
                        } else {
                            viewModel?.likeEpisodeComment(it.id!!)
                        }
                    }
                } else {
                    val intent = Intent(activity, EditProfileActivity::class.java)
                    intent.putExtra("user", SharedPreferenceManager.getUser())
                    intent.putExtra("to_edit_profile", "isFromMainActivity")
                    intent.putExtra("goto", "goto_mainactivity")
                    activity?.startActivity(intent)
                }
            } else {
                login(RxEventType.EPISODE_COMMENT_LIKE)
            }
        }
    }

    private fun updateToolbarTitle() {
        comment?.let {
            // Called at setup and again after a reply is posted, when noOfReplies has been
            // incremented.
            requireView().toolbar.setTitle("Replies (${it.noOfReplies})")
        }
    }

    private fun showWriteReplyDialog() {
        // A plain Dialog styled as a bottom sheet: transparent background, bottom gravity, full
        // width, wrap-content height, and the keyboard forced open.
        val dialog = Dialog(activity!!)
        val sheetView = LayoutInflater.from(activity!!).inflate(R.layout.bs_comment_dialog, null, false)
        dialog.setContentView(sheetView)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val subHeader = sheetView.findViewById<TextView>(R.id.title)
        val inputEt = sheetView.findViewById<EditText>(R.id.inputEt)
        val button = sheetView.findViewById<MaterialButton>(R.id.sendBtn)

        subHeader?.text = getString(R.string.write_your_reply)
        inputEt?.hint = getString(R.string.type_your_reply)
        // Focus on the input is what brings up the keyboard when the dialog opens.
        if (inputEt != null && !inputEt.hasFocus()) inputEt.requestFocus()
        inputEt?.imeOptions = EditorInfo.IME_ACTION_SEND

        // The keyboard's send action takes the same path as the send button, but without the
        // analytics event.
        inputEt?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val reply = inputEt.text.toString()
                // Every reply posts to the parent comment's id, even when the dialog was opened
                // from a reply row.
                if (!CommonUtil.textIsEmpty(reply)) {
                    // The keyboard is hidden before dismissing, so it does not stay on screen over
                    // the fragment.
                    dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    viewModel?.postCommentReply(comment?.id!!, reply)
                    v.clearFocus()
                    dialog.dismiss()
                    isCommentDialogShown = false
                } else {
                    // An empty reply keeps the dialog open and turns the sub-header into an orange
                    // prompt.
                    subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                    subHeader?.text = getString(R.string.please_write_you_reply_here)
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // A null inputEt gives the string "null" here, which is not empty.
        button?.setOnClickListener {
            val reply = inputEt?.text.toString()
            if (!CommonUtil.textIsEmpty(reply)) {
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                viewModel?.postCommentReply(comment?.id!!, reply)
                inputEt?.clearFocus()
                dialog.dismiss()
                isCommentDialogShown = false
                comment?.let {
                    EventsManager.sendCommentReplySendEvent(if (CommonUtil.textIsEmpty(it.text)) "" else it.text!!, it.id!!, reply)
                }
            } else {
                subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                subHeader?.text = getString(R.string.please_write_you_reply_here)
            }
        }
        // Closing the dialog either way hides the keyboard.
        dialog.setOnDismissListener {
            CommonUtil.hideKeyboard(activity!!)
        }
        dialog.setOnCancelListener {
            CommonUtil.hideKeyboard(activity!!)
        }
        // Dismiss the dialog once the sheet drops back to the bottom of the screen (keyboard closed)
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // The listener sits on the fragment's view tree and checks whether the sheet's bottom
            // edge lies within dp_70 of the screen bottom. For example, with a screen height of
            // 2000 px and dp_70 at 210 px, a sheet at top 1500 and height 400 gives 1900 >= 1790,
            // so the dialog is dismissed. Raised above an open keyboard at top 800, it gives 1200
            // and stays. After dismissing, the listener removes itself.
            override fun onGlobalLayout() {
                activity?.let {
                    val location = IntArray(2)
                    sheetView.getLocationOnScreen(location)
                    val windowManager = it.windowManager
                    val display = windowManager.defaultDisplay
                    val size = Point()
                    display.getSize(size)
                    val height = size.y
                    if (isCommentDialogShown) {
                        if (location[1] + sheetView.height >= height - resources.getDimensionPixelSize(R.dimen.dp_70)) {
                            isCommentDialogShown = false
                            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            inputEt?.clearFocus()
                            dialog.dismiss()
                            view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    }
                }
            }
        })
        dialog.show()
        // The 250 ms wait keeps the layout passes that happen while the keyboard is still opening
        // from closing the dialog at once.
        Handler().postDelayed(object: Runnable {
            override fun run() {
                isCommentDialogShown = true
            }
        }, 250)
    }

    // Each response appends its replies to commentRepliesList and builds a new adapter over the
    // whole list. Nothing is shown unless the fragment is still added to an activity.
    override fun onRepliesOfCommentResponse(
        commentId: Int,
        repliesResponse: GetRepliesOfCommentResponse
    ) {
        activity?.let {
            if(isAdded) {
                (repliesResponse.replies!! as ArrayList<Comment>).let {
                    // Guards the case where a response arrives before setupViews has created the
                    // list.
                    if (commentRepliesList == null)
                        commentRepliesList = ArrayList()
                    commentRepliesList!!.addAll(it)
                    val adapter = EpisodeCommentAdapter(
                        activity!!,
                        commentRepliesList!!,
                        false,
                        object : EpisodeCommentAdapter.Listener {

                            // Like on a reply uses the same gate and pending-id scheme as the
                            // header like. The analytics event is sent whether or not the user is
                            // logged in.
                            override fun onLike(position: Int, item: Comment) {
                                tempCommentItemId = item.id!!
                                if (FirebaseAuthUserManager.isUserLoggedIn()) {
                                    val user = SharedPreferenceManager.getUser()
                                    if (user?.hasName()!!) {
                                        viewModel?.likeEpisodeComment(item.id!!)
                                    } else {
                                        val intent = Intent(activity, EditProfileActivity::class.java)
                                        intent.putExtra("user", SharedPreferenceManager.getUser())
                                        intent.putExtra("to_edit_profile", "isFromMainActivity")
                                        intent.putExtra("goto", "goto_mainactivity")
                                        activity?.startActivity(intent)
                                    }
                                } else {
                                    login(RxEventType.EPISODE_COMMENT_LIKE)
                                }
                                comment?.let { mainComment ->
                                    EventsManager.sendCommentReplyLikeEvent("replies_reply_like_clicked", item.id!!, item.text!!, mainComment.id!!, if (CommonUtil.textIsEmpty(mainComment.text)) "" else mainComment.text!!, "like")
                                }
                            }

                            // Unlike calls the view model straight away, with no login or name
                            // check.
                            override fun onUnlike(position: Int, item: Comment) {
                                viewModel?.unlikeEpisodeComment(item.id!!)
                                comment?.let { mainComment ->
                                    EventsManager.sendCommentReplyLikeEvent("replies_reply_like_clicked", item.id!!, item.text!!, mainComment.id!!, if (CommonUtil.textIsEmpty(mainComment.text)) "" else mainComment.text!!, "unlike")
                                }
                            }

                            override fun onLoadMoreComments() {

                            }

                            override fun onEpisodeInfo(episode: Episode) {

                            }

                            // Opens the same dialog as the header, so the reply goes to the parent
                            // comment.
                            override fun onViewReplies(position: Int, item: Comment) {
                                showWriteReplyDialog()
                                comment?.let { mainComment ->
                                    EventsManager.sendCommentReplyClickEvent("replies_reply_reply_clicked", item.id!!, item.text!!, mainComment.id!!, if (CommonUtil.textIsEmpty(mainComment.text)) "" else mainComment.text!!)
                                }
                            }

                            // Reply on a row goes through the login and name gate and, when it
                            // passes, opens the dialog for the parent comment.
                            override fun onReply(position: Int, item: Comment) {
                                if(FirebaseAuthUserManager.isUserLoggedIn()) {
                                    val user = SharedPreferenceManager.getUser()
                                    if (user?.hasName()!!) {
                                        showWriteReplyDialog()
                                        comment?.let { mainComment ->
                                            EventsManager.sendCommentReplyClickEvent("replies_reply_reply_clicked", item.id!!, item.text!!, mainComment.id!!, if (CommonUtil.textIsEmpty(mainComment.text)) "" else mainComment.text!!)
                                        }
                                    } else {
                                        val intent = Intent(activity, EditProfileActivity::class.java)
                                        intent.putExtra("user", SharedPreferenceManager.getUser())
                                        intent.putExtra("to_edit_profile", "isFromMainActivity")
                                        intent.putExtra("goto", "goto_mainactivity")
                                        activity?.startActivity(intent)
                                    }
                                } else {
                                    login(RxEventType.REPLY)
                                }
                            }

                            override fun onShowScrollBack(show: Boolean) {

                            }

                            override fun onViewProfile(profileId: Int) {
                                // Where the profile opens depends on the host. Under
                                // PlayerFragment it adds the profile and dismisses the player;
                                // under ContainerFragment or inside SearchActivity it opens with
                                // the "replies_to_profile" source. Any other host does nothing.
                                if (parentFragment is PlayerFragment) {
                                    (parentFragment as PlayerFragment).addProfileFragment(profileId)
                                    (parentFragment as PlayerFragment).dismissFragment()
                                } else if (parentFragment is ContainerFragment) {
                                    (parentFragment as ContainerFragment).addProfileFragment(
                                        profileId,
                                        "replies_to_profile"
                                    )
                                } else if (activity is SearchActivity) {
                                    (activity as SearchActivity).openProfileFragment(profileId, "replies_to_profile")
                                }
                            }
                        })
                    // Responses can arrive more than once, so the decoration is added only when
                    // none exists; otherwise the spacing would stack.
                    if(requireView().rcvEpisodeCommentReplies.itemDecorationCount == 0) {
                        context!!.let { requireView().rcvEpisodeCommentReplies.addItemDecoration(PlayerFragment.EpisodeCommentItemDecoration(it.resources.run {
                            getDimensionPixelSize(R.dimen.dp_20)
                        }, it.resources.run {
                            getDimensionPixelSize(R.dimen.dp_20)
                        }, it.resources.run {
                            getDimensionPixelSize(R.dimen.dp_20)
                        }))
                        }
                    }
                    // Layout manager and adapter are replaced on every response, so the list
                    // redraws from the full commentRepliesList.
                    requireView().rcvEpisodeCommentReplies.layoutManager = CenterLayoutManager(activity!!, RecyclerView.VERTICAL, false)
                    requireView().rcvEpisodeCommentReplies.adapter = adapter
                    requireView().rcvEpisodeCommentReplies.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    // The view model's message is shown as is.
    override fun onRepliesOfCommentFailure(msg: String) {
        activity?.let {
            if(isAdded) {
                showToast(msg, Toast.LENGTH_SHORT)
            }
        }
    }

    // The new reply goes to index 0 in both the list and the adapter, so it shows at the top
    // without a reload. The parent's reply count is raised by one, other screens get a REPLY
    // event, and the title is refreshed.
    override fun onReplyPostSuccess(commentId: Int, commentDataResponse: CommentDataResponse) {
        activity?.let {
            if(isAdded) {
                Toast.makeText(it, R.string.reply_post_success, Toast.LENGTH_SHORT).show()
                commentDataResponse.comment?.let { comment ->
                    commentRepliesList?.add(0, comment)
                    val adapter = requireView().rcvEpisodeCommentReplies?.adapter as EpisodeCommentAdapter?
                    adapter?.insertCommentItem(comment, 0)
                    if (this.comment != null) {
                        this.comment!!.noOfReplies = this.comment!!.noOfReplies!! + 1
                        RxBus.publish(RxEvent.Action(RxEventType.REPLY))
                        updateToolbarTitle()
                    }
                }
            }
        }
    }

    // A fixed text is shown; the message from the view model is not used.
    override fun onReplyPostFailure(commentId: Int, message: String) {
        activity?.let {
            if(isAdded) {
                Toast.makeText(it, "Error while posting reply", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // A match on the parent comment updates the header, publishes COMMENT_LIKE, and returns.
    // Otherwise the id is looked up among the replies. For example, noOfLikes 3 becomes 4, and the
    // count is made visible.
    override fun onCommentLikeSuccess(commentId: Int) {
        activity?.let {
            if(isAdded) {
                if (comment?.id == commentId) {
                    comment?.let {
                        it.isLiked = true
                        it.reactions?.noOfLikes = it.reactions?.noOfLikes!! + 1
                        if (isAdded) {
                            requireView().imgCommentLike.setImageResource(R.drawable.ic_like_filled)
                            requireView().tvCommentLikeCount.text = it.reactions?.noOfLikes.toString()
                            requireView().tvCommentLikeCount.visibility = View.VISIBLE
                        }
                    }
                    RxBus.publish(RxEvent.Action(RxEventType.COMMENT_LIKE))
                    return
                }
                // -1 means the id is neither the parent nor a loaded reply, so nothing changes.
                val index = commentRepliesList!!.indexOfFirst { it.id!! == commentId }
                if(index == -1) return
                commentRepliesList!![index].let {
                    it.isLiked = true
                    it.reactions?.noOfLikes = it.reactions?.noOfLikes!! + 1
                    requireView().rcvEpisodeCommentReplies.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    // The view model's message is shown as is.
    override fun onCommentLikeFailure(commentId: Int, message: String) {
        activity?.let {
            if(isAdded) {
                showToast(message, Toast.LENGTH_SHORT)
            }
        }
    }

    // Mirrors onCommentLikeSuccess with a decrement; going from 1 like to 0 turns the icon hollow
    // and hides the count.
    override fun onCommentUnlikeSuccess(commentId: Int) {
        activity?.let {
            if(isAdded) {
                if (comment?.id == commentId) {
                    comment?.let {
                        it.isLiked = false
                        it.reactions?.noOfLikes = it.reactions?.noOfLikes!! - 1
                        if (isAdded) {
                            requireView().tvCommentLikeCount.text =
                                it.reactions?.noOfLikes.toString()
                            requireView().imgCommentLike.setImageResource(R.drawable.ic_like_hollow)
                            if (it.reactions?.noOfLikes!! > 0) {
                                requireView().tvCommentLikeCount.visibility = View.VISIBLE
                            } else {
                                requireView().tvCommentLikeCount.visibility = View.INVISIBLE
                            }
                        }
                    }
                    RxBus.publish(RxEvent.Action(RxEventType.COMMENT_LIKE))
                    return
                }
                // Reply likes are changed in the list and redrawn with notifyDataSetChanged, and
                // no RxBus event is published for them.
                val index = commentRepliesList!!.indexOfFirst { it.id!! == commentId }
                if(index == -1) return
                commentRepliesList!![index].let {
                    it.isLiked = false
                    it.reactions?.noOfLikes = it.reactions?.noOfLikes!! - 1
                    requireView().rcvEpisodeCommentReplies.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    // The view model's message is shown as is.
    override fun onCommentUnlikeFailure(commentId: Int, message: String) {
        activity?.let {
            if(isAdded) {
                showToast(message, Toast.LENGTH_SHORT)
            }
        }
    }
}
