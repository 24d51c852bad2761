/*
 * Serves a browser form for sending a file to the ICS service and handles what that form submits.
 * A GET draws the empty form through setContent and closes the page. A POST reads the whole
 * request body into memory and pulls each form field out of the raw multipart text by string
 * search. It then either streams the uploaded bytes through an ICSServiceStreaming bean or, when
 * the transliteration box is ticked, fetches a transliteration table through an ICSService bean.
 * Both bean homes are found through the single naming context built in init and closed in destroy,
 * and every result or error is written as HTML into the same response page.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.exceptions.TranslitTableDoesNotExistException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSService;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceHome;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreaming;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreamingHome;
import com.selravia.ics.j2ee.util.servlet.helpers.SynchronousSendEventSubscriber;
import com.selravia.ics.valueobjects.ICSServiceResult;
import com.selravia.ics.valueobjects.ICSUserSessionInterface;
import com.selravia.ics.valueobjects.SendOptionData;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SendServlet extends HttpServlet {
  /**
   * Builds the naming context that all requests share. A failure is only printed, which leaves
   * m_oCtx null, so a later POST fails at its lookup and is reported by its generic exception
   * handler.
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);

    try {
      m_oCtx = new InitialContext();
    } catch (Exception e) {
      System.err.println(e.getMessage());
    } catch (Throwable t) {
      System.err.println(t.toString());
    }
  }

  public void destroy() {
    try {
      if (m_oCtx != null) {
        m_oCtx.close();
      }
    } catch (NamingException e) { }
    m_oCtx = null;
    super.destroy();
  }

  public String getServletInfo() {
    return "Helper utility for sending via the browser";
  }

  /**
   * setContent with false writes the head, the form and the result separator; this method adds
   * only the closing tags and flushes in finally so partial output still reaches the client.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    resp.setContentType("text/html");

    PrintWriter out = new PrintWriter(resp.getOutputStream());
    try {
      setContent(req, out, false);
      out.println("</BODY>");
      out.println("</HTML>");
    } finally {
      out.flush();
    }
  }

  /**
   * Limit in bytes on the request body. It is checked against the declared content length and
   * again while reading, against bytes read plus bytes available.
   */
  static final int MAX_SIZE = 100024000;

  /**
   * Works in a fixed order: buffer the body, extract the fields, cut out the file content, redraw
   * the form, call the bean, then write a one-line summary. Fields that start as null (SYNCH,
   * TRANSLIT, INTRANSLIT, STRIPWS, ILOG) stay null when absent, so later code tests their presence
   * rather than their content.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    String sPriority =      "";
    String sUserNumber =    "";
    String sPassword =      "";
    String sSynch =         null;
    String sSegTerm =       "";
    String sTranslit =      null;
    String sInTranslit =    null;
    String sHSSTableName =  "";
    String sStripWhitespace = null;
    String sElemSep =       "";
    String sSubElemSep =    "";
    String sDataType =      "";
    String sSndrAddr =      "";
    String sRcvrAddr =      "";
    long lILog = 0;
    String sILog =          null;
    short nPriority = 0;
    boolean bSynchronous = false;
    byte bytearrRetVal[] = null;
    PrintWriter out = null;
    DataInputStream in = null;
    FileOutputStream fileOut = null;

    try {
      resp.setContentType("text/html");
      out = new PrintWriter(resp.getOutputStream());
    } catch (IOException e) {
      // Without an output stream there is nowhere to report, so the error goes to standard out and
      // no page is produced.
      System.out.println("Error getting output stream.");
      System.out.println("Error description: " + e);
      return;
    }

    try {
      // The multipart content type carries the part boundary after its last '=' sign.
      String contentType = req.getContentType();
      in = new DataInputStream(req.getInputStream());
      int formDataLength = req.getContentLength();
      // An oversized declared length is refused before the buffer is allocated. Only a bare
      // message is sent, with no HTML wrapper around it.
      if (formDataLength > MAX_SIZE) {
        out.println("Sorry, file is too large to upload.");
        return;
      }
      byte dataBytes[] = new byte[formDataLength];
      int byteRead = 0;
      int totalBytesRead = 0;
      int availBytes = 0;

      // read may return fewer bytes than requested, so the loop keeps filling the buffer at the
      // running offset until the declared length is reached.
      while (totalBytesRead < formDataLength) {
        // Counts bytes already read plus what the stream says it can give without blocking, so an
        // over-limit body is stopped partway through the read.
        availBytes = (totalBytesRead + in.available());
        if (availBytes > MAX_SIZE) {
          out.println("Sorry, file is too large to upload.");
          return;
        }
        byteRead = in.read(dataBytes, totalBytesRead, formDataLength - totalBytesRead);
        // A result of -1 means the body ended early. Adding it to the total would leave the loop
        // running forever, so the method throws instead.
        if (byteRead < 0) {
          throw new IOException("Request body ended before the declared content length");
        }
        totalBytesRead += byteRead;
      }

      // ISO-8859-1 maps each byte to exactly one char, so string positions equal byte offsets and
      // getBytes with the same charset later restores the uploaded bytes unchanged.
      String file = new String(dataBytes, "ISO-8859-1");
      //now destroy the file, so we don't have
      //two copies on the heap
      dataBytes = null;

      //get the boundary
      int lastIndex = contentType.lastIndexOf("=");
      // Example: "multipart/form-data; boundary=----X1" gives the boundary "----X1".
      String boundary = contentType.substring(lastIndex+1,contentType.length());

      //Priority=0 express, 1 standard
      if (file.indexOf("name=\"Priority\"") > 0) {
        // Each field uses the same three cuts. For the text name="Priority"\r\n\r\n1\r\n--..., the
        // first cut skips past the end of the header line, the second skips the blank line, and
        // the last keeps the text up to one char before the next \n, which drops the \r and leaves
        // "1".
        sPriority = file.substring(file.indexOf("name=\"Priority\""));
        sPriority = sPriority.substring(sPriority.indexOf("\n") + 1);
        sPriority = sPriority.substring(sPriority.indexOf("\n") + 1);
        sPriority = sPriority.substring(0, sPriority.indexOf("\n") - 1);
      }

      // The search string must match the form's input name exactly, including the space in "User
      // Number".
      if (file.indexOf("name=\"User Number\"") > 0) {
        sUserNumber = file.substring(file.indexOf("name=\"User Number\""));
        sUserNumber = sUserNumber.substring(sUserNumber.indexOf("\n") + 1);
        sUserNumber = sUserNumber.substring(sUserNumber.indexOf("\n") + 1);
        sUserNumber = sUserNumber.substring(0, sUserNumber.indexOf("\n") - 1);
      }

      if (file.indexOf("name=\"Password\"") > 0) {
        sPassword = file.substring(file.indexOf("name=\"Password\""));
        sPassword = sPassword.substring(sPassword.indexOf("\n") + 1);
        sPassword = sPassword.substring(sPassword.indexOf("\n") + 1);
        sPassword = sPassword.substring(0, sPassword.indexOf("\n") - 1);
      }

      //synchronous?
      if (file.indexOf("name=\"SYNCH\"") > 0) {
        // A browser posts a checkbox only when it is ticked. SYNCH has an empty VALUE, so only the
        // fact that it was found matters.
        sSynch = file.substring(file.indexOf("name=\"SYNCH\""));
        sSynch = sSynch.substring(sSynch.indexOf("\n") + 1);
        sSynch = sSynch.substring(sSynch.indexOf("\n") + 1);
        sSynch = sSynch.substring(0, sSynch.indexOf("\n") - 1);
      }

      //translit table only
      if (file.indexOf("name=\"TRANSLIT\"") > 0) {
        // When found, sTranslit is no longer null, which sends the request down the table-only
        // branch further on.
        sTranslit = file.substring(file.indexOf("name=\"TRANSLIT\""));
        sTranslit = sTranslit.substring(sTranslit.indexOf("\n") + 1);
        sTranslit = sTranslit.substring(sTranslit.indexOf("\n") + 1);
        sTranslit = sTranslit.substring(0, sTranslit.indexOf("\n") - 1);
      }

      //inbound translit table
      if (file.indexOf("name=\"INTRANSLIT\"") > 0) {
        sInTranslit = file.substring(file.indexOf("name=\"INTRANSLIT\""));
        sInTranslit = sInTranslit.substring(sInTranslit.indexOf("\n") + 1);
        sInTranslit = sInTranslit.substring(sInTranslit.indexOf("\n") + 1);
        sInTranslit = sInTranslit.substring(0, sInTranslit.indexOf("\n") - 1);
      }

      //Segment terminator
      if (file.indexOf("name=\"SEGTERM\"") > 0) {
        sSegTerm = file.substring(file.indexOf("name=\"SEGTERM\""));
        sSegTerm = sSegTerm.substring(sSegTerm.indexOf("\n") + 1);
        sSegTerm = sSegTerm.substring(sSegTerm.indexOf("\n") + 1);
        sSegTerm = sSegTerm.substring(0, sSegTerm.indexOf("\n") - 1);
      }

      //Element Separator
      if (file.indexOf("name=\"ELEMSEP\"") > 0) {
        sElemSep = file.substring(file.indexOf("name=\"ELEMSEP\""));
        sElemSep = sElemSep.substring(sElemSep.indexOf("\n") + 1);
        sElemSep = sElemSep.substring(sElemSep.indexOf("\n") + 1);
        sElemSep = sElemSep.substring(0, sElemSep.indexOf("\n") - 1);
      }

      //Sub-Element Separator
      if (file.indexOf("name=\"SUBELEMSEP\"") > 0) {
        sSubElemSep = file.substring(file.indexOf("name=\"SUBELEMSEP\""));
        sSubElemSep = sSubElemSep.substring(sSubElemSep.indexOf("\n") + 1);
        sSubElemSep = sSubElemSep.substring(sSubElemSep.indexOf("\n") + 1);
        sSubElemSep = sSubElemSep.substring(0, sSubElemSep.indexOf("\n") - 1);
      }

     // A blank table name is later passed to the bean as null.
     if (file.indexOf("name=\"HSSTABLENAME\"") > 0) {
        sHSSTableName = file.substring(file.indexOf("name=\"HSSTABLENAME\""));
        sHSSTableName = sHSSTableName.substring(sHSSTableName.indexOf("\n") + 1);
        sHSSTableName = sHSSTableName.substring(sHSSTableName.indexOf("\n") + 1);
        sHSSTableName = sHSSTableName.substring(0, sHSSTableName.indexOf("\n") - 1);
      }

      //Strip whitespace
      if (file.indexOf("name=\"STRIPWS\"") > 0) {
        // STRIPWS is ticked by default in the form, so it is usually present. Only its absence
        // changes the send options.
        sStripWhitespace = file.substring(file.indexOf("name=\"STRIPWS\""));
        sStripWhitespace = sStripWhitespace.substring(sStripWhitespace.indexOf("\n") + 1);
        sStripWhitespace = sStripWhitespace.substring(sStripWhitespace.indexOf("\n") + 1);
        sStripWhitespace = sStripWhitespace.substring(0, sStripWhitespace.indexOf("\n") - 1);
      }

      if (file.indexOf("name=\"ILOG\"") > 0) {
        // Left null when absent. An empty value is skipped later by its length check.
        sILog = file.substring(file.indexOf("name=\"ILOG\""));
        sILog = sILog.substring(sILog.indexOf("\n") + 1);
        sILog = sILog.substring(sILog.indexOf("\n") + 1);
        sILog = sILog.substring(0, sILog.indexOf("\n") - 1);
      }

      if (file.indexOf("name=\"DataType\"") > 0) {
        sDataType = file.substring(file.indexOf("name=\"DataType\""));
        sDataType = sDataType.substring(sDataType.indexOf("\n") + 1);
        sDataType = sDataType.substring(sDataType.indexOf("\n") + 1);
        sDataType = sDataType.substring(0, sDataType.indexOf("\n") - 1);
      }

      if (file.indexOf("name=\"SNDRADDR\"") > 0) {
        sSndrAddr = file.substring(file.indexOf("name=\"SNDRADDR\""));
        sSndrAddr = sSndrAddr.substring(sSndrAddr.indexOf("\n") + 1);
        sSndrAddr = sSndrAddr.substring(sSndrAddr.indexOf("\n") + 1);
        sSndrAddr = sSndrAddr.substring(0, sSndrAddr.indexOf("\n") - 1);
      }

      if (file.indexOf("name=\"RCVRADDR\"") > 0) {
        sRcvrAddr = file.substring(file.indexOf("name=\"RCVRADDR\""));
        sRcvrAddr = sRcvrAddr.substring(sRcvrAddr.indexOf("\n") + 1);
        sRcvrAddr = sRcvrAddr.substring(sRcvrAddr.indexOf("\n") + 1);
        sRcvrAddr = sRcvrAddr.substring(0, sRcvrAddr.indexOf("\n") - 1);
      }

      // skip the file part's headers and cut off the trailing boundary
      int pos;
      // Moves past three line ends after the file part's filename=" marker: the end of the
      // Content-Disposition line, the Content-Type line and the blank line. That lands pos on the
      // first content byte.
      pos = file.indexOf("filename=\"");
      pos = file.indexOf("\n", pos) + 1;
      pos = file.indexOf("\n", pos) + 1;
      pos = file.indexOf("\n", pos) + 1;
      // The 4 chars before the closing boundary are the \r\n-- that precede it, so they are cut
      // from the content as well.
      int boundaryLocation = file.indexOf(boundary, pos) - 4;
      file = file.substring(pos, boundaryLocation);

      // Redraws the form ahead of the results, echoing the submitted select values through
      // escapeHtml.
      setContent(req, out, true);
      out.println("------ Result Information Displayed Below --------------------------------------------------------------------------");
      out.println("<P>");

      if (sTranslit == null) {
        Object objRef = null;
        ICSServiceStreamingHome    home    = null;
        ICSServiceStreaming         the_ejb = null;
        ICSUserSessionInterface         us = null;

        // The object returned by the lookup is cast straight to the home interface. A null m_oCtx
        // fails here and is reported by the generic handler.
        objRef = m_oCtx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSServiceStreaming");
        home = (ICSServiceStreamingHome) objRef;
        the_ejb = home.create();

        // Bad credentials throw UserAuthenticationException, which is caught below and shown as a
        // validation message.
        us = the_ejb.authenticateUser(sUserNumber, sPassword, 'U');

        // Priority "0" gives 'E' and any other number gives 'S'. For example, "1" gives nPriority
        // 1 and so 'S'.
        nPriority = (sPriority != null ? Short.parseShort(sPriority) : 0);
        if (sSynch != null) {
          bSynchronous = true;
        }

        // A blank segment terminator is passed as null rather than as an empty array. A non-blank
        // one is encoded with the platform default charset.
        SendOptionData sod = new SendOptionData(null,
                                                (nPriority == 0 ? 'E' : 'S'),
                                                bSynchronous,
                                                (sSegTerm != null && sSegTerm.length() > 0 ? sSegTerm.getBytes() : null));
        // Set to false on every send, whether or not SYNCH was ticked.
        sod.setBlockingSynchronousSend(false);

        // Only clears the option when the box was unticked. Otherwise the value set at
        // construction stays.
        if (sStripWhitespace == null) {
          sod.setStripWhitespace(false);
        }

        // Only E, X and B are applied. Any other value leaves the data type as constructed.
        if (sDataType.equals("E")) {
          sod.setDataType('E');
        } else if (sDataType.equals("X")) {
          sod.setDataType('X');
        } else if (sDataType.equals("B")) {
          sod.setDataType('B');
        }

        // Sender and receiver addresses are passed only for binary or XML data.
        if (sod.getDataType() == 'B' || sod.getDataType() == 'X') {
          sod.setSenderAddress(sSndrAddr);
          sod.setReceiverAddress(sRcvrAddr);
        }

        if (sElemSep != null && sElemSep.length() > 0) {
          sod.setElementSeparator(sElemSep.getBytes());
        }

        if (sSubElemSep != null && sSubElemSep.length() > 0) {
          sod.setSubElementSeparator(sSubElemSep.getBytes());
        }

        // The ILOG is set on the session before open, which receives that session.
        if (sILog != null && sILog.length() > 0) {
          us.setILog(Long.parseLong(sILog));
        }

        // The streaming bean is driven as open, write, close, then send, and both branches below
        // keep that order.
        the_ejb.open(us, sod);

        SynchronousSendEventSubscriber t = null;
        if (sod.isSynchronous()) {
          // Made only for synchronous sends. After the send, its consumeEvents writes the events
          // for this session's ID into the page.
          t = new SynchronousSendEventSubscriber();
        }

        ICSServiceResult result;

        // Both branches write the whole file, close, send and record the log number before
        // removing the bean. Only the synchronous branch then consumes events.
        if (t != null) {
          byte[] fileBytes = file.getBytes("ISO-8859-1");
          the_ejb.write(fileBytes, 0, fileBytes.length);
          the_ejb.close();

          // The log number from the result is shown in the summary line.
          result = the_ejb.send(us);
          lILog = result.getLogNumber();
          the_ejb.remove();

          t.consumeEvents(out, "" + us.getSessionID());
        } else {
          byte[] fileBytes = file.getBytes("ISO-8859-1");
          the_ejb.write(fileBytes, 0, fileBytes.length);
          the_ejb.close();

          result = the_ejb.send(us);
          lILog = result.getLogNumber();
          the_ejb.remove();
        }
      } else {
        // Table-only path: the same credentials are checked, but no file data is sent.
        Object objRef = m_oCtx.lookup("com.selravia.ics.j2ee.ejb.icssvcs.ICSService");
        ICSServiceHome home = (ICSServiceHome) objRef;
        ICSService      the_ejb = home.create();
        ICSUserSessionInterface userSession = the_ejb.authenticateUser(sUserNumber, sPassword, 'U');

        // Passes '5' when the inbound box is ticked and '6' otherwise. A blank HSS table name
        // becomes null.
        if (sInTranslit != null) {
          bytearrRetVal = the_ejb.getTranslitTable(userSession, '5', (sHSSTableName != null && sHSSTableName.length() > 0 ? sHSSTableName : null));
        } else {
          bytearrRetVal = the_ejb.getTranslitTable(userSession, '6', (sHSSTableName != null && sHSSTableName.length() > 0 ? sHSSTableName : null));
        }

        the_ejb.remove();
      }

      // Holds the writer's lock while writing the summary and closing tags.
      synchronized (out) {
        if (sTranslit == null) {
          // nPriority 0 matches the 'E' chosen for the send options, hence the Express wording.
          if (nPriority == 0) {
            out.println("Completed Data Mailboxed Express Priority: ILOG = " + lILog);
          } else {
            out.println("Complete Data Mailboxed Standard Priority: ILOG = " + lILog);
          }
        } else {
          // The table bytes are decoded with the default charset. A null result prints no table.
          if (bytearrRetVal != null) {
            out.println("Transliteration Table:");
            out.println(new String(bytearrRetVal));
          }
        }

        out.println("<P>");
        out.println("<FONT FACE=\"ARIAL\">");
        out.println("</FONT>");
        out.println("</BODY>");
        out.println("</HTML>");
      }
    } catch (UserAuthenticationException aue) {
      // Validation failures from either bean end up here.
      out.println("The user could not be validated as a user on the service. Please check the credentials and try again.");
      out.println("</BODY>");
      out.println("</HTML>");
    } catch (TranslitTableDoesNotExistException ttdnee) {
      // The exception's own message is shown as the page text.
      out.println(ttdnee.getMessage());
      out.println("</BODY>");
      out.println("</HTML>");
    } catch(Exception e) {
      // Any other failure, including bad number formats in Priority or ILOG, is printed on the
      // page and to standard error.
      out.println("Data Was NOT Mailboxed");
      System.err.println(e.getMessage());
      out.println("Exception occured:");
      out.println(e.getMessage());
      out.println("</BODY>");
      out.println("</HTML>");
    } catch (java.lang.Throwable t) {
      out.println("Data Was NOT Mailboxed");
      System.err.println(t.toString());
      out.println("Exception (throwable) occured:");
      out.println(t.getMessage());
      out.println("</BODY>");
      out.println("</HTML>");
    } finally {
      // Runs on every path, including the early size-limit returns, so buffered text is always
      // sent.
      out.flush();
    }
  }

  /**
   * Writes the page head and the form. When bPerformingPost is true it echoes the submitted
   * Priority and DataType values and ends with a "processing" note; otherwise it ends with the
   * result separator. Any error writes its own closing tags.
   */
  private void setContent(HttpServletRequest req, PrintWriter out, boolean bPerformingPost) {
    String sSelection = null;

    try{
      out.println("<HTML>");
      out.println("<HEAD><TITLE>ICS Mailboxer J2EE Test Application</TITLE></HEAD>");
      out.println("<BODY  bgcolor=#FFFDF9>");
      out.println("<CENTER>");
      // Posts multipart data back to this servlet, which is why doPost parses the raw multipart
      // body itself.
      out.println("<FORM ENCTYPE=\"multipart/form-data\" METHOD=\"POST\" ACTION=\"/Utilities/SendServlet\" >");
      out.println("<TABLE>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Priority:");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.print("<SELECT NAME=\"Priority\" SIZE=\"1\"");
      if (bPerformingPost) {
        sSelection = req.getParameter("Priority");
        // The submitted value goes into a VALUE attribute of the SELECT element after passing
        // through ClusterQueueBrowserServlet.escapeHtml.
        out.print(" VALUE=\""); out.print(ClusterQueueBrowserServlet.escapeHtml(sSelection)); out.println("\">");
      } else {
        out.println(">");
      }
      out.println("<OPTION VALUE=\"0\">Express");
      out.println("<OPTION VALUE=\"1\">Standard");
      out.println("</SELECT>");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("User Number:");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      // Input names here must match the name="..." strings that doPost searches for.
      out.println("<INPUT NAME=\"User Number\" SIZE=\"10\" VALUE=\"USER0001\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Password:");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.println("<INPUT NAME=\"Password\" SIZE=\"12\" VALUE=\"PASSWORD\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Segment Terminator:");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.println("<INPUT NAME=\"SEGTERM\" SIZE=\"3\" VALUE=\"\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Element Separator:");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.println("<INPUT NAME=\"ELEMSEP\" SIZE=\"3\" VALUE=\"\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Sub-element Separator:");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.println("<INPUT NAME=\"SUBELEMSEP\" SIZE=\"3\" VALUE=\"\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Strip Whitespace?:");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"STRIPWS\" SIZE=\"3\" VALUE=\"ON\" checked>");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Synchronous?");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      // An empty VALUE is enough, because doPost tests only whether SYNCH was posted.
      out.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"SYNCH\" SIZE=\"3\" VALUE=\"\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Only get Transliteration Table?");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"TRANSLIT\" SIZE=\"3\" VALUE=\"\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Inbound Transliteration Table?");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"INTRANSLIT\" SIZE=\"3\" VALUE=\"\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Optional HSS Table Name:");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.println("<INPUT NAME=\"HSSTABLENAME\" SIZE=\"10\" VALUE=\"\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("ILOG (Optional):");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.println("<INPUT NAME=\"ILOG\" SIZE=\"11\" VALUE=\"\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT WIDTH=30% NOWRAP>");
      out.println("Data Type:");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT>");
      out.print("<SELECT NAME=\"DataType\" SIZE=\"1\"");
      if (bPerformingPost) {
        sSelection = req.getParameter("DataType");
        out.print(" VALUE=\""); out.print(ClusterQueueBrowserServlet.escapeHtml(sSelection)); out.println("\">");
      } else {
        out.println(">");
      }
      out.println("<OPTION VALUE=\"E\">EDI");
      out.println("<OPTION VALUE=\"X\">XML");
      out.println("<OPTION VALUE=\"B\">Binary");
      out.println("</SELECT>");
      out.println("</TD>");
      out.println("<TD NOWRAP>");
      out.println("Sender:");
      out.println("<INPUT NAME=\"SNDRADDR\" SIZE=\"12\" VALUE=\"\">");
      out.println(" Receiver:");
      out.println("<INPUT NAME=\"RCVRADDR\" SIZE=\"12\" VALUE=\"\">");
      out.println("</TD>");
      out.println("</TR>");
      out.println("<TR>");
      out.println("<TD ALIGN=RIGHT>");
      out.println("<B>File Name:</B>");
      out.println("</TD>");
      out.println("<TD ALIGN=LEFT COLSPAN=3>");
      // doPost locates the uploaded content by its filename=" header, not by this input's name.
      out.println("<INPUT TYPE=\"FILE\" NAME=\"Filename\" VALUE=\"\" MAXLENGTH=255 SIZE=40>");
      out.println("</TD>");
      out.println("</TR>");
      out.println("</TABLE>");
      out.println("<P><P>");
      out.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Submit\">");

      out.println("</FORM>");
      out.println("</CENTER>");

      // On a POST, doPost writes its own separator after this text, so the separator appears only
      // in the GET branch here.
      if (bPerformingPost) {
        out.println("Processing the request on the service... please wait...");
        out.println("<P>");
      } else {
        out.println("------ Result Information Displayed Below --------------------------------------------------------------------------");
        out.println("<P>");
      }
    } catch(Exception e) {
      System.err.println(e.getMessage());
      out.println("Exception occured:");
      out.println(e.getMessage());
      out.println("</BODY>");
      out.println("</HTML>");
    } catch (java.lang.Throwable t) {
      System.err.println(t.toString());
      out.println("Exception (throwable) occured:");
      out.println(t.getMessage());
      out.println("</BODY>");
      out.println("</HTML>");
    } finally {
      out.flush();
    }
  }

  /**
   * Naming context shared by every request thread. It is set once in init and cleared in destroy.
   */
  private Context m_oCtx = null;
}
