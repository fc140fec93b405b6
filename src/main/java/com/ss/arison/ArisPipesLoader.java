package com.ss.arison;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.arison.pipes.developer.DeveloperPipe;
import com.ss.arison.pipes.developer.EndWithPipe;
import com.ss.arison.pipes.developer.StartWithPipe;
import com.ss.berris.impl.keyboard.KeyboardStylePipesLoader;

import java.util.List;

/** The terminal launchers' pipes: the berris ones and the developer plugins. */
public class ArisPipesLoader extends KeyboardStylePipesLoader {
    @Override
    public List<BasePipe> getPipes() {
        List<BasePipe> pipes = super.getPipes();
        pipes.add(new DeveloperPipe(77));
        pipes.add(new StartWithPipe(79));
        pipes.add(new EndWithPipe(80));
        return pipes;
    }
}
