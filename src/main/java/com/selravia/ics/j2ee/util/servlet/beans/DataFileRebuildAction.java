package com.selravia.ics.j2ee.util.servlet.beans;

import java.io.Serializable;

/**
 * Bean to hold Data file rebuild action.
 */
public class DataFileRebuildAction implements Serializable
{
   /**
    * Holds the file value; it stays null until setFile is called.
    */
   private String sFile;

   public void setFile(String sFile) { this.sFile = sFile; }
   public String getFile() { return sFile; }

} // end class
