/*
 * Builds pipe chains from script text and runs them. A script is split on ScriptConvertor.PIPE
 * into segments, each resolved through the IPipeManager, and each resolved pipe gets the one
 * before it as its previous pipe, so the last pipe runs with the earlier ones feeding it.
 * Execution can resolve pipes synchronously (getPipe) or through a chain of load listeners
 * (executeScriptAsync). A separate display path fills each ${...} placeholder in a text with a
 * pipe's output, one placeholder at a time. It shares a single Matcher and StringBuffer across
 * callbacks and emits the finished text once.
 */
package com.ss.aris.open.pipes.impl;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import indi.shinado.piping.pipes.impl.manage.AliasPipe;

public class ScriptExecutor {

    public static void executeScriptAsync(final IPipeManager pipeManager,
                                          String script,
                                          final BasePipe.OutputCallback callback){
        String[] split = script.contains(ScriptConvertor.PIPE) ? script.split(ScriptConvertor.PIPE) : new String[]{script};

        // Starts the listener chain at segment 0 with no previous pipe; the listener receives the
        // last pipe of the linked chain and starts it.
        getPipeByScript(pipeManager, split, 0, null, new IPipeManager.OnPipeLoadedListener() {
            @Override
            public void onPipeLoaded(Pipe pipe) {
                if (pipe != null ) {
                    pipe.startExecution(callback);
                }
            }
        });
    }

    public static void executeScriptAsync(IPipeManager pipeManager,
                                          Pipe previous,
                                          String script,
                                          BasePipe.OutputCallback callback) throws UnsupportedEncodingException {
        // The previous pipe is turned back into a script segment and put in front, so it becomes
        // the first link of the chain.
        String command = ScriptConvertor.getScript(previous.getId(), previous.getExecutable())
                + ScriptConvertor.PIPE + script;
        executeScriptAsync(pipeManager, command, callback);
    }

    public static void executeScript(IPipeManager pipeManager,
                                     Pipe previous,
                                     String script,
                                     BasePipe.OutputCallback callback) throws UnsupportedEncodingException {
        String command = ScriptConvertor.getScript(previous.getId(), previous.getExecutable())
                + ScriptConvertor.PIPE + script;
        executeScript(pipeManager, command, callback);
    }

    public static boolean isScriptValidForSubmit(String script){
        // Only a single-segment script whose parsed id equals AliasPipe.ID counts as submittable;
        // any script with more than one segment returns false.
        if (!script.contains(ScriptConvertor.PIPE)){
            //single pipe
            PRI pri = PRI.parse(script);
            return pri != null && pri.getId() == AliasPipe.ID;
        }
        return false;
    }

    public static int getScriptLength(String script){
        // String.split drops trailing empty strings, so empty segments at the end are not counted.
        String[] split = script.contains(ScriptConvertor.PIPE) ? script.split(ScriptConvertor.PIPE)
                : new String[]{script};
        return split.length;
    }

    public static boolean isScriptLegal(String command){
        String[] split = command.contains(ScriptConvertor.PIPE) ? command.split(ScriptConvertor.PIPE)
                : new String[]{command};

        // Every segment must parse and have a positive id; the first failing segment makes the
        // whole script illegal.
        for (String i : split) {
            PRI pri = PRI.parse(i);
            if (pri == null) return false;
            if (pri.getId() <= 0) return false;
        }

        return true;
    }

    public static Pipe convert(IPipeManager pipeManager, final String script){
        // Only single-segment scripts are resolved; a chained script returns null instead of a
        // linked chain.
        if(!script.contains(ScriptConvertor.PIPE)){
            return pipeManager.getPipeByScript(script);
        } else {
            return null;
        }
    }

    public static List<Pipe> toPipes(IPipeManager pipeManager, List<String> scriptList){
        List<Pipe> result = new ArrayList<>();
        // Output positions match the input list, and an entry is null when getPipe finds no pipe
        // for that script.
        for (String s : scriptList) {
            Pipe pipe = getPipe(pipeManager, s);
            result.add(pipe);
        }

        return result;
    }

    public static Pipe getPipe(IPipeManager pipeManager, String script){
        Pipe pipe = null;
        String[] split = script.contains(ScriptConvertor.PIPE) ? script.split(ScriptConvertor.PIPE)
                : new String[]{script};

        // Segments that do not resolve are skipped, so each resolved pipe is linked to the nearest
        // earlier resolved one. For segments [a, bad, c], c gets a as previous, and c is returned.
        for (int i = 0; i < split.length; i++) {
            Pipe pPipe = getPipeByScript(pipeManager, split, i);
            if (pPipe != null) {
                if (pipe != null) {
                    pPipe.setPrevious(new Pipe.PreviousPipes(pipe));
                }
                pipe = pPipe;
            }
        }

        return pipe;
    }

    public static boolean executeScript(IPipeManager pipeManager,
                                        String script,
                                        BasePipe.OutputCallback callback){
        // Resolves synchronously, unlike executeScriptAsync; returns false without calling the
        // callback when no pipe resolves.
        Pipe pipe = getPipe(pipeManager, script);
        if(pipe != null){
            pipe.startExecution(callback);
            return true;
        } else {
            return false;
        }
    }

    public static boolean containsPipe(String script, int pipeId){
        String[] split = script.contains(ScriptConvertor.PIPE) ? script.split(ScriptConvertor.PIPE)
                : new String[]{script};

        // Segments that fail to parse are skipped rather than making the whole check fail.
        for (String s : split) {
            PRI pri = PRI.parse(s);
            if (pri != null) {
                if (pri.getId() == pipeId){
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean containsPipe(String script, Pipe pipe) {
        // With placeholders present, matching is by display name, not by id. The pipe's display
        // name has "$" removed and is compared with each placeholder body; for example, "${Foo}"
        // matches a pipe displayed as "$Foo".
        Matcher matcher = Pattern.compile("\\$\\{(.*?)\\}").matcher(script);
        boolean display = matcher.find();
        if (!display) {
            String[] split = script.contains(ScriptConvertor.PIPE) ? script.split(ScriptConvertor.PIPE)
                    : new String[]{script};

            for (String s : split) {
                PRI pri = PRI.parse(s);
                if (pri != null) {
                    if (pri.getId() == pipe.getId()){
                        return true;
                    }
                }
            }
        } else {
            String name = pipe.getDisplayName().replace("$", "");
            do {
                String group = matcher.group(1);
                if (group != null && group.equals(name)) {
                    return true;
                }
            } while (matcher.find());
        }

        return false;
    }

    public static boolean containsPipe(String script) {
        Matcher matcher = Pattern.compile("\\$\\{(.*?)\\}").matcher(script);
        return matcher.find();
    }

    public static boolean executeDisplay(final IPipeManager pipeManager,
                                         String script,
                                         final BasePipe.OutputCallback callback){
        // Returns false both here and when the text has no placeholder; in the placeholder-free
        // case the callback is not called.
        if (pipeManager == null) {
            callback.onOutput("Error: Failed to load pipe manager. ");
            return false;
        }

        Matcher matcher = Pattern.compile("\\$\\{(.*?)\\}").matcher(script);
        StringBuffer sb = new StringBuffer();
        // The first find() positions the shared matcher; constructDisplay then handles one match
        // per call and advances the matcher itself.
        if (matcher.find()) {
            constructDisplay(pipeManager, matcher, sb, callback);
            return true;
        } else {
            return false;
        }
    }

    private static void constructDisplay(
            final IPipeManager pipeManager,
            final Matcher matcher, final StringBuffer sb,
            final BasePipe.OutputCallback callback){

        // The placeholder body can hold a ">"-separated chain of pipe names. Names are resolved
        // from last to first; the last one found is executed, and each found pipe is linked to the
        // pipe named just before it. For "${x>y}", y runs with x as its previous pipe.
        String place = matcher.group(1);
        final String[] split = place.contains(">") ? place.split(">")
                : new String[]{place};

        Pipe pipe = null;
        for (int i = split.length - 1; i >= 0 ; i--) {
            Pipe pPipe = getPipeByName(pipeManager, split, i);
            if (pPipe != null) {
                if (pipe == null) {
                    pipe = pPipe;
                }

                Pipe previous = getPipeByName(pipeManager, split, i - 1);
                if (previous != null) {
                    Pipe.PreviousPipes previousPipes = new Pipe.PreviousPipes(previous);
                    pPipe.setPrevious(previousPipes);
                }
            }
        }

        if (pipe != null) {
            // A DisplayOutputCallback caller gets a DisplayOutputCallback wrapper, so the pipe can
            // still tell it is producing display output.
            if (callback instanceof BasePipe.DisplayOutputCallback) {
                pipe.startExecution(new BasePipe.DisplayOutputCallback() {
                    @Override
                    public void onOutput(String data) {
                        try {
                            // quoteReplacement makes "$" and "\" in the output literal text.
                            // appendReplacement must run before the next find(), because it
                            // replaces the match the matcher is currently on.
                            matcher.appendReplacement(sb, Matcher.quoteReplacement(data));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onOutput(e.getMessage());
                        }

                        // Recursion goes through the pipe callback, so placeholders are filled in
                        // order, each after the previous pipe has produced output. The callback
                        // receives the full text only after the last match, when the tail is
                        // appended.
                        if (matcher.find()) {
                            constructDisplay(pipeManager, matcher, sb, callback);
                        } else {
                            matcher.appendTail(sb);
                            callback.onOutput(sb.toString());
                        }
                    }
                });
            } else {
                pipe.startExecution(new BasePipe.OutputCallback() {
                    @Override
                    public void onOutput(String data) {
                        try {
                            matcher.appendReplacement(sb, Matcher.quoteReplacement(data));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onOutput(e.getMessage());
                        }

                        if (matcher.find()) {
                            constructDisplay(pipeManager, matcher, sb, callback);
                        } else {
                            matcher.appendTail(sb);
                            callback.onOutput(sb.toString());
                        }
                    }
                });
            }
        } else {
            try {
                // An unresolvable placeholder is replaced by a notice naming the last name in its
                // chain, and processing continues with the next match.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(new StringBuffer("{Unable to find ")
                        .append(split[split.length - 1])
                        .append("}")
                        .toString()));
            } catch (Exception e) {
                e.printStackTrace();
                callback.onOutput(e.getMessage());
            }

            if (matcher.find()) {
                constructDisplay(pipeManager, matcher, sb, callback);
            } else {
                matcher.appendTail(sb);
                callback.onOutput(sb.toString());
            }
        }
    }

    private static Pipe getPipeByName(IPipeManager pipeManager, String[] split, int i) {
        // An index of -1, which the caller passes when asking for the pipe before the first name,
        // yields null and so no link.
        if (i >= 0) {
            String name = split[i];
            Pipe pPipe = pipeManager.getPipeByName(name);
            // For a pipe whose id is 3, the looked-up name is stored as its executable.
            if (pPipe != null && pPipe.getId() == 3) {
                pPipe.setExecutable(name);
            }
            return pPipe;
        }

        return null;
    }

    private static void getPipeByScript(final IPipeManager pipeManager, final String[] split, final int i,
                                        final Pipe prev, final IPipeManager.OnPipeLoadedListener listener) {
        // The first overload below loads segment i. Its pipe is linked to prev, then recursion
        // moves to i + 1 with that pipe as the new prev. Past the end, the listener gets the last
        // linked pipe. If a segment loads as null, the chain stops there and the final listener is
        // not called.
        if(i < split.length) {
            getPipeByScript(pipeManager, split, i, new IPipeManager.OnPipeLoadedListener() {
                @Override
                public void onPipeLoaded(Pipe pPipe) {
                    if(pPipe != null){
                        if (prev != null) {
                            pPipe.setPrevious(new Pipe.PreviousPipes(prev));
                        }
                        getPipeByScript(pipeManager, split, i + 1, pPipe, listener);
                    }
                }
            });
        } else {
            //pipe is the last pipe
            listener.onPipeLoaded(prev);
        }
    }

    private static void getPipeByScript(IPipeManager pipeManager, String[] split, int i, IPipeManager.OnPipeLoadedListener listener){
        if(i >= 0){
            String pStr = split[i];
            PRI pri = PRI.parse(pStr);
            // When the segment does not parse as a PRI, the manager is not asked and the listener
            // is never invoked.
            if(pri != null) {
                pipeManager.getPipeByScript(pStr, listener);
            }
        }
    }

    private static Pipe getPipeByScript(IPipeManager pipeManager, String[] split, int i) {
        if (i >= 0) {
            String pStr = split[i];
            Pipe cPipe = pipeManager.getPipeByScript(pStr);
            if(cPipe != null){
                // A new Pipe is built from the manager's result, and setPrevious in getPipe is
                // applied to that new instance.
                return new Pipe(cPipe);
            }
        }

        return null;
    }
}
