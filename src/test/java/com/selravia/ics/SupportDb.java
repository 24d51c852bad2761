/*
 * Gives the support tests their users, their ICSServiceSupport bean and a way to make the bean
 * broadcast an interchange again. user creates a user's rows at most once per digits in this JVM,
 * and setMade records which digits are done. rebroadcast writes the XLOG and failed IBHIST rows,
 * asks the bean through support to requeue, then polls IBHIST until the broadcast has ended.
 * userId turns digits into the three-digit user ID that both user and the callers' own rows use.
 */
package com.selravia.ics;

import static com.selravia.ics.HostTests.query;
import static com.selravia.ics.HostTests.update;

import java.util.HashSet;
import java.util.Set;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupportHome;

/**
 * The users of the tests of ICSServiceSupport and the jobs beside it, and their ICSServiceSupport
 * bean. The users are on catalog SUPP (node 77, catalog number 201), so user number 77201nnn is
 * user ID ASUPPnnn; each test class takes user digits and log numbers of its own.
 */
public class SupportDb
{
    /** The internal number of the first support user; user digits are added to it. */
    public static final long C_USER_BASE = 77201000L;

    /** The digits of the users made so far. */
    private static final Set<Integer> setMade = new HashSet<Integer>();

    /**
     * Makes the rows of the support user with the given digits (MailboxTestUsers.createUser), once:
     * password suppnn, address SUPUSRnnn:ZZ.
     *
     * @return its internal user number
     */
    public static synchronized long user(int nDigits) throws Exception
    {
        // The User is built on every call, so its number can be returned even when the rows
        // already exist; substring(5) drops "ASUPP", so digits 31 give ID ASUPP031, password
        // supp31 and address SUPUSR031.
        User user = new User(userId(nDigits), "supp" + nDigits, "SUPUSR" + userId(nDigits).substring(5), "ZZ", 77, 201);
        // Set.add returns false for digits already added, so createUser runs once per digits; the
        // method is synchronized so two threads cannot both add and create.
        if (setMade.add(nDigits))
        {
            MailboxTestUsers.createUser(user);
        }
        return user.getInternalUserNumber();
    }

    /**
     * Has ICSServiceSupport broadcast again an interchange of a support user (position 1, copy 0,
     * its IC row made by the caller) whose image broadcast on the mailbox event queue failed: makes
     * the session's XLOG row and the failed broadcast's IBHIST row, requeues the broadcast and waits
     * until its transaction has ended under a new event.
     *
     * @return the new event UID of the broadcast
     */
    public static String rebroadcast(long lUser, long lILog, String sEventQueue) throws Exception
    {
        // The session id is the log number itself, so each log number gives one session row; both
        // rows are written before the requeue call, which names the same user, log, position 1,
        // copy 0 and queue.
        update("INSERT INTO XLOG (USERNO, LOGNO, SESSIONID, STATUS, SESSIONTYPE, ACCESSMETHOD) VALUES (?, ?, ?, ?, ?, ?)",
                        lUser, lILog, lILog, "C", "S", "T");
        // EVENTUID starts as "FAILED"; the wait below counts the broadcast as answered only once a
        // new event UID has replaced it.
        update("INSERT INTO IBHIST (USERNO, LOGNO, ICPOSITION, COPYNO, MBXEVENTQUEUE, TRXNSTART, TRXNSTATUS, EVENTUID)"
                        + " VALUES (?, ?, ?, ?, ?, SYSDATE, ?, ?)", lUser, lILog, 1, 0, sEventQueue, 100, "FAILED");
        // A refused requeue fails at once instead of running out the 30 second wait.
        if (!support().requeueImageBroadcast(lUser, lILog, 1, 0, sEventQueue))
        {
            throw new AssertionError("the broadcast of ILOG " + lILog + " was not requeued");
        }
        String sWhere = " FROM IBHIST WHERE USERNO = ? AND LOGNO = ?";
        // Both queries run again on each poll; TRXNEND alone is not enough, and the EVENTUID must
        // also have moved off "FAILED".
        HostTests.waitFor("the broadcast of ILOG " + lILog + " answered", 30000L, () -> query("SELECT TRXNEND" + sWhere, lUser,
                        lILog) != null && !"FAILED".equals(query("SELECT EVENTUID" + sWhere, lUser, lILog)));
        // Read once more after the wait, so the UID returned is the one the condition saw change.
        return query("SELECT EVENTUID" + sWhere, lUser, lILog);
    }

    /**
     * Looks ICSServiceSupport up by its global name and creates a bean, as a client does.
     */
    public static ICSServiceSupport support() throws Exception
    {
        // The name is looked up with a fresh InitialContext on each call, so each caller gets its
        // own bean.
        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport");
        // The looked-up object is narrowed to the home interface before create is called on it.
        return ((ICSServiceSupportHome) PortableRemoteObject.narrow(ref, ICSServiceSupportHome.class)).create();
    }

    /**
     * The user ID of the support user with the given digits.
     */
    public static String userId(int nDigits)
    {
        // Pads with two zeros and keeps the last three characters: 31 gives "0031" then "031", and
        // 5 gives "005"; 1234 gives "001234" then "234", so only the last three digits count.
        String s = "00" + nDigits;
        return "ASUPP" + s.substring(s.length() - 3);
    }
}
