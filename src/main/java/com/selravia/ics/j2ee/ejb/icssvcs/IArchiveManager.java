package com.selravia.ics.j2ee.ejb.icssvcs;

import com.selravia.ics.exceptions.ArchiveManagerException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface specifies abstract methods for archiving a listed object 
 * and accessing it's archive.
 */

public interface IArchiveManager {
   /**
    * The same UNB string is passed to put and to get, and it identifies the archived object.
    */
   public void put ( String UNB, InputStream is, String filename ) 
   throws IOException,ArchiveManagerException;
   public InputStream get ( String UNB )
   throws IOException,  ArchiveManagerException;
   
}
