/*
 * Holds the fields of a new person entry as nullable, mutable values. The date is set in one step
 * from an optional-year date, and the full phone number joins the country code and number.
 */
package com.velviren.app.ui.velviren.createeverminder

import com.velviren.app.ui.event.createevent.view.middleview.model.OptionalYearDate
import com.velviren.app.util.ValidationUtil

data class NewVelviRen(
    var phoneNumber: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var month: String? = null,
    var day: String? = null,
    var year: String? = null,
    var ccode: String? = null,
    var picUri: String? = null
) {
    val validationResult get() = ValidationUtil.personResult(firstName, lastName)
    fun setDate(optionalYearDate: OptionalYearDate) {
        year = optionalYearDate.year
        month = optionalYearDate.month
        day = optionalYearDate.day
    }

    fun getFullPhoneNumber(): String {
        // Throws if either part is null; the parts are joined without a separator, so "+1" and
        // "5551234" give "+15551234".
        return ccode!! + phoneNumber!!
    }
}
