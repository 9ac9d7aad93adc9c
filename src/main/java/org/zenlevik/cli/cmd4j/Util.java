/*
 * Small static helpers: an integer check that tries a parse, a null-to-empty conversion, a
 * null-skipping append, and fmt, the {} formatter behind Output.append and Output.error.
 */
package org.zenlevik.cli.cmd4j;

/**
 * utils
 */
public class Util {

    public static boolean isInteger(String s) {
        try { Integer.parseInt(s); return true; } catch(Exception xc){ return false; }
    }
    
    public static String v2s(Object v) {
        return v != null ? String.valueOf(v) : "";
    }
    
    public static boolean isNotEmpty(String s) {
        return s != null && !"".equals(s);
    }
    public static StringBuilder appendNotNull(StringBuilder sb, Object s) {
        if (s != null) {
            sb.append(s);
        }
        return sb;
    }
    
    /**
     * replace each "{}" in format with the next arg; extra args are appended
     * @param sb
     * @param format
     * @param args
     * @return 
     */
    public static StringBuilder fmt(StringBuilder sb, String format, Object... args) {
        if (sb == null) sb = new StringBuilder();
        
        // With a null format, every argument is still appended, each preceded by a space.
        int alen = args.length;
        int ai = 0;
        //append
        if (format != null) {    
            int start = 0;
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                // A '{' without a following '}' is copied as ordinary text.
                if (c == '{' && i + 1 < format.length() && format.charAt(i+1) == '}') {
                    // Copies the literal text between the previous placeholder and this one.
                    sb.append(format, start, i);
                    start = i+2;
                    if (ai < alen) {
                        sb.append(args[ai]);
                    } else { //no enough args
                        // Placeholders with no argument left print '?', so fmt(sb, "{}-{}", "a")
                        // gives "a-?".
                        sb.append('?');
                    }
                    ai++;
                }
            }
            sb.append(format, start, format.length());
        }
        //Check for extra args
        for (; ai < alen; ai++) {
            // Leftover arguments are appended with spaces, so fmt(sb, "n={}", 1, 2) gives "n=1 2".
            sb.append(' ').append(args[ai]);
        }
        return sb;
    }
}
