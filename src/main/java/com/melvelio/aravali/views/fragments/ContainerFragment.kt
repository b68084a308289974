/*
 * Hosts one top-level section as a nested stack of screens in R.id.container, driven through the
 * child fragment manager. newInstance stores the section's DefaultFragment name in the arguments.
 * onViewCreated reads that name back and adds the matching root screen; after a restore it only
 * finds the existing roots again by tag. The add methods push detail screens under fixed or
 * caller-given tags, and some pop an earlier entry with the same tag first. onBackPressed unwinds
 * that stack and uses skipApp to decide when a press should leave the section, while the root
 * references and showLanguageLayout are the state that the forwarding methods read.
 */
package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.DefaultFragment
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.model.response.RecommendedChannelResponse
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.MainActivity

class ContainerFragment : BaseFragment() {
    /**
     * Parsed from the arguments in onViewCreated and used only by onNetworkConnectionChanged to
     * pick which root to notify.
     */
    var defaultFragment: DefaultFragment? = null
    /**
     * Only the root that matches defaultFragment is ever assigned, so the other four references
     * stay null in a given container.
     */
    var homeFragment: HomeFragment? = null
    var exploreFragment: ExploreFragment? = null
    var libraryFragment: LibraryFragment? = null
    var radioAllFragment: RadioAllFragment? = null
    var accountFragment: AccountFragment? = null
    /**
     * Pending language flag. addLanguageData stores it here when no HomeFragment root exists yet,
     * and onViewCreated hands it to the new home root.
     */
    var showLanguageLayout: Boolean? = null
    /**
     * Two-press exit flag for the home root. The first unhandled back press sets it and returns
     * false; the next press returns true. Popping a deeper screen clears it again.
     */
    private var skipApp = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold a valid enum name, as newInstance writes. A missing key falls
        // back to "", and valueOf throws IllegalArgumentException for that.
        defaultFragment = DefaultFragment.valueOf(
            arguments!!.getString(ARG_DEFAULT_FRAGMENT, "")
        )

        // Children exist only if the manager restored them. Adding a fresh root here would put a
        // second copy over the restored stack.
        if (savedInstanceState != null && childFragmentManager.fragments.isNotEmpty()) {
            // Restored children already hold the stack; only the root references are picked up again.
            homeFragment = childFragmentManager.findFragmentByTag("home") as? HomeFragment
            exploreFragment = childFragmentManager.findFragmentByTag("explore") as? ExploreFragment
            libraryFragment = childFragmentManager.findFragmentByTag("library") as? LibraryFragment
            radioAllFragment = childFragmentManager.findFragmentByTag("radio") as? RadioAllFragment
            accountFragment = childFragmentManager.findFragmentByTag("account") as? AccountFragment
            return
        }

        // Each root is added under the tag that the restore branch above and onBackPressed look
        // up, so these tag strings must stay in step.
        when (defaultFragment) {
            DefaultFragment.HOME -> {
                homeFragment = HomeFragment.newInstance()
                addFragment(homeFragment!!, "home")
                // Applies a language flag that addLanguageData stored before the home root
                // existed.
                showLanguageLayout?.let {
                    homeFragment?.addLanguageData(it)
                }
            }
            DefaultFragment.EXPLORE -> {
                exploreFragment = ExploreFragment.newInstance()
                addFragment(exploreFragment!!, "explore")
            }
            DefaultFragment.LIBRARY -> {
                libraryFragment = LibraryFragment.newInstance()
                addFragment(
                    libraryFragment!!,
                    "library"
                )
            }
            DefaultFragment.RADIO -> {
                radioAllFragment = RadioAllFragment.newInstance()
                addFragment(
                    radioAllFragment!!,
                    "radio"
                )
            }
            DefaultFragment.ACCOUNT -> {
                accountFragment = AccountFragment.newInstance()
                addFragment(
                    accountFragment!!,
                    "account"
                )
            }
            else -> {}
        }
    }

    fun addFragment(fragment: Fragment, tag: String) {
        // Once the fragment is detached its child manager can't be used, so every add method
        // returns silently in that case.
        if (!isAdded) return
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            tag
        )
    }

    /**
     * Same as the two-argument form, but the enter and exit animation resource ids are passed on
     * to FragmentHelper.
     */
    fun addFragment(
        fragment: Fragment,
        tag: String,
        enterAnim: Int,
        exitAnim: Int
    ) {
        if (!isAdded) return
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            tag,
            enterAnim,
            exitAnim
        )
    }

    fun navigateToFragment(fragment: Fragment, tag: String) {
        if (!isAdded) return
        val childFragmentManager = childFragmentManager
        // When a fragment with this tag already exists, the entry named with this tag and everything
        // above it are popped before the new one is added.
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            if (childFragmentManager.findFragmentByTag(tag) != null) {
                // An IllegalStateException from the pop is printed and swallowed, and the add
                // below still runs.
                try {
                    childFragmentManager.popBackStackImmediate(tag, 1)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            tag
        )
    }

    fun addChannelFragment(
        channelSlug: String
    ) {
        if (!isAdded) return
        // Built before the pop, so it is ready even if the pop throws.
        val channelFragment = ChannelRedesignedFragment.newInstance(channelSlug)
        try {
            // Flag 1 is POP_BACK_STACK_INCLUSIVE: the entry named home_to_channel and everything
            // above it are popped. This uses the child manager that holds this container's screens.
            childFragmentManager.popBackStackImmediate("home_to_channel", 1)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            channelFragment,
            "home_to_channel"
        )
    }

    fun addProfileFragment(userId: Int, tag: String) {
        if (!isAdded) return
        val fragment = ProfileFragment.newInstance(userId)
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            tag
        )
    }

    fun addPlayListFragment(
        channelSlug: String
    ) {
        if (!isAdded) return
        // Same pop-then-add sequence as addChannelFragment, using the playlist tag instead.
        val playListFragment = PlaylistFragment.newInstance(channelSlug)
        try {
            // popBackStackImmediate runs the pop before the add below is queued.
            childFragmentManager.popBackStackImmediate("home_to_playlist", 1)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            playListFragment,
            "home_to_playlist"
        )
    }

    /**
     * Overload that also passes an episode slug. The tag and pop behavior are the same as the
     * single-argument version.
     */
    fun addPlayListFragment(channelSlug: String, episodeSlug: String) {
        if (!isAdded) return
        val playListFragment = PlaylistFragment.newInstance(channelSlug, episodeSlug)
        try {
            childFragmentManager.popBackStackImmediate("home_to_playlist", 1)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            playListFragment,
            "home_to_playlist"
        )
    }

    /**
     * Episode-aware variant of addChannelFragment. It pops and re-adds under the same
     * home_to_channel tag.
     */
    fun addChannelFragment(
        channelSlug: String,
        episodeSlug: String
    ) {
        if (!isAdded) return
        val channelFragment = ChannelRedesignedFragment.newInstance(channelSlug, episodeSlug)
        try {
            childFragmentManager.popBackStackImmediate("home_to_channel", 1)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            channelFragment,
            "home_to_channel"
        )
    }

    /**
     * No pop happens first, so repeated calls stack several list screens under the same tag.
     */
    fun addChannelsFragment(itemType: String, itemSlug: String) {
        if (!isAdded) return
        val fragment = ChannelListFragment.newInstance(itemType, itemSlug)
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            "home_to_group"
        )
    }

    fun addTypeFragment(itemType: String, itemSlug: String) {
        if (!isAdded) return
        val fragment = TypeFragment.newInstance(itemType, itemSlug)
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            "home_to_type"
        )
    }

    fun addChannelsFragment(genre: Genre, contentType: ContentType) {
        if (!isAdded) return
        // The tag is passed both to the list fragment and to the add call, so both carry the same
        // value.
        val fragment = ChannelListFragment.newInstance(
            genre, contentType, null, "home_to_genre_content_type"
        )
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            "home_to_genre_content_type"
        )
    }

    /**
     * Parameter order is the reverse of the Genre-first overload. That order is what tells the two
     * apart, and it picks a different tag.
     */
    fun addChannelsFragment(contentType: ContentType, genre: Genre, subType: SubType?) {
        if (!isAdded) return
        val fragment = ChannelListFragment.newInstance(
            genre, contentType, subType, "home_to_content_type_genre"
        )
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            "home_to_content_type_genre"
        )
    }

    fun addChannelsFragment(
        type: ChannelListType,
        title: String,
        subscribedCount: Int
    ) {
        if (!isAdded) return
        val fragment = ChannelListFragment.newInstance(type, title, subscribedCount)
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            "home_to_genre"
        )
    }

    fun addMyDownloadsFragment() {
        if (!isAdded) return
        val childFragmentManager = childFragmentManager
        // Only one downloads screen is allowed. If one is already tagged library_to_mydownloads,
        // nothing is added.
        val prevFragment: Fragment? =
            childFragmentManager.findFragmentByTag("library_to_mydownloads")
        val fragment = MyDownloadsFragment.newInstance()
        if (prevFragment == null) {
            FragmentHelper.add(
                R.id.container,
                childFragmentManager,
                fragment,
                "library_to_mydownloads"
            )
        }
    }

    /**
     * Returns false when the press was handled inside this container, and true when the caller
     * should act on it. Example on the home section: with back stack entries [home, channel], the
     * press pops channel and returns false. With only [home], the first press resets the home root
     * and returns false, and the second returns true.
     */
    fun onBackPressed(): Boolean {
        val dFragment = DefaultFragment.valueOf(
            arguments!!.getString(ARG_DEFAULT_FRAGMENT, "")
        )
        // For the account section, a false result from closeExpandedImage ends the press here, and
        // nothing is popped.
        if (dFragment == DefaultFragment.ACCOUNT) {
            val accountFragment = childFragmentManager.findFragmentByTag(
                "account"
            ) as AccountFragment
            if (!accountFragment.closeExpandedImage()) {
                return false
            }
        }
        if (dFragment == DefaultFragment.RADIO) {
            // A radio list screen is popped before anything else, and the back-click event is sent
            // only when no list is showing.
            if (childFragmentManager.findFragmentByTag(
                    "radio_home_to_radio_list"
                ) != null
            ) {
                childFragmentManager.popBackStack()
                return false
            }
            EventsManager.setEventName("radios_screen_back_clicked").send()
        }
        if (dFragment == DefaultFragment.LIBRARY) {
            val childFragmentManager = childFragmentManager
            // Library pops its own deeper screens first. While offline it also returns false at
            // the root, so the press is swallowed.
            if (childFragmentManager.backStackEntryCount > 1) {
                childFragmentManager.popBackStack()
                return false
            }
            if (!ConnectivityReceiver.isConnected(activity!!)) {
                return false
            }
        }
        if (isAdded) {
            val childFragmentManager = childFragmentManager
            // More than one entry means a pushed screen sits above the root. Popping it also
            // clears skipApp, so the two-press exit starts over.
            if (childFragmentManager.backStackEntryCount > 1) {
                if (dFragment == DefaultFragment.HOME) {
                    // Leaving a pushed screen on the home section shows the bottom player again
                    // and resets the player state held by the home root.
                    showBottomPlayer()
                    val homeFragment =
                        childFragmentManager.findFragmentByTag(
                            "home"
                        ) as HomeFragment?
                    homeFragment!!.resetPlayerValue()
                }
                skipApp = false
                childFragmentManager.popBackStack()
                return false
            }
        }
        // An empty container, or a second press after skipApp was set, lets the press go to the
        // caller.
        if (skipApp || childFragmentManager == null || childFragmentManager.fragments == null || childFragmentManager.fragments.size <= 0) {
            skipApp = true
            return true
        }
        // The first back press on the home root only resets it; the next one lets the app exit
        if (isAdded && childFragmentManager.fragments[0] is HomeFragment && !skipApp) {
            skipApp = true
            val setToAllPage = childFragmentManager.fragments[0]
            (setToAllPage as HomeFragment).setToAllPage()
            return false
        }
        return true
    }

    /**
     * Brings the section back to its first page. With several children it calls onBackPressed once
     * per extra child, a count taken before the loop starts. With one child it resets a home or
     * profile root directly.
     */
    fun setToAllPage() {
        if (isAdded && childFragmentManager.fragments != null && childFragmentManager.fragments.size > 0) {
            if (childFragmentManager.fragments.size > 1) {
                for (i in childFragmentManager.fragments.size - 1 downTo 1) {
                    onBackPressed()
                }
            } else {
                if (childFragmentManager.fragments[0] is HomeFragment) {
                    val homeFragment = childFragmentManager.fragments[0]
                    (homeFragment as HomeFragment).setToAllPage()
                } else if (childFragmentManager.fragments[0] is ProfileFragment) {
                    val profileFragment = childFragmentManager.fragments[0]
                    (profileFragment as ProfileFragment).closeExpandedImage()
                }
            }
        }
    }

    fun addLanguageData(showLanguageLayout: Boolean) {
        if (!isAdded) return
        // Forwards straight to the home root if it is the first child. Otherwise the flag is kept
        // for onViewCreated.
        if (childFragmentManager.fragments.size > 0 && childFragmentManager.fragments[0] is HomeFragment) {
            val homeFragment = childFragmentManager.fragments[0]
            (homeFragment as HomeFragment).addLanguageData(showLanguageLayout)
        } else {
            this.showLanguageLayout = showLanguageLayout
        }
    }

    /**
     * The caller chooses the tag through source, so these lists can be found or popped under tags
     * this class does not fix.
     */
    fun addChannelListFragment(
        homeDataItem: HomeDataItem,
        source: String,
        subType: SubType? = null,
        contentType: ContentType? = null
    ) {
        if (!isAdded) return
        val fragment = ChannelListFragment.newInstance(
            homeDataItem, subType, contentType
        )
        FragmentHelper.add(R.id.container, childFragmentManager, fragment, source)
    }

    /**
     * Shares the home_to_genre_content_type tag with the Genre overloads below.
     */
    fun addChannelListFragment(recommendedChannelResponse: RecommendedChannelResponse) {
        if (!isAdded) return
        val fragment =
            ChannelListFragment.newInstance(recommendedChannelResponse)
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            "home_to_genre_content_type"
        )
    }

    fun addChannelListFragment(genre: Genre) {
        if (!isAdded) return
        val fragment =
            ChannelListFragment.newInstance(genre)
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            "home_to_genre_content_type"
        )
    }

    /**
     * Adds no child here. It hands the switch to the radio section over to MainActivity.
     */
    fun addRadioFragment(channelSlug: String) {
        if (!isAdded) return
        if (activity is MainActivity) {
            (activity as MainActivity).setToRadio()
        }
    }

    /**
     * The radio_home_to_radio_list tag is the one onBackPressed checks to pop a radio list before
     * sending the back event.
     */
    fun addRadioListFragment(genre: Genre) {
        if (!isAdded) return
        val fragment: RadioListFragment = RadioListFragment.newInstance(genre)
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            "radio_home_to_radio_list"
        )
    }

    fun addRadioListFragment(slug: String) {
        if (!isAdded) return
        val fragment: RadioListFragment = RadioListFragment.newInstance(slug)
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            "radio_home_to_radio_list"
        )
    }

    /**
     * Reaches only the library root, so on other sections, where libraryFragment is null, this
     * does nothing.
     */
    fun setLibrarySearchQuery(query: String) {
        if (!isAdded) return
        if (libraryFragment != null) libraryFragment!!.setSearchQuery(query)
    }

    /**
     * Runs the base behavior, then also hides the activity-level player when hosted by
     * MainActivity.
     */
    override fun hideBottomPlayer() {
        super.hideBottomPlayer()
        if (activity is MainActivity) {
            (activity as MainActivity).hideBottomPlayer()
        }
    }

    override fun showBottomPlayer() {
        super.showBottomPlayer()
        if (activity is MainActivity) {
            (activity as MainActivity).showBottomPlayer()
        }
    }

    fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (activity == null || !isAdded) return
        // Only the root of this container's section is notified. Pushed detail screens are not,
        // and a root that wasn't found after restore is skipped.
        if (defaultFragment != null) when (defaultFragment) {
            DefaultFragment.HOME -> if (homeFragment != null) homeFragment!!.onNetworkConnectionChanged(
                isConnected
            )
            DefaultFragment.EXPLORE -> if (exploreFragment != null) exploreFragment!!.onNetworkConnectionChanged(
                isConnected
            )
            DefaultFragment.LIBRARY -> if (libraryFragment != null) libraryFragment!!.onNetworkConnectionChanged(
                isConnected
            )
            DefaultFragment.RADIO -> if (radioAllFragment != null) radioAllFragment!!.onNetworkConnectionChanged(
                isConnected
            )
            DefaultFragment.ACCOUNT -> if (accountFragment != null) accountFragment!!.onNetworkConnectionChanged(
                isConnected
            )
            else -> {}
        }
    }

    fun refreshHomeFragment() {
        // Throws when no child is tagged "home" and does nothing otherwise.
        if (childFragmentManager.findFragmentByTag("home") == null) {
            throw NullPointerException()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val ARG_DEFAULT_FRAGMENT = "default_fragment"
        /**
         * Stores the enum by name, which onViewCreated and onBackPressed turn back into the value
         * with valueOf.
         */
        fun newInstance(defaultFragment: DefaultFragment): ContainerFragment {
            val containerFragment = ContainerFragment()
            val args = Bundle()
            args.putString(ARG_DEFAULT_FRAGMENT, defaultFragment.name)
            containerFragment.arguments = args
            return containerFragment
        }
    }
}
