/*
 * Customizer behind ICSAuthenticatorMBeanImpl: it only hands the WebLogic MBean instance to
 * AuthenticatorImpl, from which the bean reads its realm and compatibility object name.
 */
package com.selravia.ics.j2ee.jaas.auth;

import java.io.Serializable;

import javax.management.MBeanException;

import weblogic.management.commo.CommoMBeanInstance;
import weblogic.management.security.authentication.AuthenticatorImpl;

public class ICSAuthenticatorImpl extends AuthenticatorImpl implements Serializable
{
	static final long serialVersionUID = 1L;

	public ICSAuthenticatorImpl(CommoMBeanInstance instance)	throws MBeanException
	{
		super(instance);
	}
}
