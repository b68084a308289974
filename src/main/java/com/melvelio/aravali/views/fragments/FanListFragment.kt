/*
 * Shows a two-column, paged grid of users for the user id passed in the arguments. It loads each
 * page through the view model and gets results back through the module listener callbacks.
 * onViewCreated reads the id and title, sets up the toolbar and asks for page 1. onFansApiSuccess
 * then builds the adapter on the first response and appends to it on later ones. The adapter
 * reports either a tapped User, which opens that user's profile according to the hosting activity,
 * or a page number, which leads to the next getData call.
 */
package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.model.Fans
import com.melvelio.aravali.model.User
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.FansListAdapter
import com.melvelio.aravali.views.module.FanListFragmentModule
import com.melvelio.aravali.views.viewmodel.FanListFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentToolbar

import java.util.ArrayList

class FanListFragment : BaseFragment(), FanListFragmentModule.IModuleListener {

    private var viewModel: FanListFragmentViewModel? = null

    private var mTitle : String = ""
    /**
     * Stays null when the arguments lack "user_id", and then getData requests nothing.
     */
    private var mUserID : Int? = null

    override fun onFansApiSuccess(response : Fans){
        // A response can arrive after the fragment has left its activity, so it returns before
        // touching any view.
        activity ?: return

        if (!isAdded)
            return

        // A response without the list or the paging flag is dropped and leaves the screen as it
        // was.
        if (response.fans == null || response.hasNext == null)
            return

        setFans(response.fans!!, response.hasNext!!)
        // The total count, not the size of this page, decides whether the empty message or the
        // grid is shown.
        if (response.nFans!! > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.noDataTv).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcv).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.noDataTv).text = getString(R.string.no_channels_found)
            requireView().findViewById<AppCompatTextView>(R.id.noDataTv).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rcv).visibility = View.GONE
        }

    }

    override fun onFansApiFailure(statusCode: Int, message: String) {
        showToast(message, Toast.LENGTH_SHORT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment, so it is kept across view recreation for the
        // same fragment instance.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(FanListFragmentViewModel::class.java)

        // The title is read only when an id is present; otherwise mTitle stays empty and so does
        // the toolbar title.
        if (arguments?.containsKey("user_id")!!) {
            mUserID = arguments?.getInt("user_id")
            mTitle = arguments?.getString("title")!!
        }

        requireView().findViewById<UIComponentToolbar>(R.id.toolbar).setTitle(mTitle)
        requireView().findViewById<UIComponentToolbar>(R.id.toolbar).setClickListener(object : UIComponentToolbar.ClickListener{
            override fun onBackClicked() {
                fragmentManager?.popBackStack()
            }

            override fun onMenuOptionClicked(integer: Int?) {}

        })

        // Paging starts at 1, and later page numbers come from the adapter callback.
        getData(1)
    }

    private fun getData(pageNo: Int) {
        mUserID?.let {
            viewModel?.getFans(it, pageNo)
        }
    }

    /**
     * The first call creates the adapter and configures the RecyclerView. Each later call finds
     * that adapter and only appends, so the layout manager and decoration are set up once.
     */
    private fun setFans(fans : ArrayList<User>, hasMore:Boolean){

        var adapter = requireView().findViewById<RecyclerView>(R.id.rcv)?.adapter

        if(adapter == null) {
            // The adapter reports either a clicked User or the next page number to load
            adapter = FansListAdapter(activity!!, fans, hasMore, listener = { it, _ ->
                when (it) {
                    is User -> {
                        // Under MainActivity the parent must be a ContainerFragment. Under
                        // SearchActivity the profile is added through this fragment's manager. Any
                        // other host ignores the tap.
                        when (activity) {
                            is MainActivity -> {
                                (parentFragment as ContainerFragment).addFragment(
                                        ProfileFragment.newInstance(it.id), "to_channel"
                                )
                            }
                            is SearchActivity -> {
                                FragmentHelper.add(com.kukufm.audiobook.R.id.contentLanguageLl, fragmentManager!!, ProfileFragment.newInstance(it.id), "to_channel")
                            }

                        }
                    }

                    is Int -> {
                        getData(pageNo = it)
                    }

                    else -> {}
                }
            })

            // The decoration receives four 10dp values and one 90dp value, each converted to
            // pixels.
            requireView().findViewById<RecyclerView>(R.id.rcv)?.layoutManager = GridLayoutManager(activity, 2)
            requireView().findViewById<RecyclerView>(R.id.rcv)?.addItemDecoration(FansListAdapter.ItemDecoration(CommonUtil.dpToPx(10), CommonUtil.dpToPx(10), CommonUtil.dpToPx(10), CommonUtil.dpToPx(10), CommonUtil.dpToPx(90)))
            requireView().findViewById<RecyclerView>(R.id.rcv)?.adapter = adapter
        }
        else {
            // Smart cast: from here on adapter is treated as FansListAdapter, and any other
            // adapter type throws ClassCastException.
            adapter as FansListAdapter
            adapter.addMoreFans(fans, hasMore)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the view model release what it holds only when the fragment itself is destroyed,
        // not just its view.
        viewModel?.onDestroy()
    }

    companion object {
        /**
         * These keys match the ones onViewCreated reads.
         */
        fun newInstance(userId: Int, title: String): FanListFragment {
            val bundle = Bundle()
            bundle.putInt("user_id", userId)
            bundle.putString("title", title)
            val fragment = FanListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
