/*
 * Holds a fixed table of error message texts in which each array position is the numeric error
 * code, so a code becomes text by indexing. For example, ERR_MSGS[3] gives Invalid trading partner
 * and ERR_MSGS[12] gives Input segment too long. The early codes cover sender and receiver
 * identification, interchange, group and document structure, and control numbers and totals. Later
 * codes cover cancelled service, address translation, input made only of blank characters, mailbag
 * handling and charge details. Code 0 maps to a single space, and codes 37 through 41 share one
 * text. A long closing entry follows a run of empty strings and describes an unrecognized format
 * or a non-compliant envelope.
 */
package com.selravia.ics.j2ee.jms.dcts;

/**
 * Declares no methods, only the constant below. Interface fields are implicitly public, static and
 * final, so the table is reached as ICErrorMessages.ERR_MSGS, or by its simple name inside any
 * class that implements this interface. Adding an instance method here would change the type's
 * contract, so the table is its only member.
 */
public interface ICErrorMessages 
{
	/**
	 * Position is the contract. Inserting or deleting any element shifts the code of every element
	 * after it and changes the text returned for those codes. A lookup needs an int from 0 to
	 * ERR_MSGS.length - 1; a negative or larger index throws ArrayIndexOutOfBoundsException. A
	 * code held as text, such as 07, has to be parsed to 7 and range-checked before indexing. Code
	 * 26 holds N/A. The entries from 59 up to the one before the last are empty strings. The
	 * trailing comments mark codes only at intervals, so count positions from 0 when locating an
	 * entry.
	 */
	public static final String[] ERR_MSGS = 
	{
			" ",                                                                                                       // 00
			"BAD SNDR QLFR-ID CDE",                                                                                    // 01
			"Invalid interchange format ",                                                                             // 02
			"Invalid trading partner",                                                                                 // 03
			"This document type is not set up under the stated format",                                                // 04
			"Entire interchange is rejected due to error indocument",                                                  // 05
			"Invalid receiver qualifier/id code",                                                                      // 06
			"Bad format",                                                                                              // 07
			"Referenced trading partnership has been terminated",                                                      // 08
			"Referenced trading partnership is inactive",                                                              // 09
			"Invalid input segment delimiter",                                                                         // 10
			"Document start segment is missing",                                                                       // 11
			"Input segment too long",                                                                                  // 12
			"Missing interchange trailer segment",                                                                     // 13
			"Missing group trailer segment",                                                                           // 14
			"Missing document trailer segment",                                                                        // 15
			"Document control number is in error",                                                                     // 16
			"Document control total is in error",                                                                      // 17
			"Group control number is in error",                                                                        // 18
			"Group control total is in error",                                                                         // 19
			"Interchange control number is in error",                                                                  // 20
			"Interchange control total is in error",                                                                   // 21
			"Invalid first segment",                                                                                   // 22
			"Format/version error",                                                                                    // 23
			"Envelope structure error",                                                                                // 24
			"Group start segment is missing",                                                                          // 25
			"N/A",                                                                                                  // 26
			"Sender cancelled service",                                                                                // 27
			"Receiver cancelled service",                                                                              // 28
			"Failed receiver's compliance check",                                                                      // 29
			"Invalid phone number",                                                                                    // 30
			"Invalid authorization ID qualifier",                                                                      // 31
			"Invalid format mix",                                                                                      // 32
			"Invalid document format",                                                                                 // 33
			"Invalid envelope mix",                                                                                    // 34
			"No address translation(Sender)",                                                                               // 35
			"No address translation(Receiver)",                                                                                // 36
			"Envelope translation failure",                                                                                           // 37
			"Envelope translation failure",                                                                                     // 38
			"Envelope translation failure",                                                                              // 39
			"Envelope translation failure",                                                                   // 40
			"Envelope translation failure",
			"The file consists only of spaces,carriage return,linefeed or null characters",                            // 42
			"The interchange consists only of spaces ,carriage return,linefeed or null characters ",                                                                                    // 43
			"No segement terminator was encountered",                                                                // 44
			"Invalid NOLOGON send",                                                                               // 45
			"Invalid NOLOGON receive",                                                                            // 46
			"Remainder of the data was not processed due to errors",                                                      // 47
			"Segment number too large to report",                                                                               // 48
			"Auforward address is invalid in format of original interchange",                                                                     // 49
			"Receive time expired",                       // 50
			"Data refused by receiver",            // 51
			"Reassigned mailbag data rejected",       // 52
			"Sender/receiver both interconnects",               // 53
			"Interchange reditect",                           // 54
			"Different send charge details in trading relationship",                       // 55
			"Different receive charge details in trading relationship",            // 56
			"Different store charge details in trading relationship",               // 57
			"Different dial out charge details in trading relationship",                      // 58
			"",                                                                              // 59
			"",                                                                             // 60
			"",                                                                               // 61
			"",                                                                                    // 62
			"",                                                                                 // 63
			"",                                                                              // 64
			"",                                                                                     // 65
			"",                                                                   // 66
			"",                                                                   // 67
			"",                                                                   // 68
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",     // 77
			"",
			"",
			"",     // 80
			"",
			"",
			"",     // 83
			"",
			"",
			"",     // 86
			"",
			"",           // 88
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"Interchange contained an unrecognized format, or the envelope was not compliant. If the end segment was missing the interchanges after this interchange will not be processed."
	};
}
