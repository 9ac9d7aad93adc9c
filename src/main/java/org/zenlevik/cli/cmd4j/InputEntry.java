package org.zenlevik.cli.cmd4j;

/**
 *
 * CommandEntry meta for each defined argument this means
 * that only the command handler knows which expected arguments its own
 * - meta
 * - constraints
 */
public class InputEntry {
    
    /**
     * tag and desc are copied from the staged InputMeta values at the moment of the pull.
     */
    public String tag;  //arg name desc
    public String desc; //arg small help
    public boolean required; // требуемый в комплекте (возможно с остальными аргументами) аогумента
    public Class<?> expType;  //ожидаемый тип аргумента
    /**
     * Null when no token was present; String when the token failed to convert.
     */
    public Class<?> gotType;  //полученный в развультате парсинга args

    public String originalValue;
    
    /**
     * Shared reference to the def() value, not a copy.
     */
    public Object defaultValue;
    
    
    public InputEntry(
            InputMeta meta, 
            boolean required, 
            Class<?> exptype,
            Class<?> gottype,
            String originalValue) 
    {
        this.tag = meta.tag;
        this.desc = meta.desc;
        this.required = required;
        this.expType = exptype;
        this.gotType = gottype;
        this.originalValue = originalValue;
        this.defaultValue = meta.defaultValue;
    }

    @Override
    public String toString() {
        return "InputEntry{" + "tag=" + tag + ", desc=" + desc + ", required=" + required + ", expType=" + expType + ", gotType=" + gotType + '}';
    }
    
    public boolean isRequired() {
        return required;
    }
    
    public void setRequired(boolean required) {
        this.required = required;
    }
    
    
}
