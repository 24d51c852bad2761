/*
 * ReportException that gathers file names in a list created at construction; add names one at a
 * time, then read them all.
 */
package com.selravia.ics.exceptions;

import java.util.ArrayList;

public class FileExistsException extends ReportException
{

   private ArrayList arrList = null;

   public FileExistsException(String sMessage)
   {
      super(sMessage);
      arrList = new ArrayList();
   }
   public void addFileName(String sFileName)
   {
      arrList.add(sFileName); 
   }
   public ArrayList getFileNameList()
   {
      // Returns the stored list itself, so changes made through it show here.
      return arrList;
   }
}
