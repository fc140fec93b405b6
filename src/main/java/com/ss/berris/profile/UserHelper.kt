/*
 * Builds a UserInfo from a Users row by reading each column by its name.
 */
package com.ss.berris.profile

import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.saas.ISObject

/** The user of a row of the Users table (the fields LoginActivity signs up with). */
object UserHelper {
    fun fromObject(o: ISObject): UserInfo? {
        val id = o.objectId
        // A row without an objectId gives null instead of a user with no id.
        if (id.isNullOrEmpty()) return null
        return UserInfo(
            id, o.getString("platformId"), o.getString("email"), o.getString("name"), o.getString("profile"),
            o.getInt("invited"), o.getInt("inviting"), o.getString("points"), o.getString("language"), o.getString("location")
        ).apply {
            // These four fields are not constructor arguments, so they are set after the user is
            // built.
            phoneNumber = o.getString("phone")
            invitationCode = o.getString("invitationCode")
            isVIPPremium = o.getBoolean("isVIP")
            go_review = o.getBoolean("go_review")
        }
    }
}
