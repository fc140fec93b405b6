package com.ss.aris.open.pipes.impl;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

/** Pipes as scripts: pipe://id=N/exe=X, chained by PIPE. */
public class ScriptConvertor {
    /** joins the pipes of a chain, typed (a->b) and in scripts */
    public static final String PIPE = "->";

    public static String getScript(int id, String executable) {
        return new PRI("pipe").addId(id).addExecutable(executable).toString();
    }

    /** the script of the pipe, with the pipes before it in its chain */
    public static String getScript(Pipe pipe) {
        Pipe pre = pipe.getPrevious().get();
        String script = getScript(pipe.getId(), pipe.getExecutable());
        return pre == null ? script : getScript(pre) + PIPE + script;
    }
}
