/*
 * Extends the keyboard-style loader's pipe list with three developer pipes, ids 77, 79 and 80.
 */
package com.ss.arison;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.arison.pipes.developer.DeveloperPipe;
import com.ss.arison.pipes.developer.EndWithPipe;
import com.ss.arison.pipes.developer.StartWithPipe;
import com.ss.berris.impl.keyboard.KeyboardStylePipesLoader;

import java.util.Arrays;
import java.util.List;

/** The terminal launchers' pipes: the berris ones and the developer plugins. */
public class ArisPipesLoader extends KeyboardStylePipesLoader {
    @Override
    public List<BasePipe> getPipes() {
        List<BasePipe> pipes = super.getPipes();
        // Inserting at index 0 puts them ahead of the inherited pipes, in this order. The list
        // from super must be modifiable.
        pipes.addAll(0, Arrays.asList(new DeveloperPipe(77), new StartWithPipe(79), new EndWithPipe(80)));
        return pipes;
    }
}
