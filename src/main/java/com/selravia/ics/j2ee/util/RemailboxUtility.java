package com.selravia.ics.j2ee.util;

import com.selravia.ics.gpcache.GPCache;
import com.selravia.ics.j2ee.db.ICTable;
import com.selravia.ics.j2ee.db.UsersTableHelper;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupportHome;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This class is used to process a URET-List and perform the actions of "re-queuing" the
 * previously sent data for each listed service reference.
 */
public class RemailboxUtility {

   /**
    * Entry point for list content already in memory. It delegates to the byte-array processFile,
    * which reports only to the log, and turns any exception into a logged false.
    */
   public static boolean processURETList(byte[] barrFile, Writer pw, boolean bForBrowserOutput) {
      // The whole raw list is logged as text decoded with the platform default charset before any
      // parsing.
      ICSLogger.warn("Process URET List being ran with raw data file: " + new String(barrFile));
      try {
         return processFile(barrFile, pw, bForBrowserOutput);
      } catch (Exception e) {
         ICSLogger.error("Encountered error during URET-List processing.", e);
         return false;
      }
   }



   /**
    * Entry point for a list on disk. It writes progress to pw, adding a <br/> after each message
    * when bForBrowserOutput is set. It returns false for a missing file or for any exception,
    * whose message is also written to pw.
    */
   public static boolean processURETList(String sFileName, Writer pw, boolean bForBrowserOutput) {
      try {
         if (bForBrowserOutput) {
            pw.write("<br/>");
         }
         File f = new File(sFileName);
         if (f.exists() == false) {
            pw.write("The URET-List file " + sFileName + " does not exist.");
            if (bForBrowserOutput) {
               pw.write("<br/>");
            }
            ICSLogger.error("The URET-List file " + sFileName + " does not exist.");
            return false;
         }
         return processFile(f, pw, bForBrowserOutput);
      } catch (Exception e) {
         // A failure while writing the message is ignored so that the original error still reaches
         // the log.
         try {
            pw.write(e.getMessage());
         } catch (Exception pwe) {
         }
         ICSLogger.error("Encountered error during URET-List processing.", e);
         return false;
      }
   }



   /**
    * Returns true only after every list line has been handled, and false on a node mismatch.
    * Parse, lookup and requeue failures propagate as exceptions, and lines requeued before the
    * failure stay requeued.
    */
   protected static boolean processFile(File f, Writer pw, boolean bForBrowserOutput) throws Exception {
      String sNode = null;
      String sLine = null;
      LineNumberReader lnr = new LineNumberReader(new FileReader(f));
      InitialContext ctx = null;
      try {
         // the target node number follows the last colon on line 3
         while ((sLine = lnr.readLine()) != null) {
            // getLineNumber counts the lines read so far, so it is 3 right after the third
            // readLine.
            if (lnr.getLineNumber() != 3) {
               continue;
            }
            sLine = sLine.trim();
            int nIdx = sLine.lastIndexOf(":");
            sNode = sLine.substring(nIdx + 1, sLine.length());
            sNode = sNode.trim();
            // Only the first whitespace-separated token after the last colon is kept; for example,
            // "Node: 12 extra" gives "12". With no colon, lastIndexOf returns -1 and the whole
            // line is used.
            StringTokenizer st = new StringTokenizer(sNode);
            if (st.hasMoreTokens()) {
               sNode = st.nextToken();
            }
            break;
         }

         // If the list has fewer than three lines, sNode is still null here and parseInt throws,
         // which aborts the run.
         int nNode = Integer.parseInt(sNode);
         ICSServiceProperties serviceProps = new ICSServiceProperties();
         // The configured Node value holds the node number in its millions; for example, 12003456
         // / 1000000 gives 12, and this must equal the list's node.
         int nThisNode = serviceProps.getIntegerProperty("Node") / 1000000;
         if (nNode != nThisNode) {
            pw.write("The file " + f.getCanonicalPath() + " is not executable for this node.");
            if (bForBrowserOutput) {
               pw.write("<br/>");
            }
            ICSLogger.error("The file " + f.getCanonicalPath() + " is not executable for this node.");
            return false;
         }

         lnr.readLine();
         lnr.readLine();
         while ((sLine = lnr.readLine()) != null) {
            String sRedirectSuppressionCheck = sLine.trim();
            // A directive of the form SET_REDIRECT;userNumber;redirectNode blocks in
            // verifyUserRecord until the USERS record reflects it. If a token is missing,
            // StringTokenizer throws NoSuchElementException.
            if (sRedirectSuppressionCheck.startsWith("SET_REDIRECT")) {
               StringTokenizer st = new StringTokenizer(sRedirectSuppressionCheck, ";");
               st.nextToken();
               String sSecondToken = st.nextToken();
               String sThirdToken = st.nextToken();
               verifyUserRecord(Long.parseLong(sSecondToken), sThirdToken);
               continue;
            }
            String sServiceRef = sLine.trim();
            ICTable icTbl = new ICTable();
            // The reference is tried first as a service reference and then as an internal one. The
            // matched row supplies the sender user, log number, IC position and copy number for
            // the requeue.
            if (icTbl.select(sServiceRef) == true || icTbl.selectByInternalServiceRef(sServiceRef) == true) {
               ctx = new InitialContext();
               Object objHome = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport");
               ICSServiceSupportHome home = (ICSServiceSupportHome) PortableRemoteObject.narrow(objHome, ICSServiceSupportHome.class);
               // A new EJB instance is created for each entry and removed after its requeue.
               ICSServiceSupport theEjb = home.create();
               long lNewLogNo = theEjb.requeueDataForRedirectReversion(icTbl.lSenderUserNo, icTbl.lSenderLogNo, icTbl.nSenderICPosition, (int) icTbl.lCopyNo);
               pw.write("IC with service reference " + sServiceRef + " was successfully re-submitted with ILOG of " + lNewLogNo);
               if (bForBrowserOutput) {
                  pw.write("<br/>");
               }
               ICSLogger.error("IC with service reference " + sServiceRef + " was successfully re-submitted with ILOG of " + lNewLogNo);
               theEjb.remove();
            } else {
               pw.write("IC record NOT present for service reference " + sServiceRef);
               if (bForBrowserOutput) {
                  pw.write("<br/>");
               }
               ICSLogger.error("IC record NOT present for service reference " + sServiceRef);
            }
         }
         pw.write("Process of URET-List has successfully completed.");
         if (bForBrowserOutput) {
            pw.write("<br/>");
         }
         ICSLogger.info("Process of URET-List has successfully completed.");
      } finally {
         try {
            // Flushing in finally lets messages written before a failure reach the caller.
            pw.flush();
            if (lnr != null) {
               lnr.close();
            }
         } catch (IOException ioe) {
         }
         if (ctx != null) {
            try {
               ctx.close();
            } catch (NamingException ne) {
            }
         }
      }
      return true;
   }



   /**
    * Follows the same parsing and requeue steps as the File overload, but results go only to the
    * log; a node mismatch writes nothing to pw.
    */
   protected static boolean processFile(byte[] barrData, Writer pw, boolean bForBrowserOutput) throws Exception {
      String sNode = null;
      String sLine = null;
      // The bytes are decoded with the platform default charset.
      LineNumberReader lnr = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(barrData)));
      InitialContext ctx = null;
      try {
         // the target node number follows the last colon on line 3
         while ((sLine = lnr.readLine()) != null) {
            if (lnr.getLineNumber() != 3) {
               continue;
            }
            sLine = sLine.trim();
            int nIdx = sLine.lastIndexOf(":");
            sNode = sLine.substring(nIdx + 1, sLine.length());
            sNode = sNode.trim();
            StringTokenizer st = new StringTokenizer(sNode);
            if (st.hasMoreTokens()) {
               sNode = st.nextToken();
            }
            break;
         }

         int nNode = Integer.parseInt(sNode);
         ICSServiceProperties serviceProps = new ICSServiceProperties();
         int nThisNode = serviceProps.getIntegerProperty("Node") / 1000000;
         if (nNode != nThisNode) {
            ICSLogger.error("The file is not executable for this node.");
            return false;
         }

         lnr.readLine();
         lnr.readLine();
         while ((sLine = lnr.readLine()) != null) {
            String sRedirectSuppressionCheck = sLine.trim();
            if (sRedirectSuppressionCheck.startsWith("SET_REDIRECT")) {
               StringTokenizer st = new StringTokenizer(sRedirectSuppressionCheck, ";");
               st.nextToken();
               String sSecondToken = st.nextToken();
               String sThirdToken = st.nextToken();
               verifyUserRecord(Long.parseLong(sSecondToken), sThirdToken);
               continue;
            }
            String sServiceRef = sLine.trim();
            ICTable icTbl = new ICTable();
            if (icTbl.select(sServiceRef) == true || icTbl.selectByInternalServiceRef(sServiceRef) == true) {
               ctx = new InitialContext();
               Object objHome = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceSupport");
               ICSServiceSupportHome home = (ICSServiceSupportHome) PortableRemoteObject.narrow(objHome, ICSServiceSupportHome.class);
               ICSServiceSupport theEjb = home.create();
               long lNewLogNo = theEjb.requeueDataForRedirectReversion(icTbl.lSenderUserNo, icTbl.lSenderLogNo, icTbl.nSenderICPosition, (int) icTbl.lCopyNo);
               ICSLogger.warn("IC with service reference " + sServiceRef + " was successfully re-submitted with ILOG of " + lNewLogNo);
               theEjb.remove();
            } else {
               ICSLogger.error("IC record NOT present for service reference " + sServiceRef);
            }
         }
         ICSLogger.info("Process of URET-List has successfully completed.");
      } finally {
         try {
            if (lnr != null) {
               lnr.close();
            }
         } catch (IOException ioe) {
         }
         if (ctx != null) {
            try {
               ctx.close();
            } catch (NamingException ne) {
            }
         }
      }
      return true;
   }



   /**
    * Polls the USERS row for lUserNumber until its redirect node id matches the directive. The
    * value "000" expects the user's own node, lUserNumber / 1000000 (for example, 12000345 gives
    * 12). Any other value is parsed as the expected node id.
    */
   protected static void verifyUserRecord(long lUserNumber, String sRedirectNodeID) throws Exception {
      int nNode = (int) (lUserNumber / 1000000);
      ICSServiceProperties serviceProps = new ICSServiceProperties();

      // With the default 180000 ms and 10 tries, each recheck waits 18000 ms, so a check that
      // keeps failing blocks for about three minutes.
      long lReplicationWaitTime = serviceProps.getLongPropertyOrDefault("RemailboxUtilWaitTime", 180000);
      int nMaxRetryCount = 10;
      long lRecheckInterval = lReplicationWaitTime / nMaxRetryCount;

      try {
         boolean bIsReplicated = false;
         int iNoOfTrial = 0;
         // The row is reread on each pass. The thread sleeps only after a mismatch, and the loop
         // ends on a match or after the tenth failed check.
         do {
            UsersTableHelper userTableHelper = new UsersTableHelper();
            userTableHelper.select(lUserNumber);
            if (sRedirectNodeID.equalsIgnoreCase("000") && nNode == (userTableHelper.nRedirectNodeId))
               bIsReplicated = true;
            else if (sRedirectNodeID.equalsIgnoreCase("000") == false && Integer.parseInt(sRedirectNodeID) == userTableHelper.nRedirectNodeId) {
               bIsReplicated = true;
            } else {
               iNoOfTrial++;
               Thread.sleep(lRecheckInterval);
            }
         } while ((bIsReplicated == false) && (iNoOfTrial < nMaxRetryCount));

         if (!bIsReplicated) {
            ICSLogger
                  .warn("REMAILBOX USER CHECK: Redirect node id is not yet replicated to operation node: " + lUserNumber);
            throw new Exception("REMAILBOX USER CHECK: Redirect node id is not yet replicated to operation node: "
                  + lUserNumber);
         }

         // GPCache is cleared only after a confirmed match.
         GPCache.clearCache();
         return;

      } catch (Exception ee) {
         // Every failure, including the timeout thrown above and a non-numeric node id, is logged
         // as fatal and rethrown, which aborts the list being processed.
         ICSLogger
               .fatal(
                     "REMAILBOX USER CHECK: Failed check USERS redirectnodeid record based on REDIRECT directive.", ee);
         throw ee;
      }
   }

}
