/*
 * Stand-in for edi2k.admin.EAdminReportException (outside edi2k admin jar, no registry): the
 * checked exception TGEventPublishDelegate.loadErrCodesTblMap declares; nothing throws it here.
 */
package edi2k.admin;

/**
 * Failure of an edi2k admin report.
 */
public class EAdminReportException extends Exception
{
}
