/*
 * Realm model for one everminder, keyed by everminderid, with a constructor that copies each field
 * from a GetEverMinders.Response.VelviRen.
 */
package com.velviren.app.realm.velviren

import com.velviren.app.network.reqres.velviren.GetEverMinders
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default and the class is open because Realm needs a no-argument
 * constructor and a subclassable model class.
 */
open class VelviRenRealm(
    @PrimaryKey var everminderid: String = "",
    var firstname: String = "",
    var lastname: String = "",
    var pic: String? = null,
    var isMyUser: Boolean = false,
    var member: String = "",
    var missing: Boolean = false,
    var year: String? = null,
    var month: String? = null,
    var day: String? = null
) : RealmObject() {

    /**
     * The response field ismyuser is stored as isMyUser.
     */
    constructor(velviren: GetEverMinders.Response.VelviRen) : this(
        everminderid = velviren.everminderid,
        firstname = velviren.firstname,
        lastname = velviren.lastname,
        pic = velviren.pic,
        isMyUser = velviren.ismyuser,
        member = velviren.member,
        missing = velviren.missing,
        year = velviren.year,
        month = velviren.month,
        day = velviren.day
    )
}
