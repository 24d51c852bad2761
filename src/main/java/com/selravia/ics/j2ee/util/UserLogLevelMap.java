package com.selravia.ics.j2ee.util;

import java.util.Hashtable;

/**
 * One shared map of log level entries. Each Hashtable method is synchronized on its own, but a
 * sequence of calls is not.
 */
public class UserLogLevelMap extends Hashtable
{
   private static final long serialVersionUID = 1L;
   
   // The constructor is private to prevent any other classes from instantiating instances of this
   // class directly. Instead it is accessed through the getUserLogLevelMap() static method
   private UserLogLevelMap()
   {
  	   super();
   }
   
   /**
    * Created when the class loads, so getUserLogLevelMap never returns null.
    */
   private static UserLogLevelMap instance = new UserLogLevelMap();
   
   public static UserLogLevelMap getUserLogLevelMap()
   {
      return instance;
   }
}
