package com.selravia.ics.j2ee.icssvcs;

import com.selravia.ics.exceptions.FileExistsException;
import com.selravia.ics.exceptions.InvalidReportOptionDataException;
import com.selravia.ics.exceptions.ReportServerSignonException;
import com.selravia.ics.exceptions.ReportServiceNotAvailableException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.valueobjects.ICSReportData;
import com.selravia.ics.valueobjects.ReportOptionData;

import java.rmi.RemoteException;

/**
 * Server interface for ics report services.
 */
public interface IReports
{
  /**
   * Executes a specified report on the reporting server based on the input
   * parameters.
   * @param ro ReportOptionData reference indicating which report is desired and
   * what parameters will be used to construct the report.
   * @return A ICSReportData object containing the report as a file or stream.
   * @throws FileExistsException If reporting server puts output on a drop
   * point and already has output on the drop point.
   * @throws InvalidReportOptionDataException If parameters on the
   * ReportOptionData reference are not valid.
   * @throws ReportServerSignonException If signon to the reporting server
   * fails.
   * @throws ReportServiceNotAvailableException If reporting server is
   * unavailable or reporting server libraries are not instantiated.
   */
  ICSReportData retrieveReport(ICSUserSession usession,
                               com.selravia.ics.valueobjects.ReportOptionData ro) throws
      ReportServiceNotAvailableException, ReportServerSignonException,
      InvalidReportOptionDataException, FileExistsException, RemoteException;
}
