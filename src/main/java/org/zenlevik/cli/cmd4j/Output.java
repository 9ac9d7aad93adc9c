/*
 * Buffers text in one StringBuilder and passes it to a view consumer on flush, which then empties
 * the buffer. With no view given, flushed text is printed to standard output. The append methods
 * add text without emitting it, say and fsay add a line and flush at once, and the error methods
 * add an "[ERROR] " line that waits for the next flush. CliFlow flushes once after dispatch, so
 * handler output that is still buffered appears then.
 */
package org.zenlevik.cli.cmd4j;

import java.util.function.Consumer;

/**
 * built output string
 * reused StringBuilder
 */
public class Output {
    
    protected StringBuilder sb;
    protected Consumer<String> view;

    public Output(Consumer<String> view) {
        if (view == null) {
            // println adds its own newline after each flushed chunk.
            view = System.out::println;
        }
        this.view = view;
        this.sb = new StringBuilder();
    }
    
    public StringBuilder sb() {
        return sb;
    }
    
    public String content() {
        return sb.toString();
    }
    
    public boolean hasContent() {
        return sb.length() > 0;
    }
    
    public Output clear() {
        // Discards unflushed text; the help builders call this so their text replaces earlier
        // output.
        sb.setLength(0);
        return this;
    }
    
    public Output flush() {
        view.accept(sb.toString());
        sb.setLength(0);
        return this;
    }
    
    //append
    public Output append(String line) {
        sb.append(line);
        return this;
    }
    
    public Output append(char ch) {
        sb.append(ch);
        return this;
    }
    public Output append(int n) {
        sb.append(n);
        return this;
    }
    public Output append(long n) {
        sb.append(n);
        return this;
    }
    public Output append(double n) {
        sb.append(n);
        return this;
    }
    
    public Output append(Object obj) {
        sb.append(obj);
        return this;
    }
    
    public Output append(String format, Object... args) {
        // Util.fmt fills the {} placeholders in order, so append("x={} y={}", 1) gives "x=1 y=?".
        Util.fmt(sb, format, args);
        return this;
    }
    
//--------------------------------------------------------------------------
    
    public Output say(String message) {
        sb.append(message).append('\n');
        return flush();
    }
    
    public Output fsay(String format, Object... args) {
        return append(format, args).append('\n').flush();
    }
    
    public Output error(String message) {
        sb.append("[ERROR] ").append(message).append('\n');
        return this;
    }
    
    public Output error(String format, Object... args) {
        Util.fmt(sb.append("[ERROR] "), format, args).append('\n');
        return this;
    }
    
    
}
