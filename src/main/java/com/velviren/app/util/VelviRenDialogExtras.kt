package com.velviren.app.util

import android.os.Parcelable
import com.velviren.app.network.reqres.group.GetGroups
import kotlinx.android.parcel.Parcelize

/**
 * adminCount and member.isAdmin are changed in place by GroupMembershipHelper after each admin
 * change succeeds.
 */
@Parcelize
data class VelviRenDialogExtras(
        /**
         * Who you clicked on ([GetGroups.Response.Member])
         */
        val member: GetGroups.Response.Member,
        /**
         * Which group ([GetGroups.Response.Group])
         */
        val groupId: String,

        /**
         * Current group's amount of admins.
         */
        var adminCount: Int) : Parcelable
