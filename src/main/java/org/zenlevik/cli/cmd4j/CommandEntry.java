/*
 * Holds one declared command: its name, an optional short alias, a description, and the handler
 * that receives an Input and an Output.
 */
package org.zenlevik.cli.cmd4j;

import java.util.function.BiConsumer;

/**
 * entry per command data
 */
public class CommandEntry {
    
    public String name;
    public String shortname;
    public String desc;
    public BiConsumer<Input, Output> handler;

    public CommandEntry(
            String name, 
            String sn,
            BiConsumer<Input, Output> handler,
            String desc) 
    {
        this.name = name;
        this.shortname = sn;
        this.handler = handler;
        this.desc = desc;
    }
}
