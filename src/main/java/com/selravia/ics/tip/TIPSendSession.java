/*
 * Declares an empty class with no fields or methods.
 */
package com.selravia.ics.tip;

public class TIPSendSession {

}
