package com.selravia.ics.sessioncontext;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;

/**
 * SessionContextFactory is a class used to create user session objects, which allows
 * the caller to obtain both and ICSUserSession and ICSUserSessionData objects for
 * use in ICS service methods.
 */

public class SessionContextFactory
{
    /**
     * This factory method is used to obtain an instance of the SessionContextFactory.
     *
     * @return Returns a new instance of the SessionContextFactory class.
     */

    public static SessionContextFactory getInstance()
    {
        // Each call returns a new instance, but all instances share the static thread-local
        // holders. On one thread, what one instance binds another instance reads.
        return new SessionContextFactory();
    }

    /**
     * SessionContextFactory constructor.
     *
     */

    protected SessionContextFactory()
    {
        // The two factories hold no state of their own beyond the static thread locals. Creating
        // them per instance does not separate sessions.
        userSessionFactory = new ICSUserSessionContextFactory();
        userSessionDataFactory = new ICSUserSessionDataContextFactory();
    }

    /**
     * This method creates the ICSUserSession object.
     *
     * @return A newly created (or existing) ICSUserSession object
     */

    public ICSUserSession createICSUserSessionContext()
    {
        // Returns the bound session or null. No session is built here.
        return userSessionFactory.createICSUserSessionContext();
    }

    /**
     * This method creates the ICSUserSessionData object.
     *
     * @return A newly created (or existing) ICSUserSessionData object
     */

    public ICSUserSessionData createICSUserSessionDataContext()
    {
        return userSessionDataFactory.createICSUserSessionDataContext();
    }

    /**
     * This method binds the ICSUserSession object to an inheritable thread local on the calling thread.
     *
     * @param userSession ICSUserSession instance
     */

    public void bindUserSession(ICSUserSession userSession)
    {
        userSessionFactory.bindToThread(userSession);
    }

    /**
     * This method binds the ICSUserSessionData object to a thread local on the calling thread.
     *
     * @param userSession ICSUserSession instance
     * @param userSessionData ICSUserSessionData instance
     */

    public void bindUserSessionData(ICSUserSession userSession, ICSUserSessionData userSessionData)
    {
        // The session link is set only on non-null data. A null argument is still bound and clears
        // this thread's data.
        if (userSessionData != null)
        {
            userSessionData.setUserSession(userSession);
        }

        // This uses a plain ThreadLocal, unlike the user session, so child threads do not see the
        // data.
        userSessionDataFactory.bindToThread(userSessionData);
    }

    /**
     * This method creates a new ICSUserSession based on information gathered from
     * the XLOG table.
     *
     * @param lUserNumber Trading Partner User Number
     * @param lLogNo Document log number
     *
     * @return A newly created ICSUserSession object
     */

    public ICSUserSession createUserSessionFromXLOG(long lUserNumber, long lLogNo)
    {
        // The result is not bound to the thread. Pass it to bindUserSession to make it current.
        // Null if there is no XLOG row; any other error is thrown as a RuntimeException.
        return userSessionFactory.createUserSendSessionFromXLOG(lUserNumber, lLogNo);
    }

    /**
     * This method creates a user session data object based on the parameters provided.
     *
     * @param lUserNumber Trading Partner User Number
     * @param lILog Document interchange log value
     * @param nICPosition Document interchange position
     * @param nCopyNo Document interchange copy number
     *
     * @return A newly created ICSUserSessionData instance.
     */

    public ICSUserSessionData createSendUserSessionDataFromIC(long lUserNumber, long lILog,
                                                      int nICPosition,
                                                      int nCopyNo)
    {
        // Null if there is no IC row or on any error. The result is not bound to the thread.
        return userSessionDataFactory.createSendUserSessionDataFromIC(lUserNumber, lILog, nICPosition, nCopyNo);
    }

    /**
     * These fields hold the user session and user session data factories used by the SessionContextFactory.
     *
     */

    private ICSUserSessionContextFactory userSessionFactory = null;
    private ICSUserSessionDataContextFactory userSessionDataFactory = null;
}
