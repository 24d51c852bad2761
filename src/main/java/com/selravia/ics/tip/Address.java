package com.selravia.ics.tip;

/**
 * Equality is left to implementations; ECAddress compares the ID and the qualifier.
 */
public interface Address {
	public String getEdiID();
	public String getEdiQualifier();

	/**
	 * Compare "this" Address object to the supplied Address object.
	 * The result of this operation depends on the implementation.
	 * @param address
	 * @return true if equal, otherwise false
	 */
	public boolean equals(Object address);

}
