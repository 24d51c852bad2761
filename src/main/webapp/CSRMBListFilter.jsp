<%-- The mailbox list filter of the CSR receive page (ReceiveControllerServlet). --%>
<%@ page import="com.selravia.ics.j2ee.util.servlet.beans.RcvBeanUtil" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<jsp:useBean id="MBListFilterBean" class="com.selravia.ics.j2ee.util.servlet.beans.MBListFilterBean" scope="session"/>
<HTML>
<HEAD><TITLE>CSR Mailbox List Filter</TITLE></HEAD>
<BODY bgcolor=#FFFDF9>
<FORM METHOD="POST" ACTION="<%= response.encodeURL("ReceiveControllerServlet") %>">
<INPUT TYPE="HIDDEN" NAME="pageBean" VALUE="MBListFilterBean">
<TABLE>
<TR><TD>Sender Address(es):</TD><TD><INPUT NAME="senderAddress" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "senderAddress", 0) %>'/>"><INPUT NAME="senderAddress" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "senderAddress", 1) %>'/>"></TD></TR>
<TR><TD>Receiver Address(es):</TD><TD><INPUT NAME="receiverAddress" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "receiverAddress", 0) %>'/>"><INPUT NAME="receiverAddress" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "receiverAddress", 1) %>'/>"></TD></TR>
<TR><TD>Sender or Receiver Address(es):</TD><TD><INPUT NAME="sendrecvAddress" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "sendrecvAddress", 0) %>'/>"><INPUT NAME="sendrecvAddress" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "sendrecvAddress", 1) %>'/>"></TD></TR>
<TR><TD>ILOG(s):</TD><TD><INPUT NAME="ilog" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "ilog", 0) %>'/>"><INPUT NAME="ilog" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "ilog", 1) %>'/>"></TD></TR>
<TR><TD>MFile(s):</TD><TD><INPUT NAME="mfile" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "mfile", 0) %>'/>"><INPUT NAME="mfile" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "mfile", 1) %>'/>"></TD></TR>
<TR><TD>Message Class(es):</TD><TD><INPUT NAME="messageClass" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "messageClass", 0) %>'/>"><INPUT NAME="messageClass" SIZE="20" VALUE="<c:out value='<%= RcvBeanUtil.getArrayValue(MBListFilterBean, "messageClass", 1) %>'/>"></TD></TR>
<TR><TD>Exclude Message Class(es):</TD><TD><INPUT TYPE="CHECKBOX" NAME="excludeMessageClass" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "excludeMessageClass") %>></TD></TR>
<TR><TD>APRF:</TD><TD><INPUT NAME="aprf" VALUE="<c:out value="${MBListFilterBean.aprf}"/>"></TD></TR>
<TR><TD>Prior Session ID:</TD><TD><INPUT NAME="priorSessionID" VALUE="<c:out value="${MBListFilterBean.priorSessionID}"/>"></TD></TR>
<TR><TD>List Send Directory:</TD><TD><INPUT TYPE="CHECKBOX" NAME="listSendDir" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "listSendDir") %>></TD></TR>
<TR><TD>List Receive Directory:</TD><TD><INPUT TYPE="CHECKBOX" NAME="listRecvDir" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "listRecvDir") %>></TD></TR>
<TR><TD>List Pulled Reports:</TD><TD><INPUT TYPE="CHECKBOX" NAME="listPulledReports" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "listPulledReports") %>></TD></TR>
<TR><TD>Pending Only:</TD><TD><INPUT TYPE="CHECKBOX" NAME="pendingOnly" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "pendingOnly") %>></TD></TR>
<TR><TD>Receiver Status Only:</TD><TD><INPUT TYPE="CHECKBOX" NAME="receiverStatusOnly" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "receiverStatusOnly") %>></TD></TR>
<TR><TD>Show Send Details:</TD><TD><INPUT TYPE="CHECKBOX" NAME="showSendDetails" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "showSendDetails") %>></TD></TR>
<TR><TD>Show Extracted Files:</TD><TD><INPUT TYPE="CHECKBOX" NAME="showExtractedFiles" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "showExtractedFiles") %>></TD></TR>
<TR><TD>Show Tradanet Files:</TD><TD><INPUT TYPE="CHECKBOX" NAME="showTradanetFiles" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "showTradanetFiles") %>></TD></TR>
<TR><TD>Sort by Control Number:</TD><TD><INPUT TYPE="CHECKBOX" NAME="sortByControlNum" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "sortByControlNum") %>></TD></TR>
<TR><TD>Sender OR Receiver Addresses:</TD><TD><INPUT TYPE="CHECKBOX" NAME="orSenderReceiverAddresses" <%= RcvBeanUtil.getCheckboxCheckedAttr(MBListFilterBean, "orSenderReceiverAddresses") %>></TD></TR>
</TABLE>
<INPUT TYPE="SUBMIT" VALUE="OK">
</FORM>
</BODY>
</HTML>
