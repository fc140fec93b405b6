package com.ss.berris.impl.keyboard;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.berris.impl.color.SugarApplicationPipe;
import com.ss.berris.pipes.EnableContactPipe;

import java.util.ArrayList;
import java.util.List;

import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.impl.action.CarModePipe;
import indi.shinado.piping.pipes.impl.action.ClearPipe;
import indi.shinado.piping.pipes.impl.action.ReenablePipe;
import indi.shinado.piping.pipes.impl.action.text.InstantRunPipe;
import indi.shinado.piping.pipes.impl.action.text.web.WebPipe;
import indi.shinado.piping.pipes.impl.directory.SimpleDirectoryPipe;
import indi.shinado.piping.pipes.impl.manage.AddPipe;
import indi.shinado.piping.pipes.impl.manage.AliasPipe;
import indi.shinado.piping.pipes.impl.talk.ChatPipe;
import indi.shinado.piping.pipes.system.AppActionPipe;

/**
 * The pipes of the berris launchers, by the ids scripts use (pipe://id=2/... apps; 1 contacts is added on request),
 * in the order their results rank: the pipes offering an item for any text (instant runs, chat) last.
 */
public class KeyboardStylePipesLoader implements IPipesLoader {
    @Override
    public List<BasePipe> getPipes() {
        List<BasePipe> pipes = new ArrayList<>();
        pipes.add(new SugarApplicationPipe(2));
        pipes.add(new AliasPipe(AliasPipe.ID));
        pipes.add(new ReenablePipe(10));
        pipes.add(new CarModePipe(19));
        pipes.add(new SimpleDirectoryPipe(78));
        pipes.add(new EnableContactPipe(59));
        pipes.add(new AddPipe(27));
        pipes.add(new AppActionPipe(AppActionPipe.INFO));
        pipes.add(new AppActionPipe(AppActionPipe.UNINSTALL));
        pipes.add(new ClearPipe(28));
        pipes.add(new WebPipe(4));
        pipes.add(new InstantRunPipe(5));
        pipes.add(new ChatPipe(11));
        return pipes;
    }
}
