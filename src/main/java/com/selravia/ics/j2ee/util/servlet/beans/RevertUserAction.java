package com.selravia.ics.j2ee.util.servlet.beans;

import java.io.Serializable;

/**
 * Bean to hold Revert User action.
 */
public class RevertUserAction implements Serializable
{
   /**
    * The user number is kept as a String and stays null until setUserNumber is called.
    */
   private String sUserNumber;

   public void setUserNumber(String sUserNumber) { this.sUserNumber = sUserNumber; }
   public String getUserNumber() { return sUserNumber; }

} // end class
