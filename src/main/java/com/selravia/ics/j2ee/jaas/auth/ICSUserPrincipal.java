/*
 * Principal holding one user name, with equality and hash code based on that name alone, so sets
 * and Subjects treat two instances for the same user as one.
 */
package com.selravia.ics.j2ee.jaas.auth;

import java.io.Serializable;
import java.security.Principal;

/**
 * The principal that ICSLoginModule adds to the Subject of an authenticated ICS user. Two
 * principals are equal when their user names are equal.
 */
public class ICSUserPrincipal implements Principal, Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * The user name (sign-on) of the authenticated user.
	 */
	private String name;

	/**
	 * @param name the user name of the authenticated user
	 */
	public ICSUserPrincipal(String name)
	{
		this.name = name;
	}

	/**
	 * @return the user name
	 */
	public String getName()
	{
		return name;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof ICSUserPrincipal))
		{
			return false;
		}
		String other = ((ICSUserPrincipal) o).name;
		// Two null names count as equal, and a subclass instance can be equal too, because
		// instanceof is used.
		return name == null ? other == null : name.equals(other);
	}

	public int hashCode()
	{
		// A null name maps to 0, which matches equals.
		return name == null ? 0 : name.hashCode();
	}

	public String toString()
	{
		return "ICSUserPrincipal: " + name;
	}
}
