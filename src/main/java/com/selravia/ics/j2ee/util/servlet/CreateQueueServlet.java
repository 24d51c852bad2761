/*
 * Serves an HTML form for adding, editing or deleting a queue definition, and applies the
 * submitted form to the queue manager, a properties file on disk and the mailbox event queue
 * table. A GET request renders the form through setContent, which pre-fills the fields from the
 * queue's current properties in edit and delete modes. A POST request reads the same field names
 * back, layers them over the queue's existing service properties, and picks a branch from the
 * submit button that was pressed. Each successful branch forwards to the cache-reload servlet with
 * a cluster-propagation flag set.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.db.MailboxEventQueueConfigTable;
import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.j2ee.threadmanagement.EEEQueueManager;
import com.selravia.ics.j2ee.threadmanagement.QueueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps no instance fields, so one servlet instance serves concurrent requests only through
 * per-request locals.
 */
public class CreateQueueServlet extends HttpServlet
{
    /**
     * Initialization of the servlet. <br>
     *
     * @throws ServletException if an error occurs
     */
    public void init(ServletConfig config) throws ServletException 
    {
        // Delegating to HttpServlet stores the config, which getServletContext needs later when
        // reloadJMXCache looks up the dispatcher.
        super.init(config);
    }

    /**
     * Destruction of the servlet. <br>
     */
    public void destroy() 
    {
        super.destroy();
    }
    
    /**
     * Returned text is only descriptive; no request handling depends on it.
     */
    public String getServletInfo()
    {
        return "Utility to create a new EEE queue.";
    }
    
    /**
     * Renders the form page; setContent opens the HTML and BODY elements, and this method closes
     * them after the form.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException 
    {
        resp.setContentType("text/html");
        // PrintWriter over the raw output stream encodes characters with the platform default
        // charset, not a charset taken from the content type.
        PrintWriter out = new PrintWriter(resp.getOutputStream());
        try
        {
            // Passing false marks a GET rendering; the mode itself comes from the Edit, CreateNew
            // and Delete query parameters that setContent reads.
            setContent(req, out, false);
            out.println("</BODY>");
            out.println("</HTML>");
        }
        finally
        {
            // Flushing in finally pushes the PrintWriter's buffered output to the client even when
            // rendering threw, because the writer is never closed here.
            out.flush();
        }
    }
    
    /**
     * Applies a submitted form: the Create button's value chooses create or update, and a Delete
     * parameter chooses delete. Every branch rebuilds the same property set first, so a missing
     * field affects all actions alike.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException 
    {
        // One table object per request: select loads a row into its public fields, and insert,
        // update or delete then acts on those fields.
        MailboxEventQueueConfigTable mbxEventQueueCfgTbl = new MailboxEventQueueConfigTable();
        String sEdit = req.getParameter("Edit");
        // The form sends a button named Create with value Create in add mode or Update in edit
        // mode, so this one parameter picks between the first two branches.
        String sCreateNew = req.getParameter("Create");
        String sDelete = req.getParameter("Delete");
        PrintWriter out = new PrintWriter(resp.getOutputStream());
        try
        {
            // These names must stay identical to the INPUT and SELECT names written by setContent,
            // otherwise the field arrives as null.
            String sQueueName = req.getParameter("QUEUENAME");
            String sQueueDescription = req.getParameter("QUEUEDESC");
            String sQueueType = req.getParameter("QUEUETYPE");
            String sQueueEvent = req.getParameter("QUEUEEVENT");
            String sQueueDestHost = req.getParameter("QUEUEDESTHOST");
            String sQueueDestPort = req.getParameter("QUEUEDESTPORT");
            String sQueueDestPrincipal = req.getParameter("QUEUEDESTPRINCIPAL");
            String sQueueDestCredentials = req.getParameter("QUEUEDESTCRED");
            String sQueueStatus = req.getParameter("QUEUESTATUS");
            String sMaxRetries = req.getParameter("MAXRETRIES");
            String sBCType = req.getParameter("BCTYPE");
            String sDRS = req.getParameter("DRS");
            String sRequeueAllowed = req.getParameter("RALLOWED");
            String sApplicationClass = req.getParameter("APPCLASS");
            String sQueueJNDIPath = req.getParameter("QUEUEJNDIPATH");
            String sQueueEventJobClass = req.getParameter("QUEUEEVENTJOBCLASS");
            String sQueueThreads = req.getParameter("CONCURRENCY");
            String sQueueAlertThreshold = req.getParameter("ALERTTHRESHOLD");
            String sQueueAlertWindow = req.getParameter("ALERTWINDOW");
            String sLogProviderInteraction = req.getParameter("LOGINTERACTION");
            String sFormatted = req.getParameter("FORMATTED");
            String sQueueConnectionFactory = req.getParameter("CONNFACT");
            // These three parameters use the standard JNDI environment keys as their form names,
            // so each value is stored under the same key it arrived with.
            String sInitCtxFactory = req.getParameter("java.naming.factory.initial");
            String sUrlPkgPrefixes = req.getParameter("java.naming.factory.url.pkgs");
            String sProviderUrl = req.getParameter("java.naming.provider.url");
            // Copying the queue's current service properties first keeps any key the form does not
            // show; the setProperty calls below then overwrite only the form-backed keys.
            Properties props = new Properties();
            Properties oldQueueProps = QueueManager.getQueueProperties(sQueueName).getServicePropsClone();
            props.putAll(oldQueueProps);
            // Properties.setProperty throws NullPointerException for a null value, so any form
            // field missing from the request aborts the whole post into the Exception handler
            // before any queue or table change.
            props.setProperty("QueueName", sQueueName);
            props.setProperty("ConsumerHost", sQueueDestHost);
            props.setProperty("ConsumerPort", sQueueDestPort);
            props.setProperty("QueueType", sQueueType);
            props.setProperty("java.naming.security.principal", sQueueDestPrincipal);
            props.setProperty("java.naming.security.credentials", sQueueDestCredentials);
            props.setProperty("EventName", sQueueEvent);
            props.setProperty("Status", sQueueStatus);
            props.setProperty("MaxRetries", sMaxRetries);
            props.setProperty("JNDIPath", sQueueJNDIPath);
            props.setProperty("QueueEventJobClass", sQueueEventJobClass);
            props.setProperty("QueueThreads", sQueueThreads);
            // Only Y or y counts as enabled; a missing or any other value is stored as the string
            // false, matching the Y/N select in setContent.
            props.setProperty("LogProviderInteraction", 
                    (sLogProviderInteraction != null && sLogProviderInteraction.equalsIgnoreCase("Y"))
                    ? "true" : "false");
            props.setProperty("QueueAlertThreshold", sQueueAlertThreshold);
            props.setProperty("QueueAlertWindow", sQueueAlertWindow);
            props.setProperty("ConnectionFactory", sQueueConnectionFactory);
            props.setProperty("java.naming.factory.initial", sInitCtxFactory);
            props.setProperty("java.naming.factory.url.pkgs", sUrlPkgPrefixes);
            props.setProperty("Description", sQueueDescription);
            resp.setContentType("text/html");
            
            // Create branch: a non-empty Create value other than UPDATE, for example Create,
            // builds and starts a new queue from the merged properties.
            if (sCreateNew != null && sCreateNew.length() > 0 && 
                !sCreateNew.equalsIgnoreCase("UPDATE"))
            {
                EEEQueueManager.createCustomQueue(sQueueName, props);
                out.println("<HTML>");
                out.println("<HEAD><TITLE>EDI*Express Emulator Support - Create New Queue" +
                            "</TITLE></HEAD>");
                out.println("<BODY  bgcolor=#FFFDF9>");
                out.println("<P>Queue was successfully created and started.");
                out.println("</BODY>");
                out.println("</HTML>");
                // The mailbox event row is keyed by event name, so it is written only when an
                // event was entered; an empty event leaves the table alone.
                if (sQueueEvent != null && sQueueEvent.length() > 0)
                {
                    // select returning false means no row exists for the event, so a new row is
                    // inserted; otherwise the loaded row is overwritten and updated.
                    if (!mbxEventQueueCfgTbl.select(sQueueEvent))
                    {
                        // A missing broadcast type is stored as the NUL char, which setContent
                        // treats like A and shows as All.
                        mbxEventQueueCfgTbl.chBroadcastType = 
                            (sBCType != null && sBCType.length() > 0) ? sBCType.charAt(0) : '\0';
                        mbxEventQueueCfgTbl.chDataRetrievalScheme = 
                            (sDRS != null && sDRS.length() > 0) ? sDRS.charAt(0) : '\0';
                        // A missing requeue flag defaults to Y here, matching the Yes option that
                        // setContent preselects for 0 or Y.
                        mbxEventQueueCfgTbl.chRequeuesAllowed = 
                            (sRequeueAllowed != null && sRequeueAllowed.length() > 0) ? 
                            sRequeueAllowed.charAt(0) : 'Y';
                        mbxEventQueueCfgTbl.sApplicationClass = sApplicationClass;
                        mbxEventQueueCfgTbl.sMailboxEventQueue = sQueueEvent;
                        // A missing format flag defaults to N, matching the No option setContent
                        // preselects for 0 or N.
                        mbxEventQueueCfgTbl.chFormatted = 
                            (sFormatted != null && sFormatted.length() > 0) ? sFormatted.charAt(0) : 'N';
                        mbxEventQueueCfgTbl.insert();
                    }
                    else
                    {
                        // Same field mapping as the insert branch; both blocks, and the two in the
                        // update branch, must change together or inserted and updated rows will
                        // differ.
                        mbxEventQueueCfgTbl.chBroadcastType = 
                            (sBCType != null && sBCType.length() > 0) ? sBCType.charAt(0) : '\0';
                        mbxEventQueueCfgTbl.chDataRetrievalScheme = 
                            (sDRS != null && sDRS.length() > 0) ? sDRS.charAt(0) : '\0';
                        mbxEventQueueCfgTbl.chRequeuesAllowed = 
                            (sRequeueAllowed != null && sRequeueAllowed.length() > 0) ? 
                            sRequeueAllowed.charAt(0) : 'Y';
                        mbxEventQueueCfgTbl.sApplicationClass = sApplicationClass;
                        mbxEventQueueCfgTbl.sMailboxEventQueue = sQueueEvent;
                        mbxEventQueueCfgTbl.chFormatted = 
                            (sFormatted != null && sFormatted.length() > 0) ? sFormatted.charAt(0) : 'N';
                        mbxEventQueueCfgTbl.update();
                    }
                }
                // The create branch returns right after forwarding, so refreshProperties at the
                // end of the try runs only for the update and delete branches or when no action
                // matched.
                reloadJMXCache(req, resp);
                return;
            }
            else if (sCreateNew != null && sCreateNew.length() > 0 && 
                     sCreateNew.equalsIgnoreCase("UPDATE"))
            {
                out.println("<HTML>");
                out.println("<HEAD><TITLE>EDI*Express Emulator Support - Create New Queue" +
                            "</TITLE></HEAD>");
                out.println("<BODY  bgcolor=#FFFDF9>");
                // If the ICSServiceConfig system property is unset, new File(null) throws
                // NullPointerException, which the Exception handler reports on the page.
                String sSystemPropFileName = System.getProperty("ICSServiceConfig");
                File systemPropFile = new File(sSystemPropFileName);
                String sSystemPropFileParent = systemPropFile.getParent();
                // The file name comes straight from the submitted queue name, for example Orders
                // gives Orders.properties in the configuration file's directory.
                File queuePropsFile = new File(sSystemPropFileParent, sQueueName + ".properties");
                // When the configuration path has no parent, the folder becomes new File(""),
                // whose absolute form is the working directory, the same place the child file
                // resolves against.
                File queuePropsFolder = (sSystemPropFileParent != null) ? 
                    new File(sSystemPropFileParent) : new File("");
                // Rejects names that escape the folder: with folder /cfg, the name ../x
                // canonicalizes to /x.properties, which does not start with /cfg/, so an
                // IOException is thrown before anything is written.
                if (!isInsideFolder(queuePropsFolder, queuePropsFile))
                    throw new IOException("Invalid queue name: " + sQueueName);
                FileOutputStream fos = new FileOutputStream(queuePropsFile);
                // Properties.store writes every merged key, including ones copied from the old
                // service properties, with the queue name in the header comment.
                props.store(fos, sQueueName + " Configuration Properties");
                fos.close();

                out.println("");
                out.println("<P>Queue properties were successfully updated on host.");
                out.println("</BODY>");
                out.println("</HTML>");
                // Same event-row upsert as the create branch, applied after the file is written.
                if (sQueueEvent != null && sQueueEvent.length() > 0)
                {
                    if (!mbxEventQueueCfgTbl.select(sQueueEvent))
                    {
                        mbxEventQueueCfgTbl.chBroadcastType = 
                            (sBCType != null && sBCType.length() > 0) ? sBCType.charAt(0) : '\0';
                        mbxEventQueueCfgTbl.chDataRetrievalScheme = 
                            (sDRS != null && sDRS.length() > 0) ? sDRS.charAt(0) : '\0';
                        mbxEventQueueCfgTbl.chRequeuesAllowed = 
                            (sRequeueAllowed != null && sRequeueAllowed.length() > 0) ? 
                            sRequeueAllowed.charAt(0) : 'Y';
                        mbxEventQueueCfgTbl.sApplicationClass = sApplicationClass;
                        mbxEventQueueCfgTbl.sMailboxEventQueue = sQueueEvent;
                        mbxEventQueueCfgTbl.chFormatted = 
                            (sFormatted != null && sFormatted.length() > 0) ? sFormatted.charAt(0) : 'N';
                        mbxEventQueueCfgTbl.insert();
                    }
                    else
                    {
                        mbxEventQueueCfgTbl.chBroadcastType = 
                            (sBCType != null && sBCType.length() > 0) ? sBCType.charAt(0) : '\0';
                        mbxEventQueueCfgTbl.chDataRetrievalScheme = 
                            (sDRS != null && sDRS.length() > 0) ? sDRS.charAt(0) : '\0';
                        mbxEventQueueCfgTbl.chRequeuesAllowed = 
                            (sRequeueAllowed != null && sRequeueAllowed.length() > 0) ? 
                            sRequeueAllowed.charAt(0) : 'Y';
                        mbxEventQueueCfgTbl.sApplicationClass = sApplicationClass;
                        mbxEventQueueCfgTbl.sMailboxEventQueue = sQueueEvent;
                        mbxEventQueueCfgTbl.chFormatted = 
                            (sFormatted != null && sFormatted.length() > 0) ? sFormatted.charAt(0) : 'N';
                        mbxEventQueueCfgTbl.update();
                    }
                }
                reloadJMXCache(req, resp);
            }
            else if (sDelete != null)
            {
                EEEQueueManager.deleteCustomQueue(sQueueName);
                out.println("<HTML>");
                out.println("<HEAD><TITLE>EDI*Express Emulator Support - Create New Queue" +
                            "</TITLE></HEAD>");
                out.println("<BODY  bgcolor=#FFFDF9>");
                out.println("");
                out.println("<P>Queue was successfully deleted.");
                out.println("</BODY>");
                out.println("</HTML>");
                // The event row is removed only when an event name was submitted; the delete page
                // pre-fills it from the queue's EventName property.
                if (sQueueEvent != null && sQueueEvent.length() > 0)
                    mbxEventQueueCfgTbl.delete(sQueueEvent);
                reloadJMXCache(req, resp);
            }
            // Reloads the queue's properties after an update or delete so the running queue picks
            // up the stored values.
            EEEQueueManager.refreshProperties(sQueueName);
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
            out.println("Exception occured:");
            out.println(e.getMessage());
            e.printStackTrace(out);
            out.println("</BODY>");
            out.println("</HTML>");
        }
        catch (Throwable t)
        {
            System.err.println(t.toString());
            out.println("Exception (throwable) occured:");
            out.println(t.getMessage());
            out.println("</BODY>");
            out.println("</HTML>");
        }
        finally
        {
            // Flushing in finally delivers whatever page fragment was written, including error
            // text, because the writer is never closed.
            out.flush();
        }
    }

    /**
     * Writes the HTML head, body start and the whole form for the mode chosen by the query
     * parameters. In edit and delete modes it loads the queue's properties by the QUEUE parameter
     * and its mailbox event row by EventName, and pre-fills each field. The caller closes BODY and
     * HTML on success.
     */
    protected void setContent(HttpServletRequest req, PrintWriter out, boolean bPerformingPost)
    {
        boolean bEditMode = false;
        boolean bDeleteMode = false;
        QueueProperties queueProps = null;
        String sSelection = null;
        // The GET query uses CreateNew and QUEUE, while the posted form uses Create and QUEUENAME,
        // so links into this page and the form fields are named differently.
        String sEdit = req.getParameter("Edit");
        String sCreateNew = req.getParameter("CreateNew");
        String sDelete = req.getParameter("Delete");
        String sQueueName = req.getParameter("QUEUE");
        try
        {
            // Edit and delete modes are the only ones that read queueProps, which stays null in
            // create mode; every pre-fill below is guarded by one of these flags.
            bEditMode = (sEdit != null);
            bDeleteMode = (sDelete != null);
            
            out.println("<HTML>");
            // Any request without CreateNew or Edit falls through to the delete title and heading,
            // including a request with no mode parameter at all.
            if (sCreateNew != null)
                out.println("<HEAD><TITLE>EDI*Express Emulator Support - Create New Queue" +
                            "</TITLE></HEAD>");
            else if (sEdit != null)
                out.println("<HEAD><TITLE>EDI*Express Emulator Support - Edit Queue " + 
                            "Properties</TITLE></HEAD>");
            else
                out.println("<HEAD><TITLE>EDI*Express Emulator Support - Delete Queue" +
                            "</TITLE></HEAD>");
            out.println("<BODY  bgcolor=#FFFDF9>");
            out.println("<FONT FACE=\"VERDANA,ARIAL\" SIZE=\"2\">");
            out.println("<CENTER>");
            if (sCreateNew != null)
                out.println("<H2>Add new queue information:</H2>");
            else if (sEdit != null)
            {
                out.println("<H2>Edit queue information:</H2>");
                // Edit mode loads the queue's properties so the fields below can show current
                // values.
                queueProps = QueueManager.getQueueProperties(sQueueName);
            }
            else
            {
                out.println("<H2>Delete queue information:</H2>");
                queueProps = QueueManager.getQueueProperties(sQueueName);
            }

            // The event row is selected only when the queue has an EventName; otherwise the
            // table's char fields are left as constructed, and the selects below treat 0 as their
            // default choice.
            MailboxEventQueueConfigTable mbxEventQueueCfgTbl = new MailboxEventQueueConfigTable();
            String sEvntName = null;
            if (queueProps != null)
                sEvntName = queueProps.getProperty("EventName");
            if (sEvntName != null)
                mbxEventQueueCfgTbl.select(sEvntName);
            out.println("<P><P>");
            
            // The form posts back to this servlet, so doPost receives the fields under the names
            // written here.
            out.println("<FORM METHOD=\"POST\" ACTION=\"CreateQueueServlet\" >");
            
            out.println("<TABLE>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Name:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                // print, not println, keeps the VALUE attribute inside the same open tag before
                // the closing bracket.
                out.print("<INPUT NAME=\"QUEUENAME\" SIZE=\"30\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + safeValue(queueProps.getProperty("QueueName")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Description:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"QUEUEDESC\" SIZE=\"50\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + safeValue(queueProps.getProperty("Description")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Type:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.println("<SELECT NAME=\"QUEUETYPE\" SIZE=\"1\">");
                // The option whose value equals the stored QueueType gets SELECTED; in create mode
                // none is marked, so the browser shows the first option.
                out.print("<OPTION VALUE=\"IB\"");
                if ((bEditMode || bDeleteMode) && 
                    (new String("IB")).equals(queueProps.getProperty("QueueType")))
                    out.print("SELECTED ");
                out.println(">");
                out.println("Image Broadcast (Socket Based)");
                out.println("<OPTION VALUE=\"IBEJB\"");
                if ((bEditMode || bDeleteMode) && 
                    (new String("IBEJB")).equals(queueProps.getProperty("QueueType")))
                    out.print("SELECTED ");
                out.println(">");
                out.println("Image Broadcast (EJB Based)");
                out.println("<OPTION VALUE=\"IBJMS\"");
                if ((bEditMode || bDeleteMode) && 
                    (new String("IBJMS")).equals(queueProps.getProperty("QueueType")))
                    out.print("SELECTED ");
                out.println(">");
                out.println("Image Broadcast (JMS Based)");
                out.println("</SELECT>");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Event:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"QUEUEEVENT\" SIZE=\"10\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + safeValue(queueProps.getProperty("EventName")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Destination Host/JNDI Path:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"QUEUEDESTHOST\" SIZE=\"25\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + safeValue(queueProps.getProperty("ConsumerHost")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Destination Port:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"QUEUEDESTPORT\" SIZE=\"7\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + safeValue(queueProps.getProperty("ConsumerPort")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Initial Context Factory:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"java.naming.factory.initial\" SIZE=\"45\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + 
                    safeValue(queueProps.getProperty("java.naming.factory.initial")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("URL Package Prefixes:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"java.naming.factory.url.pkgs\" SIZE=\"35\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + 
                    safeValue(queueProps.getProperty("java.naming.factory.url.pkgs")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Principal:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"QUEUEDESTPRINCIPAL\" SIZE=\"15\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + 
                    safeValue(queueProps.getProperty("java.naming.security.principal")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Credentials:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                // Pre-filling the password field means an edit submitted unchanged still posts the
                // stored credentials, since doPost overwrites the credentials key with whatever is
                // submitted.
                out.println("<INPUT TYPE=\"PASSWORD\" NAME=\"QUEUEDESTCRED\" SIZE=\"15\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + 
                    safeValue(queueProps.getProperty("java.naming.security.credentials")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Maximum Retries:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.println("<INPUT NAME=\"MAXRETRIES\" SIZE=\"7\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + safeValue(queueProps.getProperty("MaxRetries")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            // In create mode Status is null, so neither option is marked and the browser defaults
            // to the first one, Enabled.
            String sStatus = null;
            if (queueProps != null)
                sStatus = queueProps.getProperty("Status");
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Status:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.println("<SELECT NAME=\"QUEUESTATUS\" SIZE=\"1\">");
                out.print("<OPTION ");
                if (sStatus != null && sStatus.equals("ENABLED"))
                    out.print("SELECTED ");
                out.println("VALUE=\"ENABLED\">");
                out.println("Enabled");
                out.print("<OPTION ");
                if (sStatus != null && sStatus.equals("PAUSED"))
                    out.print("SELECTED ");
                out.println("VALUE=\"PAUSED\">");
                out.println("Paused");
                out.println("</SELECT>");
                out.println("</TD>");
            out.println("</TR>");

            // A broadcast type of 0, meaning none stored, preselects All, matching the NUL default
            // that doPost stores when BCTYPE is missing.
            char chBCType = mbxEventQueueCfgTbl.chBroadcastType;
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Send Broadcast For:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.println("<SELECT NAME=\"BCTYPE\" SIZE=\"1\">");
                    out.print("<OPTION ");
                    if (chBCType == 0 || chBCType == 'A')
                        out.print("SELECTED ");
                    out.println("VALUE=\"A\">");
                    out.println("All");

                    out.print("<OPTION ");
                    if (chBCType == 'S')
                        out.print("SELECTED ");
                    out.println("VALUE=\"S\">");
                    out.println("Send");

                    out.print("<OPTION ");
                    if (chBCType == 'R')
                        out.print("SELECTED ");
                    out.println("VALUE=\"R\">");
                    out.println("Receive");
                out.println("</SELECT>");
                out.println("</TD>");
            out.println("</TR>");

            // A retrieval scheme of 0 preselects By Copy.
            char chDRS = mbxEventQueueCfgTbl.chDataRetrievalScheme;
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Data Retrieval Scheme:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.println("<SELECT NAME=\"DRS\" SIZE=\"1\">");
                    out.print("<OPTION ");
                    if (chDRS == 0 || chDRS == 'C')
                        out.print("SELECTED ");
                    out.println("VALUE=\"C\">");
                    out.println("By Copy");

                    out.print("<OPTION ");
                    if (chDRS == 'R')
                        out.print("SELECTED ");
                    out.println("VALUE=\"R\">");
                    out.println("By Receive");
                out.println("</SELECT>");
                out.println("</TD>");
            out.println("</TR>");

            // A requeue flag of 0 preselects Yes, consistent with doPost's Y default.
            char chRequeueAllowed = mbxEventQueueCfgTbl.chRequeuesAllowed;
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Requeue Allowed?:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.println("<SELECT NAME=\"RALLOWED\" SIZE=\"1\">");
                    out.print("<OPTION ");
                    if (chRequeueAllowed == 0 || chRequeueAllowed == 'Y')
                        out.print("SELECTED ");
                    out.println("VALUE=\"Y\">");
                    out.println("Yes");

                    out.print("<OPTION ");
                    if (chRequeueAllowed == 'N')
                        out.print("SELECTED ");
                    out.println("VALUE=\"N\">");
                    out.println("No");
                out.println("</SELECT>");
                out.println("</TD>");
            out.println("</TR>");

            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Application Data:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                // The application data is written between the TEXTAREA tags rather than as an
                // attribute, and is escaped the same way through safeValue.
                out.print("<TEXTAREA NAME=\"APPCLASS\" ROWS=\"20\" COLS=\"60\">");
                if (bEditMode || bDeleteMode) 
                    out.println(safeValue(mbxEventQueueCfgTbl.sApplicationClass));
                out.println("</TEXTAREA>");
                out.println("</TD>");
            out.println("</TR>");
            
            // A format flag of 0 preselects No, consistent with doPost's N default.
            char chFormatted = mbxEventQueueCfgTbl.chFormatted;
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Format?:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.println("<SELECT NAME=\"FORMATTED\" SIZE=\"1\">");
                    out.print("<OPTION ");
                    if (chFormatted == 'Y')
                        out.print("SELECTED ");
                    out.println("VALUE=\"Y\">");
                    out.println("Yes");

                    out.print("<OPTION ");
                    if (chFormatted == 0 || chFormatted == 'N')
                        out.print("SELECTED ");
                    out.println("VALUE=\"N\">");
                    out.println("No");
                out.println("</SELECT>");
                out.println("</TD>");
            out.println("</TR>");

            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Queue JNDI Path:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"QUEUEJNDIPATH\" SIZE=\"55\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + safeValue(queueProps.getProperty("JNDIPath")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");

            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Connection Factory:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"CONNFACT\" SIZE=\"35\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + 
                    safeValue(queueProps.getProperty("ConnectionFactory")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");

            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Event Job Class:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"QUEUEEVENTJOBCLASS\" SIZE=\"35\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + 
                    safeValue(queueProps.getProperty("QueueEventJobClass")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");

            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Concurrency:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"CONCURRENCY\" SIZE=\"35\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + 
                    safeValue(queueProps.getProperty("QueueThreads")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");

            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Alert Threshold:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"ALERTTHRESHOLD\" SIZE=\"35\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + 
                    safeValue(queueProps.getProperty("QueueAlertThreshold")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");

            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Alert Window:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.print("<INPUT NAME=\"ALERTWINDOW\" SIZE=\"35\"");
                if (bEditMode || bDeleteMode) 
                    out.println(" VALUE=\"" + 
                    safeValue(queueProps.getProperty("QueueAlertWindow")) + "\"");
                out.println(">");
                out.println("</TD>");
            out.println("</TR>");
            // In create mode queueProps is null, so the flag is forced to false instead of reading
            // it; Y and N mirror the values doPost converts back to true and false.
            boolean bLogProviderInteraction = 
                (bEditMode || bDeleteMode) ? 
                    queueProps.getBooleanProperty("LogProviderInteraction") : false;
            char chLogProviderInteraction = bLogProviderInteraction ? 'Y' : 'N';
            out.println("<TR>");
                out.println("<TD ALIGN=RIGHT>");
                    out.println("Log Provider Interaction?:");
                out.println("</TD>");
                out.println("<TD ALIGN=LEFT>");
                out.println("<SELECT NAME=\"LOGINTERACTION\" SIZE=\"1\">");
                    out.print("<OPTION ");
                    if (chLogProviderInteraction == 'Y')
                        out.print("SELECTED ");
                    out.println("VALUE=\"Y\">");
                    out.println("Yes");

                    out.print("<OPTION ");
                    if (chLogProviderInteraction == 0 || chLogProviderInteraction == 'N')
                        out.print("SELECTED ");
                    out.println("VALUE=\"N\">");
                    out.println("No");
                out.println("</SELECT>");
                out.println("</TD>");
            out.println("</TR>");

            out.println("</TABLE>");
            
            out.println("<P><P>");
            // The button name and value choose the doPost branch: Delete triggers deletion, Create
            // with value Update rewrites the properties file, and Create with value Create builds
            // a new queue.
            if (bDeleteMode)
                out.println("<INPUT TYPE=\"SUBMIT\" NAME=\"Delete\" Value=\"Delete\">");
            else
            {
                out.print("<INPUT TYPE=\"SUBMIT\" NAME=\"Create\" ");
                if (bEditMode)
                    out.println("Value=\"Update\">");
                else
                    out.println("Value=\"Create\">");
            }
            out.println("</FORM>");
            
            out.println("</CENTER>");
            out.println("</FONT>");
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
            out.println("Exception occured:");
            out.println(e.getMessage());
            out.println("</BODY>");
            out.println("</HTML>");
        }
        catch (Throwable t)
        {
            System.err.println(t.toString());
            out.println("Exception (throwable) occured:");
            out.println(t.getMessage());
            out.println("</BODY>");
            out.println("</HTML>");
        }
        finally
        {
            out.flush();
        }
    }

    /**
     * Turns null into an empty string so a missing property renders as an empty VALUE instead of
     * the text null, and passes other values through ClusterQueueBrowserServlet.escapeHtml before
     * they are embedded in the HTML.
     */
    protected String safeValue(String sVal)
    {
        if (sVal == null)
            return "";
        return ClusterQueueBrowserServlet.escapeHtml(sVal);
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. The folder path gets a trailing separator first: with folder /cfg, a file
     * /cfg2/a.properties would otherwise pass, because /cfg2/... starts with /cfg.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String sFolderPath = folder.getAbsoluteFile().getCanonicalPath();
        String sFilePath = file.getAbsoluteFile().getCanonicalPath();
        if (!sFolderPath.endsWith(File.separator))
            sFolderPath = sFolderPath + File.separator;
        return sFilePath.startsWith(sFolderPath);
    }
    
	/**
	 * Hands the current request and response to the cache-reload servlet, so that servlet handles
	 * the rest of the response.
	 */
	private void reloadJMXCache(ServletRequest request, ServletResponse response)
        throws ServletException, IOException
	{
		// The attribute travels with the forwarded request, and is the only way this servlet
		// passes the propagate-across-cluster flag to the reload servlet.
		request.setAttribute("PropagateAcrossCluster", "true");
		RequestDispatcher dispatcher = 
			getServletContext().getRequestDispatcher("/ReloadJMXCacheServlet");
		// The dispatcher path is resolved from the web application's context root, not from this
		// servlet's path.
		dispatcher.forward(request, response);
	}
}
