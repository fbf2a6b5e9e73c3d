/*
 * Describes the everminders fetch: an empty request and a response whose list is read from the
 * "everminders" JSON key. Each VelviRen entry can also be built from a stored VelviRenRealm
 * record, and feeds search and multi-select through its lowercase full name and everminderid.
 */
package com.velviren.app.network.reqres.velviren

import android.os.Parcelable
import com.velviren.app.network.reqres.base.BaseRequest
import com.velviren.app.network.reqres.base.BaseResponse
import com.velviren.app.realm.velviren.VelviRenRealm
import com.velviren.app.ui.chooseeverminders.api.MultiSelectAdapter
import com.velviren.app.ui.common.Searchable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

class GetEverMinders {

    class Request : BaseRequest

    class Response : BaseResponse() {
        @SerializedName("everminders")
        var everminders: List<VelviRen> = emptyList()

        @Parcelize
        data class VelviRen(
            override val firstname: String = "",
            val lastname: String = "",
            override val everminderid: String = "",
            val member: String = "",
            val missing: Boolean = false,
            override val pic: String? = null,
            val ismyuser: Boolean = false,
            val year: String? = null,
            val month: String? = null,
            val day: String? = null
        ) : Searchable, Parcelable, MultiSelectAdapter.Item {

            // Joins the names with one space and lowercases them, so "Ann" and "Lee" give "ann
            // lee"; an empty lastname leaves "ann " with a trailing space.
            override fun getSearchTerm(): String = "$firstname $lastname".toLowerCase()

            override fun getSearchId(): String = everminderid

            // Copies each stored field one to one, with isMyUser going into ismyuser.
            constructor(result: VelviRenRealm) : this(
                firstname = result.firstname,
                lastname = result.lastname,
                everminderid = result.everminderid,
                member = result.member,
                missing = result.missing,
                pic = result.pic,
                ismyuser = result.isMyUser,
                year = result.year,
                month = result.month,
                day = result.day
            )

            // Needs an exact match, so "Member" or an empty string gives false.
            fun isMember(): Boolean = member == "member"
        }
    }
}
