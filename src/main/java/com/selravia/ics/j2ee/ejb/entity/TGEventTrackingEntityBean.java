/*
 * Container-managed entity bean that keeps one tracking record per service reference and event
 * type. Its abstract accessors are persistent fields that the container implements. ejbCreate
 * stores the two key fields. setTrackingInformation and getTrackingInformation copy the other
 * fields between those accessors and a TGEventTrackingInfo value object. The container hands in
 * the entity context before use and clears it afterwards, and no lifecycle callback does work of
 * its own.
 */
package com.selravia.ics.j2ee.ejb.entity;

import com.selravia.ics.j2ee.ejb.entity.valueobjects.TGEventTrackingInfo;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class TGEventTrackingEntityBean
   implements EntityBean
{
   /**
    * Set by the container in setEntityContext and cleared in unsetEntityContext, so it is null
    * outside that span.
    */
   private EntityContext ctx;

   public TGEventTrackingEntityBean()
   {
   }
   public void setEntityContext( EntityContext ctx )
   {
      this.ctx = ctx;
   }
   public void unsetEntityContext()
   {
      ctx = null;
   }

   /**
    * Each abstract pair is a container-managed persistent field; serviceRef and eventType are the
    * two values ejbCreate sets and the primary key class carries.
    */
   public abstract java.lang.String getServiceRef();
   public abstract void setServiceRef( java.lang.String serviceRef );

   public abstract java.lang.String getEventType();
   public abstract void setEventType( java.lang.String eventType );

   public abstract java.lang.String getSender();
   public abstract void setSender( java.lang.String sender );

   public abstract java.lang.String getReceiver();
   public abstract void setReceiver( java.lang.String receiver );

   public abstract java.lang.String getSnrf();
   public abstract void setSnrf( java.lang.String snrf );

   public abstract java.lang.String getAprf();
   public abstract void setAprf( java.lang.String aprf );

   /**
    * Status and the three published flags are single characters; the value object starts each
    * published flag at 'N'.
    */
   public abstract char getStatus();
   public abstract void setStatus( char status );

   public abstract java.util.Date getCreated();
   public abstract void setCreated( java.util.Date val );

   public abstract java.util.Date getCompleted();
   public abstract void setCompleted( java.util.Date val );

   public abstract java.lang.String getEventUID();
   public abstract void setEventUID( java.lang.String uid );

   public abstract java.lang.String getCorrelationID();
   public abstract void setCorrelationID( java.lang.String id );

   public abstract char getPublishedToWM();
   public abstract void setPublishedToWM( char value );

   public abstract char getPublishedToTopics();
   public abstract void setPublishedToTopics( char value );

   public abstract char getPublishedToTGES();
   public abstract void setPublishedToTGES( char value );


   /**
    * Builds a label from the identity hash and the context's primary key, such as "12345, PK =
    * nullctx" when no context is set.
    */
   private String id()
   {
      return "" + System.identityHashCode( this ) + ", PK = " + ( ctx == null ? "nullctx" : ( ctx.getPrimaryKey() == null ? "null" : ctx.getPrimaryKey().toString()));
   }

   public void ejbActivate()
   {
   }

   public void ejbPassivate()
   {
   }

   /**
    * Empty because the container loads and stores the abstract fields itself.
    */
   public void ejbLoad()
   {
   }

   public void ejbStore()
   {
   }

   public void ejbRemove()
      throws RemoveException
   {
   }

   /**
    * Sets only the key fields; returning null follows the container-managed persistence contract,
    * where the container forms the primary key from those fields.
    */
   public Object ejbCreate(String serviceRef, String eventType )
      throws CreateException
   {
      setServiceRef( serviceRef );
      setEventType( eventType );
      return null;
   }

   public void ejbPostCreate(String serviceRef, String eventType)
   {
   }

   /**
    * Copies every field except serviceRef and eventType, so the identity fixed at create is not
    * changed here; trackingInfo must be non-null.
    */
   public void setTrackingInformation( TGEventTrackingInfo trackingInfo )
   {
      setSender( trackingInfo.getSender() );
      setReceiver( trackingInfo.getReceiver() );
      setSnrf( trackingInfo.getSnrf() );
      setAprf( trackingInfo.getAprf() );
      setStatus( trackingInfo.getStatus() );
      setCreated( trackingInfo.getCreated() );
      setCompleted( trackingInfo.getCompleted() );
      setEventUID( trackingInfo.getEventUID() );
      setCorrelationID( trackingInfo.getCorrelationID() );
      setPublishedToWM( trackingInfo.getPublishedToWM() );
      setPublishedToTopics( trackingInfo.getPublishedToTopics() );
      setPublishedToTGES( trackingInfo.getPublishedToTGES() );
   }

   /**
    * Builds a fresh value object on each call, holding all fourteen fields including the two key
    * fields.
    */
   public TGEventTrackingInfo getTrackingInformation()
   {
      TGEventTrackingInfo info = new TGEventTrackingInfo();
      info.setAprf( getAprf() );
      info.setEventType( getEventType() );
      info.setReceiver( getReceiver() );
      info.setSender( getSender() );
      info.setServiceRef( getServiceRef() );
      info.setSnrf( getSnrf() );
      info.setStatus( getStatus() );
      info.setCreated( getCreated() );
      info.setCompleted( getCompleted() );
      info.setEventUID( getEventUID() );
      info.setCorrelationID( getCorrelationID() );
      info.setPublishedToWM( getPublishedToWM() );
      info.setPublishedToTopics( getPublishedToTopics() );
      info.setPublishedToTGES( getPublishedToTGES() );
      return info;
   }
}
