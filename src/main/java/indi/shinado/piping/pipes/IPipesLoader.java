package indi.shinado.piping.pipes;

import com.ss.aris.open.pipes.BasePipe;

import java.util.List;

/** The pipes a launcher searches, each created with the id scripts address it by (pipe://id=N/...). */
public interface IPipesLoader {
    List<BasePipe> getPipes();
}
