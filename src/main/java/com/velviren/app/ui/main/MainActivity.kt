/*
 * Hosts three fragment pages (events, EverMinders, groups) in a ViewPager, picks the starting
 * page, and keeps the toolbar title and action buttons matched to the selected page. A
 * BehaviorRelay holds the current page index, so a page change can pause the old fragment and
 * resume the new one, and the toolbar animation can follow the current fragment's search focus
 * stream. Every subscription is added to createDisposable. The companion builds intents that
 * either carry the registration flag or bring an existing instance back to the top.
 */
package com.velviren.app.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.velviren.app.App
import com.velviren.app.MyPreferences
import com.velviren.app.R
import com.velviren.app.base.BaseActivity
import com.velviren.app.ui.contacts.ContactsActivity
import com.velviren.app.ui.contacts.PermissionsActivity
import com.velviren.app.ui.event.events.EventsFragment
import com.velviren.app.ui.velviren.everminders.EverMindersFragment
import com.velviren.app.ui.group.groups.GroupsFragment
import com.velviren.app.ui.main.view.ViewPagerAdapter
import com.velviren.app.ui.notification.NotificationsActivity
import com.velviren.app.ui.sources.GroupSource
import com.velviren.app.util.animateToolbar
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxrelay2.BehaviorRelay
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.main_activity_layout.*
import org.joda.time.DateTime

class MainActivity : BaseActivity() {
	
	/**
	 * Created lazily, on first access when the adapter is filled.
	 */
	private val evermindersFragment: EverMindersFragment by lazy { EverMindersFragment() }
	private val eventsFragment: EventsFragment by lazy { EventsFragment.newInstance() }
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.main_activity_layout)
		
		val registered = intent.getBooleanExtra(REGISTERED_KEY, false)
		mainToolbar.notificationClickObs
				.subscribe { NotificationsActivity.start(this) }
				.addTo(createDisposable)
		
		val adapter = ViewPagerAdapter(supportFragmentManager).apply {
			addFragment(eventsFragment, getString(R.string.events_main))
			addFragment(evermindersFragment, getString(R.string.everminders_main))
			addFragment(GroupsFragment(), getString(R.string.groups_main))
		}
		// Setting the limit to the page count (three) keeps every page's fragment alive when it is
		// off-screen.
		viewPager.offscreenPageLimit = adapter.count
		viewPager.adapter = adapter
		
		btnContactList.loggedClicks()
				.subscribe {
					// READ_CONTACTS is only checked here, not requested. Without it,
					// PermissionsActivity opens instead of the contact list.
					val rxPermissions = RxPermissions(this@MainActivity)
					if (rxPermissions.isGranted(android.Manifest.permission.READ_CONTACTS)) {
						ContactsActivity.start(this@MainActivity)
					} else {
						startActivity(PermissionsActivity.newIntent(this@MainActivity))
					}
				}.addTo(createDisposable)
		
		// Open the EverMinders tab right after registration or when contacts were shown within the last hour
		val initialPosition = if (registered) EVERMINDERS_INDEX
		else {
			// For example, if showContacts was 30 minutes ago, it is after now minus one hour, so
			// the index is 1. If it was two hours ago, or is null, the index falls back to 0.
			MyPreferences.showContacts?.let {
				if (it.isAfter(DateTime.now().minusHours(1)))
					EVERMINDERS_INDEX
				else null
			} ?: EVENTS_INDEX
		}
		
		// Seeding the relay with initialPosition makes value non-null, so the !! calls here and in
		// onPageSelected hold.
		val currentIndex = BehaviorRelay.createDefault(initialPosition)
		
		viewPager.currentItem = currentIndex.value!!
		
		fun updateTitle() {
			val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
			// Titles are indexed like pages because each title was added together with its
			// fragment.
			toolbarTitle.text = adapter.mFragmentTitleList[viewPager.currentItem]
		}
		
		fun updateIcons() {
			// Only indices 0, 1 and 2 are handled. Any other index leaves the buttons as they
			// were.
			when {
				viewPager.currentItem == EVENTS_INDEX -> {
					btn_create_event.visibility = View.VISIBLE
					btnContactList.visibility = View.GONE
					btnAddContact.visibility = View.GONE
					mainAddGroup.visibility = View.GONE
				}
				viewPager.currentItem == EVERMINDERS_INDEX -> {
					btn_create_event.visibility = View.GONE
					btnContactList.visibility = View.VISIBLE
					btnAddContact.visibility = View.VISIBLE
					mainAddGroup.visibility = View.GONE
				}
				viewPager.currentItem == GROUPS_INDEX -> {
					btn_create_event.visibility = View.GONE
					btnContactList.visibility = View.GONE
					btnAddContact.visibility = View.GONE
					mainAddGroup.visibility = View.VISIBLE
				}
			}
		}
		
		updateTitle()
		updateIcons()
		viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) = Unit
			
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
			
			// currentIndex still holds the previous page here, so pause it before accept(position)
			// stores the new one. Swapping the order would pause the page being opened.
			override fun onPageSelected(position: Int) {
				adapter.getItem(currentIndex.value!!).onFragmentPause()
				adapter.getItem(position).onFragmentResume()
				updateTitle()
				currentIndex.accept(position)
				updateIcons()
			}
		}
		)
		
		if (registered)
			// The listener is already registered, so setting currentItem to the groups page also
			// runs onPageSelected, which updates the title, icons and relay.
			GroupSource.cachedSingle
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe { groups ->
						if (groups.isNotEmpty()) {
							viewPager.currentItem = GROUPS_INDEX
						}
					}
					.addTo(createDisposable)
		
		tabLayout.setupWithViewPager(viewPager)
		
		// Each relay emission makes switchMap drop the previous fragment's searchFocusChanges
		// stream and follow the current page's stream. The toolbar height is passed in whole
		// pixels.
		createDisposable += mainToolbarContainer.animateToolbar(currentIndex.switchMap { adapter.mFragmentList[it].searchFocusChanges }, resources.getDimension(R.dimen.mainToolbarHeight).toInt())
	}
	
	override fun onResume() {
		(viewPager.adapter as ViewPagerAdapter).getItem(viewPager.currentItem).onFragmentResume()
		super.onResume()
		// onCreate reads showContacts before the first onResume, so the one-hour rule affects just
		// one launch after the value is set.
		MyPreferences.showContacts = null
	}
	
	companion object {

		const val EVENTS_INDEX = 0
		private const val EVERMINDERS_INDEX = 1
		private const val GROUPS_INDEX = 2
		private const val REGISTERED_KEY = "registered"
		
		fun newClearIntent(): Intent {
			val intent = Intent(App.instance, MainActivity::class.java)
			// Together with SINGLE_TOP, an existing MainActivity is brought forward, the
			// activities above it are finished, and it receives the intent instead of a new
			// instance being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
			return intent
		}
		
		/**
		 * onCreate reads this flag and defaults it to false when it is absent.
		 */
		fun newIntent(registered: Boolean = false): Intent {
			val intent = Intent(App.instance, MainActivity::class.java)
			intent.putExtra(REGISTERED_KEY, registered)
			return intent
		}
	}
}
