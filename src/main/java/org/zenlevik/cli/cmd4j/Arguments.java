/*
 * Holds a token array and a cursor, ai, marking the first unused token. arg, argi and argd peek
 * relative to the cursor, and argi and argd return the caller's default when a token is absent or
 * won't parse. pullArg, shift and isCmd move the cursor forward, and isHelp checks only the token
 * at the cursor.
 */
package org.zenlevik.cli.cmd4j;

public class Arguments {
    
    protected String[] args;
    /**
     * Every peek adds this offset, so after shift(2), arg(0) reads args[2].
     */
    protected int ai;//index of current shift arguments 

    public Arguments() {
    }
    
    public Arguments(String[] args) {
        this.args = args;
        this.ai = 0;
    }
    
    public boolean hasArg() {
        return args != null && ai < args.length;
    }
    
    public String arg(int n) {
        return n >= 0 && ai+n < args.length ? args[ai+n] : null;
    }
    
    public String pullArg() {
        String arg = null;
        if (ai < args.length) {
            arg = args[ai];
        }
        // The cursor still advances when nothing is left, so hasArg stays false and later pulls
        // keep returning null.
        ai++;
        return arg;
    }
    
    public int argi(int n, int def) {
        if (n >= 0 && ai+n < args.length) {
            try {
               return Integer.parseInt(arg(n));
            } catch (Exception e) {}
        }
        return def;
    }
    
    public double argd(int n, double def) {
        if (n >= 0 && ai+n < args.length) {
            try {
                return Double.parseDouble(arg(n));
            } catch (Exception e) {}
        }
        return def;
    }
    
    public void shift(int n) {
        ai+=n;
    }
    
    /**
     * if the current argument matches the name or shortname, consume it
     * @param name
     * @param shortname
     * @return 
     */
    public boolean isCmd(String name, String shortname) {
        String arg = arg(0);
        // The match ignores case. A null name or shortname is skipped, and a null token never
        // matches because equalsIgnoreCase(null) is false.
        boolean b = name != null && name.equalsIgnoreCase(arg) || shortname != null && shortname.equalsIgnoreCase(arg);
        if (b) {
            ai++;
        }
        return b;
    }
    
    public boolean isHelp() {
        return "help".equalsIgnoreCase(arg(0));
    }
    
    public int getArgumentIndex() {
        return ai;
    }
}
