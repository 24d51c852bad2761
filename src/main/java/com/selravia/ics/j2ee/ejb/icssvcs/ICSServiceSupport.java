package com.selravia.ics.j2ee.ejb.icssvcs;

/**
 * The remote interface of the support EJB.
 */
public interface ICSServiceSupport extends javax.ejb.EJBObject, com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupportInterface {}
