package com.selravia.ics.j2ee.util;

import com.selravia.ics.exceptions.NoTransactionException;
import com.selravia.ics.exceptions.TransactionException;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.TransactionQueueEvent;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Handles transaction processing by queueing commit and rollback events for pending transactions.
 */

public class TransactionHelper
{
   /**
    * MessageFormat pattern: {0} is the internal user number, {1} the log number. Long arguments
    * use locale number formatting, so 12345 can appear as "12,345".
    */
   private static String sNoPendingTransactions = "No pending transactions were found for user "
                                                + "[{0}] and log number [{1}]";

   /**
    * Payload of a TransactionQueueEvent. Because it is Serializable, serializing it also needs the
    * ICSUserSession held in userSession to be serializable.
    */
   public static class TransactionEventData implements Serializable
   {
      /**
       * Constant representing a commit transaction type
       */
      public static final int C_COMMIT_TRANS_TYPE   = 1;

      /**
       * Constant representing a rollback transaction type
       */
      public static final int C_ROLLBACK_TRANS_TYPE = 2;

      private ICSUserSession  userSession;

      /**
       * Meant to hold C_COMMIT_TRANS_TYPE or C_ROLLBACK_TRANS_TYPE; the constructor accepts any
       * int without checking.
       */
      private int             transType;

      public TransactionEventData(int transType)
      {
         this.transType = transType;
      }

      /**
       * @return Returns the transType: C_COMMIT_TRANS_TYPE for commit, C_ROLLBACK_TRANS_TYPE for
       *         rollback
       */
      public int getTransType()
      {
         return transType;
      }

      public void setUserSession(ICSUserSession userSession)
      {
         this.userSession = userSession;
      }

      public ICSUserSession getUserSession()
      {
         return userSession;
      }
   }

   /**
    * Creates a transaction queue event to cause the transaction to be committed.
    * 
    * @param session The user session.
    * @throws NoTransactionException Thrown if no transaction can be found.
    * @throws TransactionException Thrown if an error occurs processing the transaction.
    */

   public static void commit(ICSUserSessionInterface session) throws NoTransactionException,
            TransactionException
   {
      // Identify the transaction
      ICSUserSession userSession = (ICSUserSession)((ICSUserSession)session).clone();
      // Ownership is taken before anything is queued, so a missing pending entry throws
      // NoTransactionException and no commit event is ever queued.
      assumeOwnershipOfPendingXLog(userSession);

      // Now put the event to the specific queue
      TransactionEventData eventData = new TransactionEventData(
               TransactionEventData.C_COMMIT_TRANS_TYPE);
      eventData.setUserSession(userSession);
      TransactionQueueEvent transQueueEvent = new TransactionQueueEvent(eventData);

      // The commit only happens later on the default transaction queue; returning from this method
      // does not mean the transaction has been committed.
      EEEQueueManager.startEvent(EEEQueueManager.getDefaultTransactionQueue(), transQueueEvent);

      ICSLogger.info(userSession.getSessionID(), "SYSTEM", "Assumed ownership "
               + "to commit transaction for user number ["
               + userSession.getInternalUserNumber() + "] and rlog number ["
               + userSession.getILog() + "]");
   }

   /**
    * Creates a transaction queue event to cause the transaction to be rolled back.
    * 
    * @param session The user session.
    * @throws NoTransactionException Thrown if no transaction can be found.
    * @throws TransactionException Thrown if an error occurs processing the transaction.
    */

   public static void rollback(ICSUserSessionInterface session) throws NoTransactionException,
            TransactionException
   {
      // Identify the transaction
      ICSUserSession userSession = (ICSUserSession)((ICSUserSession)session).clone();
      // As in commit: if no pending entry exists, this throws before a rollback event is queued.
      assumeOwnershipOfPendingXLog(userSession);

      // Now put the event to the specific queue
      TransactionEventData eventData = new TransactionEventData(
               TransactionEventData.C_ROLLBACK_TRANS_TYPE);
      eventData.setUserSession(userSession);
      TransactionQueueEvent transQueueEvent = new TransactionQueueEvent(eventData);

      EEEQueueManager.startEvent(EEEQueueManager.getDefaultTransactionQueue(), transQueueEvent);

      // Get the call stack to log it with the rollback warning.
      // Get the stack trace by instantiating a throwable
      ArrayList<String> callStack = new ArrayList<String>();
      StackTraceElement[] stackTrace = null;

      try
      {
         // The exception is thrown only to capture the current call stack; its top frame is this
         // rollback method.
         throw new Exception();
      }
      catch (Exception e)
      {
         stackTrace = e.getStackTrace();

         // Go through the stack trace and pick out the method names (discard parameters)
         for (StackTraceElement ste : stackTrace)
         {
            // Only class and method names are kept; file names and line numbers are dropped.
            callStack.add(ste.getClassName() + "." + ste.getMethodName());
         }

         // Rollbacks are logged at warn, together with the caller chain, while commits are logged
         // at info.
         ICSLogger.warn(userSession.getSessionID(), "SYSTEM", "Assumed "
                                                                       + "ownership to rollback transaction for user number ["
                                                                       + userSession.getInternalUserNumber()
                                                                       + "] and rlog number ["
                                                                       + userSession.getILog()
                                                                       + "]. Call stack is: "
                                                                       + callStack);
      }
   }

   /**
    * Assume ownership of the separate, shared XLog entry for the pending transaction
    * @param userSession the user session
    * @throws NoTransactionException Thrown when no pending transaction exists
    * @throws TransactionException Thrown when there is a problem obtaining ownership of the XLog
    * entry
    */
   private static void assumeOwnershipOfPendingXLog(ICSUserSession userSession)
            throws NoTransactionException, TransactionException
   {
      // Check if there is a pending transaction and, if so, assume ownership of it.
      XLogTable xlog = new XLogTable();
      // The pending entry is keyed by the pair of user number and log number; the session ID is
      // used only for logging.
      long userNum = userSession.getInternalUserNumber();
      long logNum = userSession.getILog();
      long sessionID = userSession.getSessionID();

      try
      {
         // Make sure there is an entry in the shared pending transaction log & assume ownership
         if (!xlog.assumeOwnershipOfPending(userNum, logNum))
         {
            // No pending xlog entry exists for this user and log number
            ICSLogger.debug(sessionID, "SYSTEM",
                     "Attempt was made to assume ownership of non existent "
                              + "pending transaction for user number [" + userNum
                              + "] and log number [" + logNum + "]");
            // Reached only when the lookup ran without error but found no pending entry. A
            // database failure takes the SQLException path instead.
            throw new NoTransactionException(MessageFormat.format(sNoPendingTransactions,
                     new Long(userNum), new Long(logNum)));
         }
      }
      catch (SQLException ex)
      {
         String msg = "SQL Error trying to determine if any pending transactions exist "
                      + "for this session";
         ICSLogger.error(sessionID, "SYSTEM", msg, ex);
         // The SQLException is logged but not attached, so callers get only this message.
         throw new TransactionException(msg);
      }
   }
}
