package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.FailedCopyPBForwardException;
import com.selravia.ics.exceptions.InvalidCopyPBException;
import com.selravia.ics.valueobjects.CopyPBEventTO;

/**
 * Remote interface for Enterprise Bean: ICSEventHandler
 */
public interface ICSEventHandler extends javax.ejb.EJBObject {
    /**
     * Handles internal events. At the moment only COPYPB events.
     */
    public void processEvent( CopyPBEventTO copyPBEventTO ) 
    throws FailedCopyPBForwardException, InvalidCopyPBException, java.rmi.RemoteException;
}
