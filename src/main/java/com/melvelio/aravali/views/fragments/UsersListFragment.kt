/*
 * Shows user-profile search results for one query in a two-column grid and loads further pages on
 * demand. newInstance puts the query in the arguments, and onViewCreated reads it back, titles the
 * toolbar, shows the preloader and asks for page 1. Requests go through the view model, whose
 * factory is given this fragment, and the results return through the module listener callbacks.
 * Those callbacks hide the preloader and pass the users to setFans, which builds the adapter for
 * the first page and appends to it afterwards.
 */
package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.melvelio.aravali.R
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.FansListAdapter
import com.melvelio.aravali.views.module.UserListFragmentModule
import com.melvelio.aravali.views.viewmodel.UserListFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentToolbar
import kotlinx.android.synthetic.main.fragment_profile_list.view.*

class UsersListFragment : BaseFragment(), UserListFragmentModule.IModuleListener {
    // Created in onViewCreated, so it is null until the view exists; the ?. calls mean any earlier
    // use does nothing.
    private var viewModel: UserListFragmentViewModel? = null
    private var query: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(UserListFragmentViewModel::class.java)

        requireView().toolbar.setClickListener(object : UIComponentToolbar.ClickListener {
            override fun onMenuOptionClicked(option: Int?) {

            }

            override fun onBackClicked() {
                fragmentManager?.popBackStack()
            }

        })

        if (arguments != null) {
            // Stays null when there are no arguments or no "search_query" key; getData then sends
            // nothing and the preloader stays visible.
            query = arguments!!.getString("search_query")
        }

        requireView().toolbar.setTitle(resources.getString(R.string.search_profile_header, query))
        requireView().preLoader.visibility = View.VISIBLE

        getData(1)

    }

    // Skips the request entirely when query is null. For query "abc" and page 2 the map holds
    // q=abc, type=user, page=2.
    private fun getData(pageNo: Int) {
        if (query != null) {
            val hashMap = hashMapOf<String, String>()
            hashMap["q"] = query!!
            hashMap["type"] = "user"
            hashMap["page"] = pageNo.toString()

            viewModel?.getSearchUserProfiles(hashMap)
        }
    }

    fun onNetworkConnectionChanged(connected: Boolean) {
        // Reloads page 1 only when the connection is back, the list has no adapter or no items,
        // and nsvState is visible, so this method never resets a list that already has items.
        if (connected && (requireView().rcv?.adapter == null || requireView().rcv?.adapter?.itemCount == 0) && requireView().nsvState?.visibility == View.VISIBLE) {
            requireView().preLoader.visibility = View.VISIBLE
            getData(1)
        }
    }

    private fun setFans(fans: ArrayList<User>?, hasMore: Boolean) {
        if (requireView().rcv?.adapter == null) {
            val fansListAdapter = FansListAdapter(activity!!, fans!!, hasMore) { item: Any, position: Int ->
                if (item is Int)
                    getData(item)
                else if (item is User) {
                    if (activity is SearchActivity) {
                        FragmentHelper.add(R.id.container, fragmentManager!!, ProfileFragment.newInstance(item.id), "profile")
                    }
                }

            }
            requireView().rcv?.layoutManager = GridLayoutManager(activity, 2)
            requireView().rcv?.addItemDecoration(FansListAdapter.ItemDecoration(CommonUtil.dpToPx(10), CommonUtil.dpToPx(10), CommonUtil.dpToPx(10), CommonUtil.dpToPx(10), CommonUtil.dpToPx(10)))
            requireView().rcv?.adapter = fansListAdapter
        } else {
            // For later pages, a null list only calls removeLoader; otherwise the users are
            // appended with the new hasMore flag.
            val fansListAdapter: FansListAdapter = requireView().rcv.adapter as FansListAdapter
            if (fans != null)
                fansListAdapter.addMoreFans(fans, hasMore)
            else
                fansListAdapter.removeLoader()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
    }

    companion object {
        fun newInstance(query: String): UsersListFragment {
            val args = Bundle()
            args.putString("search_query", query)
            val fragment = UsersListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onSearchUserProfileSuccess(searchResponse: SearchResponse) {
        requireView().preLoader.visibility = View.GONE
        // A response without users leaves the grid unchanged, and a missing hasNext counts as no
        // further pages.
        if (searchResponse.users?.items != null)
            setFans(searchResponse.users?.items, searchResponse.users?.hasNext ?: false)

    }

    override fun onSearchUserProfileFailure(code: Int, message: String) {
        requireView().preLoader.visibility = View.GONE
    }


}
