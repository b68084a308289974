package com.melvelio.aravali.managers.imagemanager

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import java.util.concurrent.ExecutionException

/**
 * Loads the app's images (covers, avatars, icons) with Glide. The "Bottom" forms are for the
 * bottom player, which rebinds often: they skip the fade so the same cover does not blink. The
 * SVG forms load icons the server serves in a format Glide decodes.
 */
object ImageManager {

    fun loadImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).placeholder(R.drawable.ic_place_holder_channel).into(imageView)
    }

    /** Loads [url] at [width] x [height] into [target], off any view (e.g. a notification icon). */
    fun loadImage(url: String?, width: Int, height: Int, target: Target<Bitmap>) {
        Glide.with(KukuFMApplication.getInstance()).asBitmap().load(url).override(width, height).into(target)
    }

    /** [onLoaded] hears whether the image could be shown (true) or failed to load (false). */
    fun loadImageBottom(imageView: ImageView, url: String?, onLoaded: (Boolean) -> Unit) {
        Glide.with(imageView).load(url).placeholder(R.drawable.ic_place_holder_episode).dontAnimate()
            .listener(loadListener(onLoaded)).into(imageView)
    }

    fun loadImageCircular(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).placeholder(R.drawable.ic_user_placeholder)
            .apply(RequestOptions.circleCropTransform()).into(imageView)
    }

    fun loadImageCircularBottom(imageView: ImageView, url: String?, onLoaded: (Boolean) -> Unit) {
        Glide.with(imageView).load(url).placeholder(R.drawable.ic_place_holder_episode)
            .apply(RequestOptions.circleCropTransform()).dontAnimate().listener(loadListener(onLoaded)).into(imageView)
    }

    private fun loadListener(onLoaded: (Boolean) -> Unit) = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            onLoaded(false)
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            onLoaded(true)
            return false
        }
    }

    fun loadSVGImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    fun loadSVGImageCircular(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).apply(RequestOptions.circleCropTransform()).into(imageView)
    }

    /** Downloads and decodes the image on the calling thread, which must not be the main one. */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun getBitmapSync(url: String?, width: Int = Target.SIZE_ORIGINAL, height: Int = Target.SIZE_ORIGINAL): Bitmap =
        Glide.with(KukuFMApplication.getInstance()).asBitmap().load(url).submit(width, height).get()
}
