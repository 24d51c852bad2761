/*
 * Runs a receive, commit, rollback or mailbox-list request against the ICSService EJB, or forwards
 * to a JSP page that edits the forms. Every request first has its form parameters copied by
 * reflection into a page bean held in the HTTP session. Action parameters then pick a path: the
 * perform methods look up the service home through JNDI, create an EJB, authenticate with the user
 * ID and password from the session's RcvBean, call the service and write their own HTML or binary
 * response. The session attributes "RcvBean", "RcvoptBean" and "MBListFilterBean" are the shared
 * state, and helper converters turn the last two into RecvOptionData and MailBoxFilter. A receive
 * without auto-commit writes a form that posts its RLOG back with performRollback or
 * performCommit, so a commit or rollback follows a receive.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.callback.ICHandler;
import com.selravia.ics.callback.ICHandlerException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSInputStream;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.servlet.beans.MBListFilterBean;
import com.selravia.ics.j2ee.util.servlet.beans.RcvBean;
import com.selravia.ics.j2ee.util.servlet.beans.RcvoptBean;
import com.selravia.ics.valueobjects.ICMetaData;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.MBListItem;
import com.selravia.ics.valueobjects.MailBoxFilter;
import com.selravia.ics.valueobjects.ReceiveResult;
import com.selravia.ics.valueobjects.RecvOptionData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no state of its own besides the serial id; everything a user enters is kept in session
 * attributes, so a later request finds what an earlier one stored.
 */
public class ReceiveControllerServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * @see javax.servlet.Servlet#destroy()
     */
    @Override
    public void destroy() {
        // Nothing needs releasing here, because each action opens and closes its own
        // InitialContext within the request.
        super.destroy();
    }

    /**
     * @see javax.servlet.GenericServlet#init()
     */
    @Override
    public void init() throws ServletException {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // use correct forwarding
        String forward = "/CSRReceive.jsp";

        // see if we need to update rcv bean
        updateReceiveBean(req);

        // check if we need to edit receive options
        if (req.getParameter("editReceiveOptions") != null) {
            // The edit checks do not exclude each other; a later matching check overwrites
            // forward, so a request carrying both edit parameters goes to the filter page.
            forward = "/CSRReceiveOptions.jsp";
        }
        // check if we need to edit MBList filter data
        if (req.getParameter("editMBListFilter") != null) {
            // The bean for this page has already been filled by updateReceiveBean above, so the
            // JSP shows the values just submitted.
            forward = "/CSRMBListFilter.jsp";
        }
        // check if we need to actually perform the request
        if (req.getParameter("performReceive") != null) {
            // The perform checks come after the edit checks, so a perform parameter wins over any
            // edit parameter; the return skips the forward because performReceive has already
            // written the whole response.
            performReceive(req, res);
            return;
        }
        // check if we need to actually perform the request
        if (req.getParameter("performRollback") != null) {
            // Rollback and commit expect an RLOG parameter, which is what the form written by
            // performReceive posts back with these button names.
            performRollback(req, res);
            return;
        }
        // check if we need to actually perform the request
        if (req.getParameter("performCommit") != null) {
            // As with rollback, the method writes its own page, so the forward must not run.
            performCommit(req, res);
            return;
        }
        // check if we need to actually perform the request
        if (req.getParameter("performMBList") != null) {
            // A false result means an error page was written and flushed, which commits the
            // response, so a forward at that point is skipped.
            if (!performMBList(req, res)) {
                return;
            }
            // The list is left on RcvBean for the result page; true is also returned when no
            // RcvBean is in the session, and the page is then shown with no new list.
            forward = "/CSRMBListResult.jsp";
        }

        // forward to appropriate jsp
        getServletContext().getRequestDispatcher(res.encodeURL(forward)).forward(req, res);
    }

    /**
     * Method to obtain a MBList.
     *
     * @param req    HttpServletRequest
     * @param res    HttpServletResponse
     * @return  true if successful; false if failed (error page already written)
     * @throws IOException
     */
    private boolean performMBList(HttpServletRequest req,
            HttpServletResponse res) throws IOException {
        // RcvBean carries the credentials and the useMBListFilter flag; without it the method does
        // nothing and reports success.
        RcvBean rcvBean = (RcvBean) req.getSession().getAttribute("RcvBean");

        if (rcvBean != null) {
            MailBoxFilter filter = null;
            // With the filter box unchecked the filter stays null and getMailBoxList is called
            // with null; it is also null when no MBListFilterBean is in the session.
            if (rcvBean.isUseMBListFilter()) {
                filter = getMBListFilterData(req);
            }

            InitialContext ctx = null;
            try {
                ctx = new InitialContext();
                // The home is looked up again on every request, and each of the four actions
                // repeats this same lookup, create and authenticate sequence.
                Object ref = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
                ICSServiceHome home = (ICSServiceHome) PortableRemoteObject
                        .narrow(ref, ICSServiceHome.class);
                ICSService ejb = home.create();
                // Authentication happens on every request from the stored user ID and password; no
                // service session is kept between requests.
                ICSUserSessionInterface session = ejb.authenticateUser(rcvBean
                        .getUserID(), rcvBean.getUserPassword(), 'U');
                // A prior session ID is honoured only when a filter is in use, since the filter
                // bean is where that ID is entered.
                if (filter != null) { // check if we (may) need to reset priorSessionID in session
                    MBListFilterBean bean = (MBListFilterBean)req.getSession().getAttribute("MBListFilterBean");
                    if (bean != null && bean.getPriorSessionID() != null && bean.getPriorSessionID().length() > 0) {
                        try {
                            // must recreate session with required priorSessionID
                            ICSUserSession userSession = ((ICSUserSession)session);
                            // Builds a copy of the authenticated session with every field kept
                            // except the session number, which becomes the parsed prior ID; this
                            // needs the returned session to be an ICSUserSession.
                            session = new ICSUserSession(userSession.getUserNumber(), userSession.getPassword(),
                                    Long.parseLong(bean.getPriorSessionID()), userSession.getUserHome(),
                                    userSession.getNFSHome(), userSession.getAccessMethod(), userSession.getInternalUserNumber());
                        } catch (Exception ex) {
                            // A non-numeric prior ID or a session of another type ends up here;
                            // the authenticated session is kept and the list is still requested
                            // with it.
                            System.out.println("Exception caught trying to create prior session. Error: "+ex);
                        }
                    }
                }
                MBListItem[] mbListItems = ejb.getMailBoxList(session, filter);
                ejb.remove();
                // Stored on the session bean, not on the request, so the result JSP reads the list
                // from RcvBean.
                rcvBean.setMblistItems(mbListItems);
            } catch (Exception ex) {
                // Any failure from lookup, authentication or the list call lands here; the
                // exception message is written as it stands and false tells service to skip the
                // forward.
                PrintWriter writer = res.getWriter();
                res.setContentType("text/html");
                writer.println("<HTML>");
                writer.println("<BODY>");
                writer
                        .println("<FONT color=\"red\">");
                writer
                        .println("The following exception occurred trying to process this mailbox list:<br>");
                writer.println(ex.getMessage());
                writer.println("</FONT>");
                writer.println("</BODY>");
                writer.println("</HTML>");
                writer.flush();
                return false;
            } finally {
                // The naming context is closed on every path; a failure to close is ignored so it
                // cannot replace the page already written.
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (NamingException e) { /* ignore */}
                }
            }
        }
        return true;
    }

    /**
     * Method to get mailbox list filter data.
     *
     * @param req HttpServletRequest
     * @return the object
     */
    private MailBoxFilter getMBListFilterData(HttpServletRequest req) {
        // Returns null when no filter bean has been stored, which callers pass on as no filter at
        // all.
        MailBoxFilter filter = null;
        MBListFilterBean bean = (MBListFilterBean)req.getSession().getAttribute("MBListFilterBean");
        if (bean != null) {
            filter = new MailBoxFilter();
            // getAsStringArray turns an all-blank field into null and keeps only entries before
            // the first blank one.
            filter.setSenderAddress(getAsStringArray(bean.getSenderAddress()));
            filter.setReceiverAddress(getAsStringArray(bean.getReceiverAddress()));
            filter.setSenderOrReceiverAddress(getAsStringArray(bean.getSendrecvAddress()));
            filter.setMFiles(getAsStringArray(bean.getMfile()));
            filter.setSenderILog(getAsStringArray(bean.getIlog()));
            // APRF is set only when entered, so the filter's own default stays otherwise.
            if (bean.getAprf() != null && bean.getAprf().length() > 0) {
               filter.setAPRF(bean.getAprf());
            }
            filter.setPendingOnly(bean.isPendingOnly());
            filter.setReceiverStatusOnly(bean.isReceiverStatusOnly());

            // directory bit-mask: 1 = send dir, 2 = receive dir, 4 = pulled reports
            int directories = 0;
            if (bean.isListSendDir()) {
                directories |= 1;
            }
            if (bean.isListRecvDir()) {
                directories |= 2;
            }
            if (bean.isListPulledReports()) {
                directories |= 4;
            }
            // For example, ticking the send directory and pulled reports gives 1 | 4 = 5.
            filter.setDirectories(directories);
            // Message classes are passed as a list, and the exclude flag below decides whether
            // they select or reject messages.
            filter.setMessageClass(getAsStringArray(bean.getMessageClass()));
            filter.setExcludeMessageClass(bean.isExcludeMessageClass());
            filter.setShowSendDetails(bean.isShowSendDetails());
            filter.setSortByControlNum(bean.isSortByControlNum());
            filter.setOrSenderReceiverAddresses(bean.isOrSenderReceiverAddresses());

            filter.setShowExtractedFiles(bean.isShowExtractedFiles());
            filter.setShowTradanetFiles(bean.isShowTradanetFiles());
        }
        return filter;
    }

    /**
     * Method to commit data on request.
     *
     * @param req    HttpServletRequest
     * @param res    HttpServletResponse
     */
    private void performCommit(HttpServletRequest req, HttpServletResponse res) {
        // Both the session bean and an RLOG parameter must be present; otherwise nothing is
        // written and the response is left empty.
        RcvBean rcvBean = (RcvBean) req.getSession().getAttribute("RcvBean");
        String rlog = req.getParameter("RLOG");
        if (rcvBean != null && rlog != null) {
            InitialContext ctx = null;
            try {
                ctx = new InitialContext();
                Object ref = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
                ICSServiceHome home = (ICSServiceHome) PortableRemoteObject
                        .narrow(ref, ICSServiceHome.class);
                ICSService ejb = home.create();
                ICSUserSessionInterface session = ejb.authenticateUser(rcvBean
                        .getUserID(), rcvBean.getUserPassword(), 'U');
                // A non-numeric RLOG makes Long.parseLong throw NumberFormatException, which the
                // catch below turns into an error page.
                ejb.commit(session, Long.parseLong(rlog));
                ejb.remove();

                // The success page is written only after the commit call returned, so seeing it
                // means the service accepted the commit.
                PrintWriter writer = res.getWriter();
                res.setContentType("text/html");
                writer.println("<HTML>");
                writer.println("<BODY>");
                writer.println("<div style=\"text-align: center;\" >");
                writer.println("<h2>RLOG: "+rlog+" has been sucessfully committed.");
                writer.println("</div>");
                writer.println("</BODY>");
                writer.println("</HTML>");

            } catch (Exception ex) {
                // The error is printed to standard output and then shown in the page with its
                // markup characters escaped; an IOException while writing that page is dropped.
                System.out.println("Exception caught trying in performCommit(): Error: "+ex);
                try {
                    PrintWriter writer = res.getWriter();
                    res.setContentType("text/html");
                    writer.println("<HTML>");
                    writer.println("<BODY>");
                    writer.println("<FONT color=\"red\">");
                    writer.println("The following exception occurred trying to commit:<br>");
                    writer.println(escapeHtml(ex.getMessage()));
                    writer.println("</FONT>");
                    writer.println("</BODY>");
                    writer.println("</HTML>");
                    writer.flush();
                } catch (IOException e) { /* ignore */ }
            } finally {
                // Closing the context in finally runs whether the commit succeeded or not.
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (NamingException e) { /* ignore */}
                }
            }
        }
    }

    /**
     * Method to rollback data on request.
     *
     * @param req    HttpServletRequest
     * @param res    HttpServletResponse
     */
    private void performRollback(HttpServletRequest req, HttpServletResponse res) {
        // Mirrors performCommit: the session bean and RLOG are both required, or the response
        // stays empty.
        RcvBean rcvBean = (RcvBean) req.getSession().getAttribute("RcvBean");
        String rlog = req.getParameter("RLOG");
        if (rcvBean != null && rlog != null) {
            InitialContext ctx = null;
            try {
                ctx = new InitialContext();
                Object ref = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
                ICSServiceHome home = (ICSServiceHome) PortableRemoteObject
                        .narrow(ref, ICSServiceHome.class);
                ICSService ejb = home.create();
                ICSUserSessionInterface session = ejb.authenticateUser(rcvBean
                        .getUserID(), rcvBean.getUserPassword(), 'U');
                // The same RLOG the receive page put in its hidden field is parsed here and rolled
                // back.
                ejb.rollback(session, Long.parseLong(rlog));
                ejb.remove();

                // As with commit, this page is only reached when the rollback call returned
                // normally.
                PrintWriter writer = res.getWriter();
                res.setContentType("text/html");
                writer.println("<HTML>");
                writer.println("<BODY>");
                writer.println("<div style=\"text-align: center;\" >");
                writer.println("<h2>RLOG: "+rlog+" has been sucessfully rolled back.");
                writer.println("</div>");
                writer.println("</BODY>");
                writer.println("</HTML>");

            } catch (Exception ex) {
                System.out.println("Exception caught trying in performCommit(): Error: "+ex);
                try {
                    PrintWriter writer = res.getWriter();
                    res.setContentType("text/html");
                    writer.println("<HTML>");
                    writer.println("<BODY>");
                    writer.println("<FONT color=\"red\">");
                    // The message is escaped with escapeHtml before it is written, as in the
                    // commit error page.
                    writer.println("The following exception occurred trying to roll back:<br>");
                    writer.println(escapeHtml(ex.getMessage()));
                    writer.println("</FONT>");
                    writer.println("</BODY>");
                    writer.println("</HTML>");
                    writer.flush();
                } catch (IOException e) { /* ignore */ }
            } finally {
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (NamingException e) { /* ignore */}
                }
            }
        }
    }

    /**
     * Method to stuff data into page bean. Boolean properties are
     * treated as checkboxes: they are all reset to false and set to
     * true when a parameter of that name is present.
     *
     * @param req    HttpServletRequest
     */
    private void updateReceiveBean(HttpServletRequest req) {
        // The pageBean parameter names both the session attribute and which bean class to create,
        // so a form chooses the bean its fields are written into.
        String pageBean = req.getParameter("pageBean");
        Object bean = null;

        if (pageBean != null) {
            // get page bean from session
            bean = req.getSession().getAttribute(pageBean);
            // A new bean is created only on the first request for that page; RcvBean, RcvoptBean
            // and MBListFilterBean are the names handled.
            if (bean == null) { // bean isn't in session yet, create new one and store in session
                if (pageBean.equals("RcvBean")) {
                    bean = new RcvBean();
                }
                if (pageBean.equals("RcvoptBean")) {
                    bean = new RcvoptBean();
                }
                if (pageBean.equals("MBListFilterBean")) {
                    bean = new MBListFilterBean();
                }
                // Storing the bean makes its values survive to later requests, which is how
                // performReceive and performMBList see what the edit pages set.
                req.getSession().setAttribute(pageBean, bean);
            }

            // reset all boolean bean properties to false, ASSUME that each is a checkbox
            Method[] methods = bean.getClass().getMethods();
            // getMethods returns public methods including inherited ones, so every public
            // single-boolean method of the bean is called with false; browsers send no parameter
            // for an unchecked box, and without this reset a box once ticked would stay true.
            if (methods != null) {
                for (int i=0 ; i<methods.length ; i++) {
                    Class[] paramTypes = methods[i].getParameterTypes();
                    if (paramTypes != null && paramTypes.length == 1 && paramTypes[0].getName().equals("boolean")) {
                        try {
                            // A method that rejects the call is skipped silently and the reset
                            // goes on with the rest.
                            methods[i].invoke(bean, new Object[]{new Boolean(false)});
                        } catch (Exception e) { /* ignore */ }
                    }
                }
            }


            // iterate through parameter names and update bean with values
            Enumeration pnames = req.getParameterNames();
            while (pnames.hasMoreElements()) {
                // The setter name is built from the parameter name, so a parameter "userID" looks
                // for "setUserID"; an empty name looks only for "set".
                String pname = (String)pnames.nextElement();
                StringBuffer sbTmp = new StringBuffer();
                sbTmp.append("set");
                if (pname != null && pname.length() > 0) {
                    sbTmp.append(Character.toUpperCase(pname.charAt(0)));
                    sbTmp.append( pname.substring(1) );
                }
                try {
                    if (methods != null) {
                        String stmp = sbTmp.toString();
                        for (int i=0 ; i<methods.length ; i++) {
                            // Every method with the built name is tried, so overloads taking
                            // String, String[] and boolean can all be called for one parameter.
                            if (methods[i].getName().equals(stmp)) {
                                Class[] paramTypes = methods[i].getParameterTypes();
                                if (paramTypes != null && paramTypes.length == 1) {
                                    if (paramTypes[0].getName().equals("java.lang.String")) {
                                        // getParameter gives the first value, so a field sent
                                        // several times reaches a String setter with only its
                                        // first value.
                                        methods[i].invoke(bean, new Object[]{req.getParameter(pname)});
                                    } else if (paramTypes[0].getName().equals("[Ljava.lang.String;")) {
                                        // The String[] setter receives all values of the
                                        // parameter, which is how multi-entry fields such as the
                                        // address lists are filled.
                                        methods[i].invoke(bean, new Object[]{req.getParameterValues(pname)});
                                    } else if (paramTypes[0].getName().equals("boolean")) {
                                        // Any value, including "false", sets a boolean property to
                                        // true, because presence alone marks a checkbox as ticked.
                                        methods[i].invoke(bean, new Object[]{new Boolean(true)});
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore these
                }
            }
        }
    }

    /**
     * Method to perform the actual receive.
     *
     * @param req    HttpServletRequest
     * @param res    HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void performReceive(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // Nothing is written when no RcvBean is in the session, leaving an empty response.
        RcvBean rcvBean = (RcvBean) req.getSession().getAttribute("RcvBean");
        if (rcvBean != null) {
            rcvBean.setErrorMessage("");
            InitialContext ctx = null;
            try {
                ctx = new InitialContext();
                Object ref = ctx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
                ICSServiceHome home = (ICSServiceHome) PortableRemoteObject
                        .narrow(ref, ICSServiceHome.class);
                ICSService ejb = home.create();
                ICSUserSessionInterface session = ejb.authenticateUser(rcvBean
                        .getUserID(), rcvBean.getUserPassword(), 'U');
                ReceiveResult rcvResult;

                // The non-download path streams an HTML page as interchanges arrive instead of
                // buffering them.
                if (!rcvBean.isDownload()) { // do NOT download receive data
                    PrintWriter writer = res.getWriter();
                    res.setContentType("text/html");
                    writer.println("<HTML>");
                    writer.println("<HEAD><TITLE>CSR Receive Data</TITLE></HEAD>");
                    writer.println("<BODY>");
                    writer.println("<FONT FACE=\"COURIER\">");
                    // The page head is flushed before the receive call, so the browser starts
                    // drawing while the handler writes each interchange.
                    writer.flush();
                    // The handler writes to the same response writer as this method, so
                    // interchange text lands between the head written above and the summary
                    // written below.
                    rcvResult = ejb.receive(session, getReceiveOption(rcvBean),
                            getReceiveOptionData(rcvBean,
                                    (RcvoptBean) req.getSession().getAttribute("RcvoptBean")),
                            new MyICHandler(res, rcvBean.isDisplayMetaData()), 0, 0L);
                    // The count comes from the receive result after every interchange has gone
                    // through the handler.
                    writer.println("<P style=\"text-align: center\">There were "+rcvResult.getInterchangesReceived()+" interchanges received.");
                    if (rcvResult.getInterchangesReceived() > 0) {
                        // With auto-commit on, the receive is committed at once under its log
                        // number and no buttons are shown; with no interchanges there is nothing
                        // to commit or roll back.
                        if (rcvBean.isAutoCommit()) {
                            ejb.commit(session, rcvResult.getLogNumber());
                        } else {
                            // The form posts back to this servlet with RLOG and a button named
                            // performRollback or performCommit, which service routes to those
                            // methods.
                            String url = res.encodeURL("ReceiveControllerServlet");
                            writer.println("<form action=\""+url+"\" method=\"post\">");
                            writer.println("<input type=\"hidden\" name=\"RLOG\" value=\""+rcvResult.getLogNumber()+"\" />");
                            writer.println("<input type=\"submit\" name=\"performRollback\" value=\"Rollback\" />");
                            writer.println("<input type=\"submit\" name=\"performCommit\" value=\"Commit\" />");
                            writer.println("</form>");
                        }
                    }
                    writer.println("</FONT>");
                    writer.println("</BODY>");
                    writer.println("</HTML>");
                    writer.flush();
                } else { // DO download receive data
                    // The download path takes the same option mask and option data but reads the
                    // data as a stream instead of through a handler.
                    ICSInputStream is = ejb.receiveAsInputStream(session, getReceiveOption(rcvBean),
                            getReceiveOptionData(rcvBean, (RcvoptBean) req.getSession().getAttribute("RcvoptBean")));
                    // A null stream means there was no data, and a short HTML page says so instead
                    // of sending an empty file.
                    if (is != null) {
                        ServletOutputStream os = res.getOutputStream();

                        res.setContentType("application/octet-stream");
                        res.setHeader("Content-Disposition", "attachment; filename=\"CSRReceiveData.txt\"");
                        int bytesRead = 0;
                        byte[] b = null;
                        // Chunks of up to 2048 bytes are copied until read returns null, and their
                        // lengths are summed into bytesRead.
                        while ((b = is.read(2048)) != null) {
                            os.write(b);
                            bytesRead += b.length;
                        }
                        res.setContentLength(bytesRead);
                        is.close();
                        // The stream is committed only after the loop has written all of it to the
                        // response.
                        is.commit();
                        os.flush();
                        os.close();
                    } else {
                        PrintWriter writer = res.getWriter();
                        res.setContentType("text/html");
                        writer.println("<HTML>");
                        writer.println("<HEAD><TITLE>CSR Receive Data</TITLE></HEAD>");
                        writer.println("<BODY>");
                        writer.println("<FONT FACE=\"COURIER\">");
                        writer.println("<P style=\"text-align: center\">There was no receive data to download.");
                        writer.println("</FONT>");
                        writer.println("</BODY>");
                        writer.println("</HTML>");
                        writer.flush();
                    }
                }
                // The EJB is removed after whichever path ran; the commit from the download stream
                // or the auto-commit has already happened.
                ejb.remove();
            } catch (Exception ex) {
                // Any failure, including one from the handler during streaming, ends here and its
                // message is written as it stands.
                PrintWriter writer = res.getWriter();
                res.setContentType("text/html");
                writer.println("<HTML>");
                writer.println("<BODY>");
                writer
                        .println("<FONT color=\"red\">");
                writer
                        .println("The following exception occurred trying to process this receive:<br>");
                writer.println(ex.getMessage());
                writer.println("</FONT>");
                writer.println("</BODY>");
                writer.println("</HTML>");
                writer.flush();
            } finally {
                // The context is closed on every path, and a close failure is ignored.
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (NamingException e) { /* ignore */}
                }
            }
        }
    }

    /**
     * Method to get receive option data from receive data and options data.
     *
     * @param rcvBean        RcvBean
     * @param rcvoptBean    RcvoptBean
     * @return    the object
     */
    private RecvOptionData getReceiveOptionData(RcvBean rcvBean,
            RcvoptBean rcvoptBean) {
        // Returns null when receive options are not in use, so the service applies its defaults;
        // with the flag on but no option bean, an empty RecvOptionData is sent.
        RecvOptionData optData = null;
        if (rcvBean.isUseReceiveOptions()) {
            optData = new RecvOptionData();
            if (rcvoptBean != null) {
                optData.setSenderAddress(getAsStringArray(rcvoptBean.getSenderAddress()));
                optData.setReceiverAddress(getAsStringArray(rcvoptBean.getReceiverAddress()));
                optData.setSenderOrReceiverAddress(getAsStringArray(rcvoptBean.getSendrecvAddress()));
                optData.setILogs(getAsStringArray(rcvoptBean.getIlogs()));
                optData.setMFiles(getAsStringArray(rcvoptBean.getMfile()));
                optData.setServiceRef(getAsStringArray(rcvoptBean.getServiceRef()));
                // The separator and terminator fields are lists of hex strings that getAsByteArray
                // turns into bytes.
                optData.setInterchangeSeperator(getAsByteArray(rcvoptBean.getInterchangeSeperator()));
                optData.setSegmentTerminator(getAsByteArray(rcvoptBean.getSegmentTerminator()));
                // Numeric and boolean text fields are set only when entered, so an empty field
                // keeps the value object's default instead of becoming 0 or false.
                if (rcvoptBean.getMaxRecLength() != null && rcvoptBean.getMaxRecLength().length() > 0) {
                    optData.setMaxRecLength(getAsInteger(rcvoptBean.getMaxRecLength()));
                }
                if (rcvoptBean.getMaxInterchanges() != null && rcvoptBean.getMaxInterchanges().length() > 0)  {
                    optData.setMaxInterchanges(getAsInteger(rcvoptBean.getMaxInterchanges()));
                }
                if (rcvoptBean.getPadBlock() != null && rcvoptBean.getPadBlock().length() > 0) {
                    // getAsBoolean gives true only for "true" in any letter case; "yes" or "1"
                    // give false.
                    optData.setPadBlock(getAsBoolean(rcvoptBean.getPadBlock()));
                }
                if (rcvoptBean.getPadInterchange() != null && rcvoptBean.getPadInterchange().length() > 0) {
                    optData.setPadInterchange(getAsBoolean(rcvoptBean.getPadInterchange()));
                }
                if (rcvoptBean.getAppendSegTerm() != null && rcvoptBean.getAppendSegTerm().length() > 0) {
                    optData.setAppendSegTerm(getAsBoolean(rcvoptBean.getAppendSegTerm()));
                }
                if (rcvoptBean.getAppendSegTermAll() != null && rcvoptBean.getAppendSegTermAll().length() > 0) {
                    optData.setAppendSegTermAll(getAsBoolean(rcvoptBean.getAppendSegTermAll()));
                }
                optData.setAllowSegTermTranslation(rcvoptBean.isAllowSegTermTranslation());
                optData.setAllowElementSeparatorTranslation(rcvoptBean.isAllowElementSeparatorTranslation());
                optData.setAllowSubElementSeparatorTranslation(rcvoptBean.isAllowSubElementSeparatorTranslation());
                if (rcvoptBean.getAprf() != null && rcvoptBean.getAprf().length() > 0) {
                    optData.setAPRF(rcvoptBean.getAprf());
                }
                // The pad rules are set even when empty, since getAsInteger maps missing or bad
                // text to 0.
                optData.setPadBlockRule(getAsInteger(rcvoptBean.getPadBlockRule()));
                optData.setPadInterchangeRule(getAsInteger(rcvoptBean.getPadInterchangeRule()));
                if (rcvoptBean.getFixedLengthRecords() != null && rcvoptBean.getFixedLengthRecords().length() > 0) {
                    optData.setUseFixedLengthRecords(getAsBoolean(rcvoptBean.getFixedLengthRecords()));
                }
                optData.setEOLTerminator(getAsByteArray(rcvoptBean.getEOLTerminator()));
                optData.setElementSeparator(getAsByteArray(rcvoptBean.getElementSeparator()));
                optData.setSubElementSeparator(getAsByteArray(rcvoptBean.getSubElementSeparator()));
                // These getter names are used as the option bean declares them.
                optData.setIsBillable(rcvoptBean.isBIsBillable());
                optData.setAsciiCharSet(rcvoptBean.isBAsciiCharSet());
                optData.setMessageClass(getAsStringArray(rcvoptBean.getMessageClass()));
                if (rcvoptBean.getExcludeMessageClass() != null && rcvoptBean.getExcludeMessageClass().length() > 0) {
                    optData.setExcludeMessageClass(getAsBoolean(rcvoptBean.getExcludeMessageClass()));
                }
                // The RLOG list uses the same leading-non-blank rule as the other lists.
                optData.setRlog(getAsStringArray(rcvoptBean.getRlogs()));
                optData.setSortByControlNum(rcvoptBean.isSortByControlNum());
                optData.setOrSenderReceiverAddresses(rcvoptBean.isOrSenderReceiverAddresses());
            }
        }
        return optData;
    }

    /**
     * Copy the leading non-empty entries of a string array.
     *
     * @param sarr    string array
     * @return string array, or null if there are no such entries
     */
    private String[] getAsStringArray(String[] sarr) {
        if (sarr != null) {
            ArrayList list = new ArrayList();
            // The loop stops at the first null or empty entry, so {"A", "", "B"} yields {"A"} and
            // a leading blank yields null.
            for (int i=0 ; i<sarr.length && sarr[i]!=null && sarr[i].length()>0 ; i++) {
                list.add(sarr[i]);
            }
            // An empty result becomes null rather than a zero-length array, so the value objects
            // see unset fields.
            if (list.size() > 0) {
                String[] sarrtmp = new String[list.size()];
                list.toArray(sarrtmp);
                return sarrtmp;
            }
        }
        return null;
    }

    /**
     * Get a string as a boolean value.
     *
     * @param s    string
     * @return    boolean value
     */
    private boolean getAsBoolean(String s) {
        // new Boolean(String) is true only for "true" ignoring case, and a null string gives
        // false.
        return new Boolean(s).booleanValue();
    }

    /**
     * Escape the HTML markup characters ({@code <}, {@code >}, {@code &}) of a string written as page text;
     * quotes, such as an EDIFACT segment terminator, are left as they are.
     *
     * @param s    string
     * @return    escaped string, or null if s is null
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // For example "a<b&c" becomes "a&lt;b&amp;c".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Get a string as an integer.
     *
     * @param s    string
     * @return    integer
     */
    private int getAsInteger(String s) {
        if (s!=null) {
            // "12" gives 12, while null, "" or "x" give 0, so a bad entry cannot stop the request.
            try { return Integer.parseInt(s); } catch (Exception ex) { return 0; }
        }
        return 0;
    }

    /**
     * Get an array of hex strings as a byte array.
     *
     * @param sarrtmp    hex string array
     * @return    byte array, or null if no byte could be parsed
     */
    private byte[] getAsByteArray(String[] sarrtmp) {
        if (sarrtmp != null) {
            ByteArrayOutputStream barros = new ByteArrayOutputStream();
            // Like getAsStringArray, parsing stops at the first blank entry.
            for (int i=0 ; i<sarrtmp.length && sarrtmp[i]!=null && sarrtmp[i].length()>0 ; i++) {
                try {
                    // Byte.parseByte with radix 16 accepts only -80 to 7F, so "0D" gives 13 and
                    // "7F" gives 127, while "FF" throws and that entry is dropped.
                    byte value = Byte.parseByte(sarrtmp[i],16);
                    barros.write(value);
                } catch (Exception ex) {
                    //ignore these bytes
                }
            }
            // Returns null when no entry could be parsed, so an all-invalid list leaves the option
            // unset.
            if (barros.size() > 0) {
                return barros.toByteArray();
            }
        }
        return null;
    }

    /**
     * Method to get receive options bit-mask.
     *
     * @param rcvBean        RcvBean
     * @return receive options bit-mask
     */
    private int getReceiveOption(RcvBean rcvBean) {
        // Each ticked option ORs in its bit: receive all with the ILog option gives 1 | 0x10 =
        // 0x11, or 17.
        int rcvOption = 0;

        if (rcvBean.isRcvoptAll()) {
            rcvOption |= 1;
        }
        if (rcvBean.isRcvoptPrior()) {
            rcvOption |= 4;
        }
        if (rcvBean.isRcvoptAddress()) {
            rcvOption |= 2;
        }
        if (rcvBean.isRcvoptILog()) {
            rcvOption |= 0x10;
        }
        if (rcvBean.isRcvoptMFile()) {
            rcvOption |= 8;
        }
        if (rcvBean.isRcvoptSvcref()) {
            rcvOption |= 0x20;
        }

        return rcvOption;
    }


    /**
     * This is the inner class which is used to process
     * each interchange.
     */
    private class MyICHandler implements ICHandler {

        /**
         * A new handler is made for every receive, so interchange numbering restarts at 1 on each
         * page.
         */
        private int interchange = 0;
        private PrintWriter writer = null;
        private boolean displayMetaData;

        /**
         * Constructor for MyICHandler.
         *
         * @param res
         *            HttpServletResponse
         * @throws Exception
         *             if something goes wrong
         */
        public MyICHandler(HttpServletResponse res, boolean displayMetaData)
                throws Exception {
            // The response hands out one writer, so this handler and performReceive print into the
            // same page in call order.
            writer = res.getWriter();
            this.displayMetaData = displayMetaData;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.selravia.ics.callback.ICHandler#onICStart(com.selravia.ics.valueobjects
         * .ICMetaData, long, long)
         */
        public void onICStart(ICMetaData metaData, long logNumber,
                long callbackData) throws ICHandlerException, RemoteException {
            // The counter goes up before printing, so the first interchange shows as 1.
            interchange++;
            writer.println("<p>Interchange: " + interchange + ", RLOG: "
                    + logNumber + "<br>");
            // Metadata is printed only when the RcvBean display flag was ticked and the service
            // supplied metadata.
            if (displayMetaData && metaData != null) {
                writer.println("FileType=" + metaData.getFileType() + "<br>");
                writer.println("SenderAddress=" + metaData.getSenderAddress()
                        + "<br>");
                writer.println("ReceiverAddress=" + metaData.getReceiverAddress()
                        + "<br>");
                writer.println("APRF=" + metaData.getAPRF() + "<br>");
                writer.println("SNRF=" + metaData.getSNRF() + "<br>");
                writer.println("ServiceRef=" + metaData.getServiceRef()
                        + "<br>");
                writer.println("Mailboxed=" + metaData.getMailboxed() + "<br>");
                writer.println("Extracted=" + metaData.getExtracted() + "<br>");
                writer.println("MailBoxSize=" + metaData.getMailBoxSize()
                        + "<br>");
                writer.println("Offset=" + metaData.getOffset() + "<br>");
                writer.println("Size=" + metaData.getSize() + "<br>");
                writer.println("SenderTUN=" + metaData.getSenderTUN() + "<br>");
                writer.println("ReceiverTUN=" + metaData.getReceiverTUN()
                        + "<br>");
                writer.println("SenderLoc=" + metaData.getSenderLoc() + "<br>");
                writer.println("ReceiverLoc=" + metaData.getReceiverLoc()
                        + "<br>");
                writer.println("AdditonalProps=" + metaData.getProperties()
                        + "<br>");
                // Each terminator byte is shown in hex; a byte above 0x7F is sign-extended by
                // Integer.toHexString, so 0x85 prints as 0xffffff85.
                if (metaData.getSegmentTerminator() != null) {
                    byte[] segmentTerminator = metaData.getSegmentTerminator();
                    writer.println("Segmentterminator=[");
                    for (int i = 0; i < segmentTerminator.length; i++) {
                        if (i > 0) {
                            writer.println(", ");
                        }
                        writer
                                .println("0x"
                                        + Integer.toHexString(segmentTerminator[i]));
                    }
                    writer.println("]<br>");
                } else {
                    writer.println("Segmentterminator=null<br>");
                }
                writer.println("ILog=" + metaData.getILog() + "<br>");
                writer.println("ICPos=" + metaData.getICPosition() + "<br>");
                writer.println("CopyNo=" + metaData.getCopyNo() + "<br>");
                writer.println("Status=" + metaData.getStatus() + "<br>");
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.selravia.ics.callback.ICHandler#onICData(byte[], int, long)
         */
        public void onICData(byte[] data, int dataLength, long callbackData)
                throws ICHandlerException, RemoteException {
            // Only the first dataLength bytes of the buffer are read, whatever its full length.
            ByteArrayInputStream bis = new ByteArrayInputStream(data, 0,
                    dataLength);
            while (true) {
                int c = bis.read();
                if (c == -1) {
                    break;
                }
                byte b = (byte) c;
                // Each byte is treated as one character; CR and LF each give a <br>, so a CRLF
                // pair gives two breaks.
                if ((char) b == '\n') {
                    writer.println("<br>");
                } else if ((char) b == '\r') {
                    writer.println("<br>");
                } else if ((char) b == '\t') {
                    writer.print("<TAB>");
                } else {
                    // Every other byte is escaped on its own, so markup characters inside the data
                    // show as text.
                    writer.print(escapeHtml(String.valueOf((char) b)));
                }
            }
            // Flushing after each chunk sends the data to the browser while the receive is still
            // running.
            writer.flush();
        }

        /*
         * (non-Javadoc)
         *
         * @see com.selravia.ics.callback.ICHandler#onICEnd(long)
         */
        public void onICEnd(long callbackData) throws ICHandlerException,
                RemoteException {
        }
    }

}
