package com.selravia.ics.acaf;

/**
 * This exception is thrown when a distribution list is unknown or no
 * member address of it could be processed.
 *
 */
public class InvalidDistributionListException
    extends Exception
{

}
