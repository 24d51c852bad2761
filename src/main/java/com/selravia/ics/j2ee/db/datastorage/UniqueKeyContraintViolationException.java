/*
 * An IOException carrying only a message, so any IOException handler catches it.
 */
package com.selravia.ics.j2ee.db.datastorage;

import java.io.IOException;

public class UniqueKeyContraintViolationException extends IOException
{

    public UniqueKeyContraintViolationException(String sMessage)
    {
        super(sMessage);
    }

}
