/*
 * Local home whose create returns an ArchiveManager local reference.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ArchiveManagerHome extends EJBLocalHome
{
    public ArchiveManager create() throws CreateException;
}
