/*
 * Switches between episode action containers in a white-theme layout, one visible at a time, and
 * records a FileStreamingStatus in status for each switch. Each setter pairs a status with a
 * container and calls toggleViewVisibility, which hides every other entry of views. Its list has
 * no downloaded container, and none of its setters checks status before switching, so repeated
 * calls rely only on the visibility check in toggleViewVisibility.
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

class UIComponentEpisodeWhiteThemeActions : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    var views: Array<View> = arrayOf()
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

    /**
     * Must run after initView, because findViewById only finds containers that the inflated layout
     * has already added as children.
     */
    private fun setViews() {
        setClickAnimation()

        views = arrayOf(
            findViewById<FrameLayout>(R.id.episodeDownloadCont),
            findViewById<FrameLayout>(R.id.episodeDeleteCont),
            findViewById<FrameLayout>(R.id.episodeProgressCont),
            findViewById<FrameLayout>(R.id.episodePlaylistCont),
            findViewById<FrameLayout>(R.id.episodeInQueueCont),
            findViewById<FrameLayout>(R.id.episodeErrorCont),
            findViewById<FrameLayout>(R.id.episodeEdit)
        )
    }

    private fun setClickAnimation() {

    }

    private fun initAttributes(attrs: AttributeSet?) {
        val t: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.UIComponentSocialButton
        )

        // recycle returns the TypedArray obtained above to the framework, so it must not be read
        // after this line.
        t.recycle()
    }

    private fun initView() {
        val view: View = inflate(context, R.layout.ui_component_episode_white_theme_actions, null)
        addView(view)
    }

    fun setDownloadView() {
        findViewById<ProgressBar>(R.id.episodeProgress).progress = 0
        status = FileStreamingStatus.STARTED
        toggleViewVisibility(findViewById(R.id.episodeDownloadCont) as FrameLayout)
    }

    /**
     * The percentage is applied only when the progress container is already visible; the call that
     * first switches to it leaves the bar at its prior value, which is 0 after setDownloadView.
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

    fun setEditView() {
        status = FileStreamingStatus.FINISHED
        toggleViewVisibility(findViewById(R.id.episodeEdit) as FrameLayout)
    }

    /**
     * Sets INQUEUE every time; a repeated call still reaches toggleViewVisibility, which returns
     * at once because the container is already visible.
     */
    fun setInQueueView() {
        status = FileStreamingStatus.INQUEUE
        toggleViewVisibility(findViewById(R.id.episodeInQueueCont) as FrameLayout)
    }

    fun setErrorView() {
        status = FileStreamingStatus.FAILED
        toggleViewVisibility(findViewById(R.id.episodeErrorCont) as FrameLayout)
    }

    // Shows only the given view among the known action views
    fun toggleViewVisibility(view: View) {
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
