/*
 * addItems swaps in a copy of the latest uploads and redraws every row. Each bind reads
 * statusAsEnum once and uses it to drive the progress bar, the status text and which of the two
 * buttons shows. Taps on cancel or info hand the listener the row's current position and the entry
 * found there in items at tap time.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.enums.FileStreamingStatus
import kotlinx.android.extensions.LayoutContainer
import java.io.File

/**
 * The channel's episodes that are still uploading: picture, title and progress, with a cancel
 * button while queued, uploading or waiting for the network, and an info button once failed.
 */
class UploadEpisodeAdapter(
    var items: ArrayList<EpisodeUploadEntity>,
    val context: Context,
    val listener: Listener
) : RecyclerView.Adapter<UploadEpisodeAdapter.ViewHolder>() {

    interface Listener {
        fun onUploadCancel(pos: Int, item: EpisodeUploadEntity)
        fun onInfo(pos: Int, item: EpisodeUploadEntity)
    }

    /**
     * Replaces the rows with the latest list of uploads.
     */
    fun addItems(uploads: ArrayList<EpisodeUploadEntity>) {
        // Copied, so later changes to the caller's list do not reach the rows until the next
        // addItems.
        items = ArrayList(uploads)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_upload_episode, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.containerView
        view.findViewById<AppCompatTextView>(R.id.uploadTitleTv).text = item.title
        val imageIv = view.findViewById<AppCompatImageView>(R.id.uploadImageIv)
        // The icon file is checked on disk at every bind; a null path or a missing file shows the
        // placeholder.
        if (item.iconPath != null && File(item.iconPath!!).exists())
            imageIv.setImageURI(Uri.fromFile(File(item.iconPath!!)))
        else
            imageIv.setImageResource(R.drawable.ic_place_holder_episode)

        val status = item.statusAsEnum
        val progress = view.findViewById<ProgressBar>(R.id.uploadProgress)
        val statusTv = view.findViewById<AppCompatTextView>(R.id.uploadStatusTv)
        // Progress is set even for a failed upload, whose bar is then hidden.
        progress.progress = item.percentageUploaded
        progress.visibility = if (status == FileStreamingStatus.FAILED) View.GONE else View.VISIBLE
        // An upload at 37 shows "37%"; FAILED and WAITING_FOR_NETWORK show their own strings
        // instead of a percentage.
        statusTv.text = when (status) {
            FileStreamingStatus.FAILED -> context.getString(R.string.failed)
            FileStreamingStatus.WAITING_FOR_NETWORK -> context.getString(R.string.no_internet_connection)
            else -> "${item.percentageUploaded}%"
        }

        val cancelIv = view.findViewById<View>(R.id.uploadCancelIv)
        val infoIv = view.findViewById<View>(R.id.uploadInfoIv)
        // Exactly one button shows: info for FAILED, cancel for every other status.
        cancelIv.visibility = if (status == FileStreamingStatus.FAILED) View.GONE else View.VISIBLE
        infoIv.visibility = if (status == FileStreamingStatus.FAILED) View.VISIBLE else View.GONE
        cancelIv.setOnClickListener {
            // The position is read at tap time, and NO_POSITION skips the call; the entry comes
            // from the current items, so it matches the row after an addItems.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) listener.onUploadCancel(pos, items[pos])
        }
        infoIv.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) listener.onInfo(pos, items[pos])
        }
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
