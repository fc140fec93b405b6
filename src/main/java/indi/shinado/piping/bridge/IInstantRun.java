package indi.shinado.piping.bridge;

import java.util.ArrayList;

/** A launcher offering instant runs (the implementation returns its InstantEntity list). */
public interface IInstantRun {
    ArrayList<?> getInstantRunnable();
    void updateInstantRuns();
}
