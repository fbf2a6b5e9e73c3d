/*
 * Defines the registration navigation shared by both view classes. Implementers supply the pager,
 * the title view and the tracked tab, and the default methods keep the tracked tab in step with
 * the pager's page.
 */
package com.velviren.app.ui.registration.view

import android.widget.TextView
import com.velviren.app.ui.registration.view.pager.RegistrationPagerAdapter
import com.velviren.app.ui.registration.view.pager.RegistrationViewPager

interface RegistrationView {

    var currentPageTab: RegistrationPagerAdapter.Tab

    val pager: RegistrationViewPager

    val titleTextView: TextView

    var title: String
        get() = titleTextView.text.toString()
        set(value) {
            titleTextView.text = value
        }

    fun goToNextPage() {
        // the tracked tab must match the page the pager is showing
        check(currentPageTab.ordinal == pager.currentItem)

        val tabs = RegistrationPagerAdapter.Tab.values()
        // Tab ordinals index the pages, so after one step the tab at the pager's new position
        // becomes the tracked tab; setPage then applies it again with an animated scroll.
        pager.currentItem++
        currentPageTab = tabs[pager.currentItem]
        setPage()
    }

    private fun setPage() {
        pager.setCurrentItem(currentPageTab.ordinal, true)
    }

    fun goToPrevPage() {
        check(currentPageTab.ordinal == pager.currentItem)

        val tabs = RegistrationPagerAdapter.Tab.values()
        pager.currentItem--
        currentPageTab = tabs[pager.currentItem]
        setPage()
    }
}
