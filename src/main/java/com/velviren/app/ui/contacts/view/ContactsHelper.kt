/*
 * Provides name-based ordering and text filtering of contacts for the contacts list.
 */
package com.velviren.app.ui.contacts.view

import com.velviren.app.data.model.Contact

object ContactsHelper {

     /**
      * Plain String comparison is case-sensitive, so uppercase initials sort before lowercase
      * ones.
      */
     val ALPHABETICAL_COMPARATOR = Comparator<Contact> { a, b -> a.getFullName().compareTo(b.getFullName()) }

    /**
     * Keeps, in input order, each contact whose lowercased full name contains the lowercased
     * query.
     */
    fun filter(models: List<Contact>, query: String): List<Contact> {
        val lowerCaseQuery = query.toLowerCase()

        return models.map {
            val text = it.getFullName().toLowerCase()
            if (text.contains(lowerCaseQuery)) {
                it
            } else {
               null
            }
        }.filterNotNull()
    }
}
