/*
 * Prepares and launches a share of an episode, channel, playlist or referral invite to a target
 * package. Constructing the object runs startShareTask at once: it picks a deep link and message
 * for the item, then downloads a preview image, renders a video for an episode with share media
 * once storage permissions are granted, or goes on with no media. The paths that succeed end in
 * saveToDbAndOpenIntent, which resolves the link through CommonUtil and hands it to startActivity.
 * That method then opens a package-specific send intent, a share dialog from the
 * com.facebook.share library or a system chooser. The listener hears of the start, of video
 * progress and of completion, and cancelShareTask stops any pending load.
 */
package com.melvelio.aravali.managers

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.widget.Toast
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.database.entities.DeepLinkEntity
import com.melvelio.aravali.database.repo.DeepLinkRepo
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.managers.sharetask.BitmapLoader
import com.melvelio.aravali.managers.sharetask.LoadBitmapURIFromURL
import com.melvelio.aravali.managers.sharetask.ShareChosenIntentReceiver
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DexterUtil
import androidx.core.content.FileProvider
import java.io.File
import java.net.URL

/**
 * context may be null, yet most branches force it with !!, and the video, Facebook and chooser
 * paths cast it to Activity. anyType selects the content kind, and isPlaylist only changes the
 * path segment of an episode's deep link.
 */
class ShareManager(var context: Context?, private val packageName: String, var anyType: Any, val isPlaylist: Boolean = false, var listener: ShareListener?) {
    private var deepLinkRepo: DeepLinkRepo? = null
    /**
     * Preview image address. It stays null when the item attaches no image, which makes
     * startShareTask skip the bitmap download.
     */
    private var url: URL? = null
    private var loadBitmapFromURLTask: LoadBitmapURIFromURL? = null
    private var deepLinkURL: String = ""
    private var deepLinkEntity: DeepLinkEntity? = null
    private var shareVideoTask: ShareVideoTask? = null
    private var isVideoUrlAvailable: Boolean = false

    /**
     * onShareTaskInitiated comes before any media work, and onUpdateSharePercentage relays video
     * render progress. onShareTaskCompleted fires when the flow opens a share target, fails, is
     * denied permission or stops early.
     */
    interface ShareListener {
        fun onShareTaskInitiated()
        fun onUpdateSharePercentage(per: Int)
        fun onShareTaskCompleted()
    }

    /**
     * Starting in init means building a ShareManager begins the share immediately, so the listener
     * must already be passed in the constructor.
     */
    init {
        deepLinkURL = ""
        startShareTask()
    }

    /**
     * Builds the deep link and share message for the shared item, then prepares the
     * attached media (video, image or none) before opening the share intent.
     */
    private fun startShareTask() {
        // The remote config text is the default message for every kind. For media items it is
        // replaced by a language-specific fallback only when empty, while referral invites always
        // overwrite it with the invite_message resource.
        var finalShareMessage: String = FirebaseRemoteConfigManager.getString("channel_whatsapp_message")
        when (anyType) {
            is Episode -> {
                (anyType as Episode?)?.let {
                    if ((it.shareMediaUrl != null)) {
                        isVideoUrlAvailable = true
                    }
                    // URL throws MalformedURLException when size_300 is null or malformed, so an
                    // episode needs a valid 300-size image even when the video path will be taken.
                    url = URL(it.imageSize?.size_300)
                    // Both forms embed the channel slug, the episode slug and the channel language
                    // slug. A null piece is printed by the string template as the text null.
                    val link = if (isPlaylist)
                        "https://share.example/?apn=com.example.audiobook&link=https://app.example/playlists/${it.channel?.slug}/episodes/${it.slug}/?utm_source=share_and&lang=${it.channel?.language?.slug}"
                    else
                        "https://share.example/?apn=com.example.audiobook&link=https://app.example/channels/${it.channel?.slug}/episodes/${it.slug}/?utm_source=share_and&lang=${it.channel?.language?.slug}"
                    deepLinkURL = link
                    if (CommonUtil.textIsEmpty(finalShareMessage)) {
                        // Fallback message: a fixed prefix followed by the shareMessage of the app
                        // language. getAppLanguage is forced non-null here.
                        finalShareMessage = "\uD83D\uDC46\uD83C\uDFFB${LanguageEnum.getLanguageByCode(SharedPreferenceManager.getAppLanguage()!!).shareMessage}"
                    }
                }
            }
            is Channel -> {
                (anyType as Channel?)?.let {
                    // Channels attach an image only when the channel_share_image flag is on;
                    // otherwise url stays null and the share goes out as text only.
                    if (FirebaseRemoteConfigManager.getBoolean("channel_share_image"))
                        url = URL(it.imageSizes?.size_300)

                    val link = "https://share.example/?apn=com.example.audiobook&link=https://app.example/channels/${it.slug}/?utm_source=share_and&lang=${it.language?.slug}"

                    deepLinkURL = link
                    if (CommonUtil.textIsEmpty(finalShareMessage)) {
                        finalShareMessage = "\uD83D\uDC46\uD83C\uDFFB${LanguageEnum.getLanguageByCode(SharedPreferenceManager.getAppLanguage()!!).channelShareMessage}"
                    }
                    // The message is used as a format pattern with the channel title as its
                    // argument. For example, the pattern "Listen to %s" with the title "Stories"
                    // gives "Listen to Stories". Remote config text passes through this call too,
                    // so a placeholder that needs a non-string argument would throw.
                    finalShareMessage = String.format(finalShareMessage, it.title)
                }
            }
            is Playlist -> {
                (anyType as Playlist?)?.let {
                    // Playlists reuse the channel flag to decide whether to attach an image.
                    if (FirebaseRemoteConfigManager.getBoolean("channel_share_image"))
                        url = URL(it.imageSizes?.size_300)

                    val link = "https://share.example/?apn=com.example.audiobook&link=https://app.example/playlists/${it.slug}/?utm_source=share_and&lang=${it.language?.slug}"

                    deepLinkURL = link
                    if (CommonUtil.textIsEmpty(finalShareMessage)) {
                        finalShareMessage = "\uD83D\uDC46\uD83C\uDFFB${LanguageEnum.getLanguageByCode(SharedPreferenceManager.getAppLanguage()!!).shareMessage}"
                    }
                }
            }
            is String -> {
                // Only the invite_referrals string builds a link. Any other string keeps an empty
                // link and a null url.
                if (anyType == "invite_referrals") {
                    val referralUserId = SharedPreferenceManager.getUser()?.id
                    // The invite resource is formatted with an empty argument. The referral link
                    // carries the saved user's id, which prints as null when no user is stored.
                    finalShareMessage = context?.resources?.getString(R.string.invite_message, "")!!
                    val link = "https://share.example/?apn=com.example.audiobook&link=https://app.example/refer/?refer=$referralUserId&utm_source=invite_"
                    deepLinkURL = link
                }
            }
        }
        // Checked before any media work, so a missing app ends the flow with both callbacks fired
        // back to back and the listener still sees a start and a completion.
        if (packageName.equals("com.whatsapp", ignoreCase = true) && !CommonUtil.isAppInstalled(context!!, "com.whatsapp")) {
            Toast.makeText(context, R.string.msg_whatsapp_not_installed, Toast.LENGTH_SHORT).show()
            listener?.let {
                it.onShareTaskInitiated()
                it.onShareTaskCompleted()
            }
            return
        }

        // Lifts StrictMode checks on the calling thread from here on; the earlier policy is not
        // restored.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        listener?.onShareTaskInitiated()
        // Stops any load left from an earlier call so its callback cannot open a second share.
        cancelShareTask()
        // Only an episode with share media takes the video path; every other item takes the image
        // path or the text path.
        if (!(anyType is Episode && isVideoUrlAvailable)) {
            if (url != null) {
                val tracer: Trace = FirebasePerformance.getInstance().newTrace("LoadBitmapURIFromURL")
                tracer.start()
                loadBitmapFromURLTask = LoadBitmapURIFromURL(context!!, object : LoadBitmapURIFromURL.LoadBitmapFromURLListener {
                    override fun onBitmapLoaded(contentUri: Uri?) {
                        // A task that cancelShareTask has cancelled or replaced fails this check,
                        // so its late result is dropped; the trace is then never stopped.
                        if (context != null && loadBitmapFromURLTask != null && !loadBitmapFromURLTask!!.isCancelled) {
                            tracer.stop()
                            saveToDbAndOpenIntent(contentUri, deepLinkURL, finalShareMessage)
                        }
                    }

                    override fun showPreloader() {}
                }, anyType)
                loadBitmapFromURLTask!!.execute(url)
            } else {
                // No image to fetch, so the flow goes straight to link resolution with no stream
                // attached.
                saveToDbAndOpenIntent(null, deepLinkURL, finalShareMessage)
            }
        } else {
            // Storage permissions are requested before rendering, and the permission prompt needs
            // context to be an Activity.
            DexterUtil
                .with(context as Activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setListener(object : DexterUtil.DexterUtilListener {
                    override fun permissionGranted() {
                        val trace: Trace = FirebasePerformance.getInstance().newTrace("ShareVideoTask")
                        trace.start()
                        // The render task takes its context from AuthManager.getActivity rather
                        // than from this object's context.
                        shareVideoTask = ShareVideoTask(AuthManager.getActivity() as Context, anyType as Episode, object : ShareVideoTask.ShareVideoTaskListener {
                            override fun onVideoLoadProgress(percentage: Int) {
                                listener?.onUpdateSharePercentage(percentage)
                            }

                            override fun onVideoLoaded(loaclUrl: String) {
                                val videoFile = File(loaclUrl)
                                // On N and later a FileProvider content URI under the app's
                                // ".provider" authority is used, because a raw file URI handed to
                                // another app throws FileUriExposedException there. Older versions
                                // pass the file URI directly.
                                val videoURI: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(context!!, context?.packageName + ".provider", videoFile) else Uri.fromFile(videoFile)
                                trace.stop()
                                saveToDbAndOpenIntent(videoURI, deepLinkURL, finalShareMessage)
                            }

                            // A failed render ends the flow without sharing, and the status and
                            // message are not used.
                            override fun onVideoLoadFailed(status: Int, errorMessage: String) {
                                trace.stop()
                                listener?.onShareTaskCompleted()
                            }
                        })
                        shareVideoTask?.initEpisodeVideoCreateRequest()
                    }

                    // Denial ends the flow without sharing.
                    override fun permissionDenied(deniedPermissionResponse: PermissionToken?) {
                        listener?.onShareTaskCompleted()
                    }
                })
                .check()
        }
    }

    /**
     * Cancels and drops both background jobs. Once both are null, calling it again does nothing.
     */
    fun cancelShareTask() {
        if (loadBitmapFromURLTask != null) {
            loadBitmapFromURLTask!!.cancel(true)
            loadBitmapFromURLTask = null
        }

        if (shareVideoTask != null) {
            shareVideoTask!!.cancel()
            shareVideoTask = null
        }
    }


    /**
     * Routing uses the packageName from the constructor, not a parameter. The url parameter is
     * read only by the Facebook branch, which shows a share dialog instead of starting an intent.
     */
    fun startActivity(context: Context?, deepLink: String, contentURI: Uri?, message: String, url: URL?) {
        context?.let {
            if (packageName.equals("com.whatsapp", ignoreCase = true)) {
                if (CommonUtil.isAppInstalled(context, "com.whatsapp"))
                    it.startActivity(getIntent(message, deepLink, contentURI, "com.whatsapp"))
                else
                    Toast.makeText(it, R.string.msg_whatsapp_not_installed, Toast.LENGTH_SHORT).show()
            } else if (packageName.equals("com.facebook.katana", ignoreCase = true)) {
                facebook(context, message, context as Activity, anyType, url, deepLink)
            } else if (packageName.equals("com.instagram.android", ignoreCase = true)) {
                if (CommonUtil.isAppInstalled(context, "com.instagram.android"))
                    it.startActivity(getIntent(message, deepLink, contentURI, "com.instagram.android"))
                else
                    Toast.makeText(it, R.string.msg_instagram_not_installed, Toast.LENGTH_SHORT).show()
            } else if (packageName.equals("in.mohalla.sharechat", ignoreCase = true)) {
                // This target is launched without an install check.
                it.startActivity(getIntent(message, deepLink, contentURI, "in.mohalla.sharechat"))
            } else {
                // Any other package name, including an empty one, gets an intent with no package
                // set, shown in the system chooser. On API 22 and later the chooser also gets the
                // IntentSender from getPendingIntent, which targets ShareChosenIntentReceiver.
                val intent = getIntent(message, deepLink, contentURI, "")
                when (anyType) {
                    is Episode -> {
                        if (Build.VERSION.SDK_INT >= 22) {
                            it.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.share_episode_with_friends), getPendingIntent(context as Activity).intentSender))
                        } else {
                            it.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.share_episode_with_friends)))
                        }
                    }
                    is Channel -> {
                        if (Build.VERSION.SDK_INT >= 22) {
                            it.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.share_channel_with_friends), getPendingIntent(context as Activity).intentSender))
                        } else {
                            it.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.share_channel_with_friends)))
                        }
                    }
                    is Playlist -> {
                        if (Build.VERSION.SDK_INT >= 22) {
                            it.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.share_playlist_with_friends), getPendingIntent(context as Activity).intentSender))
                        } else {
                            it.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.share_playlist_with_friends)))
                        }
                    }
                    is String -> {
                        if (anyType == "invite_referrals") {
                            if (Build.VERSION.SDK_INT >= 22) {
                                it.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.invite_friends), getPendingIntent(context as Activity).intentSender))
                            } else {
                                it.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.invite_friends)))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every call uses request code 0 with FLAG_UPDATE_CURRENT, so one PendingIntent is reused and
     * its extras are replaced by those of the current item. Playlists reuse the channel_ extra
     * keys.
     */
    private fun getPendingIntent(activity: Activity): PendingIntent {
        val instance = PendingIntent.getBroadcast(activity, 0, Intent(activity, ShareChosenIntentReceiver::class.java).apply {
            when (anyType) {
                is Episode -> {
                    (anyType as Episode).apply {
                        putExtra("episode_id", this@apply.id)
                        putExtra("episode_slug", this@apply.slug)
                        this@apply.channel?.language?.slug.let { putExtra("channel_language", it) }
                    }
                }
                is Channel -> {
                    (anyType as Channel).apply {
                        putExtra("channel_id", this@apply.id)
                        putExtra("channel_slug", this@apply.slug)
                        this@apply.language?.slug.let { putExtra("channel_language", it) }
                    }
                }
                is Playlist -> {
                    (anyType as Playlist).apply {
                        putExtra("channel_id", this@apply.id)
                        putExtra("channel_slug", this@apply.slug)
                        this@apply.language?.slug.let { putExtra("channel_language", it) }
                    }
                }
                is String -> {
                    if (anyType == "invite_referrals")
                        putExtra("app_share", "--")
                }
            }
        }, PendingIntent.FLAG_UPDATE_CURRENT)
        return instance
    }

    /**
     * EXTRA_TEXT is the message immediately followed by the link, with no separator. For example,
     * "Hi " and a link L give "Hi L". The link must be non-null. A content URI is sent as a video
     * stream when isVideoUrlAvailable is set, and as an image stream otherwise.
     */
    private fun getIntent(message: String?, link: String?, contentUri: Uri?, packageName: String): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        if (!CommonUtil.textIsEmpty(packageName)) intent.setPackage(packageName)
        intent.putExtra(Intent.EXTRA_TEXT, "$message${link!!}")
        if (contentUri != null && isVideoUrlAvailable) {
            intent.type = "video/*"
            intent.putExtra(Intent.EXTRA_STREAM, contentUri)
        } else if (contentUri != null) {
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, contentUri)
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    /**
     * For the three media kinds, the image at url is loaded with BitmapLoader and shown as a
     * captioned photo. The invite instead shares the deep link with the message as its quote. When
     * startActivity calls this, cxt and activity are the same object.
     */
    fun facebook(cxt: Context, finalShareMessage: String, activity: Activity, anyType: Any, url: URL?, deepLink: String) {
        if (anyType is Episode) {
            BitmapLoader(cxt, object : BitmapLoader.LoadBitmap {
                override fun onBitmapLoaded(bitmap: Bitmap) {
                    val photo = SharePhoto.Builder().setBitmap(bitmap).setCaption(finalShareMessage).build()
                    val content = SharePhotoContent.Builder().addPhoto(photo).build()

                    val shareDialog = ShareDialog(activity)
                    if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                        shareDialog.show(content)
                    }
                }
            }, anyType).execute(url)
        } else if (anyType is Channel) {
            BitmapLoader(cxt, object : BitmapLoader.LoadBitmap {
                override fun onBitmapLoaded(bitmap: Bitmap) {
                    val photo = SharePhoto.Builder().setBitmap(bitmap).setCaption(finalShareMessage).build()
                    val content = SharePhotoContent.Builder().addPhoto(photo).build()

                    val shareDialog = ShareDialog(activity)
                    if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                        shareDialog.show(content)
                    }
                }
            }, anyType).execute(url)
        } else if (anyType is Playlist) {
            BitmapLoader(cxt, object : BitmapLoader.LoadBitmap {
                override fun onBitmapLoaded(bitmap: Bitmap) {
                    val photo = SharePhoto.Builder().setBitmap(bitmap).setCaption(finalShareMessage).build()
                    val content = SharePhotoContent.Builder().addPhoto(photo).build()

                    val shareDialog = ShareDialog(activity)
                    if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                        shareDialog.show(content)
                    }
                }
            }, anyType).execute(url)
        } else if (anyType is String) {
            // Other strings show nothing.
            if (anyType == "invite_referrals") {
                val content = ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(deepLink))
                        .setQuote(finalShareMessage)
                        .build()
                val shareDialog = ShareDialog(activity)
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    shareDialog.show(content)
                }
            }
        }
    }

    /**
     * The only work here is CommonUtil.getSavedDynamicLink, whose callback supplies the link that
     * is shared. Completion is reported before the share UI opens, and context is forced non-null.
     */
    private fun saveToDbAndOpenIntent(uri: Uri?, originalLink: String, shareMessage: String) {
        CommonUtil.getSavedDynamicLink(originalLink) {
            listener?.onShareTaskCompleted()
            startActivity(context!!, it, uri, shareMessage, url)
        }
    }
}
