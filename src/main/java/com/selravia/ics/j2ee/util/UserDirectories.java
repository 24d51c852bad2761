package com.selravia.ics.j2ee.util;

import com.selravia.ics.exceptions.FileExistsException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds and checks paths under user home directories.
 */
public class UserDirectories
{
   public static String getUserHome(String userID) throws Exception
   {
      return getUserHome(userID, new ICSServiceProperties());
   }

   /**
    * The user's home directory, where its send files are read from (see getUserHomeRoot).
    */
   public static String getUserHome(String userID, ICSServiceProperties serviceProperties)
            throws Exception
   {
      return getUserHomeRoot(userID, serviceProperties);
   }

   /**
    * The user's home directory as this box sees it: NFSBaseDir, then UserBaseDir and the user
    * (see getUserHomeRoot).
    */
   public static String getFullyQualifiedUserHome(String userID,
            ICSServiceProperties serviceProperties) throws Exception
   {
      return getUserHomeRoot(userID, serviceProperties);
   }

   /**
    * Does a non-empty file exist at the given path?
    * 
    * @param sUserNumber The internal user number
    * @param sFullyQualifiedName File to be checked for existence. The name is fully qualified,
    *           including the path on this box
    * @param bThrowException Should this method throw an exception if the file already exists
    * @return Would indicate an existing file if this method did not throw an exception.
    * @exception FileExistsException Thrown if the file exists
    */

   public static boolean checkFileExists(String sUserNumber,
                                         String sFullyQualifiedName,
                                         boolean bThrowException) throws FileExistsException
   {
      try
      {
         File file = new File(sFullyQualifiedName);

         if (!file.exists())
            return (false);

         long lLength = file.length();

         // A zero-length file is treated as if it did not exist.
         if (lLength == 0)
            return (false);

         // Returns true only for a non-empty file when bThrowException is false.
         if (bThrowException)
         {
            throw new FileExistsException(
                     "File: "
                              + sFullyQualifiedName
                              + " for user: "
                              + sUserNumber
                              + " already exists.  Please remove this file prior to issuing another command.");
         }

         return (true);
      }
      catch (FileExistsException fee)
      {
         // Rethrown here so the catch-all below does not turn it into false. Any other failure,
         // such as a SecurityException, reports the file as absent.
         throw (fee);
      }
      catch (Exception e)
      {
         //  If we get an exception while checking, assume the file does not exist
         return (false);
      }
   }

   /**
    * Compute the user's home directory using the service properties.
    * 
    * Configuration keys read:
    * UserBaseDir Base directory where user home directories reside
    * NFSBaseDir. Fully qualified path where the NFS mounted directories are mapped
    * 
    * @param userID User whose directory structure is being read
    * @param serviceProperties Properties from which to compute other property values
    * @return Computed user home directory
    * @throws Exception Thrown if the properties are missing or cannot be read
    */

   public static String getUserHomeRoot(String userID, ICSServiceProperties serviceProperties)
            throws Exception
   {
      //  Declare the object.
      String userBaseDir = null;
      String nfsBaseDir = null;

      //  Confirm we have the appropriate parameters.
      if (serviceProperties == null)
         throw new Exception("Service properties passed to getUserHomeRoot " + "method was null. ");

      //  Retrieve the user base directory.
      try
      {
         userBaseDir = serviceProperties.getProperty("UserBaseDir");
         nfsBaseDir = serviceProperties.getProperty("NFSBaseDir");
      }
      catch (Exception e)
      {
         // Only the message is kept; the original exception type and cause are lost.
         throw new Exception(e.getMessage());
      }

      //  Determine if we have the user base directory.
      if (userBaseDir == null)
         throw new Exception("Missing configuration key: UserBaseDir");

      //  Make sure we have our NFS Base Directory
      if (nfsBaseDir == null)
         throw new Exception("Missing configuration key: NFSBaseDir");

      //  If there was a connector appended, we need to remove it.
      //  Pick up the user office.
      String userDir = null;
      // Anything from the first ':' onward is dropped, so "ABC:X1" becomes "ABC". A ':' at index 0
      // leaves the ID whole. A null userID throws NullPointerException.
      int qpos = userID.indexOf(":");
      if (qpos > 0)
         userDir = userID.substring(0, qpos);
      else
         userDir = userID;

      //  Add the actual user.
      userBaseDir = userBaseDir + File.separatorChar + userDir;

      //  Make nfsBaseDir match OS path style
      if (nfsBaseDir.charAt(nfsBaseDir.length() - 1) != File.separatorChar)
         nfsBaseDir += File.separatorChar;

      // With '/' as separator, NFSBaseDir "/mnt/nfs", UserBaseDir "users" and userID "ABC:X1" give
      // "/mnt/nfs/users/ABC". UserBaseDir is appended exactly as configured. An empty NFSBaseDir
      // makes charAt throw.
      return nfsBaseDir + userBaseDir;
   }

   /**
    * The directory the user's send files and their archived interchanges are in: the home itself.
    */
   public static String getUserHomeWorkDirectory(String sFullyQualifiedUserHome)
   {
      return (sFullyQualifiedUserHome);
   }

   /**
    * Build a filename out of the user's work directory and the file name.
    * 
    * @param sFullyQualifiedUserHome Overriding user home directory
    * @param sFileName The file name
    * @return Full filename pathname
    */

   public static String getUserDataFileName(String sFullyQualifiedUserHome, String sFileName)
   {
      return (getUserHomeWorkDirectory(sFullyQualifiedUserHome) + File.separatorChar + sFileName);
   }

   /**
    * Depth-first search for a regular file whose name matches exactly; directories never match.
    * Each subdirectory is searched when it is reached, so a deep match under an earlier entry
    * beats a shallow later one. The order of entries follows listFiles, which is unspecified.
    */
   public static File exists(File fDir, String fileName)
   {
      File[] files = fDir.listFiles();
      // listFiles returns null for non-directories or unreadable directories
      if (files == null)
      {
         return null;
      }
      for (int i = 0; i < files.length; i++)
      {
         if (files[i].isDirectory())
         {
            File f = exists(files[i], fileName);
            if (f != null)
            {
               return f;
            }
         }
         else if (files[i].isFile() && files[i].getName().equals(fileName))
         {
            return files[i];
         }
      }
      return null;
   }
   
   protected static String getUserSubDirectory()
   {
      // Eight digits: two each for year, month, day and 24-hour hour in the default time zone, so
      // the name changes once an hour.
      SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHH");
      
      // Format the current date and hour
      return sdf.format(new Date());
   }
}
