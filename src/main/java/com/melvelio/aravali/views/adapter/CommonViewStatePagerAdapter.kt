/*
 * Backs a ViewPager with two parallel lists, one of fragments and one of titles, that addItem
 * always appends to together, so an index picks a matching fragment and title. getItemPosition
 * returns POSITION_NONE, so after notifyDataSetChanged the pager rebuilds every page; this lets
 * clear followed by addItem swap out the whole set of pages.
 */
package com.melvelio.aravali.views.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CommonViewStatePagerAdapter(fragmentManager : FragmentManager) : FragmentStatePagerAdapter(fragmentManager)
{
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    private val mFragmentTitleList: ArrayList<String> = ArrayList()

    fun addItem(fragment : Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mFragmentTitleList[position]
    }

    fun getFragment(position: Int) : Fragment {
        return mFragmentList[position]
    }

    /**
     * Finds the first title that matches without regard to case. Returns -1 when no title matches
     * or the list is empty.
     */
    fun getPositionByTitle(title: String): Int {
        var index = -1
        for (i in mFragmentTitleList.indices) {
            if (mFragmentTitleList[i].equals(title, ignoreCase = true)) {
                index = i
                break
            }
        }
        return index
    }

    fun clear() {
        mFragmentList.clear()
        mFragmentTitleList.clear()
    }

    /**
     * Returns the adapter's own list, not a copy, so any change to it changes the pages.
     */
    fun getFragments() : ArrayList<Fragment> {
        return mFragmentList
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    /**
     * Reporting every page as changed makes the pager drop and reinstantiate each page on every
     * data-set change.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
