/*
 * Renders one contact as a list row. The init block inflates the row layout into this frame, and
 * setContent fills the member badge, name, add-state icon, pending label and avatar from a
 * contact. Each call sets every one of these views again, so a recycled row shows only the latest
 * contact.
 */
package com.velviren.app.ui.contacts.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.velviren.app.R
import com.velviren.app.data.model.Contact
import com.velviren.app.ui.MyAutoSizeTextView
import com.velviren.app.util.loadAvatar

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.disposables.CompositeDisposable

class ContactsRvItemView(context: Context) : FrameLayout(context) {

    init {
        // With attachToRoot true, the inflated layout becomes a child of this frame rather than
        // being returned detached.
        LayoutInflater.from(context).inflate(R.layout.everminders_list_item, this, true)
        // Rows span the parent's width and take the height of their content.
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private lateinit var contact: Contact
    private val compositeDisposable = CompositeDisposable()

    fun setContent(contact: Contact) {
        this.contact = contact
        // A null response counts as not a member, so the badge is hidden.
        findViewById<ImageView>(R.id.imvIsVelviRen).visibility = if (contact.response?.isMember() ?: false) View.VISIBLE else View.GONE
        findViewById<MyAutoSizeTextView>(R.id.tvVelviRenName).text = contact.getFullName()
        if (contact.response?.myeverminder ?: false) {
            findViewById<ImageView>(R.id.imvAddContent).setImageResource(R.drawable.added)
        } else {
            findViewById<ImageView>(R.id.imvAddContent).setImageResource(R.drawable.contact_add_resized)
        }

        val view = findViewById<TextView>(R.id.tvMissingBirthday)
        // The pending label reuses the missing-birthday text view. Hiding it in the else branch
        // clears a label left over from a previously bound contact.
        if (contact.response?.isPending() ?: false) {
            view.text = "pending"
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
        findViewById<CircleImageView>(R.id.contactImage).loadAvatar(contact.thumbnail)
    }

    override fun onDetachedFromWindow() {
        // clear drops the current subscriptions but keeps the container usable, so a row that is
        // attached again can add new ones.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

}
