package com.selravia.ics.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class InetUtils {

    /**
     * This method will compare to host string values to determine if they
     * represent teh same host. The hosts 127.0.0.1 and localhost are treated
     * as the same host, as are two null or empty values.
     * 
     * <table cellspacing="0" cellpadding="1" border="1">
     * <tr><td>H_1</td><td>H_2</td></tr>
     * <tr><td>127.0.0.1</td><td>127.0.0.1</td><td>true</td></tr>
     * <tr><td>127.0.0.1</td><td>localhost</td><td>true</td></tr>
     * <tr><td>Localhost</td><td>127.0.0.1</td><td>true</td></tr>
     * <tr><td>192.168.0.109</td><td>192.168.0.109</td><td>true</td></tr>
     * <tr><td>hosta.example</td><td>hosta</td><td> 1) depends if logical and DNS resolution</td></tr>
     * <tr><td>null</td><td>null</td><td>true</td></tr>
     * <tr><td>null</td><td>127.0.0.1</td><td>false</td></tr>
     * <tr><td>null</td><td>192.168.0.109</td><td>false</td></tr>
     * <tr><td>hosta.example</td><td>hostb</td><td>false</td></tr> 
     * </table>
     * 
     * 
     * @param host1
     * @param host2
     * @return true if the hosts are the same
     * @throws UnknownHostException
     */
    public static final boolean areSameHosts( String host1, String host2 ) throws UnknownHostException {
        
        // This test is false only when both values are null or empty, which falls through to the
        // final return true; a null paired with an empty string therefore also matches.
        if ( (host1 != null && host1.length() != 0) || (host2 != null && host2.length() != 0) ) {

            // exactly one null value never matches
            if ( (host1 == null && host2 != null) || (host1 != null && host2 == null) ) {
                return false;
            }
            
            boolean bHost1IsLocal = (host1 != null && (host1.equals("127.0.0.1") || host1.equalsIgnoreCase("localhost")));
            boolean bHost2IsLocal = (host2 != null && (host2.equals("127.0.0.1") || host2.equalsIgnoreCase("localhost")));
           
            // When both are local the method returns before any lookup; if only one is local, both
            // names are still resolved.
            if ( bHost1IsLocal && bHost2IsLocal ) {
                return true;
            }
             
            // getByName may perform a DNS query, and it throws UnknownHostException for a name it
            // cannot resolve; that exception reaches the caller. InetAddress.equals compares IP
            // addresses, so hosta.example and hosta match only if both resolve to the same
            // address.
            InetAddress addr1 = InetAddress.getByName(host1);
            InetAddress addr2 = InetAddress.getByName(host2);
            
            return addr1.equals(addr2);
        }
        
        return true;
    }
    
}
