/*
 * Remote interface for searching log entries by session ID, or by user and log number.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.valueobjects.LogInfo;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ICSLogBrowser extends EJBObject {
	public LogInfo[] searchLog(String sessionID, String userNo, String iLog) throws RemoteException;
}
