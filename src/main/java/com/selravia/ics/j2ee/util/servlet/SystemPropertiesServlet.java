/*
 * This servlet renders the cached service properties as an HTML form. On submit, it writes changed
 * values back to the file named by the ICSServiceConfig system property and reloads the cache.
 * Each row has a checkbox named "CB"+key and a text field named "KEY"+key, and
 * getPropertiesToBePropagated and getProperties recover the keys by stripping those prefixes. A
 * POST compares the submitted values with the file on disk and can forward the ticked keys to
 * other nodes with an UpdatePropertiesOnly marker. It then backs up and rewrites the file only
 * when something changed.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JSP-like servlet, provides view of system properties. Allows an
 * administrator to easily override values and propagate those values across the
 * cluster.
 */
public class SystemPropertiesServlet extends HttpServlet {

    private static final long serialVersionUID = 5740124016391345285L;

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        super.service(req, resp);
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {

    }

    /**
     * Handles the HTTP Get method
     * 
     * @param req
     *            servlet request
     * @param resp
     *            servlet response
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        resp.setContentType("text/html");
        // The writer wraps the raw output stream and is never closed here; the flush in finally is
        // what sends the page.
        PrintWriter out = new PrintWriter(resp.getOutputStream());

        try {
            // Passing false suppresses the success banner. setContent leaves BODY and HTML open,
            // so this method closes them.
            setContent(req, out, false);
            out.println("</BODY>");
            out.println("</HTML>");

        } finally {
            out.flush();
        }

    }

    /**
     * Handles the HTTP Post method
     * 
     * @param req
     *            servlet request
     * @param resp
     *            servlet response
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

        resp.setContentType("text/html");
        PrintWriter out = new PrintWriter(resp.getOutputStream());

        try {
            // A request carrying UpdatePropertiesOnly, whatever its value, never forwards.
            // propagatePropertiesInCluster always adds that marker, so a forwarded request updates
            // only the node that receives it.
            boolean propagatePropertiesAcrossCluster = req
                    .getParameter("UpdatePropertiesOnly") == null;
            // Browsers submit only ticked checkboxes, so this list holds just the keys the
            // administrator ticked.
            List propertiesToBePropagated = getPropertiesToBePropagated(req);

            ICSLogger
                    .debug(0l, "SPSERVLET", "propagatePropertiesAcrossCluster: "
                            + propagatePropertiesAcrossCluster);
            ICSLogger.debug(0l, "SPSERVLET",
                    "propertiesToBePropagated.size(): "
                            + propertiesToBePropagated.size());
            /*
             * Existing properties are read from the local file, which might
             * not be in synch with the cached set (if the cache has not been
             * reloaded)
             */

            String sSystemPropFileName = System
                    .getProperty("ICSServiceConfig");

            // This read sits outside the inner try. If ICSServiceConfig is unset or the file
            // cannot be opened, the exception leaves doPost before any page is written.
            FileInputStream fis = new FileInputStream(sSystemPropFileName);
            Properties oldProps = new Properties();
            oldProps.load(fis);
            fis.close();

            // modified holds every submitted KEY field, trimmed, changed or not. toBeUpdated keeps
            // only the new or differing ones.
            Properties modified = getProperties(req);
            Properties toBeUpdated = getToBeUpdatedProperties(oldProps,
                    modified);

            ICSLogger.debug(0l, "SPSERVLET", "toBeUpdated.size(): "
                    + toBeUpdated.size());
            ICSLogger.debug(0l, "SPSERVLET", "toBeUpdated: " + toBeUpdated);

            boolean updateFailed = false;
            try {
                // Forwarding runs before oldProps is overwritten below, because it falls back to
                // oldProps for ticked keys that did not change. It also runs when nothing changed
                // locally, which pushes a ticked value out unchanged.
                if (propagatePropertiesAcrossCluster
                        && propertiesToBePropagated.size() > 0) {
                    propagatePropertiesInCluster(req, propertiesToBePropagated,
                            toBeUpdated, oldProps);
                }

                // When nothing differs, the file is neither backed up nor rewritten and the cache
                // is not reloaded.
                if (toBeUpdated.size() > 0) {
                    // back up current property file with .timestamp
                    backupExistingProperties(sSystemPropFileName);

                    // copy values in modified to oldProps and persist
                    oldProps.putAll(modified);
                    FileOutputStream fos = new FileOutputStream(
                            sSystemPropFileName);
                    // Properties.store rewrites the whole file with this header and a timestamp
                    // comment. Earlier comments and key order in the file are not kept.
                    oldProps.store(fos, "Last updated via EEE Administration Console");
                    fos.flush();
                    fos.close();

                    // Reload properties after committing changes
                    ICSServiceProperties.reloadProperties();
                }
            } catch (Exception e) {
                // A failure in forwarding, backup, writing or reloading is logged and reported on
                // the page. The form is still rendered, and a forward that already ran is not
                // reversed.
                ICSLogger.error(0l, "SPSERVLET",
                        "Exception occurred during SPSERVLET post: "
                                + e.getMessage(), e);
                updateFailed = true;
            }

            // The success banner appears whenever no exception occurred, including when no value
            // actually changed.
            setContent(req, out, !updateFailed);
            if (updateFailed) {
                out.println("<p>Failed to update ICSService.properties.<p>");
            }
            out.println("</BODY>");
            out.println("</HTML>");

        } finally {
            out.flush();
        }

    }

    /**
     * Collects property names from parameters whose names start with "CB", dropping the prefix, so
     * "CBabc" yields "abc". The checkbox value itself is ignored.
     */
    private List getPropertiesToBePropagated(HttpServletRequest req) {
        List retVal = new ArrayList();
        Enumeration enumItemsToSmoke = req.getParameterNames();

        while (enumItemsToSmoke.hasMoreElements()) {
            String sParameterName = (String) enumItemsToSmoke.nextElement();
            if (sParameterName.startsWith("CB")) {
                String sPropertyName = sParameterName.substring(2,
                        sParameterName.length());
                retVal.add(sPropertyName);
            }
        }

        return retVal;
    }

    /**
     * Builds a form-encoded body, UpdatePropertiesOnly=true followed by one KEY pair per ticked
     * key, and passes it with the original request to ClusterServletInvoker. Each value is the
     * changed one if present, otherwise the file's. For example, a changed to 5 and b unchanged at
     * 2 give UpdatePropertiesOnly=true&KEYa=5&KEYb=2. A ticked key found in neither set leaves
     * value null, URLEncoder.encode throws, and doPost reports a failed update.
     */
    private void propagatePropertiesInCluster(HttpServletRequest req,
            List propertiesToBePropagated, Properties toBeUpdated,
            Properties oldProps) throws InterruptedException,
            UnsupportedEncodingException {
        StringBuffer data = new StringBuffer();
        data.append(URLEncoder.encode("UpdatePropertiesOnly", "UTF-8"));
        data.append("=");
        data.append(URLEncoder.encode("true", "UTF-8"));
        data.append("&");

        Iterator it = propertiesToBePropagated.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) toBeUpdated.get(key);

            if (value == null) {
                // the property currently in use has not been changed - use
                // previous value
                // (explicit propagation)
                value = (String) oldProps.get(key);
            }

            data.append(URLEncoder.encode("KEY" + key, "UTF-8"));
            data.append("=");
            data.append(URLEncoder.encode(value, "UTF-8"));
            data.append("&");
        }
        // Drops the '&' left after the last pair. The marker pair is always present, so there is
        // always one to remove.
        data.deleteCharAt(data.length() - 1);
        ClusterServletInvoker invoker = new ClusterServletInvoker(req, data
                .toString());
        // run is called directly, so it executes on this request's thread and finishes before the
        // local file is backed up and written.
        invoker.run();
    }

    /**
     * Returns the submitted entries whose key is absent from the file or whose value differs. Old
     * a=1,b=2 and submitted a=1,b=3,c=4 give b=3,c=4. Keys missing from the submission never
     * appear.
     */
    private Properties getToBeUpdatedProperties(Properties oldProps,
            Properties modified) {
        Properties toBeUpdated = new Properties();

        Iterator it = modified.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String sValue = modified.getProperty(key);
            if (oldProps.get(key) != null) {
                // ignore if the value is the same as that previously obtained
                // (why rewrite the file)
                if (oldProps.get(key).equals(sValue)) {
                    continue;
                }
            }

            toBeUpdated.put(key, sValue);
        }
        return toBeUpdated;
    }

    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Provides a view of system properties.";
    }

    /**
     * Copies the current file byte for byte to the same path plus a dot and a 14-digit GMT
     * yyyyMMddHHmmss stamp, so two backups in the same second share one name. Close errors are
     * ignored, while open and copy errors propagate to doPost.
     */
    private void backupExistingProperties(String systemPropFileName)
            throws IOException {
        FileInputStream inputFile = null;
        FileOutputStream outputFile = null;

        try {
            inputFile = new FileInputStream(systemPropFileName);

            String formattedDate = getFormattedDate();

            outputFile = new FileOutputStream(systemPropFileName + "."
                    + formattedDate);

            byte buffer[] = new byte[4096];
            int bytesRead;

            while ((bytesRead = inputFile.read(buffer)) != -1) {
                outputFile.write(buffer, 0, bytesRead);
            }
        } finally {
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (Exception ignore) {
                }
            }

            if (outputFile != null) {
                try {
                    outputFile.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Writes the head, the optional success banner and the form, built from a clone of the cached
     * properties rather than the file, and leaves BODY and HTML open for the caller. Any exception
     * or error is caught and its message written into the page instead.
     */
    private void setContent(HttpServletRequest req, PrintWriter out,
            boolean bPerformingPost) {

        try {
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            Properties props = serviceProps.getServicePropsClone();
            out.println("<HTML>");
            out.println("<HEAD><TITLE>EDI*Express Emulator Support</TITLE>");
            jsToDisableButtonOnSubmit(out);
            out.println("</HEAD>");
            out.println("<BODY bgcolor=#FFFDF9>");

            if (bPerformingPost) {
                out.println("<p>Successfully updated ICSService.properties.<p><p>");
            }

            out.println("<CENTER>");
            out.println("<FORM METHOD=\"POST\" ACTION=\"SystemPropertiesServlet\" onSubmit=\"return disableForm(this);\">");
            out.println("<TABLE BORDER=3>");

            out.println("<TR>");
            out
                    .println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
            out
                    .println("<FONT SIZE=2 COLOR=#C0C0C0><B> Propagate Across Cluster </B></FONT>");
            out.println("</TD>");

            out
                    .println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
            out
                    .println("<FONT SIZE=2 COLOR=#C0C0C0><B> Property Name </B></FONT>");
            out.println("</TD>");

            out
                    .println("<TD ALIGN=CENTER BGCOLOR=NAVY>");
            out
                    .println("<FONT SIZE=2 COLOR=#C0C0C0><B> Property Value </B></FONT>");
            out.println("</TD>");

            out.println("</TR>");

            Set keySet = props.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext()) {
                String sKey = (String) iter.next();
                String sValue = props.getProperty(sKey);

                out.println("<TR>");

                out.println("<TD ALIGN=LEFT>");
                out.println("<FONT SIZE=1>");
                // These CB and KEY prefixes must match the ones stripped by
                // getPropertiesToBePropagated and getProperties.
                String sCheckName = "CB" + sKey;
                out.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"" + escapeHtml(sCheckName)
                        + "\" SIZE=\"20\" VALUE=\""
                        + "OFF" + "\">");
                out.println("</FONT>");
                out.println("</TD>");

                out.println("<TD>");
                out.println(escapeHtml(sKey));
                out.println("</TD>");

                out.println("<TD>");
                out.println("<INPUT NAME=\"KEY" + escapeHtml(sKey)
                        + "\" SIZE=\"25\" VALUE=\"" + escapeHtml(sValue) + "\">");
                out.println("</TD>");

                out.println("<TR>");
            }

            out.println("</TABLE>");
            out.println("<P><P>");
            out.print("&nbsp&nbsp");
            out.print("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp"); // output 8 non-breaking spaces
            out.print("<INPUT TYPE=\"SUBMIT\" VALUE=\"Update\">");
            out.println("</FORM>");
            out.println("</CENTER>");
        } catch (Exception e) {
            System.err.println(e.getMessage());
            out.println("Exception occured:");
            out.println(e.getMessage());
            out.println("</BODY>");
            out.println("</HTML>");

        } catch (Throwable t) {
            System.err.println(t.toString());
            out.println("Exception (throwable) occured:");
            out.println(t.getMessage());
            out.println("</BODY>");
            out.println("</HTML>");
        } finally {
            out.flush();
        }
    }

    // Escapes text for safe output in HTML content and attribute values.
    private static String escapeHtml(String s) {
        // Replaces five characters with entities, so a"b becomes a&quot;b. A null input returns
        // null, which concatenation then prints as "null".
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Emits a script that disables every submit button on submit so a second click cannot post
     * again. It returns true so the submission still proceeds, and it does nothing where neither
     * document.all nor document.getElementById exists.
     */
    private void jsToDisableButtonOnSubmit(PrintWriter out) {
        out
                .println("<SCRIPT LANGUAGE=JAVASCRIPT TYPE=\"TEXT/JAVASCRIPT\">");
        out.println("function disableForm(theform)  {");
        out.println("if  (document.all  ||  document.getElementById)  {");
        out.println("for  (i =  0; i < theform.length; i++)  {");
        out.println("var tempobj = theform.elements[i];");
        out
                .println("if  (tempobj.type.toLowerCase()  ==  \"submit\") {");
        out.println("tempobj.disabled  =  true;");
        out.println("}");
        out.println("}");
        out.println("}");
        out.println("return  true;");
        out.println("}");
        out.println("</SCRIPT>");
    }

    /**
     * Maps each parameter named "KEY"+name to its trimmed value, so KEYabc=" 7 " becomes abc=7.
     * Other parameters, including the CB checkboxes, are skipped.
     */
    private Properties getProperties(HttpServletRequest req)
            throws UnsupportedEncodingException {
        Properties newProps = new Properties();
        Enumeration enumProps = req.getParameterNames();

        while (enumProps.hasMoreElements()) {
            String sParam = (String) enumProps.nextElement();
            if (sParam.startsWith("KEY")) {
                String sValue = req.getParameter(sParam);
                sValue = sValue.trim();
                String key = sParam.substring(3, sParam.length());
                newProps.put(key, sValue);
            }
        }

        return newProps;
    }

    private String getFormattedDate() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Format formatter;
        formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(cal.getTime());
    }

}
