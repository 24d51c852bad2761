/*
 * Carries the fields of a document-level event on top of the basic event data and renders them all
 * as text for logging.
 */
package com.selravia.ics.j2ee.jms.dcts;

public class DocumentLevelEventValueObject extends BasicEventValueObject
{
   private static final long serialVersionUID = 1L;

   /**
    * Fixed event type strings; nothing in this class checks sEventType against them.
    */
   public static final String EVT_DL_BILLING   = "icsdoclevelbilling";
   public static final String EVT_DL_REPORTING = "icsdoclevelreporting";

   public String              sEventType;
   public int                 iDocCnt;
   public String              sDocList;
   public String              sDSMkey;
   public String              sErrorCode;
   public String              sErrorText;

   /**
    * Write the event object to a string. Primarily used for displaying/logging content of the event object.
    * 
    * @return string which contains the event object content.
    */
   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();

      // Base class content comes first, then a class header and one "name: value" line per field,
      // using the inherited lineSeparator. Null fields print as null.
      sb.append(super.toString());
      sb.append("com.selravia.ics.j2ee.jms.dcts.DocumentLevelEventValueObject: "
            + lineSeparator);
      sb.append("sEventType: " + sEventType + lineSeparator);
      sb.append("iDocCnt: " + iDocCnt + lineSeparator);
      sb.append("sDocList: " + sDocList + lineSeparator);
      sb.append("sDSMkey: " + sDSMkey + lineSeparator);
      sb.append("sErrorCode: " + sErrorCode + lineSeparator);
      sb.append("sErrorText: " + sErrorText + lineSeparator);

      return sb.toString();
   }
}
