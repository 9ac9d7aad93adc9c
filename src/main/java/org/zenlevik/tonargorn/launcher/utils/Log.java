/*
 * Console logging that keeps a line history. Every debug, info and err call prints to one shared
 * stream, which echoes each completed line to System.out and also appends it to logList. The
 * levels differ only by name, and most of them print a Throwable's stack trace.
 */
package org.zenlevik.tonargorn.launcher.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Log {
    public static final boolean DEBUG = true;
    /**
     * Created before logList in declaration order; the stream touches logList only when something
     * is written.
     */
    public static PrintStream out = mkWrappedStdOut();

    /**
     * Each entry is one whole line including its line ending, or a trailing partial line pushed
     * out by flush.
     */
    public static List<String> logList = new ArrayList<>();

    public static void debug(Object o) {
        if (o instanceof Throwable) {
            ((Throwable)o).printStackTrace(out);
        } else {
            out.println(o);
        }
    }

    public static void debug(String message, Object e) {
        if (e instanceof Throwable) {
            out.println(message);
            ((Throwable)e).printStackTrace(out);
        } else {
            out.println(message + ": " + e);
        }
    }

    public static void info(Object o) {
        if (o instanceof Throwable) {
            ((Throwable)o).printStackTrace(out);
        } else {
            out.println(o);
        }
    }

    public static void info(String message, Object o) {
        // Unlike err(String, Object), a Throwable here prints only its toString, without a stack
        // trace.
        out.println(message + ": " + o);
    }

    public static void err(String message, Object e) {
        if (e instanceof Throwable) {
            out.println(message);
            ((Throwable)e).printStackTrace(out);
        } else {
            out.println(message + ": " + e);
        }
    }

    public static void err(Object o) {
        if (o instanceof Throwable) {
            ((Throwable)o).printStackTrace(out);
        } else {
            out.println(o);
        }
    }

    public static PrintStream mkWrappedStdOut() {
        OutputStream o = new OutputStream() {
            private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            @Override
            public void write(int b) throws IOException {
                buffer.write(b);
                // Byte 10 is the newline, so a line is emitted once its newline arrives. With
                // "\r\n" endings the "\r" stays inside the line text.
                if (b == 10) { //enter
                    // The bytes are decoded with the default charset only once the line is
                    // complete, so multi-byte characters split across write calls still come out
                    // whole.
                    String line = buffer.toString();
                    System.out.print(line); //write
                    Log.logList.add(line); //buffer log
                    buffer.reset();
                }
            }

            @Override
            public void flush() throws IOException {
                // Autoflush calls this after println, when the newline has already emptied the
                // buffer, so it only emits text that was left without a newline.
                if (buffer.size() > 0) {
                    String line = buffer.toString();
                    System.out.print(line); //write
                    Log.logList.add(line); //buffer log
                    buffer.reset();
                }
            }
        };

        // true turns on autoflush, so println, and a print of text containing a newline, reach
        // System.out and logList at once.
        return new PrintStream(o, true);
    }

}
