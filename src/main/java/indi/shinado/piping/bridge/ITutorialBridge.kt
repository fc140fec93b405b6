package indi.shinado.piping.bridge

/** The host asks whether to start the tutorial; [function] gets the answer. */
interface ITutorialBridge {
    /**
     * function gets true to start the tutorial and false to skip it.
     */
    fun startTutorial(function: (Boolean) -> Unit)
}
