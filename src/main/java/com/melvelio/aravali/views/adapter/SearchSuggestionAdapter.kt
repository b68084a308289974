/*
 * Shows recent searches and trending suggestions as one flat list that mixes Int header markers,
 * SearchEntity history rows and String suggestion rows. Setting either source rebuilds that list
 * from both, and each row's view type comes from comparing the element with the header constants.
 * Row clicks, clear-all and swipe-deletes all go out through the single listener, which gets an
 * item, a position and a string tag. An inner ItemTouchHelper callback allows swiping only on
 * history rows, and deleteItem removes a row by position.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.database.entities.SearchEntity
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.SearchSuggestionResponse
import com.melvelio.aravali.utils.CommonUtil

import kotlinx.android.extensions.LayoutContainer

class SearchSuggestionAdapter(
    val context: Context,
    val listener: (Any, Int, String) -> Unit
) :
    RecyclerView.Adapter<SearchSuggestionAdapter.ViewHolder>() {
    private var mRecyclerView: RecyclerView? = null
    var dataSearchEntityList: List<SearchEntity>? = null
    var dataSearchSuggestion: SearchSuggestionResponse? = null
    /**
     * Holds the history header, the history entries, the suggestion header and then the
     * suggestions, in that order; either section is left out when it has nothing to show.
     */
    val commonItemList: ArrayList<Any> = arrayListOf()
    /**
     * Highest adapter position that has already played the entry animation; -1 means no row has
     * animated yet.
     */
    var animatedPosition = -1

    /**
     * These values serve both as view types and as the marker objects stored in commonItemList.
     */
    companion object {
        const val LIST_VIEW = 0
        const val SEARCH_HISTORY_HEADER_VIEW = 1
        const val SEARCH_SUGGESTION_HEADER_VIEW = 2
    }

    /**
     * A SearchEntity or a String never equals a boxed Int, so every data row falls through to
     * LIST_VIEW.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            commonItemList[position] == SEARCH_HISTORY_HEADER_VIEW -> SEARCH_HISTORY_HEADER_VIEW
            commonItemList[position] == SEARCH_SUGGESTION_HEADER_VIEW -> SEARCH_SUGGESTION_HEADER_VIEW
            else -> LIST_VIEW
        }
    }

    /**
     * Adds a 20dp gap above the trending header, but only when the history section sits above it.
     */
    inner class SuggestionItemDecorator : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val showSearchHeader =
                dataSearchEntityList != null && dataSearchEntityList!!.isNotEmpty()

            // getChildAdapterPosition gives -1 for a view without a current adapter position, so
            // the check below keeps the list from being indexed with it.
            val position = parent.getChildAdapterPosition(view)

            if (position > -1) {
                if (showSearchHeader && commonItemList[position] == SEARCH_SUGGESTION_HEADER_VIEW) {
                    outRect.top = CommonUtil.dpToPx(20)
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**
     * Both header types share one layout; onBindViewHolder sets the title and the visibility of
     * clear-all for each.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == LIST_VIEW) {
            LayoutInflater.from(context).inflate(R.layout.item_search_suggestion, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_search_suggestion_header, parent, false)
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return commonItemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The language is read again on each bind, and it is used only to make header titles bold
        // in Hindi.
        val language = SharedPreferenceManager.getAppLanguageEnum().slug
        if (holder.itemViewType == LIST_VIEW) {
            setView(holder, position)

        } else if (holder.itemViewType == SEARCH_HISTORY_HEADER_VIEW) {

            holder.containerView.findViewById<AppCompatTextView>(R.id.headerTv).text = context.getString(R.string.recent_search)
            holder.containerView.findViewById<AppCompatTextView>(R.id.clearAllTv).visibility = View.VISIBLE


            // The tag "clear_all" is passed both as the item and as the action, along with the
            // header's position at bind time.
            holder.containerView.findViewById<AppCompatTextView>(R.id.clearAllTv).setOnClickListener {
                listener.invoke("clear_all", position, "clear_all")
            }

            if(language == LanguageEnum.HINDI.slug){
                holder.containerView.findViewById<AppCompatTextView>(R.id.headerTv).typeface = Typeface.DEFAULT_BOLD
            }
        } else if (holder.itemViewType == SEARCH_SUGGESTION_HEADER_VIEW) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.headerTv).text = context.getString(R.string.trending)
            holder.containerView.findViewById<AppCompatTextView>(R.id.clearAllTv).visibility = View.GONE

            if(language == LanguageEnum.HINDI.slug){
                holder.containerView.findViewById<AppCompatTextView>(R.id.headerTv).typeface = Typeface.DEFAULT_BOLD
            }
        }
    }

    inner class RecyclerItemTouchHelper(dragDirs: Int, swipeDirs: Int) :
        ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

        override fun onMove(
            recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
        ): Boolean {
            // A drag is accepted only when the dragged row is a history entry.
            return commonItemList[viewHolder.adapterPosition] is SearchEntity
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (viewHolder != null) {
                // The cast assumes this callback is attached to a RecyclerView that uses this
                // adapter's ViewHolder.
                val foregroundView = (viewHolder as ViewHolder).containerView
                getDefaultUIUtil().onSelected(foregroundView)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            val foregroundView = (viewHolder as ViewHolder).containerView
            getDefaultUIUtil().clearView(foregroundView)
        }

        /**
         * Only history rows are reported, with the tag "swipe_delete"; this method does not change
         * commonItemList itself.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (commonItemList[viewHolder.adapterPosition] is SearchEntity) {
                val data = commonItemList[viewHolder.adapterPosition] as SearchEntity
                listener.invoke(data, viewHolder.adapterPosition, "swipe_delete")
            }
        }

        override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
            return super.convertToAbsoluteDirection(flags, layoutDirection)
        }

        // Only search history items can be swiped away
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // The position is range-checked before it is used as an index. Example: with the
            // header at 0 and entries at 1 and 2, position 0 gets 0 and cannot be swiped, while
            // positions 1 and 2 get the callback's swipe directions.
            return if (viewHolder.adapterPosition == -1 ||
                viewHolder.adapterPosition > commonItemList.size - 1 ||
                (viewHolder.adapterPosition <= commonItemList.size - 1 && commonItemList[viewHolder.adapterPosition] is SearchEntity).not()
            ) 0
            else {
                super.getSwipeDirs(recyclerView, viewHolder)
            }
        }

    }

    /**
     * A history row sends its keyWord with "type_history", and a suggestion sends its text with
     * "type_suggestion"; each click handler keeps the position from bind time.
     */
    private fun setView(holder: ViewHolder, position: Int) {
        if (position > -1) {
            if (commonItemList[position] is SearchEntity) {
                val dataSearchEntity = commonItemList[position] as SearchEntity
                holder.containerView.findViewById<AppCompatTextView>(R.id.suggestionTv).text = dataSearchEntity.keyWord
                holder.containerView.setOnClickListener {
                    listener.invoke(dataSearchEntity.keyWord, position, "type_history")
                }
            } else {
                val text = commonItemList[position] as String
                holder.containerView.findViewById<AppCompatTextView>(R.id.suggestionTv).text = text
                holder.containerView.setOnClickListener {
                    listener.invoke(text, position, "type_suggestion")
                }
            }
        }

        // Each row animates only the first time a higher position is bound. Example: after
        // positions 0 to 5 have animated, scrolling back to 3 shows no animation. addData never
        // resets this value, so after a rebuild only rows beyond the old maximum animate.
        if (animatedPosition < position) {
            animatedPosition = holder.adapterPosition
            animateViewIn(holder.itemView)
        }

    }

    /**
     * Each setter stores its source and then rebuilds the whole list, so history and suggestions
     * can arrive in either order.
     */
    fun addSearchHistory(dataSearchEntityList: List<SearchEntity>) {
        this.dataSearchEntityList = dataSearchEntityList
        addData()
    }


    fun addSuggestionSearch(dataSearchSuggestion: SearchSuggestionResponse) {
        this.dataSearchSuggestion = dataSearchSuggestion
        addData()
    }

    /**
     * Rebuilds commonItemList from scratch out of whatever both sources currently hold.
     */
    private fun addData() {
        commonItemList.clear()

        if (dataSearchEntityList != null && dataSearchEntityList!!.isNotEmpty()) {
            commonItemList.add(SEARCH_HISTORY_HEADER_VIEW)
            commonItemList.addAll(dataSearchEntityList!!)
        }

        if (dataSearchSuggestion?.suggestions != null && dataSearchSuggestion!!.suggestions!!.isNotEmpty()) {

            var suggestions: List<String> = dataSearchSuggestion!!.suggestions!!

            // Drop suggestions that already appear in the search history
            if (dataSearchEntityList != null && dataSearchEntityList!!.isNotEmpty()) {
                val list = arrayListOf<String>()
                // A suggestion is kept only if it equals no keyWord in the history, using
                // String.equals, which is case-sensitive. Example: suggestions [a, b] with a
                // history keyWord b gives [a].
                for (i in 0 until dataSearchSuggestion!!.suggestions!!.size) {
                    var isFound = false
                    for (j in dataSearchEntityList!!) {
                        if (dataSearchSuggestion!!.suggestions!![i].equals(
                                j.keyWord
                            )
                        ) {
                            isFound = true
                            break
                        }
                    }
                    if (!isFound) {
                        list.add(dataSearchSuggestion!!.suggestions!![i])
                    }
                }
                suggestions = list
            }

            // If every suggestion already appears in the history, the trending header is left out
            // as well.
            if (suggestions.isNotEmpty()) {
                commonItemList.add(SEARCH_SUGGESTION_HEADER_VIEW)
                commonItemList.addAll(suggestions)
            }
        }

        // Rebinds every row, because the whole list is rebuilt at once.
        notifyDataSetChanged()
    }

    /**
     * Uses the AppCompat grow-and-fade-in animation with its duration set to 350 ms.
     */
    private fun animateViewIn(v: View) {
        val anim: Animation =
            AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom)


        anim.apply {
            duration = 350
        }

        v.animation = anim
        anim.start()
    }

    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * Removes only the row at the given position. Headers are never touched here, so the history
     * header stays until addData runs again.
     */
    fun deleteItem(position: Int) {
        if (position >= 0 && position < commonItemList.size) {
            commonItemList.removeAt(position)
        }
        notifyItemRemoved(position)
    }
}
