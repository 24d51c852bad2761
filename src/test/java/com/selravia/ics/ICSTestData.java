package com.selravia.ics;

import static com.selravia.ics.HostTests.update;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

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

    public final String sCatalog;
    public final String sPassword;
    public final String sSenderUser, sReceiverUser;
    public final long lSenderUserNo, lReceiverUserNo;
    /** Qualified EDI addresses, TUNs the user numbers. */
    public final String sSender, sReceiver;

    /**
     * Makes (again) the rows of the pair: EDXCATA, USERS, ADDRREF and an explicit trading
     * partnership from sender to receiver; removes the XLOG rows of earlier runs.
     *
     * @param sCatalog four digits
     */
    public ICSTestData(String sCatalog) throws Exception {
        this.sCatalog = sCatalog;
        sPassword = "pw" + sCatalog;
        sSenderUser = "T" + sCatalog + "001";
        sReceiverUser = "T" + sCatalog + "002";
        int nCatNo = Integer.parseInt(sCatalog) % 1000;
        lSenderUserNo = (1000L + nCatNo) * 1000L + 1;
        lReceiverUserNo = lSenderUserNo + 1;
        sSender = "T" + sCatalog + "SENDER:ZZ";
        sReceiver = "T" + sCatalog + "RECEIVER:ZZ";
        update("DELETE FROM EDXCATA WHERE CATALOGID = ?", sCatalog);
        update("INSERT INTO EDXCATA (CATALOGID, NODEID, CATNO) VALUES (?, ?, ?)", sCatalog, 1, nCatNo);
        update("DELETE FROM USERS WHERE USERNO IN (?, ?)", lSenderUserNo, lReceiverUserNo);
        String sInsertUser = "INSERT INTO USERS (USERNO, MAILBOXRETENTION) VALUES (?, ?)";
        update(sInsertUser, lSenderUserNo, 30);
        update(sInsertUser, lReceiverUserNo, 30);
        update("DELETE FROM ADDRREF WHERE USERNO IN (?, ?)", lSenderUserNo, lReceiverUserNo);
        String sInsertAddr = "INSERT INTO ADDRREF (ADDRREF, USERNO, ADDRESS, QUALIFIER, ADDRSTRU, TUN) VALUES (?, ?, ?, ?, ?, ?)";
        update(sInsertAddr, lSenderUserNo, lSenderUserNo, "T" + sCatalog + "SENDER", "ZZ", "ANY", sSenderUser);
        update(sInsertAddr, lReceiverUserNo, lReceiverUserNo, "T" + sCatalog + "RECEIVER", "ZZ", "ANY", sReceiverUser);
        update("DELETE FROM TP WHERE SNDRUSERNO = ?", lSenderUserNo);
        update("INSERT INTO TP (SNDRADDRREF, RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, SNDCHARGES, RCVCHARGES, STORCHARGES, "
                        + "DIALCHARGES, TPSTATUS) VALUES (?, ?, ?, ?, 'S', 'R', 'R', 'R', 'A')",
                        lSenderUserNo, lReceiverUserNo, lSenderUserNo, lReceiverUserNo);
        update("DELETE FROM XLOG WHERE USERNO = ?", lSenderUserNo);
    }

    /**
     * Returns the EDIFACT interchange the sender sends, with the given control reference.
     */
    public String interchange(String sControlRef) {
        return "UNB+UNOA:3+" + sSender + "+" + sReceiver + "+240102:1030+" + sControlRef + "'UNH+1+" + C_APRF
                        + ":D:96A:UN'UNT+2+1'UNZ+1+" + sControlRef + "'";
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
        FileOutputStream fos = new FileOutputStream(new File(fileHome, sControlRef + ".EDI"));
        fos.write(interchange(sControlRef).getBytes("ISO-8859-1"));
        fos.close();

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
        xlog.insert();

        Object ref = new InitialContext().lookup("com.selravia.ics.j2ee.ejb.icssvcs.SendQueue");
        SendQueueHome home = (SendQueueHome) PortableRemoteObject.narrow(ref, SendQueueHome.class);
        if (!home.create().process(new SendSession(session, data))) {
            throw new Exception("The send queue failed to send " + sControlRef);
        }
        xlog = new XLogTable();
        xlog.select(lSenderUserNo, lILog);
        return xlog;
    }
}
