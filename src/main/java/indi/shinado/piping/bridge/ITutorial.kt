package indi.shinado.piping.bridge

/** The launcher guides the user to set it as the default home app. */
interface ITutorial {
    /**
     * then is told whether the launcher ended up as the default home app.
     */
    fun goSetDefaultHomeApp(key: String, then: (set: Boolean) -> Unit)
}
