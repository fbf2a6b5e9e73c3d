package com.velviren.app.data

interface MemberData {

    /**
     * Any value other than "member" or "pending" makes both checks false.
     */
    fun isPending(): Boolean {
        return getMember() == PENDING
    }

    fun isMember(): Boolean {
        return getMember() == MEMBER
    }

    fun getMember(): String

    companion object {
        private const val MEMBER = "member"
        private const val PENDING = "pending"
    }
}
