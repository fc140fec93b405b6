/*
 * Carries a push message's fields as a Serializable data class, so it can travel as an Intent
 * extra.
 */
package fcm

import java.io.Serializable

// A push message's content; action is one of the ACTION_* codes (0/1: plain message)
data class FcmPayload(
    val id: String?,
    val title: String?,
    val body: String?,
    val link: String?,
    val icon: String?,
    val image: String?,
    val action: Int,
    val shouldGoSplash: Int
) : Serializable {

    /**
     * Used for messages with no link, icon or image; those fields stay null and shouldGoSplash is
     * 0.
     */
    constructor(id: String?, title: String?, body: String?, action: Int) : this(id, title, body, null, null, null, action, 0)

    companion object {
        const val ACTION_UNLOCK = 2
        const val ACTION_THEMES = 3
        const val ACTION_BLOG = 4
        const val ACTION_MEMORY = 5
        const val ACTION_TEST = 6
        const val ACTION_NEW_THEME2_HOT_FIX = 7
        const val ACTION_APPLY_THEME = 8
    }
}
