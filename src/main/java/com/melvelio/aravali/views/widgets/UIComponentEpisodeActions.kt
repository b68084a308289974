/*
 * Shows one episode action state at a time, such as download, progress, queued, downloaded,
 * delete, error or edit, by making one container from a fixed list visible and hiding the rest.
 * Each setter records a FileStreamingStatus in status and then passes its container to
 * toggleViewVisibility; setProgressView also moves the progress bar. The two- and three-argument
 * constructors inflate the layout first and only then fill views, since findViewById can only find
 * containers once they are children of this frame. Some setters skip all work when status already
 * holds their state.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.FileStreamingStatus

class UIComponentEpisodeActions : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    /**
     * Containers that toggleViewVisibility switches between; it stays empty until setViews runs,
     * and a view missing from it is neither shown nor hidden by a switch.
     */
    var views: Array<View> = arrayOf()
    /**
     * Last state set by the setters; the guards in setDownloadedView, setInQueueView and
     * setErrorView read it to skip repeated calls.
     */
    var status = FileStreamingStatus.STARTED

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    private fun setViews() {
        setClickAnimation()

        views = arrayOf(
            findViewById<FrameLayout>(R.id.episodeDownloadCont),
            findViewById<FrameLayout>(R.id.episodeDeleteCont),
            findViewById<FrameLayout>(R.id.episodeDownloadedCont),
            findViewById<FrameLayout>(R.id.episodeProgressCont),
            findViewById<FrameLayout>(R.id.episodePlaylistCont),
            findViewById<FrameLayout>(R.id.episodeInQueueCont),
            findViewById<FrameLayout>(R.id.episodeErrorCont),
            findViewById<FrameLayout>(R.id.episodeEdit)
        )
    }

    interface Listener {
        fun onDownload()
        fun onDownloadCancel()
        fun onDelete()
        fun onErrorInfo()
        fun onEdit()
    }

    private var listener: Listener? = null

    private fun setClickAnimation() {
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val t: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.UIComponentSocialButton
        )

        t.recycle()
    }

    private fun initView() {
        // Inflating with a null parent and then calling addView makes the whole layout a single
        // child of this frame.
        val view: View = inflate(context, R.layout.ui_component_episode_actions, null)
        addView(view)
    }

    fun setDownloadView() {
        findViewById<ProgressBar>(R.id.episodeProgress).progress = 0
        status = FileStreamingStatus.STARTED
        toggleViewVisibility(findViewById(R.id.episodeDownloadCont) as FrameLayout)
    }

    /**
     * The bar only moves once the progress container is already showing; the call that switches to
     * it leaves the bar as is, so after setDownloadView and then setProgressView(40) the bar still
     * reads 0, and a following setProgressView(55) sets it to 55.
     */
    fun setProgressView(percentage: Int) {
        status = FileStreamingStatus.PROGRESS
        if (findViewById<FrameLayout>(R.id.episodeProgressCont).visibility == View.VISIBLE) {
            findViewById<ProgressBar>(R.id.episodeProgress).progress = percentage
        } else {
            toggleViewVisibility(findViewById(R.id.episodeProgressCont) as FrameLayout)
        }
    }

    fun setDeleteView() {
        status = FileStreamingStatus.FINISHED
        toggleViewVisibility(findViewById(R.id.episodeDeleteCont) as FrameLayout)
    }

    fun setDownloadedView() {

        // setDeleteView and setEditView also set FINISHED, so after either of them this returns
        // without switching to the downloaded container.
        if (status == FileStreamingStatus.FINISHED) return
        status = FileStreamingStatus.FINISHED
        toggleViewVisibility(findViewById(R.id.episodeDownloadedCont) as FrameLayout)
    }

    fun setEditView() {
        status = FileStreamingStatus.FINISHED
        toggleViewVisibility(findViewById(R.id.episodeEdit) as FrameLayout)
    }

    fun setInQueueView() {

        if (status == FileStreamingStatus.INQUEUE) return
        status = FileStreamingStatus.INQUEUE
        toggleViewVisibility(findViewById(R.id.episodeInQueueCont) as FrameLayout)
    }

    fun setErrorView() {

        if (status == FileStreamingStatus.FAILED) return
        status = FileStreamingStatus.FAILED
        toggleViewVisibility(findViewById(R.id.episodeErrorCont) as FrameLayout)
    }

    fun setInfoView() {
        toggleViewVisibility(findViewById(R.id.episodeInfo) as FrameLayout)
    }

    fun setLikeView() {
        toggleViewVisibility(findViewById(R.id.episodeLike) as FrameLayout)
    }

    fun setLikedView() {
        toggleViewVisibility(findViewById(R.id.episodeLiked) as FrameLayout)
    }

    fun setShareView() {
        toggleViewVisibility(findViewById(R.id.episodeShare) as FrameLayout)
    }

    // Shows only the given view among the known action views
    fun toggleViewVisibility(view: View) {
        // Returning early when the target is already visible keeps repeated progress or state
        // calls from walking the list again.
        if (view.visibility == View.VISIBLE) {
            return
        }

        views.forEach {
            if (it.id == view.id) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }
}
