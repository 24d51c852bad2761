package com.selravia.ics.sessioncontext;

import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.util.UserDirectories;

/**
 * ICSUserSessionContextFactory is a thread-local based factory object used to instantiate and maintain
 * the caller's ICSUserSession object.
 *
 */

class ICSUserSessionContextFactory
{
    /**
     * ICSUserSessionContextFactory constructor.
     *
     */

    protected ICSUserSessionContextFactory()
    {
    }

    /**
     * This method obtains the thread-local ICSUserSession context.
     *
     * @return created ICSUserSession context.
     */

    protected ICSUserSession createICSUserSessionContext()
    {
        // Returns whatever was last bound on this thread, or the value inherited from the parent
        // thread when this thread was started. Returns null if nothing was bound. Nothing is
        // created here, whatever the method name says.
        return (ICSUserSession)tlsUserSession.get();
    }

    /**
     * This method binds a user session object to the thread-local storage area.
     *
     * @param userSession Object to bind to the thread.
     */

    protected void bindToThread(ICSUserSession userSession)
    {
        // Threads started from this thread after this call inherit the session, because the holder
        // is an InheritableThreadLocal. Binding null makes later reads on this thread return null.
        tlsUserSession.set(userSession);
    }

    /**
     * This method creates a complete ICSUserSession given specified user number and log number parameters.
     *
     * @param lUserNumber Trading Partner User Number
     * @param lLogNo Document log number
     *
     * @return created ICSUserSession context, or null if not found
     */

    protected ICSUserSession createUserSendSessionFromXLOG(long lUserNumber,
                                                           long lLogNo)
    {
        try
        {
            XLogTable xlogtbl = new XLogTable();
            // No matching XLOG row for this user and log number gives null rather than an
            // exception.
            if (!xlogtbl.select(lUserNumber, lLogNo))
            {
                return null;
            }

            ICSServiceProperties serviceProps = new ICSServiceProperties();

            String sUserNumber = CatalogTableHelper.buildUserNumber(lUserNumber);

            String sUserHomeDir = UserDirectories.getUserHome(sUserNumber, serviceProps);
            String sNFSDir = serviceProps.getProperty("NFSBaseDir");

            // The session id and access method come from the XLOG row just selected. The second
            // argument is always an empty string.
            ICSUserSession userSession = new ICSUserSession(sUserNumber, "", xlogtbl.lSessionID,
                                                            sUserHomeDir, sNFSDir,
                                                            xlogtbl.cAccessMethod, lUserNumber);

            //--------------------------------------------------------
            // build the fully qualified user home directory.
            //--------------------------------------------------------
            userSession.setFullyQualifiedUserHome(UserDirectories.getFullyQualifiedUserHome(sUserNumber, serviceProps));
            userSession.setILog(lLogNo);

            return userSession;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Unable to build user session from XLOG for user " + lUserNumber
                                       + ", log " + lLogNo, e);
        }

    }

    /**
     * The tlsUserSession field holds a static reference to the InheritableThreadLocal object in which
     * the caller's ICSUserSession object is stored.
     *
     */

    private static InheritableThreadLocal tlsUserSession = new InheritableThreadLocal();

}
