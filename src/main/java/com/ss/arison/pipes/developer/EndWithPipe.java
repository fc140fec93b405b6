/*
 * Filters a pipe array by suffix. The first instruction parameter is compared against the
 * executable of each pipe rebuilt from the previous result, and the matching pipes are emitted as
 * a new array string. A parameter containing '|' is treated as several alternative suffixes. A
 * missing parameter, or any exception while parsing or filtering, produces a plain text message
 * instead of an array.
 */
package com.ss.arison.pipes.developer;

import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.PipeArray;
import com.ss.aris.open.pipes.impl.ScriptExecutor;

import java.util.List;

public class EndWithPipe extends AbsDeveloperPipe {

    public EndWithPipe(int id) {
        super(id);
    }

    @Override
    public void acceptInput(Pipe pipe, String previousResult, Pipe.PreviousPipes executedPipes, OutputCallback callback) {
        Instruction instruction = pipe.getInstruction();
        if (!instruction.isParamsEmpty()) {
            // Only the first parameter is used; any further ones are ignored.
            String param = instruction.params[0];
            try {
                // Parses the previous pipe's text output; a parse failure lands in the catch
                // below.
                PipeArray arraySingle =  PipeArray.from(previousResult);

                PipeArray array = new PipeArray();

                List<Pipe> pipes = ScriptExecutor.toPipes(getPipeManager(), arraySingle.scripts);

                for (Pipe item: pipes){
                    String executable = item.getExecutable();
                    // '|' separates alternative suffixes
                    if (param.contains("|")) {

                        // Example: "ml|txt" splits to ["ml","txt"]; an executable "notes.txt"
                        // fails "ml", matches "txt" and is added, and the break keeps it from
                        // being added twice.
                        String[] split = param.split("\\|");
                        for (String i : split) {
                            if (executable.endsWith(i)) {
                                array.add(item);
                                break;
                            }
                        }
                    }else {
                        if (executable.endsWith(param)) array.add(item);
                    }
                }

                callback.onOutput(array.toString());

            }catch (Exception e){
                // Catches every exception, so failures inside toPipes or the filter loop are also
                // reported as a non-array input.
                callback.onOutput("input " + previousResult + " is not an array. ");
            }

        }else{
            callback.onOutput("no parameter.");
        }
    }

    @Override
    public String getDisplayName() {
        return "endsWith";
    }
}
