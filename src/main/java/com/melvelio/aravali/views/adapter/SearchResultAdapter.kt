/*
 * Shows search results as a vertical list of sections, one per category the response contains:
 * channels, episodes, playlists, radio and profiles. Each section has a header, a horizontal inner
 * RecyclerView and a "see all" button. addSearchData records one view-type code per present
 * category in commonItemList and stores that category's items in the matching field.
 * onBindViewHolder then routes each row by its code to a set*View method, which builds a fresh
 * inner adapter over the stored list. Every inner click and every see-all click reaches the single
 * listener as (item, position, tag string). notifyRadio and notifyRadioItem refresh only the radio
 * section, the latter through the RecyclerView captured in onAttachedToRecyclerView.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.Radio
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.utils.CommonUtil
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_search_result.view.*

class SearchResultAdapter(
    val context: Context,
    val listener: (Any, Int, String) -> Unit,
) : RecyclerView.Adapter<SearchResultAdapter.ViewHolder>() {
    // Inserted into every section header string; addSearchData sets it before
    // notifyDataSetChanged, so rebound headers show the latest query.
    var queryText: String? = null
    // Each entry is the view type of one result section, in display order
    private val commonItemList = ArrayList<Any>()
    // Replaced only when a response contains channels; setChannelView reads it.
    private var channelList: List<Channel>? = null
    var episodeList: List<Episode>? = null
    private var playlist: List<Playlist>? = null
    var radioList: List<Radio>? = null
    var userList: List<User>? = null
    // Stays null until the adapter is attached, and while it is null notifyRadioItem does nothing.
    private var mRecyclerView: RecyclerView? = null

    override fun getItemViewType(position: Int): Int {
        // Returns the stored code itself when it is 1–5, which match the companion constants, and
        // -1 otherwise; onBindViewHolder matches no branch for -1. Example: commonItemList [1, 4]
        // gives type 1 at position 0 and type 4 at position 1.
        return if (commonItemList[position] == 1) 1 else if (commonItemList[position] == 2) 2 else if (commonItemList[position] == 3) 3 else if (commonItemList[position] == 4) 4 else if (commonItemList[position] == 5) 5 else -1
    }

    // All view types inflate the same item_search_result layout, so a recycled holder can arrive
    // with another section's header, adapter and button, and each set*View method overwrites them.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_search_result, parent, false)
        )
    }

    override fun getItemCount(): Int = commonItemList.size

    // setProfileView takes no position and checks holder.adapterPosition itself.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == CHANNEL_VIEW) {
            setChannelView(holder, position)
        } else if (holder.itemViewType == EPISODE_VIEW) setEpisodeView(holder, position) else if (holder.itemViewType == PLAYLIST_VIEW) {
            setPlaylistView(holder, position)
        } else if (holder.itemViewType == RADIO_VIEW) {
            setRadioView(holder, position)
        } else if (holder.itemViewType == PROFILE_VIEW) {
            setProfileView(holder)
        }
    }

    // The captured RecyclerView is what notifyRadioItem searches for the on-screen radio section.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    // Adds 40dp of bottom space under the last section only; every other section keeps the offsets
    // from super. Example: with three sections, only position 2 gets the extra bottom offset.
    inner class SearchResultItemDecorator : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (commonItemList.size - 1 == parent.getChildAdapterPosition(view)) {
                outRect.bottom = CommonUtil.dpToPx(40)
            }
        }
    }

    // Implementing LayoutContainer lets the synthetic lookups headerTv, rcv and showAllBtn resolve
    // against containerView.
    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer

    // Builds the episode row as a horizontal list. Unlike the other sections, clicks are forwarded
    // with position 0 rather than the inner position, and only when the clicked object is an
    // Episode.
    private fun setEpisodeView(holder: ViewHolder, position: Int) {
        if (position > -1) {
            holder.containerView.headerTv.text =
                context.resources.getString(R.string.search_episode_header, queryText)
            holder.containerView.headerTv.setPadding(0, CommonUtil.dpToPx(5), 0, CommonUtil.dpToPx(5))
            val layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            holder.containerView.rcv.layoutManager = layoutManager
            val mAdapter = FeedEpisodeAdapter(
                context,
                episodeList as ArrayList<Episode>, false,
                listener = {
                    if (it is Episode) listener.invoke(it, 0, "episodes")
                }
            )
            holder.containerView.rcv.adapter = mAdapter
            val mItemDecorator = ItemDecoration(
                context.resources.getDimensionPixelSize(R.dimen.dp_20),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
            )
            // A decoration is added only while rcv has none, because binding runs again on every
            // rebind of a recycled holder and repeated addItemDecoration calls would stack their
            // offsets.
            mItemDecorator.apply {
                if (holder.containerView.rcv.itemDecorationCount == 0) {
                    holder.containerView.rcv.addItemDecoration(this)
                }
            }
            holder.containerView.showAllBtn.text = context.getString(R.string.see_all_episodes)
            holder.containerView.showAllBtn.setOnClickListener {
                listener.invoke("show_all_episodes", 0, "show_all_episodes")
            }

            // Bold see-all text is applied only when the app language slug equals the Hindi slug.
            if (SharedPreferenceManager.getAppLanguageEnum().slug == LanguageEnum.HINDI.slug) {
                holder.containerView.showAllBtn.setTypeface(Typeface.DEFAULT_BOLD)
            }
        }
    }

    // Same construction as the episode row, but inner clicks pass through with their own position
    // and the "playlist_group" tag.
    private fun setPlaylistView(holder: ViewHolder, position: Int) {
        if (position > -1) {
            holder.containerView.headerTv.text =
                context.resources.getString(R.string.search_playlist_header, queryText)
            holder.containerView.headerTv.setPadding(0, CommonUtil.dpToPx(5), 0, CommonUtil.dpToPx(5))
            val layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            holder.containerView.rcv.layoutManager = layoutManager
            val mAdapter = PlaylistAdapter(
                context,
                playlist as ArrayList<Playlist>,
                listener = { o, pos ->
                    listener.invoke(o, pos, "playlist_group")
                }
            )
            holder.containerView.rcv.adapter = mAdapter
            val mItemDecorator = ItemDecoration(
                context.resources.getDimensionPixelSize(R.dimen.dp_20),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
            )
            mItemDecorator.apply {
                if (holder.containerView.rcv.itemDecorationCount == 0) {
                    holder.containerView.rcv.addItemDecoration(this)
                }
            }
            // The playlist section has no see-all action, so its button is hidden.
            holder.containerView.showAllBtn.visibility = View.GONE
        }
    }

    private fun setRadioView(holder: ViewHolder, position: Int) {
        if (position > -1) {
            holder.containerView.headerTv.text =
                context.resources.getString(R.string.search_radio_header, queryText)
            holder.containerView.headerTv.setPadding(0, CommonUtil.dpToPx(5), 0, CommonUtil.dpToPx(5))
            val layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            holder.containerView.rcv.layoutManager = layoutManager
            // The radio callback logs both the outer section position and the inner item position
            // before forwarding with the "radio" tag.
            val mAdapter = RadioAllInnerAdapter(
                context,
                radioList as ArrayList<Radio>,
                listener = { radio, pos ->
                    Log.d("SearchResultAdapter", "Search Item Pos $position, Radio Item Position $pos")
                    listener.invoke(radio, pos, "radio")
                }
            )
            holder.containerView.rcv.adapter = mAdapter
            val mItemDecorator = ItemDecoration(
                context.resources.getDimensionPixelSize(R.dimen.dp_20),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
            )
            mItemDecorator.apply {
                if (holder.containerView.rcv.itemDecorationCount == 0) {
                    holder.containerView.rcv.addItemDecoration(this)
                }
            }
            holder.containerView.showAllBtn.text = context.getString(R.string.see_all_radios)
            holder.containerView.showAllBtn.setOnClickListener {
                listener.invoke("show_all_radios", 0, "show_all_radios")
            }
            if (SharedPreferenceManager.getAppLanguageEnum().slug == LanguageEnum.HINDI.slug) {
                holder.containerView.showAllBtn.setTypeface(Typeface.DEFAULT_BOLD)
            }
        }
    }

    // Channel clicks are forwarded with tag "channels". The View argument from
    // HomeAllChannelsAdapter is dropped.
    private fun setChannelView(holder: ViewHolder, position: Int) {
        if (position > -1) {
            holder.containerView.headerTv.text =
                context.resources.getString(R.string.search_channel_header, queryText)
            holder.containerView.headerTv.setPadding(0, CommonUtil.dpToPx(5), 0, CommonUtil.dpToPx(5))
            val layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            holder.containerView.rcv.layoutManager = layoutManager
            val mAdapter = HomeAllChannelsAdapter(
                context,
                channelList as ArrayList<Channel>,
                ChannelListType.SEARCH_RESULT,
                TAG,
                listener = { channel: Channel, pos: Int, view: View ->
                    listener.invoke(channel, pos, "channels")
                }
            )
            holder.containerView.rcv.adapter = mAdapter
            // Uses HomeAllViewPagerAdapter's ChannelsItemDecoration, because the local
            // ItemDecoration sets offsets only for episode, playlist and radio adapters.
            val mItemDecorator = HomeAllViewPagerAdapter.ChannelsItemDecoration(
                context.resources.getDimensionPixelSize(R.dimen.dp_20),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
            )
            mItemDecorator.apply {
                if (holder.containerView.rcv.itemDecorationCount == 0) {
                    holder.containerView.rcv.addItemDecoration(this)
                }
            }
            holder.containerView.showAllBtn.text = context.getString(R.string.see_all_channels)
            holder.containerView.showAllBtn.setOnClickListener {
                listener.invoke("show_all_channels", 0, "show_all_channels")
            }
            if (SharedPreferenceManager.getAppLanguageEnum().slug == LanguageEnum.HINDI.slug) {
                holder.containerView.showAllBtn.setTypeface(Typeface.DEFAULT_BOLD)
            }
        }
    }

    private fun setProfileView(holder: ViewHolder) {
        // adapterPosition is -1 when the holder is not bound to a position, and then nothing is
        // set.
        if (holder.adapterPosition > -1) {
            holder.containerView.headerTv.text =
                context.resources.getString(R.string.search_profile_header, queryText)
            holder.containerView.headerTv.setPadding(0, CommonUtil.dpToPx(5), 0, CommonUtil.dpToPx(5))
            val layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            holder.containerView.rcv.layoutManager = layoutManager
            // hasMore is false, and only clicks whose object is a User are forwarded, with tag
            // "user".
            val mAdapter = FansListAdapter(
                context,
                userList as ArrayList<User>,
                hasMore = false,
                TAG,
                listener = { user, pos ->
                    if (user is User)
                        listener.invoke(user, pos, "user")
                }
            )
            holder.containerView.rcv.adapter = mAdapter
            val mItemDecorator = UserItemDecoration(
                context.resources.getDimensionPixelSize(R.dimen.dp_20),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
                context.resources.getDimensionPixelSize(R.dimen.dp_10),
            )

            holder.containerView.rcv.apply {
                if (itemDecorationCount == 0) {
                    addItemDecoration(mItemDecorator)
                }
            }
            holder.containerView.showAllBtn.text = context.getString(R.string.see_all_profiles)
            holder.containerView.showAllBtn.setOnClickListener {
                listener.invoke("show_all_users", 0, "show_all_users")
            }
            if (SharedPreferenceManager.getAppLanguageEnum().slug == LanguageEnum.HINDI.slug) {
                holder.containerView.showAllBtn.setTypeface(Typeface.DEFAULT_BOLD)
            }
        }
    }

    // Rebuilds the section order as channels, episodes, playlists, radio, users, adding each code
    // only when that category object is non-null, even if its items are null. Example: a response
    // with only episodes and users gives [2, 5], i.e. two rows. A null response gives an empty
    // list and zero rows. Fields for absent categories keep earlier values, but no row reads them.
    fun addSearchData(response: SearchResponse?, queryText: String) {
        this.queryText = queryText
        commonItemList.clear()
        if (response?.channels != null) {
            commonItemList.add(1)
            channelList = response.channels?.items
        }

        if (response?.episodes != null) {
            commonItemList.add(2)
            episodeList = response.episodes?.items
        }

        if (response?.playlists != null) {
            commonItemList.add(3)
            playlist = response.playlists?.items
        }

        if (response?.radio_channels != null) {
            commonItemList.add(4)
            radioList = response.radio_channels?.items
        }

        if (response?.users != null) {
            commonItemList.add(5)
            userList = response.users?.items
        }
        // Rebinds every section, so each one builds a new inner adapter.
        notifyDataSetChanged()
    }

    // Puts the full betweenMargin on both sides of inner items, so two neighbours end up
    // 2×betweenMargin apart. Example with (20, 10, 10): the first item gets left 20 and right 10,
    // middle items 10/10, the last item left 10 and right 10, and adjacent items sit 20 apart. A
    // single item takes the position-0 branch, so its right offset is betweenMargin, not
    // endMargin.
    class UserItemDecoration(
        val startMargin: Int,
        val betweenMargin: Int,
        val endMargin: Int,
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val position = parent.getChildAdapterPosition(view)
            // The cast expects the decorated list to use FansListAdapter, which is what
            // setProfileView installs.
            val adapter = parent.adapter as FansListAdapter
            // -1 is RecyclerView.NO_POSITION, for example for a view being removed; the offsets
            // are left unchanged.
            if (position == -1) return
            if (position == 0) {
                outRect.left = startMargin
                outRect.right = betweenMargin
            } else if (position == adapter.itemCount - 1) {
                outRect.right = endMargin
                outRect.left = betweenMargin
            } else {
                outRect.right = betweenMargin
                outRect.left = betweenMargin
            }
        }
    }

    // Gives each side of a boundary betweenMargin / 2, so neighbours end up exactly betweenMargin
    // apart. Example with (20, 10, 10): the first item gets left 20 and right 5, middle items 5/5,
    // the last item left 5 and right 10, and adjacent items sit 10 apart. With any adapter other
    // than the three checked, outRect is untouched. Integer division drops an odd remainder, so 11
    // gives 5 per side.
    class ItemDecoration(val startMargin: Int, val betweenMargin: Int, val endMargin: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val position = parent.getChildAdapterPosition(view)

            // The three blocks differ only in the adapter class whose itemCount identifies the
            // last item.
            if (parent.adapter is FeedEpisodeAdapter) {
                val adapter = parent.adapter as FeedEpisodeAdapter
                if (position == -1) return
                if (position == 0) {
                    outRect.left = startMargin
                    outRect.right = betweenMargin / 2
                } else if (position == adapter.itemCount - 1) {
                    outRect.right = endMargin
                    outRect.left = betweenMargin / 2
                } else {
                    outRect.right = betweenMargin / 2
                    outRect.left = betweenMargin / 2
                }
            }

            if (parent.adapter is PlaylistAdapter) {
                val adapter = parent.adapter as PlaylistAdapter
                if (position == -1) return
                if (position == 0) {
                    outRect.left = startMargin
                    outRect.right = betweenMargin / 2
                } else if (position == adapter.itemCount - 1) {
                    outRect.right = endMargin
                    outRect.left = betweenMargin / 2
                } else {
                    outRect.right = betweenMargin / 2
                    outRect.left = betweenMargin / 2
                }
            }

            if (parent.adapter is RadioAllInnerAdapter) {
                val adapter = parent.adapter as RadioAllInnerAdapter
                if (position == -1) return
                if (position == 0) {
                    outRect.left = startMargin
                    outRect.right = betweenMargin / 2
                } else if (position == adapter.itemCount - 1) {
                    outRect.right = endMargin
                    outRect.left = betweenMargin / 2
                } else {
                    outRect.right = betweenMargin / 2
                    outRect.left = betweenMargin / 2
                }
            }
        }
    }

    // Finds the radio section's position and calls notifyItemChanged, which runs setRadioView
    // again and replaces the inner RadioAllInnerAdapter. Nothing happens if no radio section
    // exists.
    fun notifyRadio() {
        for (i in commonItemList.indices) {
            if (commonItemList[i] == RADIO_VIEW) {
                notifyItemChanged(i)
                break
            }
        }
    }

    // Leaves the section's inner adapter in place and asks the existing RadioAllInnerAdapter to
    // refresh itself through its notifyRadio. Nothing happens when the adapter is detached or the
    // radio row has no view holder on screen. Any exception, such as a failed cast, is printed and
    // swallowed.
    fun notifyRadioItem() {
        for (i in commonItemList.indices) {
            if (commonItemList[i] == RADIO_VIEW) {
                try {
                    if (mRecyclerView?.findViewHolderForLayoutPosition(i) != null) {
                        val holder = mRecyclerView?.findViewHolderForLayoutPosition(i) as ViewHolder
                        if (holder.containerView.rcv.adapter != null && holder.containerView.rcv.adapter is RadioAllInnerAdapter) {
                            (holder.containerView.rcv.adapter as RadioAllInnerAdapter).notifyRadio()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // addSearchData adds code 4 at most once, so the search stops at the first match.
                break
            }
        }
    }

    companion object {
        /**
         * Passed to HomeAllChannelsAdapter and FansListAdapter as an identifier.
         */
        val TAG = SearchResultAdapter::class.java.simpleName
        /**
         * These codes are the values addSearchData stores in commonItemList and getItemViewType
         * returns.
         */
        const val CHANNEL_VIEW = 1
        const val EPISODE_VIEW = 2
        const val PLAYLIST_VIEW = 3
        const val RADIO_VIEW = 4
        const val PROFILE_VIEW = 5
    }
}
