/*
 * Composite key of service reference and event type. Two keys are equal only when both fields
 * match, and the hash comes from their concatenation, so equal keys hash alike.
 */
package com.selravia.ics.j2ee.ejb.entity;

public class TGEventTrackingPrimaryKey implements java.io.Serializable
{

   public String serviceRef;
   public String eventType;

   public boolean equals( Object other )
   {
      if( other instanceof TGEventTrackingPrimaryKey )
      {
         return serviceRef.equals( ( (TGEventTrackingPrimaryKey) other ).serviceRef )
            && eventType.equals( ( (TGEventTrackingPrimaryKey) other ).eventType );
      }
      else
         return false;
   }
   public int hashCode()
   {
      return serviceRef.concat( eventType ).hashCode();
   }
}
