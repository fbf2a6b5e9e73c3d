/*
 * Holds the details form values and validates them. The country code is checked first, then the
 * phone. The name result from ValidationUtil is returned only when both pass.
 */
package com.velviren.app.ui.registration.details

import com.velviren.app.util.ValidationUtil

class Details {
    var firstName = ""

    var lastName = ""

    var phone = ""

    var ccode = ""

    var pic = ""

    fun getValidationResult(): ValidationUtil.PersonResult {
        val personResult = ValidationUtil.personResult(firstName, lastName)

        return when {
            !ValidationUtil.isValidCcode(ccode) -> ValidationUtil.PersonResult.Error("Please enter a valid country code.")
            !ValidationUtil.isValidPhoneNumber(phone) -> ValidationUtil.PersonResult.Error("Please enter a valid phone number.")
            else -> personResult
        }
    }

    /**
     * Runs the full validation again on each read.
     */
    val isValid: Boolean
        get() = getValidationResult() is ValidationUtil.PersonResult.Success

}
