/*
 * Writes every field of one or more mailbox list items to the page as labelled HTML lines. The
 * item array is supplied through setItem or setItems, and doStartTag prints each item in turn with
 * a 1-based heading. If the array is null or empty it prints a short notice instead. Text fields
 * are HTML-escaped; numbers, flags and dates are printed as they are, and each date also gets a
 * GMT form when it is present.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.valueobjects.MBListItem;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class MBListTag extends TagSupport {

	/**
	 * Added for Serialization.
	 * 
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Holds whatever setItem or setItems assigned last; doStartTag only reads it.
	 */
	private MBListItem[] mblistItems;
	
	public void setItem(MBListItem item){
		// A single item is wrapped in a one-element array so doStartTag has one path for both
		// setters.
		this.mblistItems = new MBListItem[1];
		mblistItems[0] = item;
	}
	
	public void setItems(MBListItem[] items){
		// The array is kept by reference.
		this.mblistItems = items;
	}
	
	public int doStartTag() throws JspException {
		
		try{
		
			JspWriter out = this.pageContext.getOut();
			
			// For an empty array the notice is printed and the loop below runs zero times.
			if(mblistItems == null || mblistItems.length == 0)
				out.println("There are no mailbox items avaliable to display.");
			
			//Print out data for each item
			if(mblistItems != null){
				
				MBListItem item;
				
				for(int i=0; i < mblistItems.length; i++){
					
					item = mblistItems[i];
					
					// The heading number is i+1, so the first item is labelled 1.
					out.println("<p><b>Mailbox List Item: " + (i+1) + "</b><BR/>");
					// String.valueOf turns a null field into the text "null" before escaping, so
					// escapeHtml never gets null.
					out.println("ServiceRef: " + escapeHtml(String.valueOf(item.getServiceRef())) + "<BR/>");
					out.println("SenderAddress: " + escapeHtml(String.valueOf(item.getSenderAddress())) + "<BR/>");
					out.println("ReceiverAddress: " + escapeHtml(String.valueOf(item.getReceiverAddress())) + "<BR/>");
					out.println("SenderAPRF: " + escapeHtml(String.valueOf(item.getSenderAPRF())) + "<BR/>");
					out.println("SenderSNRF: " + escapeHtml(String.valueOf(item.getSenderSNRF())) + "<BR/>");
					out.println("SenderFileName: " + escapeHtml(String.valueOf(item.getSenderFileName())) + "<BR/>");
					out.println("SenderILog: " + escapeHtml(String.valueOf(item.getSenderILog())) + "<BR/>");
					// Numeric, boolean and date values are printed without escaping.
					out.println("SenderICPos: " + item.getSenderICPosition() + "<BR/>");
					out.println("Mailboxed: " + item.getMailBoxed() + "<BR/>");
					// The GMT form is printed only when the date is not null; otherwise the label
					// is followed by nothing.
					out.println("Mailboxed GMT: " + (item.getMailBoxed() != null ? item.getMailBoxed().toGMTString() : "")  + "<BR/>");
					out.println("MailboxErrorNumber: " + item.getMailboxErrorCode() + "<BR/>");
					out.println("MailboxStatus: " + item.getMailboxStatusCode() + "<BR/>");
					out.println("Pending: " + item.isPending() + "<BR/>"); 
					out.println("Delivered: " + item.getDelivered() + "<BR/>");
					out.println("Delivered GMT: " + (item.getDelivered() != null ? item.getDelivered().toGMTString() : "") + "<BR/>");
					out.println("Extracted: " + item.isExtracted() + "<BR/>");
					out.println("ExtractCount: " + item.getExtractCount() + "<BR/>");
					out.println("FirstExtraction: " + item.getFirstExtraction() + "<BR/>");
					out.println("FirstExtraction GMT: " + (item.getFirstExtraction() != null ? item.getFirstExtraction().toGMTString() : "") + "<BR/>");
					out.println("LastExtraction: " + item.getLastExtraction() + "<BR/>");
					out.println("LastExtraction GMT: " + (item.getLastExtraction() != null ? item.getLastExtraction().toGMTString() : "") + "<BR/>");
					out.println("ExcessMBCHarges: " + item.excessMailboxChargesApply() + "<BR/>");
					out.println("ItemLocation: " + escapeHtml(String.valueOf(item.getItemLocation())) + "<BR/>");
					out.println("MFileName: " + escapeHtml(String.valueOf(item.getMFileName())) + "<BR/>");
					out.println("FileType: " + escapeHtml(String.valueOf(item.getFileType())) + "<BR/>");
					out.println("FileSize: " + item.getFileSize() + "<BR/>");
					out.println("ActualFileSize: " + item.getActualFileSize() + "<BR/>");		
					out.println("EnvelopeType: " + escapeHtml(String.valueOf(item.getEnvelopeType())) + "<BR/>");
					out.println("MessageClass: " + escapeHtml(String.valueOf(item.getMessageClass())) + "<BR/>");
					out.println("StatusCode: " + escapeHtml(String.valueOf(item.getStatusCode())) + "<BR/>");
					out.println("StatusText: " + escapeHtml(String.valueOf(item.getStatusText())) + "<BR/>");
					
				}
				
			}

			
		}catch(IOException e){
			// Only the IOException message is passed on to the JspException.
			throw new JspException(e.getMessage());
		}
		
		// The tag body is never evaluated; all output comes from this method.
		return Tag.SKIP_BODY;
		
	}

	/**
	 * Encodes text for display inside HTML content.
	 */
	private static String escapeHtml(String s){
		// Same escaping as in LogViewerServlet: each of the five special characters becomes its
		// entity, so O'Neil becomes O&#39;Neil.
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
