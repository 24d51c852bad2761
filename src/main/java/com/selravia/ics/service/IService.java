package com.selravia.ics.service;

import com.selravia.ics.exceptions.ServiceException;

/**
 * IService is the required interface for a class to be implemented by each service object within
 * ICS.
 *
 */

public interface IService
{
    /**
     * This method performs service initialization.
     *
     * @throws ServiceException
     */
    public void initialize(String[] parm1)
                    throws ServiceException;

    /**
     * This method performs service shutdown/uninitialization.
     *
     * @throws ServiceException
     */
    public void uninitialize()
                    throws ServiceException;

    /**
     * This method performs validation to verify that the service is still running properly.
     *
     * @return true if the service is alive and running, otherwise false.
     *
     * @throws ServiceException
     */
    public boolean alive()
                    throws ServiceException;
}
