/*
 * Stand-in for the item states of the outside DSM client library, which no registry serves.
 * The callers compare only with COMMITTED (DataStorageResult.isCommitted).
 */
package com.selravia.dsm;

/**
 * The state of a DSM item.
 */
public enum DSMState
{
	/** Created, or being written: its data is not complete. */
	CREATED,
	/** Its data was written and the output stream closed with commit. */
	COMMITTED
}
