package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.callback.ICHandler;
import com.selravia.ics.exceptions.DeleteException;
import com.selravia.ics.exceptions.FileExistsException;
import com.selravia.ics.exceptions.InvalidDeleteOptionDataException;
import com.selravia.ics.exceptions.InvalidReportOptionDataException;
import com.selravia.ics.exceptions.NoTransactionException;
import com.selravia.ics.exceptions.NotTransactionOwnerException;
import com.selravia.ics.exceptions.ReceiveException;
import com.selravia.ics.exceptions.ReportException;
import com.selravia.ics.exceptions.ReportNotFoundException;
import com.selravia.ics.exceptions.ReportRequestException;
import com.selravia.ics.exceptions.ReportServerSignonException;
import com.selravia.ics.exceptions.ReportServiceNotAvailableException;
import com.selravia.ics.exceptions.SendFileNotPresentException;
import com.selravia.ics.exceptions.ServiceNotAvailableException;
import com.selravia.ics.exceptions.SessionLockedException;
import com.selravia.ics.exceptions.TransactionException;
import com.selravia.ics.exceptions.TranslitTableDoesNotExistException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.valueobjects.DeleteOptionData;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSReportData;
import com.selravia.ics.valueobjects.ICSServiceInfo;
import com.selravia.ics.valueobjects.ICSServiceResult;
import com.selravia.ics.valueobjects.ICSTrustedNodeSession;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.MBListItem;
import com.selravia.ics.valueobjects.MailBoxFilter;
import com.selravia.ics.valueobjects.ReceiveResult;
import com.selravia.ics.valueobjects.RecvOptionData;
import com.selravia.ics.valueobjects.ReportOptionData;
import com.selravia.ics.valueobjects.SendOptionData;
import com.selravia.ics.valueobjects.TranslitData;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;

/**
 * Operations of the ICS service. Fields declared here are implicitly public static final, and
 * every method declares RemoteException. Callers must therefore handle a remote failure on each
 * call, including the ones that declare no other checked exception.
 */
public interface ICSServiceMethods {

  /**
   * Character designation for receive/report bisynch method.
   */
  public static final char C_ACCESSMETHOD_BISYNCH = 'B';

  // Translit Table Types
  public static final char C_TRANSLIT_TABLE_TYPE_ONE = '1';
  /**
   * The type constants are the digit characters '1' to '8', not the numbers 1 to 8. A tableType
   * built as (char) 2 matches none of them, while '2' matches C_TRANSLIT_TABLE_TYPE_TWO. The
   * session-based getTranslitTable is documented to accept only types one, two, five and eight, so
   * passing the other constants to it goes outside its stated contract.
   */
  public static final char C_TRANSLIT_TABLE_TYPE_TWO = '2';
  public static final char C_TRANSLIT_TABLE_TYPE_THREE = '3';
  public static final char C_TRANSLIT_TABLE_TYPE_FOUR = '4';
  public static final char C_TRANSLIT_TABLE_TYPE_FIVE = '5';
  public static final char C_TRANSLIT_TABLE_TYPE_SIX = '6';
  public static final char C_TRANSLIT_TABLE_TYPE_SEVEN = '7';
  public static final char C_TRANSLIT_TABLE_TYPE_EIGHT = '8';

  /**
   * Used to receive data from a mailbox
   * @param session User Session
   * @param mailboxId Mailbox ID
   * @param options Options Object
   * @return An int containing the number of files received.
   * @throws UserAuthenticationException
   * @throws ReceiveException
   * @throws SessionLockedException
   * @throws RemoteException
   */
  public int receive(ICSUserSessionInterface session, int mailboxId,
      RecvOptionData options) throws UserAuthenticationException,
      ReceiveException, SessionLockedException, RemoteException;

  /**
   * Used to receive data from a mailbox
   * @param session User Session
   * @param mailboxId Mailbox ID
   * @param options Options Object
   * @return An ICSInputStream containing the received file.
   * @throws UserAuthenticationException
   * @throws ReceiveException
   * @throws SessionLockedException
   * @throws RemoteException
   */
  public ICSInputStream receiveAsInputStream(ICSUserSessionInterface session,
      int mailboxId, RecvOptionData options) throws UserAuthenticationException,
      ReceiveException, SessionLockedException, RemoteException;

  /**
   * Use this method to receive data from a mailbox.
   * @param session User Session
   * @param mailboxId Mailbox ID
   * @param options Options object
   * @param callbackHandler A handler will be used to call back with the status
   *          of the receive request.
   * @param maxRetries Number of times to try the receive.
   * @param retrySleepTime How long the system should wait before attempting the
   *          receive.
   * @return Returns an object containing the results of the receive.
   * @throws UserAuthenticationException
   * @throws ReceiveException
   * @throws SessionLockedException
   * @throws RemoteException
   */
  public ReceiveResult receive(ICSUserSessionInterface session, int mailboxId,
      RecvOptionData options, ICHandler callbackHandler, int maxRetries,
      long retrySleepTime) throws UserAuthenticationException,
      ReceiveException, SessionLockedException, RemoteException;

  /**
   * Use this method to send data to a partner.
   * @param session User Session
   * @param options Options object
   * @return Returns an object containing the results of the send.
   * @throws UserAuthenticationException
   * @throws SendFileNotPresentException
   * @throws RemoteException
   */
  public ICSServiceResult send(ICSUserSessionInterface session,
      SendOptionData options) throws UserAuthenticationException,
      SendFileNotPresentException, RemoteException;

  /**
   * Use this method to send data to a partner.
   * @param session Trusted node session
   * @param options Options object
   * @return Returns an object containing the results of the send.
   * @throws UserAuthenticationException
   * @throws SendFileNotPresentException
   * @throws RemoteException
   */
  public ICSServiceResult send(ICSTrustedNodeSession session,
      SendOptionData options) throws UserAuthenticationException,
      SendFileNotPresentException, RemoteException;

  /**
   * Authenticates a user. If authentication is successful, then a session
   * object is created and returned. The session is required by many methods of
   * this service.
   * @param userName
   * @param password
   * @param accessMethod
   * @return A session object.
   * @throws UserAuthenticationException
   * @throws ServiceNotAvailableException
   * @throws RemoteException
   */
    public ICSUserSessionInterface authenticateUser(String userName,
      String password, char accessMethod)
      throws UserAuthenticationException, ServiceNotAvailableException,
      RemoteException;

  /**
   * Use this method to request report data (reports and files) to be sent to
   * the user's mailbox (as specified in sessionData object)
   * @param session User Session
   * @param options Report Option Data
   * @return Returns an object reflecting metadata of the report's start time,
   *         status, and number of the mailbox/user the report data is available
   *         in.
   * @throws ReportServiceNotAvailableException
   * @throws ReportServerSignonException
   * @throws InvalidReportOptionDataException
   * @throws FileExistsException
   * @throws RemoteException
   */
  public ICSReportData retrieveReport(ICSUserSessionInterface session,
      ReportOptionData options) throws ReportServiceNotAvailableException,
      ReportServerSignonException, InvalidReportOptionDataException,
      FileExistsException, RemoteException;

  /**
   * Use this method to stream report data to the application.
   * @param session User Session
   * @param options Report Option Data
   * @return An ICSInputStream containing the received file.
   * @throws ReportServiceNotAvailableException
   * @throws ReportServerSignonException
   * @throws InvalidReportOptionDataException
   * @throws FileExistsException
   * @throws ReportRequestException
   * @throws ReportException
   * @throws RemoteException
   */
  public ICSInputStream retrieveReportAsInputStream(ICSUserSessionInterface session,
      ReportOptionData options) throws ReportServiceNotAvailableException,
      ReportServerSignonException, InvalidReportOptionDataException,
      FileExistsException, ReportRequestException, ReportException,
      RemoteException;

  /**
   * Gets the contents of a transliterator table. Must be a type one, two, five
   * or eight.
   * @param session User Session
   * @param tableType
   * @param tableName
   * @return Returns the actual transliterator table data to be interpreted by
   *         the caller
   * @throws TranslitTableDoesNotExistException
   * @throws RemoteException
   */
  public byte[] getTranslitTable(ICSUserSessionInterface session,
      char tableType, String tableName)
      throws TranslitTableDoesNotExistException, RemoteException;

  /**
   * Get Translit Table Data
   * @param tableType
   * @param tableId
   * @param version
   * @param active
   * @return A TranslitData object.
   * @throws RemoteException
   */
  public TranslitData getTranslitTable(char tableType, Long tableId,
      Long version, boolean active) throws RemoteException;

  /**
   * Executes a native command on the server.
   * @param command
   * @param expectConsoleFeedback
   * @return Returns the result of the command execution as a string
   * @throws RemoteException
   */
  public String executeCommand(String command, boolean expectConsoleFeedback)
      throws RemoteException;

  /**
   * Binds node with Network to assure recoverable items are sent.
   * @param node Node name
   * @throws RemoteException
   */
  public void checkForRecoverableItems(String node) throws RemoteException;

  /**
   * Use this method to get the list of mailboxes the user has access to (as
   * defined by the sender nodes on the partner's network). These could be
   * either user mailboxes (Mailbox Type 1, local_remote is 'R'), or the
   * mailboxes defined on the partner's network (Mailbox Type 2, local_remote is
   * 'L').
   * @param session User Session
   * @return An array of MBListItem
   * @throws UserAuthenticationException
   * @throws ReceiveException
   * @throws RemoteException
   */

  public MBListItem[] getMailBoxList(ICSUserSessionInterface session,
      MailBoxFilter filter) throws UserAuthenticationException,
      ReceiveException, RemoteException;

  /**
   * Sets a transaction commit for future data deletion from a transaction
   * session. To commit a transaction, we need to specify the expected network
   * ID node combination.
   * @param session User Session
   * @param transactionId Transaction ID
   * @throws NoTransactionException
   * @throws NotTransactionOwnerException
   * @throws TransactionException
   * @throws RemoteException
   */
  public void commit(ICSUserSessionInterface session, long transactionId)
      throws NoTransactionException, NotTransactionOwnerException,
      TransactionException, RemoteException;

  /**
   * Tells the system to abort any changes in the current session of the caller
   * identified by the network ID and node. (Note: Marks data for deletion -
   * deletion not guaranteed)
   * @param session
   * @throws NoTransactionException
   * @throws NotTransactionOwnerException
   * @throws TransactionException
   * @throws RemoteException
   */
  public void rollback(ICSUserSessionInterface session, long transactionId)
      throws NoTransactionException, NotTransactionOwnerException,
      TransactionException, RemoteException;

  /**
   * Gets the ICContainer information
   * @return An instance of the ICSServiceInfo object
   * @throws RemoteException
   */
  public ICSServiceInfo getServiceInfo() throws RemoteException;

  /**
   * Use this method to retrieve an existing report (reports and files) from the
   * user's mailbox (as specified in sessionData object) and stream the report
   * to the application.
   * @param session User Session
   * @param reportId Report ID
   * @return An ICSInputStream containing the received file.
   * @throws FileNotFoundException
   * @throws ReportException
   * @throws RemoteException
   */

  public ICSInputStream retrieveExistingReport(ICSUserSessionInterface session,
      String reportId) throws FileNotFoundException, ReportException,
      RemoteException;

  /**
   * Overload of retrieveExistingReport that takes the report options instead of a report ID
   * string. It reports a missing report as ReportNotFoundException rather than
   * FileNotFoundException, and it can also reject the options with
   * InvalidReportOptionDataException, so a caller that switches between the two forms must change
   * its catch clauses. A call such as retrieveExistingReport(session, null) does not compile,
   * because String and ReportOptionData are unrelated types and neither overload is more specific.
   * Cast the null to pick one.
   */
  public ICSInputStream retrieveExistingReport(ICSUserSessionInterface session,
      ReportOptionData options) throws ReportNotFoundException,
      InvalidReportOptionDataException, ReportException, RemoteException;

  /**
   * Takes the same ReportOptionData and throws the same checked exceptions as the options-based
   * retrieveExistingReport. It returns nothing, so a failed delete is signalled only through those
   * exceptions.
   */
  public void deleteExistingReport(ICSUserSessionInterface session,
      ReportOptionData options) throws ReportNotFoundException,
      InvalidReportOptionDataException, ReportException, RemoteException;

  /**
   * Callback form of report retrieval, shaped like the callback form of receive: a handler plus a
   * retry count and a long wait value. It returns one ICMetaData per reported item rather than a
   * stream. It declares the same checked exceptions as retrieveReportAsInputStream, so existing
   * catch blocks for that method cover this one.
   */
  public ICMetaData[] retrieveReportByCallback(ICSUserSessionInterface session,
      ReportOptionData options, ICHandler handler, int retries, long retryTimeout)
      throws ReportServiceNotAvailableException, ReportServerSignonException,
      InvalidReportOptionDataException, FileExistsException,
      ReportRequestException, ReportException, RemoteException;

  /**
   * Declares only RemoteException, unlike the other report methods. Invalid options, sign-on
   * failures or a missing service therefore cannot reach the caller as checked exceptions here.
   * Any failure arrives as a RemoteException or an unchecked exception, and nothing is returned to
   * confirm that the report was produced.
   */
  public void generateReport(ICSUserSessionInterface session,
      ReportOptionData options) throws RemoteException;

  /**
   * Delete Extracted Data from Network
   * 
   * @param session User Session
   * @param options Delete Options
   * @return true if all transactions were successfully deleted, false otherwise.
   * @throws DeleteException 
   * @throws InvalidDeleteOptionDataException
   * @throws RemoteException
   */

  public boolean deleteExtractedData(ICSUserSessionInterface session,
      DeleteOptionData options) throws DeleteException, InvalidDeleteOptionDataException,
      RemoteException;

  /**
   * Alternative to authenticateUser that identifies the user by address instead of by user name.
   * It takes the same accessMethod character, of which C_ACCESSMETHOD_BISYNCH ('B') is the only
   * value declared here, and throws the same exceptions. The session it returns is the one the
   * session-based methods expect.
   */
  public ICSUserSessionInterface authenticateUserByAddress(String address, String password,
      char accessMethod) throws UserAuthenticationException,
      ServiceNotAvailableException, RemoteException;

}
