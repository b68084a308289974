/*
 * Shows a paged list of users in a RecyclerView, with a loading row at the end while more pages
 * remain. Users are copied into a mixed list where Int `PROGRESS_VIEW` entries stand for the
 * loader, and the view type of each entry depends on whether it is a `User`. When the last row is
 * bound while `hasMore` is true, the listener gets the next page number. `addMoreFans` then strips
 * the loader entries, appends the users and adds the loader back if more remain. Clicking a user
 * row calls the same listener with the `User` and its position. `ItemDecoration` sets fixed
 * margins, with an optional larger bottom gap on the last item.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.User
import com.melvelio.aravali.utils.CommonUtil
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_profile.view.*

class FansListAdapter(
    val context: Context,
    val userList: ArrayList<User>,
    var hasMore: Boolean,
    val classTag: String? = null,
    val listener: (Any, Int) -> Unit
) : RecyclerView.Adapter<FansListAdapter.ViewHolder>() {

    // Next page to request; it goes up each time a loader is appended, so an initial list with
    // `hasMore` asks for page 2 first.
    var pageNo = 1
    // Holds both `User` and Int loader entries and drives the count and binding; `userList` is
    // only read once, in `init`.
    val commonItemLists: ArrayList<Any> = ArrayList()

    companion object {
        const val PROFILE_VIEW = 0
        const val PROGRESS_VIEW = 1
    }

    init {
        commonItemLists.addAll(userList)
        if (hasMore) {
            pageNo += 1
            // The loader is represented by two Int entries at the end of the list
            commonItemLists.add(PROGRESS_VIEW)
            commonItemLists.add(PROGRESS_VIEW)
        }
    }

    // Any entry that is not a `User`, which here means the Int loader marker, gets the progress
    // layout.
    override fun getItemViewType(position: Int): Int {
        return if (commonItemLists[position] is User) PROFILE_VIEW else PROGRESS_VIEW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The search-result tag gets the layout without cv; any other tag, or null, gets
        // `item_profile`.
        val view: View = when {
            viewType == PROFILE_VIEW -> {
                when {
                    classTag != null -> {
                        if (classTag == SearchResultAdapter.TAG) {
                            LayoutInflater.from(context)
                                .inflate(R.layout.item_profile_without_cv, parent, false)
                        } else {
                            LayoutInflater.from(context)
                                .inflate(R.layout.item_profile, parent, false)
                        }
                    }
                    else -> LayoutInflater.from(context).inflate(R.layout.item_profile, parent, false)
                }
            }
            else -> LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false)
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return commonItemLists.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == PROFILE_VIEW) {
            setFansView(holder)
        }

        // The first argument is the Int page number rather than a `User`; binding the last row
        // again before the list changes sends the same `pageNo` again.
        if (holder.adapterPosition == itemCount - 1) {
            if (hasMore) {
                listener(pageNo, 0)
            }
        }
    }

    private fun setFansView(holder: ViewHolder) {
        val clickedItem = commonItemLists[holder.adapterPosition] as User

        with(holder) {
            // The placeholder is set first so a recycled holder never keeps the previous user's
            // avatar when `avatar` is null.
            containerView.profileImageIv.setImageResource(R.drawable.ic_user_placeholder)

            clickedItem.avatar?.let {
                ImageManager.loadImageCircular(containerView.profileImageIv, it.size_256)
            }

            if (!CommonUtil.textIsEmpty(clickedItem.name)) {
                containerView.profileNameTv.text = clickedItem.name
            } else {
                containerView.profileNameTv.text = context.getString(R.string.kuku_fm_user)
            }

            // A null count counts as 0 and shows the no-followers text; 1500 picks the plural form
            // for 1500 and fills it with `coolFormat(1500, 0)`.
            val nFollowers = clickedItem.nFollowers ?: 0
            if (nFollowers > 0) {
                containerView.profileFansTv.text =
                    String.format(context.resources?.getQuantityText(R.plurals.no_of_followers_s, nFollowers)
                        .toString(), CommonUtil.coolFormat(nFollowers, 0))
            } else {
                containerView.profileFansTv.text = context.resources.getString(R.string.no_followers_yet_short)
            }

            containerView.setOnClickListener {
                // The position is read at click time, so it reflects rows removed after binding.
                listener(clickedItem, adapterPosition)
            }

            if (classTag != null && classTag == SearchResultAdapter.TAG) {
                containerView.profileFansTv.visibility = View.GONE
            } else {
                containerView.profileFansTv.visibility = View.VISIBLE
            }
        }
    }

    fun addMoreFans(userList: ArrayList<User>, hasMore: Boolean) {
        val oldCount = itemCount
        // `remove` on `ArrayList<Any>` removes the first element equal to the boxed Int, so two
        // calls drop both loader entries and do nothing if none are left.
        commonItemLists.remove(PROGRESS_VIEW)
        commonItemLists.remove(PROGRESS_VIEW)

        this.hasMore = hasMore

        commonItemLists.addAll(userList)

        if (this.hasMore) {
            pageNo += 1
            commonItemLists.add(PROGRESS_VIEW)
            commonItemLists.add(PROGRESS_VIEW)
        }

        // With 10 users plus 2 loaders (12 rows), adding no users with `hasMore` false leaves 10
        // rows, so 2 rows are reported removed at position 10; otherwise the growth is reported as
        // inserted at the old end.
        if (oldCount > itemCount) {
            this.hasMore = false
            notifyItemRangeRemoved(itemCount, oldCount - itemCount)
        } else {
            notifyItemRangeInserted(oldCount, itemCount - oldCount)
        }
    }

    // Leaves `hasMore` untouched, so binding the last row can still request a page.
    fun removeLoader() {
        val oldCnt = itemCount
        commonItemLists.remove(PROGRESS_VIEW)
        commonItemLists.remove(PROGRESS_VIEW)
        // The new size is where the loader rows sat at the tail.
        notifyItemRangeRemoved(itemCount, oldCnt - itemCount)
    }

    // `pageNo` and `hasMore` keep their values.
    fun resetAdapter() {
        commonItemLists.clear()
        notifyDataSetChanged()
    }

    fun removeProfile(user: User) {
        // Matches by `id` and removes only the first match; the `break` stops the loop from
        // indexing past the list, which is now one shorter.
        for (i in 0 until commonItemLists.size) {

            if (commonItemLists[i] is User) {
                if ((commonItemLists[i] as User).id == user.id) {

                    commonItemLists.removeAt(i)
                    notifyItemRemoved(i)
                    break
                }
            }
        }
    }

    fun addProfile(user: User) {
        // Appends after any loader entries that are still present.
        commonItemLists.add(user)
        notifyItemInserted(itemCount - 1)
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    class ItemDecoration(
        val leftMargin: Int,
        val topMargin: Int,
        val rightMargin: Int,
        val bottomMargin: Int,
        val lastItemSpace: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = leftMargin
            outRect.right = rightMargin
            outRect.top = topMargin
            // A `lastItemSpace` of 0 turns off the special last-row gap; the `!!` requires that an
            // adapter is attached.
            if (lastItemSpace != 0 && parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
                outRect.bottom = lastItemSpace
            } else {
                outRect.bottom = bottomMargin
            }
        }
    }

}
