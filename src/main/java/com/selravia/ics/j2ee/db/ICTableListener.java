package com.selravia.ics.j2ee.db;

/**
 * Listener interface for IC Table, notified of fetches within the IC Table.
 */
public interface ICTableListener {

    /**
     * Fires event during fetch process, allowing for caller to continue or stop fetch processing 
     * within IC Table processing.
     * Return <tt>true</tt> if fetching should continue. Return <tt>false</tt> to
     * stop the fetch process.
     * 
     * @param itable database access IC Table object.
     * @return <tt>true</tt> to continue fetch process. Returns <tt>false</tt> to stop fetch.
     */
    boolean onFetched(ICTable itable);
}
