package com.selravia.ics.logging;

import java.util.logging.Level;

/**
 * Adds an <CODE>Error</CODE> logging level to the
 * existing priority set for <CODE>java.util.logging</CODE>
 * API. The <CODE>Error</CODE> value is between
 * <CODE>SEVERE</CODE> and <CODE>WARNING</CODE>.
 */
public class CSRLogLevel extends Level
{
    /**
     * Protected constructor used by superclass
     * 
     * @param name the level name
     * @param level the level value
     */
    protected CSRLogLevel(String name, int level)
    {
        // ERROR is built as SEVERE - 50 = 950. That places it above WARNING (900) and below SEVERE
        // (1000).
        super(name, level);
    }
    
    /**
     * The <CODE>Error</CODE> level. Higher severity
     * than <CODE>WARNING</CODE>.
     */
    public static final Level   ERROR = new CSRLogLevel("ERROR", SEVERE.intValue() - 50);
}
