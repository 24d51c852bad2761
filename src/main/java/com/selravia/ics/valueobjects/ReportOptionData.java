package com.selravia.ics.valueobjects;

import com.selravia.ics.exceptions.InvalidReportFormatException;
import com.selravia.ics.exceptions.InvalidReportTypeException;
import com.selravia.ics.reports.IReportConstants;
import com.selravia.ics.tip.ECAddress;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The Report Options Data
 */
public class ReportOptionData implements IReportConstants, Serializable {
    /**
     * Fixed serialVersionUID, so already serialized report options stay readable after compatible
     * changes.
     */
    static final long serialVersionUID = 2003070200000000002L;

    private Date   dtStartDate = null;
    private Date   dtEndDate = null;
    private Integer   nNumberOfDays = null;

    private String[] arrListAddresses = null;

    private long[] arrListILogs = null;

    private boolean  bChangeReport = false;
    private boolean  bOverwriteExisting = false;
    private String reportType = null;
    private String reportFormat = null;

    // Allows direct setting of the Record Options list
    private String optionListPassThru = null;
    /**
     * Defaults to ';'. The separator is used after every generated option in buildOptionString.
     */
    private char optionListSeparator = ';';

    // Flag for EBCDIC or ascii reports
    private boolean ebcdicCharSet = false;

    //Retrieve the existing report
    private boolean retrieveExisting = false;


/**
 * Constructs a ReportOptionData object.
 */
    public ReportOptionData() {
    }



    /**
     * Set the start date for the report.
     *
     * @param dt Date to set
     */
    public void setStartDate(Date dt) {
        this.dtStartDate = dt;
    }

    /**
     * Returns start date for the report.
     *
     * @return Start date
     */
     public Date getStartDate() {
        return this.dtStartDate;
     }


    /**
     * Set the end date for the report.
     *
     * @param dt Date to set
     */
    public void setEndDate(Date dt) {
        this.dtEndDate = dt;
    }


    /**
     * Returns end date for the report
     *
     * @return End date
     */
     public Date getEndDate() {
        return this.dtEndDate;
     }


    /**
     * Set the number of days for the report
     *
     * @param nDays Number of days
     */
    public void setNumberOfDays(int nDays) {
      this.nNumberOfDays = new Integer(nDays);
    }

    /**
     * Gets the number of days for the report
     *
     * @return Number of days, 0 if not set
     */
    public int getNumberOfDays() {
      // Returns 0 both when unset and when set to 0. Only buildOptionString sees the difference.
      return nNumberOfDays != null? nNumberOfDays.intValue() : 0;
    }


    /**
     * Set change report flag
     *
     * @param bCR True if base on last change time, false if based on receipt time
     */
    public void setChangeReport(boolean bCR) {
        this.bChangeReport = bCR;
    }


    /**
     * Gets change report flag
     *
     * @return True if based on last change time
     */
    public boolean getChangeReport() {
        return this.bChangeReport;
    }

    /**
     * Set EDI address strings list
     *
     * @param arrList Set of EDI addresses
     */
    public void setEdiAddresses(String[] arrList) {
        this.arrListAddresses = arrList;
    }

    /**
     * Get EDI address strings list
     *
     * @return Set of EDI addresses
     */
    public String[]  getEdiAddresses() {
        return this.arrListAddresses;
    }

    /**
     * Set ILOG list
     *
     * @param arrList Set of ILOG numbers
     */
    public void setILogs(long[] arrList) {
        this.arrListILogs = arrList;
    }


    /**
     * Get ILOG list
     *
     * @return Set of ILOG numbers
     */
    public long[]  getILogs() {
        return this.arrListILogs;
    }


    /**
     * Set the report type; unknown values are ignored
     *
     * @param nReportType Type of report
     */
    public void setReportType(int nReportType) {
        // Integers outside 0..9 leave the current type unchanged. Callers depend on this
        // index-to-code mapping, so entries must not be reordered.
        switch (nReportType) {
            case 0: setReportType("SSTA"); break;
            case 1: setReportType("SSUM"); break;
            case 2: setReportType("SRET"); break;
            case 3: setReportType("URET"); break;
            case 4: setReportType("SERR"); break;
            case 5: setReportType("RSTA"); break;
            case 6: setReportType("RSUM"); break;
            case 7: setReportType("RECV"); break;
            case 8: setReportType("TPRR"); break;
            case 9: setReportType("TPTD"); break;
        }
    }

    /**
     * Set the report type.
     *
     * @param type Type of report, can be SSTA, SSUM, SRET, URET, SERR, RSTA, RSUM, RECV, TPRR, TPTD
     */
    public void setReportType(String type) {
        // No check is made against the listed codes. Any string, including null, is stored and
        // later written after EF= only when non-null.
        this.reportType = type;
    }

    /**
     * Gets the report type
     *
     * @return Type of report, can be SSTA, SSUM, SRET, URET, SERR, RSTA, RSUM, RECV, TPRR, TPTD
     */
    public String getReportType() {
        return this.reportType;
    }



    /**
     * Sets the report format; unknown values are ignored
     *
     * @param nReportFormat Format of report
     */
    public void setReportFormat(int nReportFormat) {
        // Integers outside 0..4 leave the current format unchanged. The index order is part of the
        // contract with callers.
        switch (nReportFormat) {
            case 0: setReportFormat("EF1");  break;
            case 1: setReportFormat("EF2");  break;
            case 2: setReportFormat("BOTH"); break;
            case 3: setReportFormat("PRT"); break;
            case 4: setReportFormat("XML"); break;
        }
    }

    /**
     * Sets the report format
     *
     * @param format Format of the report, can be EF1, EF2, BOTH, PRT, XML
     */
    public void setReportFormat(String format) {
        this.reportFormat = format;
    }

    /**
     * Gets the report format
     *
     * @return format Format of the report, can be EF1, EF2, BOTH, PRT, XML
     */
    public String getReportFormat() {
        return this.reportFormat;
    }


    /**
     * Builds the option list string, each option followed by the option list separator.
     */
    public String buildOptionString() {
        // Options come out in a fixed order: EF, DT, ND, AD per address, IL per ILOG, then the
        // pass-through text. Each generated option ends with the separator. Example: format "EF1",
        // 7 days, ILOG 42 and separator ';' give "EF=EF1;ND=7;IL=42;".
        StringBuffer sb = new StringBuffer();

        if (this.reportFormat != null) {
            sb.append("EF=").append(this.reportFormat).append(this.optionListSeparator);
        }

        if (this.dtStartDate != null) {
            // The start and end dates are joined with no separator between them, 14 digits each,
            // in the default time zone. A start only gives 14 digits, and an end date is ignored
            // when there is no start. The formatter is local, so no SimpleDateFormat instance is
            // shared between calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sb.append("DT=").append(sdf.format(this.dtStartDate));
            if (this.dtEndDate != null) sb.append(sdf.format(this.dtEndDate));
            sb.append(this.optionListSeparator);
        }

        // ND is written whenever setNumberOfDays was called, even with 0. It is skipped only while
        // the field is still null.
        if (this.nNumberOfDays != null) {
            sb.append("ND=").append(this.nNumberOfDays.intValue()).append(this.optionListSeparator);
        }

        if (this.arrListAddresses != null) {
            for (int i=0; i     <arrListAddresses.length; i++) {
                // Each address yields one AD option: the qualifier padded or cut to exactly 4
                // characters, then the ID. A qualifier "01" with ID "12345" gives "AD=01  12345"
                // plus the separator.
                ECAddress addr = new ECAddress(this.arrListAddresses[i]);
                // qualifier padded/truncated to 4 characters
                sb.append("AD=").append((addr.getEdiQualifier()+"    ").substring(0,4)).append(addr.getEdiID()).append(this.optionListSeparator);
            }
        }

        if (this.arrListILogs != null) {
            for (int i=0; i     <arrListILogs.length; i++) {
                sb.append("IL=").append(this.arrListILogs[i]).append(this.optionListSeparator);
            }
        }

        // Appended exactly as given, with no separator added. The caller supplies any separators
        // inside this text.
        if (this.optionListPassThru != null) sb.append(this.optionListPassThru);

        return sb.toString();
    }

    /**
     * Sets whether an existing report for the period requested should be overwritten.
     *
     * @param val boolean value
     */
    public void setOverwriteExisting(boolean val) {
        this.bOverwriteExisting = val;
    }

    /**
     * Return true if an existing report for the period requested
     * needs to be replaced.
     *
     * @return  Flag indicating whether existing report should be overwritten
     */
    public boolean overWriteExisting() {
        return this.bOverwriteExisting;
    }


    /**
     * Validates the arguments passed.
     *
     * @exception InvalidReportFormatException  Thrown if any of the format attributes are invalid.
     * @exception InvalidReportTypeException  Thrown if the report type is invalid.
     */
    public void validate() throws InvalidReportFormatException, InvalidReportTypeException {
    }

    /**
     * Sets the report type directly.
     */
    public void setReportTypePassThru(String val) {
        // Identical to setReportType(String). Both names write the same field.
        setReportType(val);
        return;
    }

    public String getReportTypePassThru() {
       return getReportType();
    }

    /**
     * Sets the option list text appended as is to the built option string.
     */
    public void setOptionListPassThru(String val) {
        optionListPassThru = val;
        return;
    }


    public String getOptionListPassThru() {
       return optionListPassThru;
    }

    /**
     * Sets the character used to separate the fields in the options
     */
    public void setOptionListSeparator(char separator) {
        optionListSeparator = separator;
    }


    public char getOptionListSeparator() {
       return optionListSeparator;
    }

    /**
     * Allows EBCDIC charsets to be used for the report that is generated.
    */

    public void setUseEBCDICCharSet(boolean val) {
        ebcdicCharSet = val;
    }


    public boolean useEBCDICCharSet() {
       return ebcdicCharSet;
    }

    /**
     * Returns whether to retrieve existing report
     */
    public boolean isRetrieveExisting() {
		return retrieveExisting;
	}

    /**
     * Sets whether to retrieve existing report
     * @param retrieveExisting
     */
	public void setRetrieveExisting(boolean retrieveExisting) {
		this.retrieveExisting = retrieveExisting;
	}


	public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nReportOptionData:");
        sb.append("\nStart Date: " + this.dtStartDate);
        sb.append("\nEnd Date: " + this.dtEndDate);
        sb.append("\nNumber of Days: " + this.nNumberOfDays);
        sb.append("\nAddresses: " + (this.arrListAddresses == null ? "null" : Arrays.asList(this.arrListAddresses).toString()));
        sb.append("\nILogs: ");
        if(this.arrListILogs == null) {
          sb.append("null");
        }else {
          sb.append("[");
          // The ILOGs are listed by hand because Arrays.asList on a long[] gives a one-element
          // list holding the array, not its values.
          for(int i=0; i < arrListILogs.length; i++ ) {
            if(i > 0) {
              sb.append(", ");
            }
            sb.append(arrListILogs[i]);
          }
          sb.append("]");
        }
        sb.append("\nChange Report: " + this.bChangeReport);
        sb.append("\nOverwrite Existing: " + this.bOverwriteExisting);
        sb.append("\nRetrieve Existing: " + this.retrieveExisting);
        sb.append("\nReport Type: " + this.reportType);
        sb.append("\nReport Format: " + this.reportFormat);
        sb.append("\nOption List Separator: " + this.optionListSeparator);
        sb.append("\nEBCDIC Charset: " + this.ebcdicCharSet);
        sb.append("\nOption List Pass Thru: " + this.optionListPassThru);

        return sb.toString();
    }

    /**
     * This is a shallow copy. The Date objects and the address and ILOG arrays are shared with the
     * original, so mutating one through its getters alters both. The fields are copied one by one
     * without super.clone, so the result is always a plain ReportOptionData.
     */
    public Object clone() throws CloneNotSupportedException {
      ReportOptionData rod = new ReportOptionData();
      rod.dtStartDate = this.dtStartDate;
      rod.dtEndDate = this.dtEndDate;
      rod.nNumberOfDays = this.nNumberOfDays;
      rod.arrListAddresses = this.arrListAddresses;
      rod.arrListILogs = this.arrListILogs;
      rod.bChangeReport = this.bChangeReport;
      rod.bOverwriteExisting = this.bOverwriteExisting;
      rod.reportType = this.reportType;
      rod.reportFormat = this.reportFormat;
      rod.optionListPassThru = this.optionListPassThru;
      rod.optionListSeparator  = this.optionListSeparator;
      rod.ebcdicCharSet = this.ebcdicCharSet;
      rod.retrieveExisting = this.retrieveExisting;
      return rod;
    }
}
