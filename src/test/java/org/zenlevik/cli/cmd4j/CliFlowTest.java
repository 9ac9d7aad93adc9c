/*
 * Sends one-line command strings through a CliFlow that registers a single command, "sum" with
 * alias "s", and collects all view output in a shared buffer. The tests check typed argument
 * parsing, defaults, usage on input errors, help requests, unknown and empty lines, and Util.fmt
 * placeholders. The last test runs the AppRootCommand example.
 */
package org.zenlevik.cli.cmd4j;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.zenlevik.cli.cmd4j.examples.AppRootCommand;

/**
 * cmd4j: the rules the console commands rest on
 */
public class CliFlowTest {

    StringBuilder out = new StringBuilder();

    String run(String line, java.util.function.BiConsumer<Input, Output> handler) {
        // The buffer is cleared on each call, so the returned text holds only this run's output.
        out.setLength(0);
        new CliFlow(line).withView(out::append)
            .commands()
                .desc("sum").cmd("sum", "s", handler)
            .run();
        return out.toString();
    }

    static void sum(Input q, Output o) {
        Integer a = q.tag("a").pullArgI();
        // b defaults to 10, so "sum 3" prints 13, while "s 3 4" prints 7.
        Integer b = q.tag("b").def(10).pullArgI();
        // Runs after all arguments are pulled, so a type error such as "x" for a is reported as an
        // input error together with the usage "sum <a> [b]".
        q.validateInput();
        o.fsay("{}", a + b);
    }

    @Test
    void typeErrorsShowUsage() {
        String s = run("sum x", CliFlowTest::sum);
        assertTrue(s.startsWith("input errors\n"), s);
        assertTrue(s.contains("Argument#1 expected type: Integer got: (String) x"), s);
        assertTrue(s.contains("sum <a> [b]"), s);
    }

    @Test
    void optionalArgumentTakesDefault() {
        assertEquals("7\n", run("s 3 4", CliFlowTest::sum));
        assertEquals("13\n", run("sum 3", CliFlowTest::sum));
    }

    @Test
    void helpRequestAndUnknownCommand() {
        String help = run("sum help", CliFlowTest::sum);
        assertTrue(help.startsWith("help request\nUsage:\n    sum <a> [b]"), help);
        assertFalse(help.contains("unexpected"), help);
        assertEquals("Unkwnon command: 'mul'\n", run("mul 2", CliFlowTest::sum));
        // An empty line lists the commands, with the short alias joined to the full name, then the
        // description.
        assertEquals("s|sum  -  sum\n", run("", CliFlowTest::sum));
    }

    @Test
    void hasMissedArgTellsAMissingMandatoryArgument() {
        java.util.function.BiConsumer<Input, Output> h = (q, o) -> {
            q.pullArg();
            // With no arguments the mandatory argument is missing and this prints true; with "1"
            // it prints false.
            o.fsay("{}", q.hasMissedArg());
        };
        assertEquals("true\n", run("sum", h));
        assertEquals("false\n", run("sum 1", h));
    }

    @Test
    void fmtFillsPlaceholders() {
        // A missing value becomes "?" and a named {x} is left untouched; a null builder still
        // yields text.
        assertEquals("a=1 b=? {x}", Util.fmt(null, "a={} b={} {x}", 1).toString());
        // Values beyond the placeholders are appended, separated by spaces.
        assertEquals("a=1 2 3", Util.fmt(new StringBuilder(), "a={}", 1, 2, 3).toString());
    }

    @Test
    void appRootCommandPrintsArgumentsOrHelp() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // AppRootCommand writes to System.out, so it is swapped for a buffer; the finally block
        // restores it even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            AppRootCommand.main(new String[] {"x", "y"});
            AppRootCommand.main(new String[] {"x"});
        } finally {
            System.setOut(stdout);
        }
        String s = buf.toString();
        assertTrue(s.startsWith("[x] [y]\n"), s);
        // One argument where two are required produces the usage "<a> <b>" instead of the echoed
        // arguments.
        assertTrue(s.contains("Usage:\n    <a> <b>"), s);
    }
}
