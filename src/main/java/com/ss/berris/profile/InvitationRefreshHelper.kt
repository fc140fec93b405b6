package com.ss.berris.profile

/** Invitation codes of the users (a friend who signs up with one counts as invited). */
class InvitationRefreshHelper {
    companion object {
        /** a new code: the current second in hex, upper case */
        fun generateInvitationCode(): String = java.lang.Long.toHexString(System.currentTimeMillis() / 1000).uppercase()
    }
}
