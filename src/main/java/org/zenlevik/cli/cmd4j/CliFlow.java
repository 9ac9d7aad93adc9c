/*
 * Runs one dispatch step. A line is split on single spaces into Arguments, commands() installs a
 * fresh command level, and dispatchInput looks up the token at the cursor on that level. On a
 * match, the command name is added to path, the cursor moves past it, the level is dropped and the
 * handler gets a new Input over the same Arguments. Inside the handler, subcommands() can declare
 * and run the next level, so nested commands descend one token at a time. ctx holds named values
 * that handlers read through Input.getCtxVar.
 */
package org.zenlevik.cli.cmd4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class CliFlow {

    protected String originalCommandLine;
    
    protected Arguments args;
    
    protected Consumer<String> view;
    
    protected CommandsMeta cmeta;
    
    protected List<String> path;
    
    protected Map<String, Object> ctx;
    
    
    public CliFlow() { }

    public CliFlow(String line) {
        parse(line);
    }
    
    public CliFlow(String[] args) {
        withArgs(args);
    }
    
    
    public CliFlow parse(String line) {
        this.originalCommandLine = line == null ? "" : line;
        // A doubled or leading space yields an empty token, and an empty token in command position
        // shows help like a missing one.
        withArgs(this.originalCommandLine.split(" "));
        return this;
    }
    
    public CliFlow withArgs(String[] args) {
        this.args = new Arguments(args);
        return this;
    }
    
    public CliFlow withView(Consumer<String> view) {
        this.view = view;
        return this;
    }
    
    public CliFlow withVar(String varname, Object value) {
        getCtx().put(varname, value);
        return this;
    }
    
    public Map<String, Object> getCtx() {
        if (ctx == null) {
            ctx = new HashMap<>();
        }
        return ctx;
    }
    
    public CommandsMeta commands() {
        // Each call replaces the previous level, so commands must be declared on the returned
        // object before run().
        cmeta = new CommandsMeta(this);
        return cmeta;
    }
    
    public Input getInput() {
        return new Input(this);
    }
    
    public Output getOutput() {
        return new Output(view);
    }
    
    public void dispatchInput() {
        Output output = getOutput();
        String cmd = args.arg(0);
        
        // A null, empty or "help" token lists the current level's commands instead of dispatching.
        if (cmd == null || "help".equalsIgnoreCase(cmd) || "".equals(cmd)) {
            cmeta.buildHelpBranch(output);
        } else {
            assert cmd != null;
            CommandEntry ce = cmeta.findCommandHandler(cmd);
            if (ce == null) {
                output.append("Unkwnon command: '{}'\n", cmd);
            } else if (ce.handler == null) {
                output.append("Not Found handler for command: '{}'\n", cmd);
            } else {
                args.shift(1);//a command found. try shift agrs
                if (path == null) {
                    path = new ArrayList<>();
                }
                path.add(ce.name);
                
                // The handler sees no level until it calls subcommands() itself.
                this.cmeta = null; // reset branch
                
                Input input = getInput();
                // ok command handler found. try start with collected args
                performCommand(ce.handler, input,  output);
            }
        }
        output.flush();
    }
    
    /**
     * Only IllegalArgumentException is caught. Input.validateInput throws it for help requests and
     * for bad, missing or extra arguments, and the usage text is then rebuilt using the path
     * walked so far.
     */
    protected void performCommand(BiConsumer<Input, Output> handler, Input input, Output output) {
        try {
            handler.accept(input, output);
        } catch (IllegalArgumentException ex) {
            input.buildHelp(path, ex, output);
        }
    }
    
    /**
     * only for Input
     * @return 
     */
    protected Arguments getArgs() {
        return args;
    }
}
