/*
 * One member row, inflated into this full-width layout. clickObs comes from the row's
 * groupMemberLayout and is created once, in the constructor. GroupAdapter subscribes to it while
 * the row is attached. setMember fills in the avatar, the full name and the admin badge each time
 * the row is bound.
 */
package com.velviren.app.ui.group.editgroup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.network.reqres.group.GetGroups.Response
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observable
import kotlin.Unit

class MemberView : LinearLayout {
    constructor(context: Context) : super(context) {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.item_group_member, this, true)
        // The same observable serves every member this view is later bound to. The adapter works
        // out which member was clicked at click time, not from this value.
        clickObs = findViewById<RelativeLayout>(R.id.groupMemberLayout).loggedClicks()
    }

    val clickObs: Observable<Unit>

    // Set and cleared by MemberView_ViewBinding.
    @JvmField var imvMember: ImageView? = null
    @JvmField var tvMemberName: TextView? = null

    fun setMember(member: Response.Member) {
        findViewById<CircleImageView>(R.id.groupMemberImage).loadAvatar(member.pic)
        // First and last name are joined by one space, so "Ana" and "Ruiz" give "Ana Ruiz".
        findViewById<TextView>(R.id.groupMemberName).text = String.format("%s %s", member.firstname, member.lastname)
        // GONE rather than INVISIBLE, so rows for non-admins keep no space for the badge.
        findViewById<TextView>(R.id.groupMemberAdministrator).visibility = if (member.isAdmin) View.VISIBLE else View.GONE
    }
}
