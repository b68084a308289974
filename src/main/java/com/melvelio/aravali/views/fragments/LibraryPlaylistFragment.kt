/*
 * Shows the user's saved playlists in a two-column grid inside a parent LibraryFragment, which
 * does the actual fetching. This fragment asks the parent for pages through setData, and the
 * parent pushes data back through setPlaylistData, addPlaylist, removePlaylist and the search
 * methods. The first load starts only once the view exists and the fragment is visible, in
 * whichever order those two events arrive. A single adapter callback carries either a tapped
 * Playlist or an Int signal that means a page request or a change to the scroll button. Empty and
 * offline states share the `states` widget.
 */
package com.melvelio.aravali.views.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.LibraryPlaylistAdapter
import com.melvelio.aravali.views.widgets.UIComponentCircleGradient
import com.melvelio.aravali.views.widgets.UIComponentNewErrorStates

import kotlinx.android.synthetic.main.fragment_tabs_library.*

import java.util.ArrayList

class LibraryPlaylistFragment : BaseFragment() {

    /**
     * This flag, together with isOnViewCreatedCalled and isSetOrGetDataCalled, makes the first
     * load wait until both visibility and the view are ready, and makes it run at most once per
     * view.
     */
    private var isVisibleToUser: Boolean = false
    private var isOnViewCreatedCalled: Boolean = false
    private var isSetOrGetDataCalled: Boolean = false

    /**
     * While this is true, page requests from the adapter are ignored, so loading more pages cannot
     * mix into search results.
     */
    private var isSearchEnabled: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tabs_library, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isOnViewCreatedCalled = true

        // This covers the case where setUserVisibleHint(true) ran before the view existed. That
        // call skipped loading because isOnViewCreatedCalled was still false.
        if (isVisibleToUser)
            setOrGetData()

        requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                commonRcv.scrollToPosition(0)

                if (parentFragment != null && parentFragment is LibraryFragment) {
                    (parentFragment as LibraryFragment).scrollToTop()
                }

                scrollBack.visibility = View.GONE
            }
        })

        // The empty-state button only opens Explore when the host activity is MainActivity.
        // Otherwise it does nothing.
        states?.setListener(object : UIComponentNewErrorStates.Listener {
            override fun onButtonClicked() {
                activity.let {
                    if (it is MainActivity) {
                        it.openExplore()
                    }
                }
            }
        })
    }

    fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            // Page 1 is re-requested only when the list is empty and the states panel is showing,
            // for example after the offline message. A list that is already filled is left
            // untouched.
            if (commonRcv.adapter == null || commonRcv.adapter != null && commonRcv.adapter!!.itemCount == 0) {
                if (states?.visibility == View.VISIBLE) {
                    setData(1)
                }
            }
        }
    }

    /**
     * hasMore must be non-null whenever items is non-empty, because both the new-adapter path and
     * the append path force it with !!.
     */
    fun setPlaylistData(items: ArrayList<Playlist>, hasMore: Boolean?) {
        if (!this.isAdded)
            return

        if (items.size > 0) {
            states?.visibility = View.GONE
            preLoader?.visibility = View.GONE
            commonRcv?.visibility = View.VISIBLE

            if (commonRcv.adapter == null) {
                setPlayListAdapter(items, hasMore)
            } else {
                (commonRcv.adapter as LibraryPlaylistAdapter).addMorePlaylists(items, hasMore!!)
            }
        } else {
            // An empty page clears any rows already shown before the zero-case message appears, so
            // stale playlists never stay under the message.
            if (commonRcv.adapter == null) {
                zeroCase(getString(R.string.you_havent_saved_any_playlist_yet))
            } else {
                (commonRcv.adapter as LibraryPlaylistAdapter).resetAdapter()
                zeroCase(getString(R.string.you_havent_saved_any_playlist_yet))
            }
        }
    }

    private fun setPlayListAdapter(items: ArrayList<Playlist>, hasMore: Boolean?) {
        states?.visibility = View.GONE
        preLoader?.visibility = View.GONE
        commonRcv?.visibility = View.VISIBLE

        commonRcv.setPadding(
            resources.getDimensionPixelSize(R.dimen.dp_10),
            0, resources.getDimensionPixelSize(R.dimen.dp_10), 0
        )

        // Int values from the adapter mean the following. A positive value is a page number to
        // fetch, so 3 leads to setData(3) and then to the parent's getPlaylistData(3). The value
        // -111 shows the scroll button. Any other value hides the button, and that includes
        // positive numbers while a search is active.
        val libraryPlaylistAdapter =
            LibraryPlaylistAdapter(activity!!, items, hasMore!!) { it: Any, i: Int ->

                if (it is Playlist) {
                    EventsManager
                        .setEventName("library_playlists_playlist_clicked")
                        .addProperty("playlist_title", it.title)
                        .addProperty("playlist_id", it.id)
                        .addProperty("playlist_slug", it.slug)
                        .addProperty("index", i)
                        .send()

                    // The slug is forced non-null here, so a Playlist without a slug throws when
                    // tapped.
                    if (parentFragment != null && parentFragment is LibraryFragment) {
                        (parentFragment as LibraryFragment).addPlaylistFragment(it.slug!!)
                    }
                } else if (it is Int) {
                    if (it > 0 && !isSearchEnabled) {
                        setData(it)
                    } else if (it == -111) {
                        // -111 asks to show the scroll-to-top button
                        if (scrollBack.visibility == View.GONE) {
                            scrollBack.visibility = View.VISIBLE
                            CommonUtil.hideKeyboard(context!!)
                        }
                    } else {
                        if (scrollBack.visibility == View.VISIBLE)
                            scrollBack.visibility = View.GONE
                    }
                }
            }

        commonRcv.layoutManager = WrapContentGridLayoutManager(context!!, 2)

        // Without this guard, calling setPlayListAdapter again on the same RecyclerView would
        // stack a second decoration and double the spacing.
        if (commonRcv.itemDecorationCount == 0) {
            commonRcv.addItemDecoration(LibraryPlaylistAdapter.ItemDecoration(context!!))
        }
        commonRcv.adapter = libraryPlaylistAdapter
    }

    fun addPlaylist(playlist: Playlist) {
        if (this.isAdded) {
            if (commonRcv.adapter != null) {
                val playlistAdapter = commonRcv!!.adapter as LibraryPlaylistAdapter
                (playlistAdapter as LibraryPlaylistAdapter).addPlaylist(playlist)
            } else {
                // When no adapter exists yet, a one-item adapter is built with hasMore set to
                // false, so no further paging is requested from it.
                val list: ArrayList<Playlist> = ArrayList()
                list.add(playlist)
                setPlayListAdapter(list, false)
            }

            states?.visibility = View.GONE
        }
    }

    fun removePlaylist(playlist: Playlist) {
        if (this.isAdded) {
            if (commonRcv.adapter != null) {
                val playlistAdapter = commonRcv!!.adapter as LibraryPlaylistAdapter
                playlistAdapter.removePlaylist(playlist)
                // Removing the last playlist hides the list and switches to the zero-case message.
                if (playlistAdapter.itemCount == 0) {
                    commonRcv?.visibility = View.GONE
                    zeroCase(getString(R.string.you_havent_saved_any_playlist_yet))
                }
            }
        }
    }

    /**
     * This does nothing until an adapter exists. Otherwise it enters search mode, which also
     * blocks paging through isSearchEnabled.
     */
    fun setPlaylistSearchResult(items: ArrayList<Playlist>) {
        if (commonRcv?.adapter != null) {
            isSearchEnabled = true
            (commonRcv!!.adapter as LibraryPlaylistAdapter).setSearchedResult(items)
        }
    }

    fun resetToOriginal() {
        if (commonRcv?.adapter != null) {
            isSearchEnabled = false
            (commonRcv!!.adapter as LibraryPlaylistAdapter).resetToOriginal()
        }
    }

    /**
     * Only the states panel is made visible here. Its text stays whatever was last set.
     */
    fun resetAdapter() {
        if (this.isAdded) {
            if (commonRcv.adapter != null) {
                val playlistAdapter = commonRcv!!.adapter as LibraryPlaylistAdapter
                playlistAdapter.resetAdapter()

                states?.visibility = View.VISIBLE
                preLoader?.visibility = View.GONE
            }
        }
    }

    /**
     * This is a no-op when the parent is not a LibraryFragment, so no data is ever requested in
     * that case.
     */
    private fun setData(pageNo: Int) {
        if (parentFragment != null && parentFragment is LibraryFragment)
            (parentFragment as LibraryFragment).getPlaylistData(pageNo)
    }

    companion object {
        private val TAG = LibraryPlaylistFragment::class.java.simpleName
        fun getTAG(): String = TAG

        fun newInstance() =
            LibraryPlaylistFragment()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser

        // Loading is triggered here only once per view, and only after onViewCreated, because
        // setOrGetData touches views.
        if (isOnViewCreatedCalled && !isSetOrGetDataCalled) {
            setOrGetData()
        }
    }

    private fun setOrGetData() {
        // When offline, isSetOrGetDataCalled stays false. A later visibility change or
        // onNetworkConnectionChanged(true) can then retry the load.
        if (!ConnectivityReceiver.isConnected(activity)) {
            states?.setData(
                "",
                getString(R.string.no_internet_connection),
                ""
            )
            states?.visibility = View.VISIBLE
            preLoader?.visibility = View.GONE
        } else {
            preLoader?.visibility = View.VISIBLE
            isSetOrGetDataCalled = true
            setData(1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting both flags lets a recreated view load its data again from page 1.
        isSetOrGetDataCalled = false
        isOnViewCreatedCalled = false
    }

    private fun zeroCase(string: String) {
        preLoader?.visibility = View.GONE
        states?.visibility = View.VISIBLE
        // The third argument sets the label of the button handled by the listener in
        // onViewCreated.
        states?.setData("", string, getString(R.string.discover_channels))
    }

    /**
     * This layout manager catches IndexOutOfBoundsException thrown during child layout and only
     * logs it. A layout pass that fails this way is skipped instead of crashing the app.
     */
    inner class WrapContentGridLayoutManager(mContext: Context, spanCount: Int) :
        GridLayoutManager(mContext, spanCount) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                DebugLogger.e("Error", "IndexOutOfBoundsException in RecyclerView happens")
            }
        }
    }
}
