/*
 * Keeps the shared list state and mutations for channel lists shown in a RecyclerView.
 * commonItemList mixes Channel objects with Int markers: 1 marks a progress row and 2 a
 * create-channel row, and getItemViewType maps these to view types. The paging methods drop the
 * progress marker and append the new page. When more pages exist they also bump pageNo and append
 * a fresh marker, then report only the changed range. Single-item methods find a channel by id and
 * notify just that slot, while addMoreChannels also records pages in originalChannels for
 * resetToOriginal.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.SubType

abstract class BaseChannelAdapter<T : BaseChannelViewHolder> : RecyclerView.Adapter<T>() {
    companion object {
        const val CHANNEL_VIEW = 0
        const val PROGRESS_VIEW = 1
        const val CREATE_CHANNEL_VIEW = 2
        const val SCROLLBACK_SHOW_ID = -111
        const val SCROLLBACK_HIDE_ID = -222
        const val HIDE_KEYBOARD = -333
        const val scrollBackPosition = 12
    }

    var recyclerView: RecyclerView? = null
    var mContext: Context? = null
    /**
     * Holds Channel items and Int markers in display order; getChannels filters the markers out.
     */
    var commonItemList: ArrayList<Any> = ArrayList()
    var removing = false
    var channelListType: ChannelListType? = null
    var originalChannels= ArrayList<Channel>()
    var subType: SubType? = null
    var genre: Genre? = null
    var isSelf=false
    var hasMore=false
    var pageNo = 1

    override fun getItemCount(): Int {
        return commonItemList.size
    }

    /**
     * Example: an Int 2 gives CREATE_CHANNEL_VIEW, an Int 1 gives PROGRESS_VIEW, and any other Int
     * or any non-Int item gives CHANNEL_VIEW.
     */
    override fun getItemViewType(position: Int): Int {
        return if (commonItemList[position] is Int) {
            if (commonItemList[position] == 2)
                CREATE_CHANNEL_VIEW
            else
                if (commonItemList[position] == 1)
                    PROGRESS_VIEW
                else
                    CHANNEL_VIEW
        } else CHANNEL_VIEW
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }


    fun remove(position: Int, channel: Channel) {
        removing = true
        commonItemList.removeAt(position)
        this.notifyItemRemoved(position)
        // Rebinds every row from position onward so that rows which moved up pick up their new
        // positions.
        notifyItemRangeChanged(position, commonItemList.size)
    }

    fun updateDeletedItem(channel: Channel) {
        if (commonItemList.size > 0) {
            for (i in 0 until commonItemList.size) {
                if (commonItemList[i] is Channel) {
                    val item = commonItemList[i] as Channel
                    if (item.id == channel.id) {
                        notifyItemChanged(i)
                        break
                    }
                }
            }
        }
    }

    fun addItem(channel: Channel) {
        commonItemList.add(0, channel)
        notifyItemInserted(0)
    }


    fun add(channel: Channel) {
        // Needs at least one item already in the list, since inserting at index 1 of an empty list
        // throws; the new channel goes just below the first item, which is then refreshed.
        commonItemList.add(1, channel)
        notifyItemInserted(1)
        notifyItemChanged(0)
    }

    fun addChannel(channel: Channel) {
        try {
            var isDuplicate = false
            if (commonItemList.size > 0) {
                for (i in 0 until commonItemList.size) {
                    if (commonItemList[i] is Channel) {
                        val channelUpdated = commonItemList[i] as Channel
                        if (channelUpdated.id == channel.id) {
                            isDuplicate = true
                            break
                        }
                    }
                }
            }
            if (!isDuplicate) {
                // Only a channel whose id is not already present goes to the top; errors are
                // printed rather than thrown.
                commonItemList.add(0, channel)
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun update(channel: Channel) {
        for (i in 0 until commonItemList.size) {
            if (commonItemList[i] is Channel) {
                val item = commonItemList[i] as Channel
                if (item.id == channel.id) {
                    commonItemList[i] = channel
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    fun delete(channel: Channel) {
        if (commonItemList.size > 0) {
            for (i in 0 until commonItemList.size) {
                if (commonItemList[i] is Channel) {
                    val item = commonItemList[i] as Channel
                    if (item.id == channel.id) {
                        commonItemList.removeAt(i)
                        notifyItemRemoved(i)
                        break
                    }
                }
            }
        }
    }
    fun setChannels(allEpisodes: ArrayList<Channel>) {
        commonItemList.clear()
        // Replaces everything, markers included, with the given channels alone and redraws all
        // rows.
        commonItemList.addAll(allEpisodes as Collection<Any>)
        notifyDataSetChanged()
    }

    fun addChannels(channels: ArrayList<Channel>, hasNext: Boolean) {
        val oldSize: Int = commonItemList.size

        // On this Any list, remove(1) removes the first element equal to Int 1, the progress
        // marker, not the item at index 1.
        commonItemList.remove(1)

        hasMore=hasNext

        commonItemList.addAll(channels as Collection<Any>)

        //INCREASE ITEM COUNT
        if (hasMore) {
            // The add(1) on the next line appends a progress marker at the end rather than
            // inserting at index 1.
            pageNo++
            commonItemList.add(1)
        }

        // Example: 10 channels plus a marker give oldSize 11; a page of 5 with hasNext true gives
        // 16, so rows 11 to 15 are reported as inserted; an empty last page gives 10, reported as
        // one removed row.
        if (oldSize > itemCount) {
            hasMore = false
            notifyItemRangeRemoved(itemCount, oldSize - itemCount)
        } else {
            notifyItemRangeInserted(oldSize, itemCount - oldSize)
        }
    }

    fun addMoreChannels(channels: ArrayList<Channel>, hasNext: Boolean) {
        val oldSize: Int = commonItemList.size

        // Removes up to two progress markers, matching the two appended when more pages remain.
        commonItemList.remove(1)
        commonItemList.remove(1)

        hasMore=hasNext

        commonItemList.addAll(channels as Collection<Any>)
        originalChannels.addAll(channels)
        //INCREASE ITEM COUNT
        if (hasMore) {
            pageNo++
            commonItemList.add(1)
            commonItemList.add(1)
        }

        when {
            oldSize > itemCount -> {
                hasMore = false
                notifyItemRangeRemoved(itemCount, oldSize - itemCount)
            }
            // Equal sizes mean the content may differ with no change in count, so the whole list
            // is rebound.
            oldSize == itemCount -> {
                notifyItemRangeChanged(0, itemCount)
            }
            else -> {
                notifyItemRangeInserted(oldSize, itemCount - oldSize)
            }
        }
    }

    fun getChannels(): ArrayList<Channel> {
        val channelList=ArrayList<Channel>()
        for (i in 0 until commonItemList.size) {
            if (commonItemList[i] is Channel)
                channelList.add(commonItemList[i] as Channel)
        }
        return channelList
    }

    fun resetToOriginal(){
        commonItemList.clear()
        // Restores only the channels gathered by addMoreChannels; markers and channels added by
        // other methods are not restored.
        commonItemList.addAll(originalChannels)
        notifyDataSetChanged()
    }

}
