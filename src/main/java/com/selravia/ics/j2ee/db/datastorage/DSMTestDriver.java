/*
 * Load-test driver that stores twenty copies of one file through DataStorageManager and times each
 * insert. main builds a single thread with start point 0 and starts it. run formats the keys
 * nStartPoint+20 through nStartPoint+39 as zero-padded strings, opens an insert for each, copies
 * the file into its output stream in chunks of up to 2,000,000 bytes, and prints the elapsed time
 * and the name reported by getDBFName.
 */
package com.selravia.ics.j2ee.db.datastorage;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class DSMTestDriver extends Thread
{
   /** Creates a new instance of DSMTestDriver */
   public DSMTestDriver( int nStartPoint)
   {
      this.nStartPoint = nStartPoint;
   }

   public static void main( String args[] )
   {
      int nStartPoint = 0;
      try
      {
         nStartPoint = 0;
         // nStartPoint is always 0 here, so the multiplier leaves it at 0 and the keys run from 20
         // to 39.
         DSMTestDriver dsmdriver = new DSMTestDriver(nStartPoint*1000);
         dsmdriver.start();
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
   }

   public void run()
   {
      // Eighteen digits, the same as DSMDaemonThread.C_KEY_LEN, so key 20 becomes
      // 000000000000000020.
      DecimalFormat df = new DecimalFormat("000000000000000000");
      try
      {
         int nBytesRead = 0;
         byte[] barrData = new byte[2000000];
         DataStorageManager dsm = DataStorageManager.getInstance(null);
         for (int n = nStartPoint + 20; n < nStartPoint + 40; n++)
         {
            long lElapsedTime = System.currentTimeMillis();
            DataStorageResult dsr = dsm.insert(df.format(n));
            OutputStream os = dsr.getOutputStream();
            BufferedInputStream bis = new BufferedInputStream(
                                             new FileInputStream("F:/data/1-Megger-DMSENDER-DMRECEIVER.1"));
            while ( (nBytesRead = bis.read( barrData )) != -1 )
            {
               os.write( barrData, 0, nBytesRead );
            }
            os.close();
            bis.close();
            // The elapsed time covers the insert call, the copy and both closes.
            lElapsedTime = System.currentTimeMillis() - lElapsedTime;
            System.err.println("Elapsed time: " + lElapsedTime + " ms");
            System.err.println("File was: " + dsr.getDBFName());
         }
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
   }

   private int nStartPoint = 0;
}
