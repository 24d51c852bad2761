<%-- The mailbox list of the CSR receive page (ReceiveControllerServlet), written by the mailbox list tag. --%>
<%@ taglib prefix="mb" uri="/WEB-INF/mblist.tld" %>
<jsp:useBean id="RcvBean" class="com.selravia.ics.j2ee.util.servlet.beans.RcvBean" scope="session"/>
<HTML>
<HEAD><TITLE>CSR Mailbox List</TITLE></HEAD>
<BODY bgcolor=#FFFDF9>
<FONT FACE="COURIER">
<mb:mblist items="<%= RcvBean.getMblistItems() %>"/>
</FONT>
<P><A HREF="<%= response.encodeURL("ReceiveControllerServlet") %>">Back</A>
</BODY>
</HTML>
