package indi.shinado.piping.bridge;

/** The host reports analytics events for the launcher. */
public interface IAnalysisBridge {
    /**
     * Sends one event string; what happens to it is the host's choice.
     */
    void report(String event);
}
