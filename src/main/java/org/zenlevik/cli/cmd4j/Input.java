/*
 * Lets a command handler declare and read its arguments one at a time from the shared Arguments
 * cursor. Chained calls such as desc, tag, optional and def set per-argument state in an
 * InputMeta. The next pullArg* call consumes that state, parses the token to the requested type,
 * records an InputEntry and resets the state. Errors are counted rather than thrown, so a handler
 * pulls all its arguments first and then calls validateInput. CliFlow turns the resulting
 * IllegalArgumentException into usage text that buildHelp builds from the recorded entries.
 */
package org.zenlevik.cli.cmd4j;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * input agruments and help builder
 * usage builder and help for command  and required , help messages
 */
public class Input {
    
    /**
     * Not read anywhere.
     */
    public static boolean debug = true;

    
    protected CliFlow flow;

    protected Arguments args;
    
    protected InputMeta meta;
    
    protected List<String> errors;
    

    public Input(CliFlow flow) {
        this.flow = Objects.requireNonNull(flow);
        this.args = Objects.requireNonNull(flow.getArgs());
        // The cursor position at creation is what lets isFirstArgument recognise a leading "help"
        // token.
        this.meta = new InputMeta(args.getArgumentIndex());
    }

    public Input(Arguments args) {
        this.args = Objects.requireNonNull(args);
        this.meta = new InputMeta(args.getArgumentIndex());
        this.flow = null;
    }
    
    public Input usage(String usageExample) {
        // Repeated calls build up the examples, one per line.
        if (this.meta.usageExample != null) {
            this.meta.usageExample = new StringBuilder()
                    .append(this.meta.usageExample).append('\n').append(usageExample).toString();
        } else {
            this.meta.usageExample = usageExample;
        }
        return this;
    }
    
    public Input desc(String text) {
        // A null or empty text replaces the collected description instead of being appended, so
        // desc("") clears it.
        if (meta.desc != null && text != null && !"".equals(text)) {
            meta.desc = meta.desc + '\n' + text;
        } else {
            meta.desc = text;
        }
        return this;
    }
    public Input desc(String text, String tag) {
        desc(text);
        this.meta.tag = tag;
        return this;
    }
    
    public Input tag(String text) {
        this.meta.tag = text;
        return this;
    }
    
    public Input optional() {
        this.meta.required = false;
        return this;
    }
    
    public Input required() {
        this.meta.required = true;
        return this;
    }
    
    /**
     * arg optional and default value 
     * @param value
     * @return 
     */
    public Input def(Object value) {
        // A default makes the argument optional. The value is stored in the next InputEntry, and
        // pullArg* returns it when the token is missing or fails to parse.
        this.meta.required = false;
        this.meta.defaultValue = value;
        return this;
    }
    
    public CommandsMeta subcommands() {
        // Replaces the flow's command level, so the next run() dispatches on the token after the
        // arguments already pulled.
        return flow.commands();
    }
    
//------------------------------------------------------------------------------
// HELP    
//------------------------------------------------------------------------------
    
    /**
     * Make a help string for the current argument
     * @param cpath
     * @param t
     * @param o 
     */
    public void buildHelp(List<String> cpath, Throwable t, Output o) {
        // Text the handler wrote before failing is dropped. The exception message comes first,
        // then the usage.
        o.clear();
        if (t != null) {
            o.append(t.getMessage()).append("\n");
        }
        meta.buildUsage(cpath, this, o);
    }
    
    public StringBuilder appendCommandPath(StringBuilder sb) {
        if (flow != null && sb != null) {
            meta.appendCommandName(flow.path, sb);
        }
        return sb;
    }


    
    
// ARGUMENTS Pulling
    
    /**
     * lazy getter
     * @return 
     */
    protected List<InputEntry> getExpectedInput() {
        if (meta.expectedInput == null) {
            meta.expectedInput = new ArrayList<>();
        }
        return meta.expectedInput;
    }
    /** last added IEntry */
    protected InputEntry getLastInputEntry() {
        // Returns the entry that pullArg0 just added, which is how the pullArg* wrappers find the
        // default for the argument they read.
        return meta != null && meta.expectedInput != null && !meta.expectedInput.isEmpty() ? meta.expectedInput.get(meta.expectedInput.size()-1) : null;
    }
    
    protected Object getArgDefaultValue() {
        InputEntry e = getLastInputEntry();
        return e == null ? null : e.defaultValue;
    }
    
    /**
     *  if the index is the same as originally (during initialization) 
     * @return 
     */
    protected boolean isFirstArgument() {
        return meta.firstArgIndex == args.getArgumentIndex();
    }
    /** required OR optional arg?*/
    protected boolean isRequiredArg() {
        boolean isRequired = meta.pullRequired();
        //protecting
        InputEntry ie = meta.getLastInputEntry();
        // ie is the previously recorded argument, so once one argument is optional, every later
        // one is optional too. For example, def(5).pullArgI() followed by pullArg() makes the
        // second argument optional.
        if (isRequired && ie != null && !ie.isRequired()) {
            isRequired = false;
        }
        return isRequired;
    }
    
    public boolean hasMissedArg() {
        return meta.hasMissedMandatoryArg;
    }
    
    
    public boolean hasArg() {
        return args != null && args.hasArg();
    }
    
    protected Object pullArg0(Class<?> expType) {
        boolean required = isRequiredArg();
        boolean isFirstArg = isFirstArgument();
        String arg = args.pullArg();
        String originalValue = arg;
        // Only the first missing required token sets this flag, while inputErrors counts each one.
        if (arg == null && required && !meta.hasMissedMandatoryArg) {
            // обнаружен первый из недостающих аргументов
            meta.hasMissedMandatoryArg = true;
        }
        
        // A "help" token counts as a help request only in the command's first argument position.
        // It is still consumed, and the argument reads as null.
        if (arg != null && isFirstArg) {//CASE perform first arg as help/usage
            if ("help".equalsIgnoreCase(arg)) {
                meta.setHelpRequest(true);
                arg = null;
            }
        }
        
        Object value = null;
        try {
            // A missing required token is counted here. If the parse below then throws, for
            // example parseInt(null), the catch counts it a second time.
            if (arg == null && required) {
                meta.inputErrors++;
            }
            if (expType == String.class) {
               value = arg; 

            } else if (expType == Integer.class) {
               value = Integer.parseInt(arg);

            } else if (expType == Long.class) {
               value = Long.parseLong(arg);

            } else if (expType == Double.class) {
               value = Double.parseDouble(arg);

            } else if (expType == Boolean.class) {
                // Any token other than true, t, yes or y, in any case, reads as false rather than
                // as an error.
                value = arg == null ? null : isTrue(arg);

            } else {
                // This is thrown inside the try, so it is caught below and only counted as an
                // input error.
                throw new IllegalArgumentException("Unsupported type: " + expType);
            }
        } catch (Exception e) {
            // A missing optional token is no error: its def() value is taken instead.
            if (arg != null || required) {
                meta.inputErrors++;
            }
        }
        // null -> gotType may not know
        Class<?> gotType = value == null ? (arg != null ? String.class : null) : value.getClass();
        
        getExpectedInput().add(new InputEntry(meta, required, expType, gotType, originalValue));
        
        // Stops a desc, tag or def set for this argument from carrying over to the next pull.
        meta.clearPerArgData(); //protect from unused arg-methods chain call
        
        return value;
    }
    
    /**
     * get next arg as String
     * @return 
     */
    public String pullArg() {
        String arg = (String) pullArg0(String.class);
        // The default comes from the entry just recorded for this argument.
        return arg != null ? arg : (String) getArgDefaultValue();
    }
    
    public Integer pullArgI() {
        Integer arg = (Integer) pullArg0(Integer.class);
        return arg != null ? arg : (Integer) getArgDefaultValue();
    }
    public Long pullArgL() {
        Long arg = (Long) pullArg0(Long.class);
         return arg != null ? arg : (Long) getArgDefaultValue();
    }
    public Double pullArgD() {
        Double arg = (Double) pullArg0(Double.class);
         return arg != null ? arg : (Double) getArgDefaultValue();
    }
    public Boolean pullArgBool() {
        Boolean arg = (Boolean) pullArg0(Boolean.class);
        return arg != null ? arg : (Boolean) getArgDefaultValue();
    }
    
    private Boolean isTrue(String s) {
        return "true".equalsIgnoreCase(s)|| "t".equalsIgnoreCase(s)
                || "yes".equalsIgnoreCase(s)|| "y".equalsIgnoreCase(s);
    }
    
    /**
     * init ctx var
     * @param name of var stored in ctx
     * @param expectedClass
     * @return 
     */
    @SuppressWarnings("unchecked")
    public <T> T getCtxVar(String name, Class<T> expectedClass) {
        if (flow == null) {
            return null;
        }
        Object o = flow.getCtx().get(name);
        if (o == null) {
            return null;
        }
        Class<?> cls = o.getClass();
        // Boxed values are accepted when a primitive class is asked for; for example, an Integer
        // stored with withVar is returned for int.class. Any other mismatch returns null instead
        // of failing the cast.
        boolean castable = expectedClass.isAssignableFrom(cls)
            || (expectedClass == byte.class && cls == Byte.class)
            || (expectedClass == short.class && cls == Short.class)
            || (expectedClass == int.class && cls == Integer.class)
            || (expectedClass == long.class && cls == Long.class)
            || (expectedClass == double.class && cls == Double.class)
            || (expectedClass == float.class && cls == Float.class)
            || (expectedClass == boolean.class && cls == Boolean.class)
        ;
        if (!castable) {
            return null;
        }
        return (T) o;
    }
    
    
    /**
     * Collect and bind all began arguments from args
     * @return 
     */
    public String pullArgsAsLine() {
        StringBuilder sb = new StringBuilder();
        while (args.hasArg()) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            // Each token goes through pullArg and gets its own entry, so a pending desc or tag
            // applies only to the first one.
            sb.append(pullArg());
        }
        return sb.toString();
    }

    
    public boolean isInputValid() {
        try {
            validateInput();
            return true;
        } catch(Exception e) {
            return false;
        }
    }
    
    public void validateInput() {
        // The check order decides the message shown: help first, then parse errors, then leftover
        // tokens, then missing required arguments. args.isHelp() also catches a "help" left after
        // all declared arguments.
        if (meta.isHelpRequest() || args.isHelp()) {
            //buildHelp on next
            throw new IllegalArgumentException("help request");
        }
        if (meta.inputErrors > 0) { // количество встреченных в аргументах ошибок, like incorrect int|double and etc
            throw new IllegalArgumentException("input errors");
        }
        if (args.hasArg()) {
            throw new IllegalArgumentException("unexpected argument");
        }
        
        if (meta.hasMissedMandatoryArg) {
            throw new IllegalArgumentException("has missed mandatory arguments");
        }
    }    
    
    
    public void showHelp(Output output) {
        buildHelp(null, null, output);
    }
    
    
    public boolean hasErrors() {
        // Reports only entries added through getErrors; argument parsing keeps its own error count
        // in the meta.
        return errors != null && !errors.isEmpty();
    }
    
    public List<String> getErrors() {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        return errors;
    }
    
    public CliFlow getFlow() {
        return flow;
    }
    
    public boolean isInteger(String s) {
        return Util.isInteger(s);
    }
    
}
