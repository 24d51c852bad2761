package com.selravia.ics.acaf;

import com.selravia.ics.j2ee.db.ICSDBConnection;
import com.selravia.ics.j2ee.db.TimedPreparedStatement;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.mvc.DataModel;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.splitter.InterchangeSplitterResult;
import com.selravia.ics.util.AddressUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class caches the distribution list configurations in memory.
 *
 */
public class ACAFModel
    extends DataModel
{
    /**
     * Protected constructor.
     */
    protected ACAFModel()
    {
        hashMapDistList = new HashMap();
        hashMapViewToThread = new HashMap();
        hashMapThreadToCount = new HashMap();
        hashMapDistListToPrimaryBillingAddress = new HashMap();
    }

    /**
     * Returns the shared model instance.
     * @return ACAFModel
     */
    public static ACAFModel getInstance()
    {
        // Null until initializeService() has run.
        return modelInstance;
    }

    /**
     * Initializes the service.
     */
    public boolean initializeService()
    {
        try
        {
            // Must be assigned before refresh(), which only loads data into the current shared
            // instance. Views registered on an earlier instance stay on that object.
            modelInstance = new ACAFModel();
            modelInstance.refresh();
            return true;
        }
        catch( Exception ex )
        {
            return false;
        }
    }

    /**
     * Checks if the given address is a valid distribution list.
     * @param sDistListAddress String
     */
    public boolean isValidDistributionList( String sDistListAddress )
    {
        // Null or empty is never a list; the lookup is an exact, case-sensitive match on the
        // combined address form built in refresh().
        if( ( sDistListAddress == null )||
        ( sDistListAddress.length() == 0 ) )
            return false;

        synchronized( hashMapDistListLock )
        {
            if( hashMapDistList.containsKey( sDistListAddress ) )
                return true;
            else
                return false;
        }
    }

    /**
     * Processes an interchange splitter file copy distribution(s).  If
     * the <i>sDistListAddress</i> is not a valid distribution list, then
     * an <i>InvalidDistributionListException</i> is thrown.
     * @param sDistListAddress String
     * @param splitterResult InterchangeSplitterResult
     */
    public void createCopyDistributionInterchanges(
        String sDistListAddress,
        InterchangeSplitterResult splitterResult )
        throws InvalidDistributionListException, Throwable
    {
        processDistribution(
            null,
            sDistListAddress,
            true,
            splitterResult );
    }

    /**
     * Processes an interchange splitter file forward distribution(s).  If
     * the <i>sDistListAddress</i> is not a valid distribution list, then
     * an <i>InvalidDistributionListException</i> is thrown.  This method
     * supports recursive destinations if the <i>sDistListAddress</i>
     * maps to other distribution list destinations. 
     * @param sSender String
     * @param sDistListAddress String
     * @param splitterResult InterchangeSplitterResult
     */
    public void createForwardDistributionInterchanges(
        String sSender,
        String sDistListAddress,
        InterchangeSplitterResult splitterResult )
        throws InvalidDistributionListException, Throwable
    {
        processDistribution(
            sSender,
            sDistListAddress,
            false,
            splitterResult );
    }

    /**
     * Expands the distribution list, including nested distribution lists,
     * and calls back the registered views once for each unique member
     * address.  If the list is unknown or no address was processed, an
     * InvalidDistributionListException is thrown.
     * @param sSender String
     * @param sDistListAddress String
     * @param bCopy boolean
     * @param splitterResult InterchangeSplitterResult
     * @throws InvalidDistributionListException
     */
    protected void processDistribution(
        String sSender,
        String sDistListAddress,
        boolean bCopy,
        InterchangeSplitterResult splitterResult )
        throws
        InvalidDistributionListException,
        Throwable
    {
        // This is used to handle parsing recursive distribution lists.
        boolean bProcessedFirstCopy = false;
        // This is a list of the distribution lists processed for this
        // interchange.
        HashMap hashMapProcessedDistLists = null;

        // This is a list of the distributed destinations processed for this
        // interchange.
        HashMap hashMapProcessedAddresses = null;

        // This list is used to track the distribution lists that need to be
        // processed for an interchange.
        ArrayList arrListNewDistLists = new ArrayList();

        // Retrieve the 'session' specific context data based on this 
        // interchange.
        SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
        // The session data is per interchange, so the processed maps below carry over between
        // calls for the same interchange and stop a repeat delivery.
        ICSUserSessionData userSessionData = sessionCtxFact.createICSUserSessionDataContext();
        ICSUserSession userSession = sessionCtxFact.createICSUserSessionContext();

        // Retrieve the distribution lists and addresses already processed
        // for this interchange.
        hashMapProcessedDistLists =
            userSessionData.getProcessedDistLists();
        hashMapProcessedAddresses =
            userSessionData.getProcessedAddresses();

        // If either of these lists are null, then this is the first
        // time this interchange has been processed by the ACAFService.
        if( hashMapProcessedDistLists == null )
        {
            hashMapProcessedDistLists = new HashMap();
            // Stored back so later calls for this interchange reuse the same map.
            userSessionData.setProcessedDistLists( hashMapProcessedDistLists );
        }
        if( hashMapProcessedAddresses == null )
        {
            // This map spans every call for the interchange, so the final empty check also counts
            // addresses delivered by earlier calls.
            hashMapProcessedAddresses = new HashMap();
            userSessionData.setProcessedAddresses( hashMapProcessedAddresses );
        }

        // Check for the existence of the distribution list.
        if( !isValidDistributionList( sDistListAddress ) )
            throw new InvalidDistributionListException();

        // Log this information.
        ICSLogger.info(
            "Processing distribution list ["
            + sDistListAddress
            + "]"
            + " for interchange #"
            + userSessionData.getPosition()
            + " and ILOG ["
            + userSession.getILog()
            + "]" );

        // Add the initial distribution list to the list of resolved
        // addresses.
        arrListNewDistLists.add( sDistListAddress );
        // Very important that this FOR loop uses list.size
        // to calculate the
        // number of records to process since the list may grow in 
        // size during the processing.
        for( int nDistListIdx = 0;
             nDistListIdx < arrListNewDistLists.size();
             nDistListIdx++ )
        {
            // Breadth-first walk of a list that grows while it is read. If A holds B and B holds
            // A, A is appended again but skipped here because it is already marked processed.
            String sDistList = (String)arrListNewDistLists.get( nDistListIdx );

            // We must keep track of the DistributionList objects that this
            // interchange has "walked" and not deliver them twice.
            if( !hashMapProcessedDistLists.containsKey( sDistList ) )
            {
                // Log that we've being examining the contents of this
                // distribution list.
                hashMapProcessedDistLists.put( sDistList, null );

                // Get the associated collection of Address objects.
                ArrayList arrListAddresses = null;
                synchronized( hashMapDistListLock )
                {
                    // Read under the lock to get the current map; the member list itself is read
                    // after the lock is released. refresh() always builds new lists and never
                    // changes a published one.
                    arrListAddresses =
                        (ArrayList)hashMapDistList.get( sDistList );
                }
                for( int nIdx = 0;
                     nIdx < arrListAddresses.size();
                     nIdx++ )
                {
                    String sAddress = (String)arrListAddresses.get( nIdx );
                    // Check for recursive distribution lists.
                    if( isValidDistributionList( sAddress ) )
                    {
                        // A nested list is queued, not delivered; its members are expanded when
                        // the walk reaches it. A list nested in two parents is still expanded only
                        // once.
                        arrListNewDistLists.add(
                            sAddress );
                    }
                    else
                    {
                        // Since addresses can belong to multiple 
                        // distribution lists, we only want to 
                        // distribute the interchange
                        // once to the distribution list members
                        // unqiue set.
                        if( !hashMapProcessedAddresses.containsKey(
                            sAddress ) )
                        {
                            // We are processing a new split interchange
                            // so increment the counter.
                            userSessionData.setCopyPosition(
                                userSessionData.getCopyPosition()
                                + 1 );
                            // The position counts deliveries within this call and is reset to 0
                            // after the loop. Three unique members give positions 1, 2 and 3.
                            userSessionData.setAutoCopyCopy( true );
                            // Remove the service references since we are processing
                            // a new split interchange.
                            if( bProcessedFirstCopy )
                            {
                                // The first delivery keeps the existing service references; every
                                // later one clears them so each split interchange starts without
                                // them.
                                userSessionData.setInternalServiceReference( null );
                                userSessionData.setServiceReference(
                                    null );
                            }

                            // Check to see if the current address if the primary billing address
                            // for the distribution list.
                            {
                                String sPrimaryBillingAddress = null;

                                synchronized( hashMapDistListLock )
                                {
                                    // Looked up on the top-level list, so members of nested lists
                                    // are compared with the outer list's primary billing address.
                                    sPrimaryBillingAddress =
                                        (String)hashMapDistListToPrimaryBillingAddress.get(
                                            sDistListAddress );
                                }
                                // True whenever the top-level list has any primary billing member,
                                // whether or not it is this address.
                                userSessionData.setDesignatedPrimaryBillingAddress(
                                    sPrimaryBillingAddress != null );

                                // A case-sensitive equals on the combined form, which refresh()
                                // also uses when storing the primary billing address.
                                if( ( sPrimaryBillingAddress != null )
                                &&
                                ( sPrimaryBillingAddress.equals(
                                    sAddress ) ) )
                                    userSessionData.setPrimaryBillingAddress(
                                        true );
                                else
                                    userSessionData.setPrimaryBillingAddress(
                                        false );
                            }

                            // Notify the views registered by this thread.
                            callbackViews(
                                sSender,
                                sAddress,
                                bCopy,
                                splitterResult );
                            // Make sure the first copy took place.
                            bProcessedFirstCopy = true;
                            // Log that a copy was placed into this file.
                            hashMapProcessedAddresses.put(
                                sAddress,
                                null );
                        }
                    }
                }
            }
        }

        // Turn off the flag that distinguishes between a normal copy
        // and an auto copy.
        userSessionData.setCopyPosition( 0 );
        // Need to turn this off for interchange uniqueness.
        userSessionData.setAutoCopyCopy( false );

        // if no addresses were processed,
        // then it must be a not valid distribution list
        if( hashMapProcessedAddresses.size() == 0 )
            throw new InvalidDistributionListException();
    }

    /**
     * Refreshes the internal cache of distribution list information.
     */
    public void refresh()
    {
        ICSDBConnection dbCon = null;
        Connection con = null;
        java.sql.PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Each element in this collection is a qualified member address.
        ArrayList results = null;

        // This will insure that if a DistributionList object changes
        // a collection is added or reloaded with new data.
        String sLastList = "";
        long lDistListAddrRef = -1;

        try
        {
            // Establish temp hash map so the model is not "hosed"
            // if some error occurs.  This secures the synchronization
            // block so that only the update takes so little time.
            // Only the shared model instance is refreshed.
            if( this != modelInstance )
                return;

            // New maps are built outside the lock and swapped in one step. Readers see either the
            // old or the new complete set, and an error before the swap keeps the old cache.
            HashMap hashMapDistListTemp = new HashMap();
            HashMap hashMapDistListToPrimaryBillingAddressTemp = new HashMap();
            // This will be used to look up the proper distribution list.
            HashMap hashMapDistLists = new HashMap();

            dbCon = new ICSDBConnection();
            con = dbCon.getConnection();
            pstmt = con.prepareStatement( SQL_SELECTALLDISTLISTS );
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(
                pstmt,
                SQL_SELECTALLDISTLISTS );
            rs = pstmt.executeQuery();

            while( rs.next() )
            {
                // Stored under the reference as a string, for example 42 becomes "42"; the member
                // query below must look it up the same way.
                lDistListAddrRef = rs.getLong( 1 );
                String sDistListAddress = rs.getString( 2 );
                String sDistListQualifier = rs.getString( 3 );
                String sCombinedAddress =
                    AddressUtilities.combineAddress( sDistListAddress, sDistListQualifier );
                // The reference is used as a string key.
                hashMapDistLists.put( "" + lDistListAddrRef, sCombinedAddress );
            }

            rs.close();
            pstmt.close();

            // Load the members of every distribution list, ordered by list.
            pstmt = con.prepareStatement( SQL_SELECTALLDISTLIST_MEMBER_ADDRESSES );
            pstmt = TimedPreparedStatement.encapsulatePreparedStatement(
                pstmt,
                SQL_SELECTALLDISTLIST_MEMBER_ADDRESSES );
            rs = pstmt.executeQuery();

            while( rs.next() )
            {
                String sDistList;
                lDistListAddrRef = rs.getLong( 1 );
                String sAddr = rs.getString( 2 );
                String sQual = rs.getString( 3 );
                String sPrimaryBillingAddress = rs.getString( 4 );

                // Get the qualified address of the current distribution list.
                sDistList = (String)hashMapDistLists.get( "" + lDistListAddrRef );
                // Sometimes there are orphaned links.
                if( sDistList == null )
                    continue;

                // If sLastList then this been seen before, so reuse the 
                // collection.
                if( !sLastList.equals( sDistList ) )
                {
                    // Relies on the ORDER BY DISTLISTREF: all rows of one list are adjacent, so a
                    // new collection starts only when the list changes. Rows for refs 7, 7, 9 give
                    // list 7 two members and list 9 a new collection. Rows of one list that were
                    // not adjacent would replace its earlier collection.
                    results = new ArrayList();

                    // Map the qualified distribution list address to its
                    // member collection.
                    hashMapDistListTemp.put(
                        sDistList,
                        results );
                    sLastList = sDistList;
                }

                // Add the current row onto the end of the collection.
                String sCombinedAddress =
                    AddressUtilities.combineAddress(
                        sAddr,
                        sQual );
                // Duplicate members are kept here; processDistribution delivers each address once.
                // If several members are flagged Y in any case, the last row read wins.
                results.add( sCombinedAddress );

                // Add the primary billing address match.
                if( ( sPrimaryBillingAddress != null )
                && ( sPrimaryBillingAddress.equalsIgnoreCase( C_YES )
                ) )
                {
                    // Make sure the combines address is used so it is easy to compare.
                    hashMapDistListToPrimaryBillingAddressTemp.put(
                        sDistList,
                        sCombinedAddress );
                }
            }
            rs.close();
            // Cleared so the finally block does not close them a second time.
            rs = null;
            pstmt.close();
            pstmt = null;

            // Update the original instance so any existing references
            // will see the change.
            synchronized( hashMapDistListLock )
            {
                // Swapped under the same lock the readers take.
                hashMapDistList = hashMapDistListTemp;
                hashMapDistListToPrimaryBillingAddress =
                    hashMapDistListToPrimaryBillingAddressTemp;
            }
        }
        catch( SQLException sqle )
        {
            // Errors are logged, not thrown, so the cache keeps its previous contents.
            ICSLogger.fatal(
                "Received SQL error during fetch of distribution list information.",
                sqle );
        }
        catch( Exception e )
        {
            ICSLogger.fatal(
                "Received error during fetch of distribution list information.",
                e );
        }
        finally
        {
            try
            {
                if( rs != null )
                    rs.close();
                if( pstmt != null )
                    pstmt.close();
                // The connection is only freed through dbCon when both were obtained.
                if( con != null )
                    if( dbCon != null )
                        dbCon.freeConnection( con );
                con = null;
            }
            catch( SQLException sqle ) {}
        }

        return;
    }

    /**
     * Registers the given callback object.  This object receives callbacks
     * of type ACAFView when distribution lists are processed.
     * @param callback ACAFView
     */
    public void registerView( ACAFView callback )
    {
        synchronized( arrListViews )
        {
            // Counts are kept per thread, keyed by Thread.toString(). Only a thread's first
            // registration adds the callback; later ones only raise the count, even with a
            // different callback object. Registering twice gives a count of 2.
            Integer intObj = (Integer)hashMapThreadToCount.get( Thread.currentThread().toString() );
            if( intObj == null )
            {
                hashMapThreadToCount.put(
                    Thread.currentThread().toString(),
                    new Integer( 1 ) );
                arrListViews.add( callback );
                // The view is keyed by callback.toString(), and callbackViews matches on that key.
                hashMapViewToThread.put(
                    callback.toString(),
                    Thread.currentThread().toString() );
            }
            else
            {
                hashMapThreadToCount.put(
                    Thread.currentThread().toString(),
                    new Integer( intObj.intValue() + 1 ) );
            }
        }
    }

    /*
     * Unregisters the given callback object.
     * @param callback ACAFView
     */
    public void unregisterView( ACAFView callback )
    {
        synchronized( arrListViews )
        {
            Integer intObj = (Integer)hashMapThreadToCount.get( Thread.currentThread().toString() );
            // Unregistering without a prior register does nothing.
            if( intObj != null )
            {
                if( intObj.intValue() == 1 )
                {
                    // The callback is removed only when the thread's count is down to 1; with a
                    // count of 2, one unregister leaves the view in place.
                    arrListViews.remove( callback );
                    hashMapViewToThread.remove( callback.toString() );
                    hashMapThreadToCount.remove( Thread.currentThread().toString() );
                }
                else
                {
                    hashMapThreadToCount.put(
                        Thread.currentThread().toString(),
                        new Integer( intObj.intValue() - 1 ) );
                }
            }
        }
    }

    /**
     * Callback registered views with the ACAF event.  The views are locked
     * so the view collection does not change while processing the callbacks.
     * @param sSender String
     * @param sReceiver String
     * @param bCopy boolean
     * @param splitterResult InterChangeSplitterResult
     * @throws Throwable
     */
    protected void callbackViews(
        String sSender,
        String sReceiver,
        boolean bCopy,
        InterchangeSplitterResult splitterResult )
        throws Throwable
    {
        try
        {
            // The lock is held while views run, so register and unregister from other threads wait
            // until all callbacks return.
            synchronized( arrListViews )
            {
                String sThisThread = Thread.currentThread().toString();

                for( int nIdx = 0; nIdx < arrListViews.size(); nIdx++ )
                {
                    ACAFView view =
                        (ACAFView)arrListViews.get( nIdx );

                    // Only call back the views registered by the current thread.
                    String sAssociatedThread =
                        (String)hashMapViewToThread.get( view.toString() );

                    // Only views whose recorded thread string equals the current thread's are
                    // called back.
                    if( ( sAssociatedThread != null ) &&
                    ( sAssociatedThread.equals( sThisThread ) ) )
                    {
                        // Send back the copy update or the forward update.
                        if( bCopy )
                            view.onCopiedInterchange(
                                sReceiver,
                                splitterResult );
                        else
                            view.onForwardedInterchange(
                                sSender,
                                sReceiver,
                                splitterResult );
                    }
                }
            }
        }
        catch( Throwable t )
        {
            ICSLogger.fatal( "Received error during callback of views.", t );
            // Logged, then rethrown, so processDistribution stops and the error reaches its
            // caller.
            throw t;
        }
    }

    // The unique model instance.
    protected static ACAFModel modelInstance = null;

    // The actual single item being cached.
    private HashMap hashMapDistList = null;
    // Guards access to the cached distribution list maps.
    private Object hashMapDistListLock = new Object();

    // Maps each registered view to the thread that registered it.
    private HashMap hashMapViewToThread = null;

    // This is a number used to track the number of times a
    // thread is registered.  This allows only one instance of a registered callback
    // for a given thread.
    private HashMap hashMapThreadToCount = null;

    /**
     * Maps a top-level list address to its member flagged as the primary billing address, stored
     * in combined form; replaced only under hashMapDistListLock.
     */
    private HashMap hashMapDistListToPrimaryBillingAddress = null;

    /**
     * Selects each list once through its own address row; lists whose address is marked deleted
     * are left out.
     */
    private static final String SQL_SELECTALLDISTLISTS =
        "select distinct ADDRREF.ADDRREF, ADDRREF.ADDRESS, ADDRREF.QUALIFIER from DISTLIST,ADDRREF where DISTLIST.DISTLISTREF = ADDRREF.ADDRREF and ADDRREF.DELETED IS NULL";

    /**
     * The ORDER BY is required by the grouping in refresh(); FIRST_ROWS is an Oracle optimizer
     * hint. Members marked deleted are left out.
     */
    private static final String SQL_SELECTALLDISTLIST_MEMBER_ADDRESSES =
        "select  /*+ FIRST_ROWS */ DISTLIST.DISTLISTREF, ADDRREF.ADDRESS, ADDRREF.QUALIFIER, DISTLIST.PRIMARYBILLINGADDRESS from DISTLIST,ADDRREF where DISTLIST.MEMBERREF = ADDRREF.ADDRREF and ADDRREF.DELETED IS NULL ORDER BY DISTLISTREF";

    // Flag value marking a member as the primary billing address.
    private static final String C_YES = "Y";

    /**
     * This inner class allows the meta-data of a given distribution list
     * member address to persist when being cached in memory.
     */
    class DistListMember
    {
        String sQualifiedAddress = null;
        boolean bPrimaryBillingAddress = false;
    }
}
