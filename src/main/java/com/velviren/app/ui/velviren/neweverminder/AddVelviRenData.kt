/*
 * A mutable holder of contact and date fields, all optional strings.
 */
package com.velviren.app.ui.velviren.neweverminder

import java.io.Serializable

/**
 * Serializable lets it be put into an Intent or Bundle, and every field defaults to null.
 */
data class AddVelviRenData(
    var countryCode: String? = null,
    var phoneNumber: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var contactId: String? = null,
    var contactPicUri: String? = null,
    var thumbnail: String? = null,
    var year: String? = null,
    var month: String? = null,
    var day: String? = null
) : Serializable
