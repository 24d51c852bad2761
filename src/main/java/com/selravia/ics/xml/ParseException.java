package com.selravia.ics.xml;

/**
 * This exception is thrown if parsing failed: parsing encountered 
 * a fatal error or parsing was aborted.
 *
 */
public class ParseException extends Exception 
{
    /**
     * Kept in its own field and not passed to super, so getCause() does not return it.
     */
    private Exception rootCause;
    
    public ParseException() 
    {
        super();
    }
      
    public ParseException(String msg) 
    {
        super(msg);
    }
    
    public ParseException(String msg, Exception rootCause) 
    {
        super(msg);
        this.rootCause = rootCause;
    }
    
    /**
     * get parser exception
     *
     * @return rootCause parser exception
     */
    public Exception getRootCause() 
    {
        return rootCause;
    }
    
    /**
     * The root cause's text is appended with no separator.
     */
    public String toString()
    {
        StringBuffer sbTmp = new StringBuffer(super.toString());
        if ( rootCause != null )
            sbTmp.append(rootCause.toString());
            
        return sbTmp.toString();
    }
}
