/*
 * Classifies an implementer by comparing its member string against two fixed status values,
 * exactly and case-sensitively.
 */
package com.velviren.app.data

interface MemberData {

    fun isPending(): Boolean {
        return member == PENDING
    }

    fun isMember(): Boolean {
        return member == MEMBER
    }

    val member: String

    companion object {
        private const val MEMBER = "member"
        private const val PENDING = "pending"
    }
}
