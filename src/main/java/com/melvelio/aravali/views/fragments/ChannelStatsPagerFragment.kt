/*
 * Shows a channel's subscriber label and its follower, like and listen counts from a
 * ChannelStatsDetails parcelled into the fragment arguments. Build it with newInstance, because
 * onViewCreated reads the stats back under the same "podcast_stats" key and fills four text views
 * from them.
 */
package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.melvelio.aravali.R
import com.melvelio.aravali.utils.CommonUtil

class ChannelStatsPagerFragment : BaseFragment() {

    var podcastStatsDetails: com.melvelio.aravali.model.ChannelStatsDetails? = null

    companion object {
        fun newInstance(podcastStatsDetails: com.melvelio.aravali.model.ChannelStatsDetails) =
            ChannelStatsPagerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("podcast_stats", podcastStatsDetails)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_channel_stats_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes missing arguments or a missing parcel throw here instead of leaving the
        // field null.
        podcastStatsDetails =
            arguments?.getParcelable<com.melvelio.aravali.model.ChannelStatsDetails>("podcast_stats")!!

        if (podcastStatsDetails != null) {
            // getQuantityText only chooses the plural form from nFollowers and does not insert the
            // number into the text.
            requireView().findViewById<AppCompatTextView>(R.id.channelSubscriberCountTv).text =
                context?.takeIf { null != context?.resources }?.resources
                    ?.getQuantityText(
                        R.plurals.no_of_subscribers,
                        podcastStatsDetails?.nFollowers!!
                    )
            // Each count is converted to Double and passed to CommonUtil.coolFormat with 0 as the
            // second argument; a null count throws at its !!.
            requireView().findViewById<AppCompatTextView>(R.id.followersCount).text =
                CommonUtil.coolFormat(podcastStatsDetails?.nFollowers!!.toDouble(), 0)
            requireView().findViewById<AppCompatTextView>(R.id.likesCount).text =
                CommonUtil.coolFormat(podcastStatsDetails?.nClaps!!.toDouble(), 0)
            requireView().findViewById<AppCompatTextView>(R.id.listensCount).text =
                CommonUtil.coolFormat(podcastStatsDetails?.nListens!!.toDouble(), 0)
        }
    }
}
