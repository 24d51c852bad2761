package com.selravia.ics.j2ee.ejb.entity.valueobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable carrier for one tracking row, passed across the remote entity interface.
 */
public class TGEventTrackingInfo implements Serializable
{
   /**
    * A fixed UID keeps serialized instances readable between builds as long as the fields stay
    * compatible.
    */
   static final long serialVersionUID = 2005071300000000000L;

   private String serviceRef;
   private String sender;
   private String receiver;
   private String aprf;
   private String snrf;
   private String eventType;
   private String eventUID;
   private String correlationID;
   /**
    * With the no-argument constructor, status stays the char zero until it is set.
    */
   private char status;

   /**
    * The publish flags start as 'N' unless a caller sets them or passes them to the full
    * constructor.
    */
   private char publishedToTopics = 'N';
   private char publishedToWM = 'N';
   private char publishedToTGES = 'N';

   /**
    * Both Dates are held by reference, so a caller that changes one after setting it also changes
    * this object.
    */
   private Date created;
   private Date completed;

   /**
    * TGEventTrackingInfo constructor.
    */
   public TGEventTrackingInfo()
   {
   }

   /**
    * TGEventTrackingInfo constructor.
    */
   public TGEventTrackingInfo( String serviceRef,
                               String sender,
                               String receiver,
                               String aprf,
                               String snrf,
                               String eventType,
                               char status,
                               Date created,
                               Date completed,
                               String eventUID,
                               char publishedToWM,
                               char publishedToTopic,
                               char publishedToTGES,
                               String correlationID )
   {
      // The argument order differs from the field order. The three publish flags come before
      // correlationID, and correlationID is last. publishedToTopic maps to publishedToTopics.
      // Every flag is assigned as passed, so the 'N' defaults do not apply here.
      this.serviceRef = serviceRef;
      this.sender = sender;
      this.receiver = receiver;
      this.aprf = aprf;
      this.snrf = snrf;
      this.eventType = eventType;
      this.eventUID = eventUID;
      this.correlationID = correlationID;
      this.status = status;
      this.publishedToWM = publishedToWM;
      this.publishedToTopics = publishedToTopic;
      this.publishedToTGES = publishedToTGES;
      this.created = created;
      this.completed = completed;
   }

   /**
    * setServiceRef method.
    * @param val java.lang.String
    */
   public void setServiceRef( String val )
   {
      serviceRef = val;
   }

   /**
    * getServiceRef method.
    * @return java.lang.String
    */
   public String getServiceRef()
   {
      return serviceRef;
   }
   /**
    * setSender method.
    * @param val java.lang.String
    */
   public void setSender( String val )
   {
      sender = val;
   }

   /**
    * getSender method.
    * @return java.lang.String
    */
   public String getSender()
   {
      return sender;
   }
   /**
    * setReceiver method.
    * @param val java.lang.String
    */
   public void setReceiver( String val )
   {
      receiver = val;
   }

   /**
    * getReceiver method.
    * @return java.lang.String
    */
   public String getReceiver()
   {
      return receiver;
   }
   /**
    * setAprf method.
    * @param val java.lang.String
    */
   public void setAprf( String val )
   {
      aprf = val;
   }

   /**
    * getAprf method.
    * @return java.lang.String
    */
   public String getAprf()
   {
      return aprf;
   }
   /**
    * setSnrf method.
    * @param val java.lang.String
    */
   public void setSnrf( String val )
   {
      snrf = val;
   }

   /**
    * getSnrf method.
    * @return java.lang.String
    */
   public String getSnrf()
   {
      return snrf;
   }
   /**
    * setEventType method.
    * @param val java.lang.String
    */
   public void setEventType( String val )
   {
      eventType = val;
   }

   /**
    * getEventType method.
    * @return java.lang.String
    */
   public String getEventType()
   {
      return eventType;
   }
   /**
    * setStatus method.
    * @param val char
    */
   public void setStatus( char val )
   {
      status = val;
   }

   /**
    * getStatus method.
    * @return char
    */
   public char getStatus()
   {
      return status;
   }
   /**
    * setCreated method.
    * @param dt java.util.Date
    */
   public void setCreated( Date dt )
   {
      created = dt;
   }

   /**
    * getCreated method.
    * @return java.util.Date
    */
   public Date getCreated()
   {
      return created;
   }
   /**
    * setCompleted method.
    * @param dt java.util.Date
    */
   public void setCompleted( Date dt )
   {
      completed = dt;
   }

   /**
    * getCompleted method.
    * @return java.util.Date
    */
   public Date getCompleted()
   {
      return completed;
   }

   /**
    * getEventUID method.
    * @return java.lang.String
    */
   public String getEventUID() {
   return eventUID;
   }
   /**
    * setEventUID method.
    * @param eventUID java.lang.String
    */
   public void setEventUID( String eventUID ) {
   this.eventUID = eventUID;
   }

   /**
    * getCorrelationID method.
    * @return java.lang.String
    */
   public String getCorrelationID()
   {
      return correlationID;
   }
   /**
    * setCorrelationID method.
    * @param id java.lang.String
    */
   public void setCorrelationID( String id )
   {
      correlationID = id;
   }

   /**
    * getPublishedToTopics method.
    * @return char
    */
   public char getPublishedToTopics() {
   return publishedToTopics;
   }
   /**
    * setPublishedToTopics method.
    * @param publishedToTopics char
    */
   public void setPublishedToTopics( char publishedToTopics ) {
   this.publishedToTopics = publishedToTopics;
   }

   /**
    * getPublishedToWM method.
    * @return char
    */
   public char getPublishedToWM() {
   return publishedToWM;
   }
   /**
    * setPublishedToWM method.
    * @param publishedToWM char
    */
   public void setPublishedToWM( char publishedToWM ) {
   this.publishedToWM = publishedToWM;
   }

   /**
    * getPublishedToTGES method.
    * @return char
    */
   public char getPublishedToTGES() {
   return publishedToTGES;
   }
   /**
    * setPublishedToTGES method.
    * @param publishedToTGES char
    */
   public void setPublishedToTGES( char publishedToTGES ) {
   this.publishedToTGES = publishedToTGES;
   }

   /**
    * toString method.
    * @return java.lang.String
    */
   public String toString()
   {
      // Fields are joined with no separator, for example "serviceRef: S1sender: AB". Null fields
      // print as "null". The TGES label reads "publishToTGES". This is meant for logs, not for
      // parsing.
      StringBuffer sb = new StringBuffer();
      sb.append( "com.selravia.ics.j2ee.ejb.entity.valueobjects.TGEventTrackingInfo " );
      sb.append( "serviceRef: " + serviceRef );
      sb.append( "sender: " + sender );
      sb.append( "receiver: " + receiver );
      sb.append( "aprf: " + aprf );
      sb.append( "snrf: " + snrf );
      sb.append( "eventType: " + eventType );
      sb.append( "eventUID: " + eventUID );
      sb.append( "correlationID: " + correlationID );
      sb.append( "status: " + status );
      sb.append( "publishedToTopics: " + publishedToTopics );
      sb.append( "publishedToWM: " + publishedToWM );
      sb.append( "publishToTGES: " + publishedToTGES );
      sb.append( "created: " + created );
      sb.append( "completed: " + completed );
      return sb.toString();
   }

}
