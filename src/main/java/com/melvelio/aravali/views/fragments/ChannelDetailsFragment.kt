/*
 * Shows a channel's details (description, type, language, genres, credits) and a horizontal row of
 * recommended channels. The host feeds data through setChannel and setRecommendedChannels, and
 * both must be called only after onCreateView, since every lookup goes through requireView(). The
 * recommended block starts hidden in onViewCreated and is shown only once a response with channels
 * arrives. Tapping a recommended channel hands its slug to the parent fragment, which must be a
 * ChannelRedesignedFragment. The channel field holds the last channel set, and setDetails renders
 * from it.
 */
package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.response.RecommendedChannelsResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.HomeAllChannelsAdapter
import com.melvelio.aravali.views.adapter.LibraryFragmentAdapter

class ChannelDetailsFragment : BaseFragment() {

    /**
     * The last channel passed to setChannel; setDetails reads only this field and does nothing
     * while it is null.
     */
    private var channel: Channel? = null

    companion object {
        /**
         * Takes no arguments bundle, so all data arrives later through the setters.
         */
        fun newInstance() = ChannelDetailsFragment()

        /**
         * Passed to the recommended adapter as the source screen's identifier.
         */
        val TAG = ChannelDetailsFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_channel_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the recommended block out of sight until setRecommendedChannels confirms there is
        // something to show.
        requireView().findViewById<LinearLayout>(R.id.parent).visibility = View.GONE
    }

    /**
     * Call only while the view exists, because every lookup goes through requireView(). A null
     * response or an empty or missing list hides the section.
     */
    fun setRecommendedChannels(response: RecommendedChannelsResponse?) {
        // The size check counts null entries too, while nulls are dropped only when the adapter
        // list is built; a missing list counts as size 0 and falls to the else branch.
        if (response != null && (response.channels?.size ?: 0) > 0) {
            requireView().findViewById<LinearLayout>(R.id.parent)
                .visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.channelsHeaderTv).text =
                context?.getString(R.string.more_channels_like_this)
            requireView().findViewById<AppCompatTextView>(R.id.channelsHeaderMore).text =
                context?.getString(R.string.see_all)
            // The click lambda casts parentFragment and unwraps the slug with !!, so a different
            // parent type or a null slug throws when an item is tapped.
            val adapter = HomeAllChannelsAdapter(
                requireContext(),
                ArrayList(response.channels!!.filterNotNull()),
                ChannelListType.RECOMMENDED,
                TAG
            ) { channel: Channel, _: Int, _: View ->
                (parentFragment as ChannelRedesignedFragment).addChannelFragment(channel.slug!!)
            }
            // Must run before the adapter is attached below, because RecyclerView rejects changing
            // stable ids once the adapter has observers.
            adapter.setHasStableIds(true)
            // Horizontal, not reversed, so recommendations scroll sideways inside the detail page.
            requireView().findViewById<RecyclerView>(R.id.channelsRcv).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // With nested scrolling off, the list does not dispatch nested scroll events to an
            // enclosing nested-scrolling parent.
            requireView().findViewById<RecyclerView>(R.id.channelsRcv).isNestedScrollingEnabled =
                false
            // Fixed size tells RecyclerView that adapter changes never resize the list itself; up
            // to 10 off-screen item views are kept for reuse.
            requireView().findViewById<RecyclerView>(R.id.channelsRcv).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.channelsRcv).setItemViewCacheSize(10)
            // This method may run more than once on the same view, and without this guard every
            // call would stack another decoration and widen the spacing.
            if (requireView().findViewById<RecyclerView>(R.id.channelsRcv).itemDecorationCount == 0) {
                val resources = requireContext().resources
                // Dimension resources are converted to pixels for the current screen density
                // before being handed to the decoration.
                val leftRight20dp = resources.getDimensionPixelSize(R.dimen.dp_20)
                val top10dp = resources.getDimensionPixelSize(R.dimen.dp_10)
                val bottom10dp = resources.getDimensionPixelSize(R.dimen.dp_10)
                requireView().findViewById<RecyclerView>(R.id.channelsRcv).addItemDecoration(
                    LibraryFragmentAdapter.ChannelsItemDecoration(
                        leftRight20dp, top10dp, bottom10dp
                    )
                )
            }
            requireView().findViewById<RecyclerView>(R.id.channelsRcv).adapter = adapter
            // The "see all" label gets its text above but is then hidden, so only the header title
            // shows.
            requireView().findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility = View.GONE
            // Drops any scroll listeners left on the list from an earlier call.
            requireView().findViewById<RecyclerView>(R.id.channelsRcv).clearOnScrollListeners()
        } else {
            requireView().findViewById<LinearLayout>(R.id.parent).visibility = View.GONE
        }
    }

    /**
     * Stores the channel and renders it at once, so the view must already exist.
     */
    fun setChannel(channel: Channel?) {
        this.channel = channel
        setDetails()
    }

    private fun setDetails() {
        // Only the description block is ever hidden here; the more-info and credits blocks are
        // only made visible, so their hidden state comes from the layout.
        channel?.let { channel ->
            if (channel.description != null) {
                requireView().findViewById<LinearLayout>(R.id.llDescription)?.visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.description)?.text = channel.description
                channel.verified?.let {
                    if (it) {
                        // Links are detected only for verified channels; a null or false verified
                        // flag leaves the description as plain text.
                        requireView().findViewById<AppCompatTextView>(R.id.description)?.let { v -> Linkify.addLinks(v, Linkify.ALL) }
                        requireView().findViewById<AppCompatTextView>(R.id.description)?.linksClickable = true
                    }
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llDescription)?.visibility = View.GONE
            }
            // The block shows if any one of the three fields exists; each row inside then checks
            // its own field.
            if ((channel.contentType != null) || (channel.genres != null) || (channel.language?.title != null)) {
                requireView().findViewById<LinearLayout>(R.id.llMoreInfo)?.visibility = View.VISIBLE
                channel.contentType?.let {
                    // Example: content type "Podcast" with subtypes "Talk" and "News" builds
                    // "Podcast, Talk, News".
                    val types = StringBuilder()
                    types.append(channel.contentType?.title)
                    if (!channel.subcontentTypes.isNullOrEmpty()) {
                        channel.subcontentTypes?.forEach { subContent ->
                            if (types.toString().isNotEmpty()) {
                                types.append(", " + subContent.title)
                            }
                        }
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.type)?.visibility = View.VISIBLE
                    // The builder is handed straight to the detail_type format string, which
                    // formats it through its toString().
                    requireView().findViewById<AppCompatTextView>(R.id.type)?.text =
                        context?.resources?.getString(R.string.detail_type, types)
                }
                channel.language?.title?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.language)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.language)?.text =
                        context?.resources?.getString(
                            R.string.detail_language,
                            channel.language?.title
                        )
                }
                // Example: genres "Drama", "Comedy" give "Drama, Comedy"; the first title gets no
                // leading comma.
                if (channel.genres != null && channel.genres!!.size > 0) {
                    val genreChannel = StringBuilder()
                    channel.genres!!.forEach { genre ->
                        if (genreChannel.toString().isNotEmpty()) {
                            genreChannel.append(", " + genre.title)
                        } else {
                            genreChannel.append("${genre.title}")
                        }
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.genre)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.genre)?.text =
                        context?.resources?.getString(
                            R.string.detail_genres,
                            genreChannel.toString()
                        )
                }
            }
            // Each role row appears only for a non-empty list; getQuantityString picks the
            // singular or plural form from the list size, e.g. one author versus three, and the
            // names are joined by CommonUtil.getCommaSeparatedValuesFromArray.
            channel.credits?.let { credits ->
                requireView().findViewById<LinearLayout>(R.id.llCredits)
                    .visibility = View.VISIBLE
                if (!credits.authors.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.author)?.visibility = View.VISIBLE
                    // This resources is the fragment's own property, which needs the fragment to
                    // be attached.
                    requireView().findViewById<AppCompatTextView>(R.id.author)?.text = String.format(
                        resources.getQuantityString(
                            R.plurals.author, credits.authors!!.size,
                            CommonUtil.getCommaSeparatedValuesFromArray(credits.authors!!)
                        )
                    )
                }
                if (!credits.writers.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.writer)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.writer)?.text = String.format(
                        resources.getQuantityString(
                            R.plurals.writer, credits.writers!!.size,
                            CommonUtil.getCommaSeparatedValuesFromArray(credits.writers!!)
                        )
                    )
                }
                if (!credits.producers.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.producer)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.producer)?.text =
                        String.format(
                            resources.getQuantityString(
                                R.plurals.producer, credits.producers!!.size,
                                CommonUtil.getCommaSeparatedValuesFromArray(credits.producers!!)
                            )
                        )
                }
                if (!credits.voiceArtists.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.voiceArtist)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.voiceArtist)?.text =
                        String.format(
                            resources.getQuantityString(
                                R.plurals.voice_artists, credits.voiceArtists!!.size,
                                CommonUtil.getCommaSeparatedValuesFromArray(credits.voiceArtists!!)
                            )
                        )
                }
            }
        }
    }
}
