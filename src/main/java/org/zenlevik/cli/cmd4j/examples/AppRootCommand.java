/*
 * Example command-line entry point that reads two positional arguments, named a and b, through a
 * CliFlow printing to System.out, then echoes them.
 */
package org.zenlevik.cli.cmd4j.examples;

import org.zenlevik.cli.cmd4j.CliFlow;
import org.zenlevik.cli.cmd4j.Input;
import org.zenlevik.cli.cmd4j.Output;

public class AppRootCommand {

    public static void main(String args[]) {
        //println - out
        CliFlow flow = new CliFlow(args).withView(System.out::println);
        Input input = flow.getInput();
        Output output = flow.getOutput();
        //after any in/out interaction - need call flush

        String fa = input.desc("description about first argument", "a").pullArg();
        String fb = input.desc("description about second argument", "b").pullArg();
        // Invalid input prints help instead of the result; flush is needed because text stays
        // buffered in Output until then.
        if (!input.isInputValid())  {
            input.showHelp(output);
            output.flush();
            return;
        }
        // For arguments x y this prints "[x] [y]".
        output.append("[" + fa +  "] [" + fb + "]");
        output.flush();
    }
}
