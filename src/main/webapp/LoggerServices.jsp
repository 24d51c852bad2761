<%-- The CSR logging services of NewLoggerConfig (LoggerServicesControllerServlet), each with its edit button. --%>
<%@ page import="java.util.List,com.selravia.ics.logging.CSRLoggingService,com.selravia.ics.logging.CSRLoggingServiceProperties,com.selravia.ics.j2ee.util.ICSServiceProperties" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
    List listServices = null;
    try {
        listServices = CSRLoggingService.getLoggingServicesList(new ICSServiceProperties().getProperty("NewLoggerConfig"));
    } catch (Exception e) {
        request.setAttribute("error", e.toString());
    }
    request.setAttribute("services", listServices);
    String[] arrRollTypes = { CSRLoggingService.C_ROLLTYPE_DAILY_STRING, CSRLoggingService.C_ROLLTYPE_HOURLY_STRING,
                    CSRLoggingService.C_ROLLTYPE_SIZE_STRING };
    request.setAttribute("rollTypes", arrRollTypes);
%>
<HTML>
<HEAD><TITLE>Logging Services</TITLE></HEAD>
<BODY bgcolor=#FFFDF9>
<c:if test="${error != null}"><P>The logging services could not be read: <c:out value="${error}"/></c:if>
<TABLE BORDER=1>
<TR><TH>Service</TH><TH>Level</TH><TH>Location</TH><TH>Base Name</TH><TH>Version</TH><TH>Roll</TH><TH>Maximum Length</TH><TH>Buffer Size</TH><TH>Auto Flush</TH><TH></TH></TR>
<c:forEach var="svc" items="${services}">
<TR><TD><c:out value="${svc.loggingServiceName}"/></TD><TD><c:out value="${svc.loggingLevel.name}"/></TD>
<TD><c:out value="${svc.logFileLocation}"/></TD><TD><c:out value="${svc.logFileBaseName}"/></TD><TD><c:out value="${svc.version}"/></TD>
<TD><c:out value="${rollTypes[svc.rollType]}"/></TD><TD><c:out value="${svc.maximumLength}"/></TD><TD><c:out value="${svc.bufferSize}"/></TD>
<TD><c:out value="${svc.autoFlush}"/></TD>
<TD><FORM METHOD="POST" ACTION="<%= response.encodeURL("LoggerServicesControllerServlet") %>">
<INPUT TYPE="HIDDEN" NAME="logServiceName" VALUE="<c:out value="${svc.loggingServiceName}"/>">
<INPUT TYPE="SUBMIT" NAME="editLoggingServices" VALUE="Edit"></FORM></TD></TR>
</c:forEach>
</TABLE>
</BODY>
</HTML>
