package com.melvelio.aravali.views.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel
import com.melvelio.aravali.views.widgets.xcardview.CardView

class PlayerFragment : BottomSheetBaseFragment(), PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    companion object {
        fun getTAG(): String = TAG
    }

    private var viewModel: PlayerFragmentViewModel? = null

    var playingEpisode: Episode? = null
    var channel: Channel? = null
    var episodeCommentsList: ArrayList<Comment>? = null
    var isCommentDialogShown: Boolean = false

    private fun setUpButtons() {
        // requireView() throws if the fragment's view is not created, so this must run after
        // onCreateView.
        requireView().findViewById<FrameLayout>(R.id.playPause)?.setOnClickListener { MusicPlayer.playOrPause() }
        requireView().findViewById<AppCompatImageView>(R.id.rewind)?.setOnClickListener { MusicPlayer.rewind() }
        requireView().findViewById<AppCompatImageView>(R.id.forward)?.setOnClickListener { MusicPlayer.forward() }
        requireView().findViewById<AppCompatImageView>(R.id.previous)?.setOnClickListener { MusicPlayer.playPrevious() }
        requireView().findViewById<AppCompatImageView>(R.id.next)?.setOnClickListener { MusicPlayer.playNext() }

        requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ConnectivityReceiver.isConnected(activity)) {
                    // Page from the id of the last loaded comment, or from the start when none are loaded
                    var commentKey: String? = ""
                    // Only a non-empty list supplies a key. The button is disabled only on that
                    // path, so the first page can be requested again while a load is pending.
                    if (episodeCommentsList != null && episodeCommentsList!!.size > 0)
                        episodeCommentsList!![episodeCommentsList!!.size - 1].id!!.let {
                            requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)?.isEnabled = false
                            commentKey = it.toString()
                        }
                    viewModel?.getEpisodeComments(playingEpisode!!.id!!, commentKey as String)
                    EventsManager.sendCommonPlayerScreenEvents("player_more_comments_clicked")
                } else {
                    showToast(getString(R.string.no_internet_connection), 0)

                }
            }
        })

        requireView().findViewById<CardView>(R.id.writeCommentCv)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, motionEvent: MotionEvent?): Boolean {
                if (motionEvent != null) {
                    when (motionEvent.action) {

                        // Only ACTION_UP acts and consumes the touch. Every other action returns
                        // false and is left to the view.
                        MotionEvent.ACTION_UP -> {
                            if (ConnectivityReceiver.isConnected(activity)) {
                                if (FirebaseAuthUserManager.isUserLoggedIn()) {
                                    if (SharedPreferenceManager.getUser()?.hasName()!!) {
                                        showWriteCommentDialog()
                                    } else {
                                        val intent = Intent(activity, EditProfileActivity::class.java)
                                        intent.putExtra("user", SharedPreferenceManager.getUser())
                                        intent.putExtra("to_edit_profile", "isFromMainActivity")
                                        intent.putExtra("goto", "goto_mainactivity")
                                        activity?.startActivity(intent)
                                    }
                                } else {
                                    login(RxEventType.COMMENT)
                                }
                            } else {
                                showToast(getString(R.string.no_internet_connection), 0)
                            }
                            return true
                        }
                        else -> {
                        }
                    }
                }
                return false
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llChannelName)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ConnectivityReceiver.isConnected(activity)) {
                    if (activity is MainActivity) {
                        // For a playlist, the episode's own channel opens instead of the playlist.
                        if (channel!!.type != null && channel!!.type == ChannelListType.PLAYLIST) {
                            (activity as MainActivity).openChannelFragment(playingEpisode!!.channel!!.slug as String)
                        } else {
                            (activity as MainActivity).openChannelFragment(channel!!.slug as String)
                        }
                        dismissFragment()
                    }
                    // This is checked separately from MainActivity, but an activity is only one of
                    // the two, so at most one branch opens a channel and dismisses.
                    if (activity is SearchActivity) {
                        if (channel!!.type != null && channel!!.type == ChannelListType.PLAYLIST) {
                            (activity as SearchActivity).addChannelFragment(playingEpisode!!.channel!!.slug as String)
                        } else {
                            (activity as SearchActivity).addChannelFragment(channel!!.slug as String)
                        }
                        dismissFragment()
                    }
                } else {
                    showToast(getString(R.string.no_internet_connection), 0)
                }
                // This event is sent even when offline and no navigation happened.
                EventsManager.sendCommonPlayerScreenEvents("player_channel_clicked")
            }
        })

    }

    fun dismissFragment() {
        if (isAdded && activity != null) {
            // When the comments child fragment is open, dismissing only pops it and keeps the
            // player sheet showing.
            val commentsFragment = childFragmentManager.findFragmentByTag("player_to_comments")
            if (commentsFragment != null) {
                childFragmentManager?.popBackStackImmediate()
            } else {
                // The loaded comments are cleared so the next paging request starts from the first
                // page.
                if (episodeCommentsList != null)
                    episodeCommentsList!!.clear()
                // dismiss() can throw IllegalStateException if it runs after the fragment's state
                // has been saved, so the error is logged instead of crashing.
                try {
                    dismiss()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun showWriteCommentDialog() {
        // The id is captured once, so a comment posts to the episode that was playing when the
        // dialog opened, even if playback moves on. It throws if no episode is set.
        val playingEpisodeId: Int = playingEpisode!!.id!!
        if (isAdded && activity != null) {
            // This is paired with releaseWaitForComment() in both the dismiss and cancel
            // listeners. A cancelled dialog is also dismissed, so the release runs twice then.
            MusicPlayer.waitForComment()
            val dialog = Dialog(activity!!)
            val view = LayoutInflater.from(activity!!).inflate(R.layout.bs_comment_dialog, null, false)
            dialog.setContentView(view)

            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The keyboard is forced open while the dialog shows. Each successful send switches it
            // to hidden before dismissing.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

            val subHeader: TextView? = view?.findViewById(R.id.title)
            val inputEt: EditText? = view?.findViewById(R.id.inputEt)
            val sendBtn: MaterialButton? = view?.findViewById(R.id.sendBtn)
            subHeader?.text = getString(R.string.write_your_comment)
            inputEt?.hint = getString(R.string.write_comment_here)
            // Focus is requested so the forced keyboard types into the input field.
            if (inputEt != null && !inputEt.hasFocus()) {
                inputEt.requestFocus()
            }

            inputEt?.imeOptions = EditorInfo.IME_ACTION_SEND
            inputEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // This mirrors the send button's posting logic for the keyboard's send action.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        val text = v!!.text.toString()

                        if (!CommonUtil.textIsEmpty(text)) {
                            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            viewModel?.postEpisodeComment(playingEpisodeId, text)
                            v.clearFocus()
                            dialog.dismiss()
                            isCommentDialogShown = false
                        } else {
                            subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                            subHeader?.text = getString(R.string.please_write_your_comment_here)
                        }
                        // A send action is consumed even for empty text, so the dialog stays open
                        // and shows the prompt in orange.
                        return true
                    }
                    return false
                }
            })

            sendBtn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (ConnectivityReceiver.isConnected(activity)) {
                        val text = inputEt?.text.toString()
                        if (!CommonUtil.textIsEmpty(text)) {
                            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            viewModel?.postEpisodeComment(playingEpisodeId, text)
                            inputEt?.clearFocus()
                            dialog.dismiss()
                            // This is cleared here and in the dismiss listener, so it is false
                            // once the dialog closes by any path.
                            isCommentDialogShown = false
                            EventsManager.sendCommentEvent(text)
                        } else {
                            subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                            subHeader?.text = getString(R.string.please_write_your_comment_here)
                        }
                    } else {
                        showToast(getString(R.string.no_internet_connection), 0)
                    }
                }
            })

            // The listener receives the dialog's view, input and dialog. It is attached to the
            // fragment's own view tree, not the dialog's.
            this.view?.viewTreeObserver?.addOnGlobalLayoutListener(commentViewVisibilityListener(view,
                            inputEt, dialog))
            dialog.show()

            // The flag turns true only 500 ms after show(), so it still reads false during that
            // first half second. The Handler binds to the calling thread's looper.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    isCommentDialogShown = true
                }
            }, 500)

            // The listeners are attached after show(), but they are set before any user dismissal
            // can happen, since these calls run in the same main-thread pass.
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    MusicPlayer.releaseWaitForComment()
                    isCommentDialogShown = false
                    if (activity != null)
                        CommonUtil.hideKeyboard(activity!!)
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    MusicPlayer.releaseWaitForComment()
                    isCommentDialogShown = false
                    if (activity != null)
                        CommonUtil.hideKeyboard(activity!!)
                }
            })

            EventsManager.sendCommonPlayerScreenEvents("player_write_comment_clicked")
        }
    }

}
