/*
 * Provides app-wide helpers from a singleton object that holds the application instance and uses
 * it for resources, system services, assets and themes. The helpers cover display size, keyboard
 * and toast handling, and label text for channels, where makeTypeAndGenre and makeSubtype build
 * their strings from getSubtypeOrType and the genre lookups. Gson round-trip mappers turn radio,
 * genre, playlist and promotion models into Channel and Episode objects, and a short-link cache is
 * backed by DeepLinkRepo. priorityAppList is mutable shared state: the first
 * updateDefaultSharingMedium call fills it, and later calls compare against the last-used share
 * app kept in SharedPreferenceManager. getColorFromAttr resets the application theme on each call,
 * so later theme lookups on the same context see that theme.
 */
package com.melvelio.aravali.utils

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.database.entities.DeepLinkEntity
import com.melvelio.aravali.database.repo.DeepLinkRepo
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.managers.sharetask.DynamicShortLink
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.DataItem
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.EpisodeContent
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.GradientIcon
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.ImageSize
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.PromotionsItem
import com.melvelio.aravali.model.Radio
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.views.fragments.SearchFragment

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object CommonUtil {
    /**
     * Captured once when the object is first initialised, so KukuFMApplication.getInstance() must
     * already return the application before any member here is touched.
     */
    val context: KukuFMApplication = KukuFMApplication.getInstance()
    /**
     * Share-app priority order where index 0 ranks highest; it is filled only while empty, so the
     * four package names are added once unless the list is cleared.
     */
    var priorityAppList: MutableList<String> = ArrayList()
    /**
     * Scales by screen density and rounds, e.g. 10 dp at density 2.75 is 27.5, which becomes 28
     * px.
     */
    fun dpToPx(dp: Int): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }
    /**
     * True for null, or for text made only of characters at or below the space code, such as a run
     * of spaces and tabs.
     */
    fun textIsEmpty(value: String?): Boolean {
        if (value == null) {
            return true
        }
        val len = value.trim { it <= ' ' }.length
        return len == 0 || value.trim { it <= ' ' }.matches("^\\s*$".toRegex())
    }
    /**
     * Creates an empty .jpg in the app-specific external Pictures folder, named IMG_ plus local
     * time to the second; createTempFile appends a random part, so two calls in the same second
     * still get distinct files, and failure to create throws IOException.
     */
    @Throws(IOException::class)
    fun createImageFile(context: Context): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }
    fun getDimensionPixelSize(@DimenRes dimenRes: Int): Int {
        return context.resources.getDimensionPixelSize(dimenRes)
    }
    /**
     * Toggles the soft keyboard with SHOW_FORCED, so it shows when hidden and hides when shown;
     * the context must be non-null because the cast to InputMethodManager is not nullable.
     */
    fun showKeyboard(context: Context?) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
    /**
     * The context must be an Activity; the keyboard is hidden only when some view in it holds
     * focus, using that view's window token.
     */
    fun hideKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val activity = context as Activity
        val view = activity.currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
    /**
     * Treats uri as a package name; any exception from the lookup, such as NameNotFoundException,
     * counts as not installed.
     */
    fun isAppInstalled(context: Context, uri: String): Boolean {
        val pm = context.packageManager
        var app_installed = false
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: Exception) {
            app_installed = false
        }
        return app_installed
    }
    /**
     * Saves packageType as the last-used share app and returns true only if it is in
     * priorityAppList and either nothing is stored yet or it ranks above the stored app. E.g.
     * stored index 2, argument index 0 gives save and true; an argument outside the list gives
     * false. A stored app outside the list has index -1, so no argument can outrank it.
     */
    fun updateDefaultSharingMedium(packageType: String): Boolean? {
        if (priorityAppList.size <= 0) {
            priorityAppList.add("com.whatsapp")
            priorityAppList.add("in.mohalla.sharechat")
            priorityAppList.add("com.facebook.katana")
            priorityAppList.add("com.instagram.android")
        }
        var lastPackageType = SharedPreferenceManager.getLastUsedShareApp()
        var isWhitelistedArg = priorityAppList.indexOf(packageType)
        return if (textIsEmpty(lastPackageType)) {
            if (isWhitelistedArg != -1) {
                SharedPreferenceManager.setLastUsedShareApp(packageType)
                true
            } else {
                false
            }
        } else {
            var isWhitelistedRem = priorityAppList.indexOf(lastPackageType)
            if (isWhitelistedArg != -1) {
                if (isWhitelistedArg < isWhitelistedRem) {
                    SharedPreferenceManager.setLastUsedShareApp(packageType)
                    true
                } else false
            } else false
        }
    }
    /**
     * inflate with a root attaches the layout to the view's customLayout group and returns that
     * root, which becomes the toast view; its frame is stretched to full width and three quarters
     * of the height, e.g. 1080x2400 gives a minimum of 1080x1800, and it shows long at the bottom.
     */
    fun customToast(context: Context, view: View) {
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels
        val adjustedHeight = height * 3 / 4
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var layout: View? = null
        if (inflater != null) {
            layout = inflater.inflate(
                R.layout.custom_toast,
                view.findViewById<View>(R.id.customLayout) as ViewGroup
            )
            val frameLayout = layout!!.findViewById<FrameLayout>(R.id.framelayout)
            frameLayout.minimumWidth = width
            frameLayout.minimumHeight = adjustedHeight
            val arrow = layout.findViewById<ImageView>(R.id.image)
            arrow.setImageResource(R.drawable.ic_arrow)
        }
        val toast = Toast(context.applicationContext)
        toast.setGravity(Gravity.BOTTOM, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }
    /**
     * Screen width per column minus numberOfColumn times the padding, e.g. 1080 px, 3 columns, 8
     * px gives 360 - 24 = 336.
     */
    fun getColumnWidthForGrid(
        context: Context,
        numberOfColumn: Int,
        verticalPadding: Int
    ): Int {
        return context.resources.displayMetrics.widthPixels / numberOfColumn - numberOfColumn * verticalPadding
    }
    /**
     * Shortens a count with a suffix picked by iteration from k, m, b, t, so callers start at 0.
     * Values under 1000 print as integers; otherwise d is n over 1000 truncated to one decimal,
     * and d of 1000 or more recurses with the next suffix. E.g. 1234 gives d 1.2, shown as 1.2k;
     * 15600 gives d 15.6, above 9.99, so 15k; 2500000 gives d 2500.0, recursing to d 2.5, so 2.5m.
     */
    fun coolFormat(n: Double, iteration: Int): String {
        if (n < 1000) {
            return n.toInt().toString()
        }
        val c = charArrayOf(
            'k',
            'm',
            'b',
            't'
        )
        val d = (n.toLong() / 100).toDouble() / 10.0
        // True when the single decimal is zero, e.g. d 3.0, which then prints as 3k without the
        // .0.
        val isRound = d * 10 % 10 == 0.0
        return if (d < 1000) { //this determines the class, i.e. 'k', 'm' etc
            if (d > 99.9 || isRound || !isRound && d > 9.99) { //this decides whether to trim the decimals
                (d.toInt() * 10 / 10).toString() + "" + c[iteration]
            } else d.toString() + "" + c[iteration]
        } else {
            coolFormat(d, iteration + 1)
        }
    }

    /** Counts are Ints at most callers; they format the same way. */
    fun coolFormat(n: Int, iteration: Int): String = coolFormat(n.toDouble(), iteration)

    /**
     * Joins the content type title and up to totalGenre genre titles with " | "; a totalGenre of 0
     * or less never matches ++i, so every genre is added. Once the cap is reached with no list
     * type, that text is returned as is. For SEARCH_RESULT a language title is appended, Hindi or
     * English by exact slug match, else a fixed fallback title, which needs channel.language
     * non-null. E.g. type Audiobook, genres Drama and Comedy, totalGenre 1, null list type gives
     * "Audiobook | Drama".
     */
    fun makeTypeAndGenre(
        channel: Channel?,
        totalGenre: Int,
        channelListType: ChannelListType?
    ): String? {
        val builder = StringBuilder()
        if (!textIsEmpty(channel?.contentType?.title)) {
            builder.append(channel?.contentType?.title)
        }
        var dotAdded = false
        if(channel?.genres != null) {
            var i = 0
            for (genre in channel?.genres!!) {
                if (builder.toString().length > 0) builder.append(" | " + genre.title) else builder.append(
                    genre.title
                        .toString()
                )
                // ++i counts the genres already appended; reaching totalGenre stops the loop and
                // allows the early return below.
                if (++i == totalGenre) {
                    dotAdded = true
                    break
                }
            }
            if (dotAdded && channelListType == null) {
                return builder.toString()
            }
        }
        if (channelListType == ChannelListType.SEARCH_RESULT) {
            val language = if (channel?.language!!
                    .slug
                    .equals(LanguageEnum.HINDI.slug, ignoreCase = false)
            ) LanguageEnum.HINDI.title else if (channel?.language!!
                    .slug
                    .equals(LanguageEnum.ENGLISH.slug, ignoreCase = false)
            ) LanguageEnum.ENGLISH.title else "తెలుగు"
            // Tells whether the builder already holds a type or genre, which decides whether the
            // language needs a leading separator.
            dotAdded = if (!textIsEmpty(channel?.contentType?.title)) true else if (channel?.genres != null && channel?.genres!!.size > 0) true else false
            if (!dotAdded) {
                builder.append(language.toString())
                return builder.toString()
            }
            builder.append(" | $language")
        }
        return builder.toString()
    }
    /**
     * Joins, with " | ", the language title when its slug is not Hindi's, then the subtype or
     * type, then a primary and a secondary genre that differ from the given genre. Only the genres
     * are gated by count < totalCount, so the first two parts are always added when present. E.g.
     * English language, subtype Stories, totalCount 2 gives "English | Stories" and no genre.
     */
    fun makeSubtype(
        channel: Channel?,
        showType: Boolean,
        totalCount: Int,
        genre: Genre? = null,
        subType: SubType? = null
    ): String? {
        var count = 0
        val builder = StringBuilder()
        if (channel?.language != null && !channel?.language?.slug
                .equals(LanguageEnum.HINDI.slug, ignoreCase = false)
        ) {
            builder.append(channel?.language?.title)
            count++
        }
        val subtypeOrType = getSubtypeOrType(
            channel,
            showType,
            subType
        )
        if (subtypeOrType.length > 0) {
            if (builder.toString().length > 0) {
                builder.append(" | $subtypeOrType")
            } else {
                builder.append(subtypeOrType)
            }
            count++
        }
        val primaryGenre = getPrimaryGenre(channel, genre)
        if (primaryGenre.length > 0 && count < totalCount) {
            if (builder.toString().length > 0) {
                builder.append(" | $primaryGenre")
            } else {
                builder.append(primaryGenre)
            }
            count++
        }
        val secondaryGenre = getSecondaryGenre(channel, genre)
        if (secondaryGenre.length > 0 && count < totalCount) {
            if (builder.toString().length > 0) {
                builder.append(" | $secondaryGenre")
            } else {
                builder.append(secondaryGenre)
            }
        }
        return builder.toString()
    }
    /**
     * A non-empty subcontentTypes list decides the result: its first title is returned, or an
     * empty string when that title equals subtype's title ignoring case. Otherwise, only when
     * showType is set, the contentType title is used, then the first non-null title in
     * contentTypes; without showType the result is empty.
     */
    fun getSubtypeOrType(
        channel: Channel?,
        showType: Boolean,
        subtype: SubType?
    ): String {
        var subType = ""
        if (channel?.subcontentTypes != null && channel?.subcontentTypes!!.size > 0) {
            subType = channel?.subcontentTypes!![0].title!!
            if (subtype != null && subtype.title?.equals(subType, ignoreCase = true)!!
            ) subType = ""
            return subType
        }
        if (showType) return if (!textIsEmpty(channel?.contentType?.title)) {
            channel?.contentType?.title!!
        } else if (channel?.contentTypes != null && !channel?.contentTypes!!
                .isEmpty()
        ) {
            for (contentType in channel?.contentTypes!!) {
                if (contentType.title != null) {
                    subType = contentType.title!!
                    break
                }
            }
            subType
        } else {
            subType
        }
        return subType
    }
    /**
     * Returns the title of the first genre flagged primary whose title differs, ignoring case,
     * from the given genre's, else an empty string; genres must be an ArrayList and each isPrimary
     * non-null.
     */
    fun getPrimaryGenre(channel: Channel?, genre: Genre? = null): String {
        val genreList = ArrayList<Genre>()
        if (channel?.genres != null) {
            for (channelGenre in channel?.genres as ArrayList<Genre>) {
                if (channelGenre.isPrimary!!) {
                   if (!channelGenre.title.equals(genre?.title, ignoreCase = true)) {
                        return channelGenre.title!!
                    }
                }
            }
        }
        return ""
    }
    /**
     * Same search as getPrimaryGenre, but for the first genre not flagged primary.
     */
    fun getSecondaryGenre(channel: Channel?, genre: Genre? = null): String {
        val genreList = ArrayList<Genre>()
        if (channel?.genres != null) {
            for (channelGenre in channel?.genres as ArrayList<Genre>) {
                if (!channelGenre.isPrimary!!) {
                    if (!channelGenre.title.equals(genre?.title, ignoreCase = true)) {
                        return channelGenre.title!!
                    }
                }
            }
        }
        return ""
    }
    /**
     * True while the keyguard is showing; an exception from the check is printed and read as
     * unlocked.
     */
    val isDeviceLocked: Boolean
        get() {
            val km =
                context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            try {
                if (km.isKeyguardLocked) return true //it is locked
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    /**
     * Starts from true and becomes false only when this package is found in the foreground. Above
     * API 20 it scans running processes at IMPORTANCE_FOREGROUND for this package name; on older
     * releases it needs GET_TASKS granted and checks the top activity of the most recent task,
     * else the result stays true.
     */
    val isAppIsInBackground: Boolean
        get() {
            var isInBackground = true
            val am =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                val runningProcesses = am.runningAppProcesses
                if (runningProcesses != null && runningProcesses.size > 0) {
                    for (processInfo in runningProcesses) {
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (activeProcess in processInfo.pkgList) {
                                if (activeProcess == context.getPackageName()) {
                                    isInBackground = false
                                }
                            }
                        }
                    }
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.GET_TASKS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    try {
                        val taskInfo = am.getRunningTasks(1)
                        if (taskInfo != null && taskInfo.size > 0) {
                            val componentInfo = taskInfo[0].topActivity
                            if (componentInfo.packageName == context.getPackageName()) {
                                isInBackground = false
                            }
                        }
                    }
                    catch (e: SecurityException)
                    {
                        e.printStackTrace()
                    }
                }
            }
            return isInBackground
        }
    /**
     * Loads the typeface at the asset path in font and applies it; if loading throws, it logs
     * under SearchFragment's tag and returns false without touching the view.
     */
    fun setCustomFont(textView: TextView, font: String): Boolean {
        val map = HashMap<String, Typeface>()
        val tf: Typeface
        try {
            tf = Typeface.createFromAsset(context.getAssets(), font)
            map[font] = tf
        } catch (e: Exception) {
            Log.e(SearchFragment.TAG, "Could not get typeface: " + e.message)
            return false
        }
        textView.typeface = tf
        return true
    }
    /**
     * Converts by writing the item to JSON and parsing it as Channel, so only fields with matching
     * JSON names carry over; each radio channel becomes an Episode the same way, and radioChannels
     * must be non-null.
     */
    fun mapRadioToChannelAndEpisode(homeDataItem: HomeDataItem): Channel {
        val gson = Gson()
        val channel = gson.fromJson(gson.toJson(homeDataItem), Channel::class.java)
        channel.type = ChannelListType.RADIO
        val episodeList = ArrayList<Episode>()
        for (radio in homeDataItem.radioChannels!!) {
            episodeList.add(gson.fromJson(gson.toJson(radio), Episode::class.java))
        }
        channel.episodes = episodeList
        return channel
    }
    /**
     * Same JSON round trip as the HomeDataItem overload, with episodes taken from genre.radios,
     * which must be non-null.
     */
    fun mapRadioToChannelAndEpisode(genre: Genre): Channel {
        val gson = Gson()
        val channel = gson.fromJson(gson.toJson(genre), Channel::class.java)
        channel.type = ChannelListType.RADIO
        val episodeList = ArrayList<Episode>()
        for (radio in genre.radios!!) {
            episodeList.add(gson.fromJson(gson.toJson(radio), Episode::class.java))
        }
        channel.episodes = episodeList
        return channel
    }
    /**
     * The one radio supplies both the channel fields and its single episode.
     */
    fun mapRadioToChannelAndEpisode(radio: Radio): Channel {
        val gson = Gson()
        val channel = gson.fromJson(gson.toJson(radio), Channel::class.java)
        channel.type = ChannelListType.RADIO
        val episodeList = ArrayList<Episode>()
        episodeList.add(gson.fromJson(gson.toJson(radio), Episode::class.java))
        channel.episodes = episodeList
        return channel
    }
    /**
     * Channel fields come from the first radio, so the list must not be empty; every radio, the
     * first included, becomes an episode.
     */
    fun mapRadioToChannelAndEpisode(radios: ArrayList<Radio>): Channel {
        val gson = Gson()
        val channel = gson.fromJson(gson.toJson(radios[0]), Channel::class.java)
        channel.type = ChannelListType.RADIO
        val episodeList = ArrayList<Episode>()
        for (radio in radios) {
            episodeList.add(gson.fromJson(gson.toJson(radio), Episode::class.java))
        }
        channel.episodes = episodeList
        return channel
    }
    /**
     * Copies promotion fields by hand and marks the episode as a promotion; the title doubles as
     * slug, the one image fills all four ImageSize slots, and content must be non-null, with only
     * its url kept.
     */
    fun mapPromotionToEpisode(promotionsItem: PromotionsItem): Episode {
        val episode = Episode()
        episode.id = promotionsItem?.id
        episode.title = promotionsItem?.title
        episode.image = promotionsItem?.image
        episode.maxFrequency = promotionsItem?.maxFrequency
        episode.canSkip = promotionsItem?.canSkip
        episode.isPromotion = true
        episode.uri = promotionsItem?.uri
        episode.actionText = promotionsItem?.actionText
        episode.slug = promotionsItem?.title
        episode.imageSize = ImageSize(promotionsItem?.image, promotionsItem?.image, promotionsItem?.image, promotionsItem?.image)
        episode.content = EpisodeContent(promotionsItem.content!!.url, null, null, null, null)
        return episode
    }
    /**
     * Same JSON round trip into Channel, typed PLAYLIST; episodes stay as the JSON supplies them.
     */
    fun mapPlaylistToChannel(playlist: Playlist): Channel {
        val gson = Gson()
        val channel = gson.fromJson(gson.toJson(playlist), Channel::class.java)
        channel.type = ChannelListType.PLAYLIST
        return channel
    }

    /**
     * Allows letters, digits, single spaces, underscores and hyphens, per the private overload's
     * pattern.
     */
    fun isAlphaNumericWithSpace(input: String): Boolean {
        return isAlphaNumericWithSpace(input, "_\\-")
    }

    /**
     * Input must start with a letter or digit; with extra chars, each alphanumeric run may take
     * one space, then pairs of an extra char plus an alphanumeric or space, and one closing extra
     * char. E.g. "ab_c d-" matches, while "_ab" and double spaces do not. Without extra chars,
     * words are separated by single spaces.
     */
    private fun isAlphaNumericWithSpace(input: String, additionalValidChars: String?): Boolean {
        return Pattern.compile(if (additionalValidChars != null && additionalValidChars.length > 0) "([a-zA-Z0-9]+[ ]?(([" + additionalValidChars + "][a-zA-Z0-9 ])*)?[" + additionalValidChars + "]?)+" else "([a-zA-Z0-9]+([ ][a-zA-Z0-9])*)+").matcher(
            input
        ).matches()
    }
    /**
     * Joins titles with ", " and no trailing separator; an empty list yields an empty string, and
     * a null title appends the text null.
     */
    fun getCommaSeparatedValuesFromArray(arrayList: ArrayList<DataItem>): String {
        val builder = java.lang.StringBuilder()
        val size: Int = arrayList.size
        for (i in 0 until size) {
            if (i == arrayList.size - 1) {
                builder.append(arrayList[i].title)
            } else {
                builder.append(arrayList[i].title)
                builder.append(", ")
            }
        }
        return builder.toString()
    }
    /**
     * Calls listener at once with the cached short link when DeepLinkRepo holds one for
     * originalLink. Otherwise DynamicShortLink generates one, one domain string is replaced with
     * another, the pair is stored and then listener runs from that completion callback.
     */
    fun getSavedDynamicLink(originalLink: String, listener: (String) -> Unit) {
        val repo = DeepLinkRepo(KukuFMApplication.getInstance())
        var savedLink = repo.getByOriginalLink(originalLink)
        if (savedLink == null) {
            DynamicShortLink(
                originalLink,
                object : DynamicShortLink.DynamicShortLinkListener {
                    override fun onComplete(link: String) {
                        val shortLink = link.replace("share.redirect.example", "open.target.example")
                        savedLink = DeepLinkEntity(0, originalLink, shortLink)
                        repo.insert(savedLink!!)
                        listener.invoke(shortLink)
                    }
                }
            )
        } else {
            listener.invoke(savedLink?.shortLink!!)
        }
    }
    /**
     * Returns a left-to-right linear gradient rectangle with the given corner radius, or null when
     * the icon is null or either color is blank or lacks '#'; Color.parseColor still throws on
     * malformed text such as "#12".
     */
    fun getGradientDrawable(gradientIcon: GradientIcon?, radius: Float): GradientDrawable? {
        if (gradientIcon != null && !textIsEmpty(gradientIcon.gradientStart) && !textIsEmpty(
                gradientIcon.gradientEnd
            )
        ) {
            if (!gradientIcon.gradientStart?.contains("#")!!) {
                return null
            }
            if (!gradientIcon.gradientEnd?.contains("#")!!) {
                return null
            }
            val startColor = Color.parseColor(gradientIcon.gradientStart)
            val endColor = Color.parseColor(gradientIcon.gradientEnd)
            val colors = intArrayOf(startColor, endColor)
            val gradDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
            gradDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            gradDrawable.shape = GradientDrawable.RECTANGLE
            gradDrawable.cornerRadius = radius
            return gradDrawable
        }
        return null
    }
    /**
     * Sets the application theme to dark or light from the night-mode preference on each call,
     * then resolves attr with references followed and returns the raw data, which is a color int
     * for color attributes.
     */
    fun getColorFromAttr(attr: Int): Int {
        if (SharedPreferenceManager.isNightMode()) context.setTheme(R.style.AppThemeDark) else context.setTheme(
            R.style.AppTheme
        )
        val typedValue = TypedValue()
        val theme: Resources.Theme = context.getTheme()
        theme.resolveAttribute(attr, typedValue, true)
        val color: Int = typedValue.data
        return color
    }
}
