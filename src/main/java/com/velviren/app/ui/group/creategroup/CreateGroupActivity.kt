/*
 * Hosts group creation: onCreate builds a CreateGroupView, pairs it with a CreateGroupPresenter
 * that gets this activity as its screen, and shows it; both navigation callbacks only finish the
 * activity.
 */
package com.velviren.app.ui.group.creategroup

import android.content.Intent
import android.os.Bundle
import com.velviren.app.App
import com.velviren.app.base.BaseActivity

class CreateGroupActivity : BaseActivity(), CreateGroupContract.Screen {

    companion object {
        fun newIntent() = Intent(App.instance, CreateGroupActivity::class.java)
    }

    private lateinit var createGroupPresenter: CreateGroupPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = CreateGroupView(this)
        createGroupPresenter = CreateGroupPresenter(view, this)
        setContentView(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is assigned in onCreate, and reading this lateinit field before that
        // assignment would throw.
        createGroupPresenter.onDestroy()
    }

    override fun goBack() {
        finish()
    }

    override fun goBackGroupAdded() {
        finish()
    }
}
