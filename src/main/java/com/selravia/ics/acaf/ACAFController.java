package com.selravia.ics.acaf;

import com.selravia.ics.exceptions.ServiceException;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.mvc.DataController;
import com.selravia.ics.service.IService;

/**
 * This class manages the access to the ACAF data.
 * 
 */
public class ACAFController
    extends DataController
    implements IService
{
    /**
     * A distinct String object, not the interned literal, so wait and notify on this monitor
     * cannot be shared with other code locking the same literal.
     */
    private String mutex = new String( "ACAFController Service Mutex" );

    /**
     * @see com.selravia.ics.service.IService#alive()
     */
    public boolean alive()
        throws ServiceException
    {
        return true;
    }

    /**
     * @see com.selravia.ics.service.IService#initialize(String[])
     */
    public void initialize( String[] args )
        throws ServiceException
    {
        try
        {
            ACAFModel mdl = new ACAFModel();
            // initializeService() builds and refreshes its own shared instance; mdl is only used
            // to make that call.
            mdl.initializeService();
            // run() refreshes the shared model; terminateCacheTimer() in uninitialize() stops
            // these refreshes.
            createCacheTimer( 300000L );
        }
        catch( Exception e )
        {
            ICSLogger.error(
                0L,
                "ACFMSRVC",
                "Received error during initialization of ACAFService.",
                e );

            throw new ServiceException( e.getMessage( ) );
        }

        // Go into a wait state until we are asked to shutdown.
        synchronized( mutex )
        {
            try
            {
                // Blocks the initialize caller until uninitialize() calls notify; an interrupt
                // also ends the wait and returns.
                mutex.wait();
            }
            catch( InterruptedException ie )
            {
            }
        }

    }

    /**
     * @see com.selravia.ics.service.IService#uninitialize()
     */
    public void uninitialize()
        throws ServiceException
    {
        try
        {
            // This will shutdown the TimerTask threads
            terminateCacheTimer( );
            // Wake up the waiting initialize call.
            synchronized( mutex )
            {
                mutex.notify();
            }
        }
        catch( Exception e )
        {
            ICSLogger.error(
                0L,
                "ACFMSRVC",
                "Received error during uninitialization of ACAFService.",
                e );
        }
    }

    /**
     * Refreshes the cached distribution list data.
     */
    public void run()
    {
        try
        {
            // Null until initializeService() has stored the shared instance; errors are swallowed
            // so a failed refresh never leaves run().
            ACAFModel dataModel = ACAFModel.getInstance();
            if( dataModel != null )
                dataModel.refresh();
        }
        catch( Exception e ) {}

        return;
    }

}
