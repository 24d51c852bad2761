/*
 * Service hook whose initialize reloads the shared ESServiceLocator configuration; alive always
 * reports false and uninitialize does nothing.
 */
package com.selravia.ics.j2ee.util;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.service.IService;

public class ESNodesRefreshService implements IService {
	public boolean alive() throws ServiceException {
		return false;
	}

	public void initialize(String[] args) throws ServiceException {
		ESServiceLocator.getESServiceLocator().refreshState();
	}

	public void uninitialize() throws ServiceException {
	}
}
