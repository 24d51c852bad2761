package com.selravia.ics.j2ee.jms.dcts;

import java.util.Date;

/**
 * Command event. Its fields are added on top of the base fields.
 */
public class CommandEventValueObject extends BasicEventValueObject {
  /**
   * Differs from the base class value, since Java serialization checks each class in the hierarchy
   * against its own ID.
   */
  private static final long serialVersionUID = 1L;

  public String initiator;  // CLI, API, or SOS(SOS/PPT == interactive either way)
  /**
   * Primitive fields default to 0 and print as 0 when never set, so an unset value and a real zero
   * look the same.
   */
  public long userno;         // TradaNet user number
  public String billApplId; // TradaNet Billing Application Id
  public String tradanetService; // TradaNet Billing Service Name
  public long sessionId;      // generated session Id
  public Date sessionDate;  // Session date
  public String directive;  // TradaNet command directive
  public String directiveVersion; // TradaNet command version
  public String commandValue; // TradaNet command value, or command value excerpt
  public String snrf;         // ok upper case
  public String protocol;   // FS, IDocs, XML
  public int numberOfCommands;
  public long commandSize;
  public long responseSize;
  public int errorCode;     // there is no JMS mapping for this

  public String toString() {
      StringBuilder sb = new StringBuilder();
      // The base output comes first, so the result holds both class headers.
      sb.append(super.toString());
      sb.append("com.selravia.ics.j2ee.jms.dcts.CommandEventValueObject: " + lineSeparator);
      sb.append("initiator: " + initiator + lineSeparator);
      sb.append("userno: " + userno + lineSeparator);
      sb.append("billApplId: " + billApplId + lineSeparator);
      sb.append("tradanetService: " + tradanetService + lineSeparator);
      sb.append("sessionId: " + sessionId + lineSeparator);
      sb.append("sessionDate: " + sessionDate + lineSeparator);
      sb.append("directive: " + directive + lineSeparator);
      sb.append("directiveVersion: " + directiveVersion + lineSeparator);
      sb.append("commandValue: " + commandValue + lineSeparator);
      sb.append("snrf: " + snrf + lineSeparator);
      sb.append("protocol: " + protocol + lineSeparator);
      sb.append("numberOfCommands: " + numberOfCommands + lineSeparator);
      sb.append("commandSize: " + commandSize + lineSeparator);
      sb.append("responseSize: " + responseSize + lineSeparator);
      sb.append("errorCode: " + errorCode + lineSeparator);
      return sb.toString();
  }
}
