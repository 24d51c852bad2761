/*
 * Pairs a listen host with a port, reports one fixed protocol for every instance and adapts the
 * host so it can sit between the protocol and the port of a URL.
 */
package com.selravia.ics.j2ee.jmx;

/**
 * Listen address and port of a server of the domain, as read from its "ListenAddress" and
 * "ListenPort" attributes. The JMX and JNDI URLs of the server are built from it.
 */
public class HostAndPort {

	/** Protocol of the JMX and JNDI URLs of the servers, the same one the admin URL uses. */
	private static final String C_PROTOCOL = "t3";

	private String host = null;
	private int port = 0;

	/**
	 * @param host listen address of the server; null or empty when it listens on every address
	 * @param port listen port of the server
	 */
	public HostAndPort( String host, int port )
	{
		this.host = host;
		this.port = port;
	}

	/**
	 * @return the listen address as configured
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * @return the listen port
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * @return the protocol of the server URLs
	 */
	public String getProtocol()
	{
		return C_PROTOCOL;
	}

	/**
	 * Returns the host as it goes into a URL: an IPv6 address in square brackets, no address as
	 * an empty string, anything else unchanged.
	 *
	 * @return the host for a URL
	 */
	public String getFormattedHost()
	{
		// A missing host gives an empty host part; a non-null host goes on to the bracket check.
		if ( host == null )
			return "";
		// A colon marks an IPv6 literal: for example fe80::1 becomes [fe80::1], which keeps its
		// colons apart from the colon before the port. A host that already starts with '[' is
		// taken as bracketed and returned as it is.
		if ( host.indexOf( ':' ) >= 0 && !host.startsWith( "[" ) )
			return "[" + host + "]";
		return host;
	}
}
