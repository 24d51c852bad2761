/*
 * Produces numeric IDs: session IDs built from the current time plus a per-server instance number,
 * and random digit strings of a chosen length. Session IDs rely on shared static state, namely the
 * formatters, the server ID read once from a system property and the last ID issued. getSessionID
 * is synchronized so that the shared SimpleDateFormat and the last-ID check are used by one caller
 * at a time.
 */
package com.selravia.ics.util;

import java.rmi.dgc.VMID;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * The <code>IDGenerator</code> is used for generating ID's
 * for internal session tracking.
 */
public class IDGenerator {

    // Timestamp part of the Session ID.
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmssSSS");
    /**
     * Pads the instance number to at least two digits; a value of 100 or more prints in full and
     * makes the ID one digit longer.
     */
    private static final DecimalFormat df = new DecimalFormat("00");
    private static String managedServerID;
    private static final String C_MANAGEDSERVERID = "ICSManagedServerID";
    /**
     * Last ID issued in this JVM, read and written only inside the synchronized getSessionID.
     */
    private static long lLastSessionID = 0;

    static {
        managedServerID = System.getProperty(C_MANAGEDSERVERID);
        if( managedServerID == null ) {
            managedServerID = "1";
        }
    } // end static

    /**
     * Gets the session ID in form of MMddHHmmssSSSXX format.
     * where
     * MM = Month
     * dd = Day of the Month
     * HH = Hours
     * mm = Minutes
     * ss = Seconds
     * SSS = MilliSeconds
     * XX = AppServerInstance
     * 
     * @return unique session ID
     */
    public synchronized static long getSessionID() {
        StringBuffer sb = new StringBuffer();
        sb.append(sdf.format(new Date()));
        // Example: 5 March 14:07:09.123 on server 1 gives "030514070912301", which parses to
        // 30514070912301 because the leading zero drops. A non-numeric ICSManagedServerID makes
        // parseInt throw NumberFormatException.
        sb.append(df.format(Integer.parseInt(managedServerID)));
        
        long lRetVal = Long.parseLong(sb.toString());

        // never hand out an ID that is not greater than the previous one
        if ( lRetVal <= lLastSessionID) {
            // keeps the server instance digits unchanged
            lRetVal = lLastSessionID + 100;
        }
        
        // Adding 100 keeps the last two instance digits intact. If the clock value falls back, as
        // it does when December turns into January, each later call keeps adding 100 to the last
        // ID.
        lLastSessionID = lRetVal;
        return lRetVal;
    }

    /**
     * Generates a random number of a specific length.
     * @param len The length of the random number to generate.
     * @return The random number.
     */
    public static long generate(int len) {

        char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        // Each call seeds a new Random from the hash of a freshly created VMID instead of reusing
        // one generator.
        Random rand = new Random((new VMID()).hashCode());

        byte[] byteResult = new byte[len];

        for (int byteIdx = 0; byteIdx < len; byteIdx++) {
            byteResult[byteIdx] = (byte)digits[rand.nextInt(digits.length)];
        }

        // Leading zeros vanish, so len 3 producing "047" returns 47. A len of 19 can exceed
        // Long.MAX_VALUE, and any len of 20 or more always does; in those cases parseLong throws
        // NumberFormatException.
        return Long.parseLong(new String(byteResult));
    }
}
