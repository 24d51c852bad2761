package com.selravia.ics.logging;

import java.util.logging.Level;

/**
 * Configuration details for the CSR logging service
 * 
 */
public class CSRLoggingServiceProperties
{    
    /**
     * Set the logging service name
     * @param loggingServiceName
     */
    public void setLoggingServiceName(String loggingServiceName)
    {
        this.loggingServiceName = loggingServiceName;
    }
    
    /** 
     * Get the logging service name
     * @return String the logging service name
     */
    public String getLoggingServiceName()
    {
        return this.loggingServiceName;
    }
    
    /**
     * Set the log file location
     * @param logFileLocation
     */
    public void setLogFileLocation(String logFileLocation)
    {
        this.logFileLocation = logFileLocation;
    }
    
    /**
     * Get the log file location
     * @return String
     */
    public String getLogFileLocation()
    {
        return this.logFileLocation;
    }
    
    /**
     * Set the log file base name
     * 
     * @param baseName
     * @return void
     */
    public void setLogFileBaseName(String baseName)
    {
        this.logFileBaseName = baseName;
    }
    
    /**
     * Get the log file base name
     * @return String the log file base name
     */
    public String getLogFileBaseName()
    {
        return this.logFileBaseName;
    }
    
    /**
     * Set the version
     * @param    version
     * @return void
     */
    public void setVersion(String version)
    {
        this.version = version;
    }
    
    /**
     * Get the version
     * @return String the version
     */
    public String getVersion()
    {
        return this.version;
    }
    
    /**
     * Set the logging level
     * @param    level
     * @return void
     */
    public void setLoggingLevel(Level level)
    {
        // This stays null until set, since no default level is assigned.
        this.level = level;
    }
    
    /**
     * Get the logging level
     * @return Level
     */
    public Level getLoggingLevel()
    {
        return this.level;
    }
    
    /**
     * Set the roll type
     * @param rollType
     * @return void
     */
    public void setRollType(byte rollType)
    {
        // Stored exactly as given; this class assigns no meaning to the value.
        this.rollType = rollType;
    }
    
    /**
     * Get the roll type
     * @return byte the roll type
     */
    public byte getRollType()
    {
        return this.rollType;
    }
   
    /**
     * Set the maximum length of a single file in bytes
     * @param lMaxLen
     * @return void
     */
    public void setMaximumLength(long lMaxLen)
    {
        // The length is in bytes and stays 0 unless set.
        this.maxLength = lMaxLen;
    }
    
    /**
     * Get the maximum length of a single file in bytes
     * @return long
     */
    public long getMaximumLength()
    {
        return this.maxLength;
    }
    
    /**
     * Sets auto flush
     * 
     * @param val
     */
    public void setAutoFlush(boolean val)
    {
        // Defaults to false until set.
        this.autoFlush = val;
    }

    /**
     * Returns auto flush
     * 
     * @return boolean
     */
    public boolean getAutoFlush()
    {
        return this.autoFlush;
    }
    
    /**
     * Set the log file buffer size
     * 
     * @param size
     */
    public void setBufferSize(int size)
    {
        // Any int is stored unchecked, including zero or negative values.
        this.bufferSize = size;
    }
    
    /**
     * Get the log file buffer size
     * 
     * @return int
     */
    public int getBufferSize()
    {
        return this.bufferSize;
    }
    
    private String      loggingServiceName;
    private String      logFileLocation;
    private String      logFileBaseName;
    private String      version;
    private Level       level;
    private byte        rollType;
    private long        maxLength;
    private boolean     autoFlush;
    /**
     * Only the buffer size has an explicit default (8192 bytes). Every other field starts at the
     * Java default of null, 0 or false.
     */
    private int         bufferSize = 8192;
}
