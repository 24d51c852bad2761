package com.selravia.ics;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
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

    /** The ICS database of WEB-INF/resources.xml. */
    public static final String C_ICS_URL = "jdbc:standin:oracle:file:./data/db/ics;MODE=Oracle;NON_KEYWORDS=OFFSET;AUTO_SERVER=TRUE;"
                    + "INIT=RUNSCRIPT FROM 'classpath:schema/ics.sql'";

    /** The DCTS database of WEB-INF/resources.xml. */
    public static final String C_DCTS_URL = "jdbc:standin:oracle:file:./data/db/dcts;MODE=Oracle;AUTO_SERVER=TRUE;"
                    + "INIT=RUNSCRIPT FROM 'classpath:schema/dcts.sql'";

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
        Object[] senderUser = { lSenderUserNo }, receiverUser = { lReceiverUserNo };
        execute(C_ICS_URL, "DELETE FROM EDXCATA WHERE CATALOGID = ?", new Object[] { sCatalog });
        execute(C_ICS_URL, "INSERT INTO EDXCATA (CATALOGID, NODEID, CATNO) VALUES (?, ?, ?)", new Object[] { sCatalog, 1, nCatNo });
        execute(C_ICS_URL, "DELETE FROM USERS WHERE USERNO = ?", senderUser, receiverUser);
        execute(C_ICS_URL, "INSERT INTO USERS (USERNO, MAILBOXRETENTION) VALUES (?, ?)", new Object[] { lSenderUserNo, 30 },
                        new Object[] { lReceiverUserNo, 30 });
        execute(C_ICS_URL, "DELETE FROM ADDRREF WHERE USERNO = ?", senderUser, receiverUser);
        execute(C_ICS_URL, "INSERT INTO ADDRREF (ADDRREF, USERNO, ADDRESS, QUALIFIER, ADDRSTRU, TUN) VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[] { lSenderUserNo, lSenderUserNo, "T" + sCatalog + "SENDER", "ZZ", "ANY", sSenderUser },
                        new Object[] { lReceiverUserNo, lReceiverUserNo, "T" + sCatalog + "RECEIVER", "ZZ", "ANY", sReceiverUser });
        execute(C_ICS_URL, "DELETE FROM TP WHERE SNDRUSERNO = ?", senderUser);
        execute(C_ICS_URL, "INSERT INTO TP (SNDRADDRREF, RCVRADDRREF, SNDRUSERNO, RCVRUSERNO, SNDCHARGES, RCVCHARGES, STORCHARGES, "
                        + "DIALCHARGES, TPSTATUS) VALUES (?, ?, ?, ?, 'S', 'R', 'R', 'R', 'A')",
                        new Object[] { lSenderUserNo, lReceiverUserNo, lSenderUserNo, lReceiverUserNo });
        execute(C_ICS_URL, "DELETE FROM XLOG WHERE USERNO = ?", senderUser);
    }

    /**
     * Runs parameterised statements on the given database, each with its values.
     */
    public static void execute(String sUrl, String sSql, Object[]... arrValues) throws Exception {
        Class.forName("standin.oracle.Driver");
        Connection con = DriverManager.getConnection(sUrl, "ICS", "ics");
        try {
            PreparedStatement pstmt = con.prepareStatement(sSql);
            for (Object[] values : arrValues) {
                for (int i = 0; i < values.length; i++) {
                    pstmt.setObject(i + 1, values[i]);
                }
                pstmt.executeUpdate();
            }
            pstmt.close();
        } finally {
            con.close();
        }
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
