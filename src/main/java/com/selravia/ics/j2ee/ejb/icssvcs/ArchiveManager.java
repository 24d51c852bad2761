/*
 * Local business interface combining the EJB local object with IArchiveManager operations.
 */
package com.selravia.ics.j2ee.ejb.icssvcs;

import javax.ejb.EJBLocalObject;

public interface ArchiveManager
                         extends
                         EJBLocalObject,
                         IArchiveManager
{
}
