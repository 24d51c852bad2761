/*
 * Builds the trading pair of one catalog in the database and sends interchanges between them the
 * way the program's asynchronous send does. The constructor derives users, numbers and addresses
 * from the catalog text, then remakes their rows through MailboxTestUsers. send writes the
 * interchange file and prepares the session, the session data and an in-progress XLOG row. It
 * hands them to the SendQueue bean, then rereads the XLOG row to report the outcome.
 */
package com.selravia.ics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import com.selravia.ics.MailboxTestUsers.User;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.ejb.icssvcs.SendQueueHome;
import com.selravia.ics.j2ee.threadmanagement.SendSession;
import com.selravia.ics.util.ILogHelper;

/**
 * The rows and sends that tests of the started program make for themselves: a trading pair of
 * two users of one catalog (sender user "T&lt;catalog&gt;001", receiver "T&lt;catalog&gt;002",
 * both known to the E/S node by config/StandInSignons.properties with the password
 * "pw&lt;catalog&gt;"), and a send of one interchange between them as the send queue runs it.
 */
public class ICSTestData {

    /** The APRF of the interchanges sent. */
    public static final String C_APRF = "ORDERS";

    public final User sender, receiver;
    public final String sPassword;
    public final String sSenderUser, sReceiverUser;
    public final long lSenderUserNo, lReceiverUserNo;
    /** Qualified EDI addresses. */
    public final String sSender, sReceiver;

    /**
     * Makes (again) the rows of the pair (MailboxTestUsers.createUser) and the partnership from
     * sender to receiver.
     *
     * @param sCatalog four digits
     */
    public ICSTestData(String sCatalog) throws Exception {
        // Only the last three digits become the catalog number. For "9910" that is 910, so the
        // sender's internal number is (1*1000+910)*1000+1 = 1910001 and the receiver's is 1910002.
        int nCatNo = Integer.parseInt(sCatalog) % 1000;
        sPassword = "pw" + sCatalog;
        sender = new User("T" + sCatalog + "001", sPassword, "T" + sCatalog + "SENDER", "ZZ", 1, nCatNo);
        receiver = new User("T" + sCatalog + "002", sPassword, "T" + sCatalog + "RECEIVER", "ZZ", 1, nCatNo);
        sSenderUser = sender.sUserNumber;
        sReceiverUser = receiver.sUserNumber;
        lSenderUserNo = sender.getInternalUserNumber();
        lReceiverUserNo = receiver.getInternalUserNumber();
        // The qualified address is address:qualifier, for example T9910SENDER:ZZ.
        sSender = sender.sAddress + ":" + sender.sQualifier;
        sReceiver = receiver.sAddress + ":" + receiver.sQualifier;
        // The rows are remade every time, so constructing the pair again clears what earlier runs
        // left in both mailboxes.
        MailboxTestUsers.createUser(sender);
        MailboxTestUsers.createUser(receiver);
        MailboxTestUsers.createPartnership(sender, receiver);
    }

    /**
     * The interchange the sender sends (MailboxTestUsers.interchange), with the given control reference.
     */
    public String interchange(String sControlRef) {
        return MailboxTestUsers.interchange(sender, receiver, sControlRef);
    }

    /**
     * Sends the interchange as es/Send leaves an asynchronous send for the send queue (the file in
     * the user's home, the XLOG row in progress) and runs it through the SendQueue bean.
     *
     * @return the XLOG row of the send after it
     */
    public XLogTable send(String sControlRef, String sServiceRef) throws Exception {
        File fileHome = new File("data/users/" + sSenderUser).getAbsoluteFile();
        fileHome.mkdirs();
        // The name written here must match the name set on the session below, because the session
        // points the send at <control ref>.EDI in the user's home.
        FileOutputStream fos = new FileOutputStream(new File(fileHome, sControlRef + ".EDI"));
        fos.write(interchange(sControlRef).getBytes("ISO-8859-1"));
        fos.close();

        // The same ILOG is given to the session, to setILog and to the XLOG row, which ties all
        // three to one send.
        long lILog = ILogHelper.getILog(lSenderUserNo);
        ICSUserSession session = new ICSUserSession(sSenderUser, sPassword, lILog, fileHome.getPath(), fileHome.getPath(), 'A',
                        lSenderUserNo);
        session.setFullyQualifiedUserHome(fileHome.getPath());
        session.setFileName(sControlRef + ".EDI");
        session.setILog(lILog);
        ICSUserSessionData data = new ICSUserSessionData();
        data.setServiceReference(sServiceRef);
        data.setSender(sSender);
        data.setReceiver(sReceiver);
        data.setOriginalSender(sSender);
        data.setOriginalReceiver(sReceiver);
        data.setClientControlNumber(sControlRef);
        data.setClientApplicationReference(C_APRF);

        XLogTable xlog = new XLogTable();
        xlog.lUserNo = lSenderUserNo;
        xlog.lLogNo = lILog;
        xlog.lSessionID = session.getSessionID();
        xlog.dtSessionStart = new Date();
        xlog.cSessionType = XLogTable.C_SESSIONTYPE_SEND;
        xlog.cStatus = XLogTable.C_STATUS_IN_PROGRESS;
        xlog.sSendServiceReference = sServiceRef;
        xlog.sSendSenderEDIAddress = sSender;
        xlog.sSendReceiverEDIAddress = sReceiver;
        xlog.sControlNumber = sControlRef;
        xlog.sApplicationReference = C_APRF;
        // The XLOG row exists, in progress, before the bean runs, as an asynchronous send leaves
        // it for the send queue.
        xlog.insert();

        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.SendQueue");
        SendQueueHome home = (SendQueueHome) PortableRemoteObject.narrow(ref, SendQueueHome.class);
        // A false result from process becomes an exception that names the control reference.
        if (!home.create().process(new SendSession(session, data))) {
            throw new Exception("The send queue failed to send " + sControlRef);
        }
        // The row is read into a new object because the local one still holds IN_PROGRESS. The
        // reread carries the status the send left.
        xlog = new XLogTable();
        xlog.select(lSenderUserNo, lILog);
        return xlog;
    }
}
