/*
 * Runs one line typed into a developer console as a command: handle builds a CliFlow from the
 * line, exposes the Config as the variable "conf", registers four commands with long and short
 * names, and runs the flow. Output from every command passes through append0, which logs each
 * string and forwards it to the consumer given at construction.
 */
package org.zenlevik.tonargorn.launcher;

import java.util.function.Consumer;

import org.zenlevik.cli.cmd4j.CliFlow;
import org.zenlevik.cli.cmd4j.Input;
import org.zenlevik.cli.cmd4j.Output;
import org.zenlevik.tonargorn.launcher.command.ConfCommand;
import org.zenlevik.tonargorn.launcher.command.DevCommand;
import org.zenlevik.tonargorn.launcher.utils.Log;

public class Console {

     Config config;

     Consumer<String> append;

     public Console(Config config, Consumer<String> append) {
        this.config = config;
        this.append = append;
     }


     public void handle(String line) {
        // A null or empty line is only logged; no flow is built.
        if (line == null || line.isEmpty()) {
            Log.debug("command expected");
            return;
        }
        Log.debug("DevConsole", line);
        // $ cmd arg0 arg1 arg2
        new CliFlow(line)
            .withView(this::append0)
            .withVar("conf", config)
            //launcher commands
            .commands()
                .desc("show launcher version")
                .cmd("version", "v", Console::version)

                .desc("check command-handler itself")
                .cmd("echo", "e", Console::echo)

                .desc("development tools")
                .cmd("dev", "d", DevCommand::handle)

                .desc("interact with game configuration")
                .cmd("config", "c", ConfCommand::handle)

            .run()
        ;
    }



    /**
     * Each output string is logged and forwarded to the consumer.
     */
    public void append0(String s) {
        Log.debug(s);
        append.accept(s);
    }


    /**
     * Reports the launcher version plus the Java version and home from system properties.
     */
    protected static void version(Input input, Output output) {
        Log.debug("cmd ", Settings.version);
        output.fsay("Launcher version: {}", Settings.version);
        output.fsay("Java: {} JAVA_HOME: {}"
            , System.getProperty("java.version")
            , System.getProperty("java.home")
        );
    }

    /**
     * Example of "command". Simplest method to interact with user.
     * @param input input interface to read command-parameters
     * @param output output interface to show results
     */
    protected static void echo(Input input, Output output) {
        // Reads one positional argument and then calls validateInput before printing it.
        String arg = input.pullArg();
        input.validateInput();
        output.fsay("arg0:{}", arg);
    }
}
