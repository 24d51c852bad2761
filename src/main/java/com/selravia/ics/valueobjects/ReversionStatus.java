package com.selravia.ics.valueobjects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ReversionStatus object contains the status information of a re-versioning request.
 */
public class ReversionStatus implements Serializable {
    /**
     * These defaults are always overwritten, because the only constructor assigns all three
     * fields.
     */
    protected boolean bSucceededFlag = false;
    protected String  sStatusMessage = null;
    protected ArrayList  arrlistFilesGenerated = null;

    /**
     * Public constructor 
     * @param bSucceededFlag Flag indicating that the conversion succeeded
     * @param sStatusMessage Status message information
     * @param arrlistFilesGenerated List of generated files
     */
    public ReversionStatus(boolean bSucceededFlag, 
                           String  sStatusMessage, 
                           java.util.ArrayList  arrlistFilesGenerated) 
    {
        this.bSucceededFlag = bSucceededFlag;
        this.sStatusMessage = sStatusMessage;
        // The list is kept by reference, not copied, and may be null. generatedFiles() returns
        // this same list, so changes through it affect this status.
        this.arrlistFilesGenerated = arrlistFilesGenerated;
    }

    
    /**
     * Obtain indicator of whether the process succeeded
     *
     * @return Flag indicator of whether the process succeeded 
     */ 
    public boolean isSuccessful() {
        return this.bSucceededFlag;
    }
    
    
    /**
     * Obtain status message
     * 
     * @return Status message
     */
    public String getStatusMessage() {
        return this.sStatusMessage;
    }
    
    
    /**
     * @return List of generated files
     */
    public ArrayList generatedFiles() {
        return this.arrlistFilesGenerated;
    }
    
}
