<%-- The CSR receive page (ReceiveControllerServlet): the user, the receive options and what to do. --%>
<%@ page import="com.selravia.ics.j2ee.util.servlet.beans.RcvBeanUtil" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<jsp:useBean id="RcvBean" class="com.selravia.ics.j2ee.util.servlet.beans.RcvBean" scope="session"/>
<HTML>
<HEAD><TITLE>CSR Receive</TITLE></HEAD>
<BODY bgcolor=#FFFDF9>
<FONT color="red"><c:out value="${RcvBean.errorMessage}"/></FONT>
<FORM METHOD="POST" ACTION="<%= response.encodeURL("ReceiveControllerServlet") %>">
<INPUT TYPE="HIDDEN" NAME="pageBean" VALUE="RcvBean">
<TABLE>
<TR><TD>User Number:</TD><TD><INPUT NAME="userID" VALUE="<c:out value="${RcvBean.userID}"/>"></TD></TR>
<TR><TD>Password:</TD><TD><INPUT TYPE="PASSWORD" NAME="userPassword" VALUE="<c:out value="${RcvBean.userPassword}"/>"></TD></TR>
<TR><TD>Receive:</TD><TD>
<INPUT TYPE="CHECKBOX" NAME="rcvoptAll" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "rcvoptAll") %>>All
<INPUT TYPE="CHECKBOX" NAME="rcvoptPrior" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "rcvoptPrior") %>>Prior
<INPUT TYPE="CHECKBOX" NAME="rcvoptAddress" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "rcvoptAddress") %>>Address(es)
<INPUT TYPE="CHECKBOX" NAME="rcvoptMFile" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "rcvoptMFile") %>>MFile(s)
<INPUT TYPE="CHECKBOX" NAME="rcvoptILog" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "rcvoptILog") %>>ILOG(s)
<INPUT TYPE="CHECKBOX" NAME="rcvoptSvcref" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "rcvoptSvcref") %>>Service Reference
</TD></TR>
<TR><TD></TD><TD>
<INPUT TYPE="CHECKBOX" NAME="useReceiveOptions" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "useReceiveOptions") %>>Use receive options
<INPUT TYPE="CHECKBOX" NAME="useMBListFilter" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "useMBListFilter") %>>Use mailbox list filter
<INPUT TYPE="CHECKBOX" NAME="autoCommit" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "autoCommit") %>>Commit automatically
<INPUT TYPE="CHECKBOX" NAME="download" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "download") %>>Download
<INPUT TYPE="CHECKBOX" NAME="displayMetaData" <%= RcvBeanUtil.getCheckboxCheckedAttr(RcvBean, "displayMetaData") %>>Show meta data
</TD></TR>
</TABLE>
<INPUT TYPE="SUBMIT" NAME="performReceive" VALUE="Receive">
<INPUT TYPE="SUBMIT" NAME="performMBList" VALUE="Mailbox List">
<INPUT TYPE="SUBMIT" NAME="editReceiveOptions" VALUE="Receive Options...">
<INPUT TYPE="SUBMIT" NAME="editMBListFilter" VALUE="Mailbox List Filter...">
</FORM>
</BODY>
</HTML>
