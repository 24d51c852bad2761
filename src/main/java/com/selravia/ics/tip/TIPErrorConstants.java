/*
 * Maps numeric EDI service error codes to fixed texts and sorts them into groups that decide how a
 * failure is handled. Each condition pairs a String text with an int code. getErrorMessage turns a
 * code into its text, and isSoftError, isReportableError and isEDIError each test membership in
 * one group by switch. isCriticalError combines those three tests with two single-code checks, so
 * any code outside every group, including numbers not defined here, counts as critical. Each int
 * method has a String twin that parses the code with Integer.parseInt and falls back to a default
 * answer when parsing fails.
 */
package com.selravia.ics.tip;

/**
 * Title: The error text message definitions. We use a single class to store the error text messages
 * in one place.
 * 
 * These error messages are very important for the operation of the client
 * server software, we do not use resource bundles and other complex Java constructs
 * so the client and server have a single constants file which can never result
 * in inconsistent results in multiple languages.
 * 
 * These are important values, so please do not change the text message.
 */
public class TIPErrorConstants {
    
    /*
     * Error values returned from the EDI service.
     */
    public static final int     TIPERR_NOERROR                                       = 0;

    /*
     * Start of normal response message definitions.
     */
    public static final String  TIPERR_DUPFILE                                       = "Duplicate File - the data file was rejected as a duplicate.";
    /**
     * Codes are not contiguous; a number with no constant at all, such as 18 or 29, gets the
     * default text from getErrorMessage and is treated as critical by isCriticalError.
     */
    public static final int     TIPERR_DUPFILE_NO                                    = 1;

    public static final String  TIPERR_NOREL                                         = "There are no bilateral trading relationships for this sender/recipient/APRF combination.";
    /**
     * 2, together with 3, 4, 17 and 73 to 76, forms the soft group in isSoftError, so
     * isCriticalError returns false for it.
     */
    public static final int     TIPERR_NOREL_NO                                      = 2;

    public static final String  TIPERR_INVALID_PASSWORD                              = "The sender's password is invalid.";
    public static final int     TIPERR_INVALID_PASSWORD_NO                           = 3;

    public static final String  TIPERR_UNKNOWN_RECIPIENT                             = "The named recipient is unknown to the service.";
    public static final int     TIPERR_UNKNOWN_RECIPIENT_NO                          = 4;

    public static final String  TIPERR_COMMAND_ERR                                   = "General command error.";
    public static final int     TIPERR_COMMAND_ERR_NO                                = 5;

    /*
     * End of Normal response message definitions.
     */

    /*
     * Start of error message definitions.
     */

    public static final String  TIPERR_NO_ENVELOPE_END                               = "Missing end segment.";
    /**
     * 6 opens the EDI group listed in isEDIError, and isCriticalError returns false for every code
     * in that group.
     */
    public static final int     TIPERR_NO_ENVELOPE_END_NO                            = 6;

    public static final String  TIPERR_MESSAGE_HDR_TRL_MISMATCH                      = "Message header / trailer reference mismatch.";
    public static final int     TIPERR_MESSAGE_HDR_TRL_MISMATCH_NO                   = 7;

    public static final String  TIPERR_FUNC_GROUP_COUNT_MISMATCH                     = "Functional groups header/trailer count mismatch.";
    public static final int     TIPERR_FUNC_GROUP_COUNT_MISMATCH_NO                  = 8;

    public static final String  TIPERR_FUNC_GROUP_NOTIFIED_MISMATCH                  = "Functional groups notified count mismatch.";
    public static final int     TIPERR_FUNC_GROUP_NOTIFIED_MISMATCH_NO               = 9;

    public static final String  TIPERR_MESSAGE_HDR_TRL_COUNT_MISMATCH                = "Message header/trailer count mismatch.";
    public static final int     TIPERR_MESSAGE_HDR_TRL_COUNT_MISMATCH_NO             = 10;

    public static final String  TIPERR_MESSAGE_HDR_TRL_NOTIFIED_MISMATCH             = "Message trailer notified count mismatch.";
    public static final int     TIPERR_MESSAGE_HDR_TRL_NOTIFIED_MISMATCH_NO          = 11;

    public static final String  TIPERR_SGMT_NOTIFIED_MISMATCH                        = "Segment notified count mismatch.";
    public static final int     TIPERR_SGMT_NOTIFIED_MISMATCH_NO                     = 12;

    public static final String  TIPERR_MISSING_RSG_SGMT                              = "Missing or invalid RSG segment.";
    public static final int     TIPERR_MISSING_RSG_SGMT_NO                           = 13;

    public static final String  TIPERR_MULTIPLE_SESSIONS                             = "Multiple sessions for the same user.";
    public static final int     TIPERR_MULTIPLE_SESSIONS_NO                          = 14;

    public static final String  TIPERR_UNSPECIFIED_STX                               = "Unspecified STX error(s).";
    public static final int     TIPERR_UNSPECIFIED_STX_NO                            = 15;

    public static final String  TIPERR_AWAITING_CONFIRM                              = "Pending - awaiting confirmation from remote EDI service.";
    /**
     * 16 belongs to no group; isCriticalError tests for it by value, so a pending confirmation is
     * not critical while duplicate file (1) and general command error (5) are.
     */
    public static final int     TIPERR_AWAITING_CONFIRM_NO                           = 16;

    public static final String  TIPERR_UNABLE_TO_DETERMINE_SENDER                    = "Unknown sender. Unable to determine sender.";
    public static final int     TIPERR_UNABLE_TO_DETERMINE_SENDER_NO                 = 17;

    public static final String  TIPERR_DATABLOCK_LENGTH                              = "Data block length was invalid.";
    /**
     * Like 1, 5, 14, 23, 25, 27, 28, 31, 33 to 37, 41 and 42, this code is in no group that
     * isCriticalError tests, so it is critical.
     */
    public static final int     TIPERR_DATABLOCK_LENGTH_NO                           = 20;

    public static final String  TIPERR_MULTIPLE_INTERCHANGES_IN_OTX_SESSION          = "More than one interchange was present for the corresponding OTX session.";
    public static final int     TIPERR_MULTIPLE_INTERCHANGES_IN_OTX_SESSION_NO       = 22;

    public static final String  TIPERR_RECEIVER_REFERENCE_DISCREPANCY                = "Interchange Header - Recipient differs from TIP Header";
    public static final int     TIPERR_RECEIVER_REFERENCE_DISCREPANCY_NO             = 23;

    public static final String  TIPERR_SNRF_REFERENCE_DISCREPANCY                    = "SNRF (Control Number) in document different from OTX header due to inconsistent references in document.";
    public static final int     TIPERR_SNRF_REFERENCE_DISCREPANCY_NO                 = 24;

    public static final String  TIPERR_APRF_REFERENCE_DISCREPANCY                    = "Interchange Header - Aprf differs from TIP Header";
    public static final int     TIPERR_APRF_REFERENCE_DISCREPANCY_NO                 = 25;

    public static final String  TIPERR_STX_UNPACKING_ERROR                           = "STX unpacking error.";
    public static final int     TIPERR_STX_UNPACKING_ERROR_NO                        = 26;

    public static final String  TIPERR_PASSWORD_NOT_CHANGED                          = "The password for this user (or address) has not been changed at least once. Enterprise is rejecting the logon because of that fact.";
    public static final int     TIPERR_PASSWORD_NOT_CHANGED_NO                       = 27;

    public static final String  TIPERR_INVALID_SERVICE_REFERENCE                     = "Invalid service reference received.";
    public static final int     TIPERR_INVALID_SERVICE_REFERENCE_NO                  = 28;

    public static final String  TIPERR_UNB_UNPACKING_ERROR                           = "UNB unpacking error.";
    public static final int     TIPERR_UNB_UNPACKING_ERROR_NO                        = 30;

    public static final String  TIPERR_INVALID_COMMAND                               = "Invalid command.";
    public static final int     TIPERR_INVALID_COMMAND_NO                            = 31;

    public static final String  TIPERR_INVALID_CHECKSUM                              = "TIP Header - invalid 'checksum' request.";
    public static final int     TIPERR_INVALID_CHECKSUM_NO                           = 33;

    public static final String  TIPERR_INVALID_FILETYPE                              = "TIP Header - invalid 'filetype' specified.";
    public static final int     TIPERR_INVALID_FILETYPE_NO                           = 34;

    public static final String  TIPERR_INVALID_REC_TUN                               = "TIP Header - invalid 'receiver TUN' specified.";
    public static final int     TIPERR_INVALID_REC_TUN_NO                            = 35;

    public static final String  TIPERR_INVALID_SYS_REF_TRLR                          = "Invalid System Reference in sender's response to TIP trailer.";
    public static final int     TIPERR_INVALID_SYS_REF_TRLR_NO                       = 36;

    public static final String  TIPERR_INVALID_SYS_REF_HEAD                          = "Invalid System Reference in sender's response to TIP header.";
    public static final int     TIPERR_INVALID_SYS_REF_HEAD_NO                       = 37;

    public static final String  TIPERR_INVALID_BLOCK_SIZE                            = " Sign-on - non-numeric block size.";
    public static final int     TIPERR_INVALID_BLOCK_SIZE_NO                         = 41;

    public static final String  TIPERR_INVALID_SEQUENCE                              = "Out of sequence block (protocol violation).";
    public static final int     TIPERR_INVALID_SEQUENCE_NO                           = 42;

    public static final String  TIPERR_INVALID_BILLING_SPLIT_SEND_CHARGE             = "No matching send billing splits.";
    public static final int     TIPERR_INVALID_BILLING_SPLIT_SEND_CHARGE_NO          = 73;

    public static final String  TIPERR_INVALID_BILLING_SPLIT_RECEIVE_CHARGE          = "No matching receive billing splits.";
    public static final int     TIPERR_INVALID_BILLING_SPLIT_RECEIVE_CHARGE_NO       = 74;

    public static final String  TIPERR_INVALID_BILLING_SPLIT_STORAGE_CHARGE          = "No matching storage billing splits.";
    public static final int     TIPERR_INVALID_BILLING_SPLIT_STORAGE_CHARGE_NO       = 75;

    public static final String  TIPERR_INVALID_BILLING_SPLIT_CONNECT_CHARGE          = "No matching connect billing splits.";
    public static final int     TIPERR_INVALID_BILLING_SPLIT_CONNECT_CHARGE_NO       = 76;

    /*
     * Start of trailer error message definitions.
     */
    public static final String  TIPERR_INVALID_SNDR_TRLR                             = "Invalid sender in trailer.";
    /**
     * Trailer codes 90 to 95 each have a text. 90 and 91 are reportable errors; 92 to 95 are in
     * no group, so they count as critical.
     */
    public static final int     TIPERR_INVALID_SNDR_TRLR_NO                          = 90;

    public static final String  TIPERR_INVALID_RCVR_TRLR                             = "Invalid receiver in trailer.";
    /**
     * 91 and 90 are the only codes for which isReportableError returns true.
     */
    public static final int     TIPERR_INVALID_RCVR_TRLR_NO                          = 91;

    public static final String  TIPERR_INVALID_SNRF_TRLR                             = "Invalid SNRF.";
    public static final int     TIPERR_INVALID_SNRF_TRLR_NO                          = 92;

    public static final String  TIPERR_INVALID_BLOCK_COUNT                           = "Invalid block count in trailer.";
    public static final int     TIPERR_INVALID_BLOCK_COUNT_NO                        = 93;

    public static final String  TIPERR_INVALID_FILE_SIZE                             = "Invalid file size in trailer.";
    public static final int     TIPERR_INVALID_FILE_SIZE_NO                          = 94;

    public static final String  TIPERR_INVALID_CHECK_SUM                             = "Invalid check sum in trailer.";
    /**
     * 95 closes the trailer range; 92 to 95 have texts in getErrorMessage but sit in no classifier
     * group.
     */
    public static final int     TIPERR_INVALID_CHECK_SUM_NO                          = 95;

    /*
     * Errors raised by the client / server software itself.
     */
    public static final int     TIPERR_EX_INVALID_STANDARD_NO                        = 100;
    /**
     * 100 is in no group and has no case in getErrorMessage, so it yields the default text ending
     * in [100] and isCriticalError(100) is true.
     */
    public static final String  TIPERR_EX_INVALID_STANDARD                           = "Unrecognized EDI standard (not of ANSI, EDIFACT, TRADACOMS, ICS, GS, BG, GES)";

    public static final String  TIPERR_UNKNOWN_ERROR                                 = "Unrecognized error returned from Enterprise.";
    /**
     * getErrorMessage(-1) reaches the default branch, so it returns this text with " The error
     * number was [-1]." appended; -1 is also critical.
     */
    public static final int     TIPERR_UNKNOWN_ERROR_NO                              = -1;

    public static final String  TIPERR_EX_UNDEFINED                                  = "Undefined error code passed";
    /**
     * 200 is in no group, so isCriticalError(200) is true, and getErrorMessage(200) returns the
     * default text ending in [200] rather than this constant.
     */
    public static final int     TIPERR_EX_UNDEFINED_NO                               = 200;

    /**
     * Looks the text up by switch; a code with a case returns the shared constant string, and
     * every other int reaches the default branch.
     */
    public static String getErrorMessage(int nErrorNo) {
        // The case labels compile only because each _NO field is a static final int set from a
        // literal, which makes it a compile-time constant; the classifier switches below depend on
        // the same property.
        switch (nErrorNo) {
        case TIPERR_DUPFILE_NO:
            return TIPErrorConstants.TIPERR_DUPFILE;
        case TIPERR_NOREL_NO:
            return TIPErrorConstants.TIPERR_NOREL;
        case TIPERR_INVALID_PASSWORD_NO:
            return TIPErrorConstants.TIPERR_INVALID_PASSWORD;
        case TIPERR_UNKNOWN_RECIPIENT_NO:
            return TIPErrorConstants.TIPERR_UNKNOWN_RECIPIENT;

        // Case order is free: each label is a distinct constant, and the compiler rejects
        // duplicate labels, so two conditions in this switch can never share a number.
        case TIPERR_MESSAGE_HDR_TRL_MISMATCH_NO:
            return TIPErrorConstants.TIPERR_MESSAGE_HDR_TRL_MISMATCH;
        case TIPERR_MULTIPLE_INTERCHANGES_IN_OTX_SESSION_NO:
            return TIPErrorConstants.TIPERR_MULTIPLE_INTERCHANGES_IN_OTX_SESSION;
        case TIPERR_SNRF_REFERENCE_DISCREPANCY_NO:
            return TIPErrorConstants.TIPERR_SNRF_REFERENCE_DISCREPANCY;

        case TIPERR_MULTIPLE_SESSIONS_NO:
            return TIPErrorConstants.TIPERR_MULTIPLE_SESSIONS;
        case TIPERR_COMMAND_ERR_NO:
            return TIPErrorConstants.TIPERR_COMMAND_ERR;
        case TIPERR_AWAITING_CONFIRM_NO:
            return TIPErrorConstants.TIPERR_AWAITING_CONFIRM;
        case TIPERR_UNABLE_TO_DETERMINE_SENDER_NO:
            return TIPErrorConstants.TIPERR_UNABLE_TO_DETERMINE_SENDER;
         
        case TIPERR_DATABLOCK_LENGTH_NO:
            return TIPErrorConstants.TIPERR_DATABLOCK_LENGTH;
        case TIPERR_RECEIVER_REFERENCE_DISCREPANCY_NO:
            return TIPErrorConstants.TIPERR_RECEIVER_REFERENCE_DISCREPANCY;
        case TIPERR_APRF_REFERENCE_DISCREPANCY_NO:
            return TIPErrorConstants.TIPERR_APRF_REFERENCE_DISCREPANCY;
        case TIPERR_PASSWORD_NOT_CHANGED_NO:
            return TIPErrorConstants.TIPERR_PASSWORD_NOT_CHANGED;
        case TIPERR_INVALID_SERVICE_REFERENCE_NO:
            return TIPErrorConstants.TIPERR_INVALID_SERVICE_REFERENCE;
        case TIPERR_INVALID_COMMAND_NO:
            return TIPErrorConstants.TIPERR_INVALID_COMMAND;

        case TIPERR_INVALID_CHECKSUM_NO:
            return TIPErrorConstants.TIPERR_INVALID_CHECKSUM;
        case TIPERR_INVALID_FILETYPE_NO:
            return TIPErrorConstants.TIPERR_INVALID_FILETYPE;
        case TIPERR_INVALID_REC_TUN_NO:
            return TIPErrorConstants.TIPERR_INVALID_REC_TUN;

        case TIPERR_INVALID_SYS_REF_TRLR_NO:
            return TIPErrorConstants.TIPERR_INVALID_SYS_REF_TRLR;
        case TIPERR_INVALID_SYS_REF_HEAD_NO:
            return TIPErrorConstants.TIPERR_INVALID_SYS_REF_HEAD;

        case TIPERR_INVALID_BLOCK_SIZE_NO:
            return TIPErrorConstants.TIPERR_INVALID_BLOCK_SIZE;
        case TIPERR_INVALID_SEQUENCE_NO:
            return TIPErrorConstants.TIPERR_INVALID_SEQUENCE;
            
        case TIPERR_INVALID_BILLING_SPLIT_SEND_CHARGE_NO:
            return TIPErrorConstants.TIPERR_INVALID_BILLING_SPLIT_SEND_CHARGE;
        case TIPERR_INVALID_BILLING_SPLIT_RECEIVE_CHARGE_NO:
            return TIPErrorConstants.TIPERR_INVALID_BILLING_SPLIT_RECEIVE_CHARGE;
        case TIPERR_INVALID_BILLING_SPLIT_STORAGE_CHARGE_NO:
            return TIPErrorConstants.TIPERR_INVALID_BILLING_SPLIT_STORAGE_CHARGE;
        case TIPERR_INVALID_BILLING_SPLIT_CONNECT_CHARGE_NO:
            return TIPErrorConstants.TIPERR_INVALID_BILLING_SPLIT_CONNECT_CHARGE;

        case TIPERR_INVALID_SNDR_TRLR_NO:
            return TIPErrorConstants.TIPERR_INVALID_SNDR_TRLR;
        case TIPERR_INVALID_RCVR_TRLR_NO:
            return TIPErrorConstants.TIPERR_INVALID_RCVR_TRLR;
        case TIPERR_INVALID_SNRF_TRLR_NO:
            return TIPErrorConstants.TIPERR_INVALID_SNRF_TRLR;
        case TIPERR_INVALID_BLOCK_COUNT_NO:
            return TIPErrorConstants.TIPERR_INVALID_BLOCK_COUNT;
        case TIPERR_INVALID_FILE_SIZE_NO:
            return TIPErrorConstants.TIPERR_INVALID_FILE_SIZE;
        case TIPERR_INVALID_CHECK_SUM_NO:
            return TIPErrorConstants.TIPERR_INVALID_CHECK_SUM;

        // The default text repeats TIPERR_UNKNOWN_ERROR and appends the number in brackets. For
        // example, getErrorMessage(6) ends in [6]. because 6 has no case above, and
        // getErrorMessage(0) ends in [0].
        default:
            return "Unrecognized error returned from Enterprise. The error number was [" + nErrorNo + "].";
        }
    }

    /**
     * Parses the code as a decimal int and reuses the int lookup, so "0005" becomes 5 and returns
     * the general command error text.
     */
    public static String getErrorMessage(String sErrorNo) {
        try {
            return getErrorMessage(Integer.parseInt(sErrorNo));
        } catch (Exception e) {
            // Integer.parseInt throws NumberFormatException for null, empty, space-padded or
            // non-numeric input such as " 5" or "A1". The raw string is then quoted, so "A1"
            // yields [A1] and null yields [null].
            return "Unrecognized error returned from Enterprise. The error number was [" + sErrorNo + "].";
        }
    }

    /**
     * Regard all error numbers which are not listed in this class method as
     * critical.
     * 
     * @param nErrorNo
     *            Error code from EDI service.
     * @return true if the error is deemed as critical.
     */
    public static boolean isCriticalError(int nErrorNo) {
        // Decide the error type for this condition.
        if (isSoftError(nErrorNo)) {
            return false;
        }
        if (isReportableError(nErrorNo)) {
            return false;
        }
        if (isEDIError(nErrorNo)) {
            return false;
        }
        if (nErrorNo == TIPERR_AWAITING_CONFIRM_NO) {
            return false;
        }
        // 0 is in no group, so without this check a success code would be reported as critical.
        if (nErrorNo==TIPERR_NOERROR){
        	return false;
        }

        // All other errors are regarded as critical.
        return true;
    }

    /**
     * An unparseable string is treated as critical, the opposite default to the soft, reportable
     * and EDI twins, which return false. "xyz" thus yields true here and false from the other
     * three.
     */
    public static boolean isCriticalError(String sErrorNo) {
        try {
            return isCriticalError(Integer.parseInt(sErrorNo));
        } catch (Exception e) {
            // Catching Exception covers the NumberFormatException that parseInt throws for null or
            // non-numeric input.
            return true;
        }
    }

    /**
     * Check is the error reportable. Some errors such as invalid sender and
     * receiver are suppressed as far as the client is concerned. These are
     * application errors, not service errors.
     * 
     * @param nErrorNo
     * @return true if the error is deemed as reportable.
     */
    public static boolean isReportableError(int nErrorNo) {
        // Only 90 and 91 are reportable; the neighbouring trailer codes 92 to 95 fall through to
        // false.
        switch (nErrorNo) {
        case TIPERR_INVALID_SNDR_TRLR_NO:
        case TIPERR_INVALID_RCVR_TRLR_NO:
            return true;
        }
        return false;
    }

    /**
     * Unparseable input returns false, so it is never reportable.
     */
    public static boolean isReportableError(String sErrorNo) {
        try {
            return isReportableError(Integer.parseInt(sErrorNo));
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Test the error is a soft error.
     * 
     * @param nErrorNo
     * @return true if the error is a soft error.
     */
    public static boolean isSoftError(int nErrorNo) {
        // The cases fall through to a single return, so each of 2, 3, 4, 17 and 73 to 76 returns
        // true.
        switch (nErrorNo) {
        // Soft errors which can be fixed, if the user later fixes their
        // agreements.
        case TIPERR_NOREL_NO:
        case TIPERR_INVALID_PASSWORD_NO:
        case TIPERR_UNKNOWN_RECIPIENT_NO:
        case TIPERR_UNABLE_TO_DETERMINE_SENDER_NO:
        case TIPERR_INVALID_BILLING_SPLIT_SEND_CHARGE_NO:
        case TIPERR_INVALID_BILLING_SPLIT_RECEIVE_CHARGE_NO:
        case TIPERR_INVALID_BILLING_SPLIT_STORAGE_CHARGE_NO:
        case TIPERR_INVALID_BILLING_SPLIT_CONNECT_CHARGE_NO:
            return true;

        // The empty default lets every other code, such as 1 or 5, leave the switch and return
        // false below.
        default:
        }
        return false;
    }

    /**
     * Non-numeric or null input returns false here instead of propagating the parse exception.
     */
    public static boolean isSoftError(String sErrorNo) {
        try {
            return isSoftError(Integer.parseInt(sErrorNo));
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Check whether the error is considered an EDI error. EDI errors
     * are indicative of a problem with the EDI data being sent.
     * 
     * @param nErrorNo
     * @return true if the error is an EDI error.
     */
    public static boolean isEDIError(int nErrorNo) {
        // Groups the envelope and count mismatch codes 6 to 13 with 15, 22, 24, 26 and 30; of
        // these, only 7, 22 and 24 have a case in getErrorMessage.
        switch(nErrorNo) {
        // EDI errors.
        case TIPERR_NO_ENVELOPE_END_NO:
        case TIPERR_MESSAGE_HDR_TRL_MISMATCH_NO:
        case TIPERR_FUNC_GROUP_COUNT_MISMATCH_NO:
        case TIPERR_FUNC_GROUP_NOTIFIED_MISMATCH_NO:
        case TIPERR_MESSAGE_HDR_TRL_COUNT_MISMATCH_NO:
        case TIPERR_MESSAGE_HDR_TRL_NOTIFIED_MISMATCH_NO:
        case TIPERR_SGMT_NOTIFIED_MISMATCH_NO:
        case TIPERR_MISSING_RSG_SGMT_NO:
        case TIPERR_MULTIPLE_INTERCHANGES_IN_OTX_SESSION_NO:
        case TIPERR_SNRF_REFERENCE_DISCREPANCY_NO:
        case TIPERR_STX_UNPACKING_ERROR_NO:
        case TIPERR_UNB_UNPACKING_ERROR_NO:
        case TIPERR_UNSPECIFIED_STX_NO:
            return true;
        
        // Anything else is not considered an EDI error.
        default:
            // Returning false for every other code lets isCriticalError go on to its later checks
            // for 16 and 0.
            return false;
        }
    }

    /**
     * Unparseable input returns false, so such a string never counts as an EDI error.
     */
    public static boolean isEDIError(String sErrorNo) {
        try {
            return isEDIError(Integer.parseInt(sErrorNo));
        } catch (Exception e) {
            return false;
        }
    }


}
