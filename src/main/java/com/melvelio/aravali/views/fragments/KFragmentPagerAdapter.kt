/*
 * Pager adapter backed by two parallel lists, filled in step by addItem so that a fragment and its
 * page title share one index.
 */
package com.melvelio.aravali.views.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class KFragmentPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    fun addItem(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getItem(position: Int): Fragment = mFragmentList[position]

    override fun getCount(): Int = mFragmentList.size

    /**
     * The position indexes the title list, which addItem keeps the same length as the fragment
     * list.
     */
    override fun getPageTitle(position: Int): CharSequence? = mFragmentTitleList[position]
}
