package org.zenlevik.cli.cmd4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * List Of declared children commands
 * branch point
 */
public class CommandsMeta {
    
    /** root Flow */
    protected CliFlow flow;
    
    /** declared childs of current flow point (current context scope limit)
     * handlers list for branch level
     */
    protected Map<String, CommandEntry> commands; // actually handlers
    
    /**
     * Keeps declaration order for help output, because the map holds no order and also has
     * shortname keys.
     */
    protected List<String> orderedCommands;
    
    //---
    /** single use temporary state/entry*/
    protected String desc;
    
    /**
     * Not read or written anywhere.
     */
    protected boolean insideCommand;

    public CommandsMeta(CliFlow flow) {
        this.flow = flow;
    }
    
    public CommandsMeta desc(String text) {
        this.desc = text;
        return this;
    }
    
    
    protected void clear() {
        desc = null;
    }
    
    /**
     * Declares a command with no shortname; the entry is then also stored under the null key.
     */
    public CommandsMeta cmd(String name, BiConsumer<Input, Output> handler) {
        return cmd(name, null, handler);
    }
    
    public CommandsMeta cmd(
        String name, 
        String shortname,
        final BiConsumer<Input, Output> handler)
    {
        // Both collections are created together, so a non-null commands always has
        // orderedCommands.
        if (commands == null) {
            commands = new HashMap<>();
            orderedCommands = new ArrayList<>();
        }
        Objects.requireNonNull(handler);
        CommandEntry ce = new CommandEntry(name, shortname, handler, desc);
        // Registering the same entry under both name and shortname lets a single lookup match
        // either.
        commands.put(name, ce);
        commands.put(shortname, ce);
        orderedCommands.add(name);
        // desc is consumed by this command only, so a later cmd() without desc() gets a null
        // description.
        clear();
        return this;
    }
    

    /**
     * find handler for name or shortname
     * @param name
     * @return 
     */
    protected CommandEntry findCommandHandler(String name) {
        return name != null && commands != null ?  commands.get(name) : null;
    }
    
    
    public void run() {
        flow.dispatchInput();
    }
    
    /**
     * Print a list of current level commands for help.
     * @param o 
     */
    public void buildHelpBranch(Output o) {
        // Clears the output first, so anything appended earlier is dropped from the help text.
        StringBuilder sb = o.clear().sb();
        if (commands != null) { 
            for (String name : orderedCommands) {
                CommandEntry ce0 = commands.get(name);//only name
                // A missing shortname prints as "null|name"; a missing desc prints as "null".
                sb
                .append(ce0.shortname)
                .append('|')
                .append(ce0.name);

                sb.append("  -  ");
                sb.append(ce0.desc);
                sb.append('\n');
            }
        } else {
            sb.append("there are no declared commands at the current level");
        }
    }

}
