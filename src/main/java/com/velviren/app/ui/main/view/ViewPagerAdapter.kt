package com.velviren.app.ui.main.view

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * The main screen's pages in the order they were added, each with its tab title.
 */
class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    val mFragmentList = mutableListOf<FragmentLifecycle>()
    val mFragmentTitleList = mutableListOf<String>()

    fun addFragment(fragment: FragmentLifecycle, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getItem(position: Int): FragmentLifecycle = mFragmentList[position]

    override fun getCount() = mFragmentList.size

    override fun getPageTitle(position: Int): CharSequence = mFragmentTitleList[position]
}
