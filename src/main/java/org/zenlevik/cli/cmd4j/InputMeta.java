package org.zenlevik.cli.cmd4j;

import java.util.List;

/**
 * parameters of the current argument
 */
public class InputMeta {
 
    protected String usageExample; //jusr example
    
    /**
     * Entries are in pull order, so their index is the argument position starting at 0.
     */
    protected List<InputEntry> expectedInput; //list of parsed input arguments 
    
    protected boolean hasMissedMandatoryArg;
    
    protected boolean helpRequest; // first arg is "help"
    
    protected int firstArgIndex; // indexOfFirstArgument at constructor
    
    protected int inputErrors;
    
    
    //---
    // single use temporary stuff consumed by chained input methods similar (buffer flush)
    
    /**  single use temporary state */
    protected String desc;
    protected String tag;    
    protected Object defaultValue;
    /**
     * The staged flags default to mandatory; optional() or def() must be called before each pull
     * that needs otherwise.
     */
    protected boolean required = true;//by default

    public InputMeta(int firstArgIndex) {
        this.firstArgIndex = firstArgIndex;
    }
    
    public void clearPerArgData() {
        desc = null;
        tag = null;
        defaultValue = null;
        required = true;
    }
    
    /** и проверка - ожидался или необязательно */
    public boolean pullRequired() {
        boolean f = this.required;
        this.required = true; //default for next
        return f;
    }
    
    public InputEntry getLastInputEntry() {
        if (expectedInput != null && !expectedInput.isEmpty()) {
            return expectedInput.get(expectedInput.size()-1);
        }
        return null;
    }
    
    /**
     * missmatch between the type from the input 
     * and the actual types from the processed arguments
     * @param sb 
     */
    protected void buildArgumentErrors(StringBuilder sb) {
        // A type mismatch that did not raise an error never gets here, so these diffs appear only
        // when inputErrors > 0.
        if (expectedInput == null || inputErrors < 1) {
            return;
        }
        //print current diff errors for developer debuging
        for (int i = 0; i < expectedInput.size(); i++) {
            InputEntry e = expectedInput.get(i);
            if (e.gotType == null) {
                if (e.required) {
                    sb.append("No Required Argument#").append(i+1);
                    Util.appendNotNull(sb, e.tag).append('\n');
                }
            } else if (e.expType != null && e.expType != e.gotType) {
                sb.append("Argument#").append(i+1).append(" expected type: ")
                .append(e.expType.getSimpleName())
                .append(" got: (");
                if (e.gotType != null) { sb.append(e.gotType.getSimpleName()); } else { sb.append("null"); }
                sb.append(") ").append(e.originalValue);
                sb.append('\n');
            }
        }
    }

    /**
     * 
     * @param cpath - command name path
     * @param input
     * @param output 
     */
    protected void buildUsage(List<String> cpath, Input input, Output output) {
        Arguments args = input.args;
        StringBuilder sb = output.sb();
        // Leftover tokens are reported, except when the user asked for help.
        if (args.hasArg() && !helpRequest && !args.isHelp()) {
            sb.append("unexpected argument: '").append(args.arg(0)).append("'\n");
        }
        List<InputEntry> expectedArgs = this.expectedInput;
        if (expectedArgs != null && !expectedArgs.isEmpty()) {
            //print current diff errors for developer debuging
            if (!helpRequest) {
                buildArgumentErrors(output.sb());
            }

            sb.append("Usage:\n    ");
            if (cpath != null && !cpath.isEmpty()) {
                appendCommandName(cpath, sb).append(' ');
            }
            // 'command uasge' 
            for (int n = 0; n < expectedArgs.size(); n++) {
                appendArgName(expectedArgs.get(n), n, sb);
            }

            // command arguments descriptions
            sb.append("\nArguments:\n");
            // Numbered from 0 here while appendArgName numbers from 1, so "arg1" is listed at row
            // 0.
            for (int n = 0; n < expectedInput.size(); n++) {
                appendArgDesc(expectedInput.get(n), n, sb);
            }
            if (input.meta != null && input.meta.usageExample != null) {
                sb.append("\nUsage Example:\n");
                sb.append(input.meta.usageExample).append('\n');
            }
        } else if (cpath != null && !cpath.isEmpty()) {
            // A command with no arguments still shows its path as its usage.
            appendCommandName(cpath, sb.append("Usage:\n    ")).append('\n');
        }
    }
  
    /**
     * append command name  by cmd 0 index1 index2
     * @param cpath
     * @param sb
     * @return 
     */
    protected StringBuilder appendCommandName(List<String> cpath, StringBuilder sb) {
        for (String cmdname : cpath) {
            sb.append(cmdname).append(' ');
        }
        // Removes the trailing space; for ["db","drop"] the buffer gets "db drop" and not "db drop
        // ".
        sb.setLength(sb.length()-1); // del last ' '
        return sb;
    }
    
    protected void appendArgName(InputEntry e, int n, StringBuilder sb) {
        // Untagged arguments are numbered from 1; the third one shows as "arg3".
        String name = e.tag != null ? e.tag : "arg" + (n+1); //args count from 0 - rename to 1 
        String otag = "<";
        String ctag = ">";
        if (!e.required) {
            otag = "[";
            ctag = "]";
        }
        if (n > 0) {
            sb.append(' ');
        }
        sb.append(otag).append(name).append(ctag);
    }
    
    protected void appendArgDesc(InputEntry e, int n, StringBuilder sb) {

        sb.append(n);
        // A "*" marks optional arguments; mandatory ones get a space so the columns line up.
        sb.append((!e.required ? "*" : " ")); 
        sb.append(Util.v2s(e.tag))
                .append("  -  ")
                .append(Util.v2s(e.desc)).append('\n');
    }

    //getters setters

    public int getFirstArgIndex() {
        return firstArgIndex;
    }
    public List<InputEntry> getExpectedInput() {
        return expectedInput;
    }

    public boolean isHasMissedMandatoryArg() {
        return hasMissedMandatoryArg;
    }

    public int getInputErrors() {
        return inputErrors;
    }

    public boolean isRequired() {
        return required;
    }
    
    public String getDesc() {
        return desc;
    }

    public String getTag() {
        return tag;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setHelpRequest(boolean b) {
        this.helpRequest = b;
    }
    
    public boolean isHelpRequest() {
        return helpRequest;
    }
    
}
