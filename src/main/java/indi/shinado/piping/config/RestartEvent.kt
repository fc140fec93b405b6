package indi.shinado.piping.config

/** Asks the host to restart the launcher, then carry out [action] (e.g. a theme applied with [method], shown by [preview]). */
class RestartEvent @JvmOverloads constructor(val action: Int = 0, val preview: String = "", val method: String = "") {
    companion object {
        const val ACTION_APPLY_THEME = 1
        const val TUTORIAL = 2
    }
}
