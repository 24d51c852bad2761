package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**  ICSInputStreamHome interface providing client access to ICSInputStream EJB creation methods
 * @see com.selravia.ics.j2ee.ejb.icssvcs.ICSInputStream */
public interface ICSInputStreamHome extends EJBHome{  
	
	/** Creates an ICSInputStream object
	 * @param userNumber  - user number associated with data being retrieved
     * @param dsmKey  - DSM key associated with storage data
     * @param arrICMetaData  - Array of ICMetaDatas (body and all attachments)
	 * @return ICSInputStream object - interface to access data returned from services
	 * @throws CreateException if unable to create ICSInputStream object 
	 * @throws RemoteException if communication problem occurs */
	public ICSInputStream createByDSMKey(String userNumber, String dsmKey, ICMetaData[] arrICMetaData) throws CreateException,RemoteException;

	/** Creates an ICSInputStream object with authentication session 
     * @param dsmKey  - DSM key associated with storage data
     * @param session  - Authentication session associated with this stream
     * @param arrICMetaData  - Array of ICMetaDatas (body and all attachments)
	 * @return ICSInputStream object - interface to access data returned from services
	 * @throws CreateException if unable to create ICSInputStream object 
	 * @throws RemoteException if communication problem occurs */
	public ICSInputStream createByDSMKey(String dsmKey, ICSUserSessionInterface session, ICMetaData[] arrICMetaData) throws CreateException,RemoteException;

}
