/*
 * Declares shared constants for reports: short codes for report types and output formats, plus
 * string prefixes for report files and data items, one per report type for each of the two formats
 * EF1 and EF2. Classes that implement or reference the interface read these values directly; it
 * holds no state and needs no call order, and because it extends Serializable every implementing
 * class becomes serializable.
 */
package com.selravia.ics.reports;

import java.io.Serializable;

public interface IReportConstants extends Serializable {
	/*------------------------------------
	 * Report Types
	 -------------------------------------*/
	public static final short SSTA_REPORT = 0;
	public static final short SSUM_REPORT = 1;
	public static final short SRET_REPORT = 2;
	public static final short URET_REPORT = 3;
	public static final short SERR_REPORT = 4;

	/**
	 * The type codes run from 0 to 9 with no gaps or repeats, so each value picks out exactly one
	 * report type.
	 */
	public static final short RSTA_REPORT = 5;
	public static final short RSUM_REPORT = 6;
	public static final short RECV_REPORT = 7;
	public static final short TPRR_REPORT = 8;
        public static final short TPTD_REPORT = 9;

	/*------------------------------------------------
	 * Report Formats
	 *------------------------------------------------*/
	public static final short EF1_REPORT_FORMAT = 0;
	public static final short EF2_REPORT_FORMAT = 1;
	/**
	 * BOTH is its own code 2, not a bit combination of EF1 (0) and EF2 (1), since 0 | 1 gives 1,
	 * so callers must test for it explicitly.
	 */
	public static final short BOTH_REPORT_FORMAT = 2;
	public static final short PRINT_REPORT_FORMAT = 3;  // Print Report Format
	public static final short XML_REPORT_FORMAT = 4;  // XML Report Format

	/*------------------------------------------------
	 * Report File and Data Item prefixes
	 *------------------------------------------------*/
	public static final String SSTA_REPORT_EF1_PREFIX = "RSSTA";
	/**
	 * Each EF1 prefix is a five-character string paired by name with the report type code above.
	 */
	public static final String SSUM_REPORT_EF1_PREFIX = "RSSUM";
	public static final String SRET_REPORT_EF1_PREFIX = "RSRET";
	public static final String URET_REPORT_EF1_PREFIX = "RURET";
	public static final String SERR_REPORT_EF1_PREFIX = "RSSER";


	public static final String RSTA_REPORT_EF1_PREFIX = "RRSTA";
	public static final String RSUM_REPORT_EF1_PREFIX = "RRSUM";
	public static final String RECV_REPORT_EF1_PREFIX = "RRCER";
	public static final String TPRR_REPORT_EF1_PREFIX = "RTPRR";
        public static final String TPTD_REPORT_EF1_PREFIX = "RTPTD";

	/**
	 * The EF2 prefixes mirror the EF1 set, one per report type and also five characters long.
	 */
	public static final String SSTA_REPORT_EF2_PREFIX = "RESTA";
	public static final String SSUM_REPORT_EF2_PREFIX = "RESUM";
	public static final String SRET_REPORT_EF2_PREFIX = "RERET";
	public static final String URET_REPORT_EF2_PREFIX = "REURD";
	public static final String SERR_REPORT_EF2_PREFIX = "RESER";

	public static final String RSTA_REPORT_EF2_PREFIX = "RERST";
	public static final String RSUM_REPORT_EF2_PREFIX = "RERUM";
	public static final String RECV_REPORT_EF2_PREFIX = "RERCE";
	public static final String TPRR_REPORT_EF2_PREFIX = "RERET";
        public static final String TPTD_REPORT_EF2_PREFIX = "REPTD";	
        
	public static final String NO_REPORT_OPTIONS ="";
	
}
