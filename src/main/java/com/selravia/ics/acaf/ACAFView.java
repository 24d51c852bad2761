package com.selravia.ics.acaf;

import com.selravia.ics.splitter.InterchangeSplitterResult;

/**
 * This interface defines the method a view must have to receive
 * distribution list callbacks.
 *
 */
public interface ACAFView
{
    /**
     * This method defines the method signature that must be implemented for this view
     * to be notified that one or the current distribution lists has been forwarded
     * as the result of an interchange receipt.
     * @param sSender String The sender of the interchange.
     * @param sAddress String The address of the address list expanded upon the 
     * receipt of the interchange.
     * @param result InterchangeSplitterResult The interchange splitter result of the
     * newly split interchange.
     * @throws Throwable
     */
    public abstract void onForwardedInterchange(
        String sSender,
        String sAddress,
        InterchangeSplitterResult result )
        throws Throwable;
    /**
     * This method defines the method signature that must be implemented for this view
     * to be notified that one or the current distribution lists has been copied
     * explicitly by injecting a "distributed" interchange.  Note that a view will 
     * likely receive "message" callbacks that say a given distribution list has been
     * processed for multiple copies when multiple inbound interchanges have been
     * received. Basically, the callback should be defined such that only one copy
     * of the interchange is made to a given pair of ICS/ILOG's.
     * @param sAddress String The address of the address list expanded upon the 
     * receipt of the interchange.
     * @param result InterchangeSplitterResult The interchange splitter resulte of the
     * newly split interchange.
     * @throws Throwable
     */
    public abstract void onCopiedInterchange(
        String sAddress,
        InterchangeSplitterResult result )
        throws Throwable;

}
