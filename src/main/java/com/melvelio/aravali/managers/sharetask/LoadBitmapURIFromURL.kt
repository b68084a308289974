/*
 * Downloads an image from a URL on a background thread and draws it into an inflated share-card
 * layout. The card also shows the title, description and publisher line of an Episode, Channel or
 * Playlist. The result is saved as a PNG in the app cache and handed to the listener as a
 * FileProvider content Uri. The AsyncTask lifecycle sets the order: onPreExecute asks the listener
 * to show a preloader, doInBackground fetches, renders and writes, and onPostExecute delivers the
 * Uri or null. The constructor's context, listener and item are read across all of these steps.
 */
package com.melvelio.aravali.managers.sharetask

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutionException

/**
 * Only an Episode, Channel or Playlist in anyType changes the card texts; any other type keeps the
 * layout's default texts.
 */
class LoadBitmapURIFromURL(
    var context: Context,
    var listener: LoadBitmapFromURLListener,
    var anyType: Any
) : AsyncTask<URL?, Int?, Uri?>() {
    val TAG = DebugLogger.makeLogTag(LoadBitmapURIFromURL::class.java)

    override fun doInBackground(vararg params: URL?): Uri? {
        if (context == null) return null
        // The yyyyMMdd_HHmmss pattern has one-second resolution, so runs started within the same
        // second produce the same file name and the later PNG replaces the earlier one.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        try {
            // Only the first URL is used. The InterruptedException and ExecutionException handlers
            // below catch those exceptions when they are raised anywhere in this outer block.
            val bitmap = getProccessedBitmap(ImageManager.getBitmapSync(params[0].toString()))
            try {
                val cachePath = File(context.cacheDir, "images")
                // The result of mkdirs is ignored, so a folder that already exists is fine.
                cachePath.mkdirs()
                val stream = FileOutputStream("$cachePath/$timeStamp.png")
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                // Write failures end the task here and the listener receives null.
                return null
            } catch (e: NullPointerException) {
                e.printStackTrace()
                // A fresh NullPointerException is thrown here and nothing outside catches it, so
                // the task fails instead of delivering null.
                throw NullPointerException()
            }
            // This rebuilds the same path the PNG was just written to, so the Uri points at that
            // file.
            val cachePath = File(context.cacheDir, "images")
            val newFile = File(cachePath, "$timeStamp.png")
            // The authority must match a FileProvider whose configured paths include the cache
            // "images" folder, or getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(
                context,
                "com.kukufm.audiobook.provider",
                newFile
            )
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
        // This line is reached only after an interruption or execution failure, and the listener
        // then receives null.
        return null
    }

    override fun onProgressUpdate(vararg values: Int?) {
        if (context == null) return
        super.onProgressUpdate(*values)
    }



    /**
     * onPreExecute runs on the main thread before doInBackground, so the preloader shows before
     * any download starts.
     */
    override fun onPreExecute() {
        if (context == null) return
        super.onPreExecute()
        listener.showPreloader()
    }

    // Renders the share card layout with the given image and the item's texts into a bitmap
    private fun getProccessedBitmap(src: Bitmap): Bitmap {
        // The screen width sets both thumbnail dimensions, making the image square: a 1080 px wide
        // screen gives a 1080×1080 thumbnail.
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        val screenDensity = context.resources.displayMetrics.density
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val linearLayout = LinearLayout(context)
        inflater?.let {
            // With attachToRoot set to true, the inflated views become children of linearLayout,
            // so the findViewById calls below find them there.
            it.inflate(R.layout.ui_component_share_message_layout, linearLayout, true)

            linearLayout.setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.white))
            val thumbnail: ImageView = linearLayout.findViewById(R.id.thumbnail)
            val episodeName: TextView = linearLayout.findViewById(R.id.channel_name)
            val episodeDescription: TextView = linearLayout.findViewById(R.id.channel_description)
            val channelName: TextView = linearLayout.findViewById(R.id.publisher)
            val thumb: ImageView = linearLayout.findViewById(R.id.header)
            // setTextAppearance(int) exists only from API 23. Older devices keep the text styles
            // from the XML.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                episodeName.setTextAppearance(R.style.TextAppearance_AppCompat_Headline)
                episodeDescription.setTextAppearance(R.style.TextAppearance_AppCompat_Body1)
                channelName.setTextAppearance(R.style.TextAppearance_AppCompat_Caption)
            }

            // A null language throws here and fails the task. Languages other than Hindi and
            // English keep the layout's own header image.
            when (SharedPreferenceManager.getAppLanguageEnum() ?: throw NullPointerException()) {
                LanguageEnum.HINDI -> thumb.setImageResource(R.drawable.share_hindi)
                LanguageEnum.ENGLISH -> thumb.setImageResource(R.drawable.share_english)
                else -> {
                }
            }

            thumbnail.setImageBitmap(Bitmap.createBitmap(src))
            thumbnail.maxWidth = screenWidth
            thumbnail.maxHeight = screenWidth
            thumbnail.minimumWidth = screenWidth
            thumbnail.minimumHeight = screenWidth
            episodeName.width = screenWidth
            episodeDescription.width = screenWidth
            channelName.width = screenWidth

            // The when has no else branch, so other item types leave the texts unchanged.
            when (anyType) {
                is Episode -> {
                    (anyType as Episode).apply {
                        episodeName.text = title
                        episodeDescription.text = description
                        val published = StringBuilder("${context.getString(R.string.published)} ")
                        // With a null channel, the publisher line shows only the "published" label
                        // followed by a space.
                        channel?.let { episodeChannel -> published.append(episodeChannel.title) }
                        channelName.text = published
                    }
                }
                is Channel -> {
                    (anyType as Channel).apply {
                        episodeName.text = title
                        episodeDescription.text = description
                        // A Channel without an author throws, which fails the whole task.
                        channelName.text = "${context.getString(R.string.published)} ${(author ?: throw NullPointerException()).name}"
                    }
                }
                is Playlist -> {
                    (anyType as Playlist).apply {
                        episodeName.text = title
                        episodeDescription.text = description
                        channelName.text =
                            context.getString(R.string.playlist_by_kuku_fm)
                    }
                }
            }

            linearLayout.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The layout is never attached to a window, so it must be measured and laid out by
            // hand before it can be drawn. UNSPECIFIED lets the card take its natural size, which
            // is set by the screen-width children.
            linearLayout.measure(
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            linearLayout.layout(0, 0, linearLayout.measuredWidth, linearLayout.measuredHeight)
            linearLayout.isDrawingCacheEnabled = true
            linearLayout.buildDrawingCache()
            // The drawing-cache bitmap belongs to the view. doInBackground compresses it to disk
            // right away.
            return linearLayout.drawingCache
        }

        // This line is reached only if no LayoutInflater was obtained. The downloaded image is
        // then saved unchanged.
        return src
    }


    /**
     * onPostExecute runs on the main thread. A null result means the fetch or the write did not
     * succeed.
     */
    override fun onPostExecute(result: Uri?) {
        super.onPostExecute(result)
        if (context == null) return
        listener.onBitmapLoaded(result)
    }

    /**
     * onBitmapLoaded receives the content Uri of the saved PNG, or null on failure. showPreloader
     * is called before the work starts.
     */
    interface LoadBitmapFromURLListener {
        fun onBitmapLoaded(uri: Uri?)
        fun showPreloader()
    }
}
