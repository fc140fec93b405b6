package indi.shinado.piping.bridge;

/** Runs a pipe script such as "pipe://id=54/exe=" in the console. */
public interface IScriptExecutor {
    /**
     * The script runs as a whole and nothing is returned to the caller.
     */
    void execute(String script);
}
