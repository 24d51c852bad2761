<%-- The form of one CSR logging service (LoggerServicesControllerServlet), named by logServiceName. --%>
<%@ page import="java.util.List,java.util.logging.Level,com.selravia.ics.logging.CSRLogLevel,com.selravia.ics.logging.CSRLoggingService,com.selravia.ics.logging.CSRLoggingServiceProperties,com.selravia.ics.j2ee.util.ICSServiceProperties" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
    CSRLoggingServiceProperties props = null;
    List listServices = CSRLoggingService.getLoggingServicesList(new ICSServiceProperties().getProperty("NewLoggerConfig"));
    for (int i = 0; i < listServices.size(); i++) {
        CSRLoggingServiceProperties p = (CSRLoggingServiceProperties) listServices.get(i);
        if (p.getLoggingServiceName().equals(request.getParameter("logServiceName"))) {
            props = p;
        }
    }
    request.setAttribute("svc", props);
    // the levels the servlet takes, with the level each stands for
    String[] arrLevels = { "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };
    Level[] arrLevelValues = { Level.ALL, Level.INFO, Level.WARNING, CSRLogLevel.ERROR, Level.SEVERE };
    String[] arrRollTypes = { CSRLoggingService.C_ROLLTYPE_DAILY_STRING, CSRLoggingService.C_ROLLTYPE_HOURLY_STRING,
                    CSRLoggingService.C_ROLLTYPE_SIZE_STRING };
%>
<HTML>
<HEAD><TITLE>Edit Logging Service</TITLE></HEAD>
<BODY bgcolor=#FFFDF9>
<c:choose>
<c:when test="${svc == null}"><P>There is no logging service <c:out value="${param.logServiceName}"/>.</c:when>
<c:otherwise>
<FORM METHOD="POST" ACTION="<%= response.encodeURL("LoggerServicesControllerServlet") %>">
<INPUT TYPE="HIDDEN" NAME="logServiceName" VALUE="<c:out value="${svc.loggingServiceName}"/>">
<TABLE>
<TR><TD>Service:</TD><TD><c:out value="${svc.loggingServiceName}"/></TD></TR>
<TR><TD>Level:</TD><TD><SELECT NAME="logLevel">
<% for (int i = 0; i < arrLevels.length; i++) { %><OPTION VALUE="<%= arrLevels[i] %>" <%= props.getLoggingLevel().intValue() == arrLevelValues[i].intValue() ? "SELECTED" : "" %>><%= arrLevels[i] %>
<% } %></SELECT></TD></TR>
<TR><TD>Location:</TD><TD><INPUT NAME="logFileLocation" VALUE="<c:out value="${svc.logFileLocation}"/>"></TD></TR>
<TR><TD>Base Name:</TD><TD><INPUT NAME="logFileBaseName" VALUE="<c:out value="${svc.logFileBaseName}"/>"></TD></TR>
<TR><TD>Version:</TD><TD><INPUT NAME="version" VALUE="<c:out value="${svc.version}"/>"></TD></TR>
<TR><TD>Roll:</TD><TD><SELECT NAME="rollType">
<% for (int i = 0; i < arrRollTypes.length; i++) { %><OPTION VALUE="<%= arrRollTypes[i] %>" <%= props.getRollType() == i ? "SELECTED" : "" %>><%= arrRollTypes[i] %>
<% } %></SELECT></TD></TR>
<TR><TD>Maximum Length:</TD><TD><INPUT NAME="maxLength" VALUE="<c:out value="${svc.maximumLength}"/>"></TD></TR>
<TR><TD>Buffer Size:</TD><TD><INPUT NAME="bufferSize" VALUE="<c:out value="${svc.bufferSize}"/>"></TD></TR>
<TR><TD>Auto Flush:</TD><TD><SELECT NAME="autoFlush"><OPTION VALUE="true" <%= props.getAutoFlush() ? "SELECTED" : "" %>>true<OPTION VALUE="false" <%= props.getAutoFlush() ? "" : "SELECTED" %>>false</SELECT></TD></TR>
</TABLE>
<INPUT TYPE="SUBMIT" NAME="updateLoggingServices" VALUE="Update">
</FORM>
</c:otherwise>
</c:choose>
</BODY>
</HTML>
