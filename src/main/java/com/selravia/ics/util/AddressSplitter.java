/*
 * Declares a public class with no fields or methods.
 */
package com.selravia.ics.util;

public class AddressSplitter {

}
