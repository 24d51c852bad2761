/*
 * Parses one raw TIP reply frame into typed fields, choosing the layout by its leading directive
 * character. The constructor does all the work: an 'H' frame yields file header fields, an 'R'
 * frame yields a service reference, status and delay, and a 'D' frame is only marked as data. The
 * getters just return what was stored. The byte array is kept, so getData, hasMoreDataAvailable
 * and dumpResponse read it directly later. Fields a frame kind does not set stay null or zero.
 */
package com.selravia.ics.tip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public class TIPResponse implements TIP {

    /**
     * Directive codes compared with the first character of the frame.
     */
    private final char C_FILE     = 'H';
    private final char C_DATA     = 'D';
    private final char C_RESPONSE = 'R';

    /**
     * Stays the zero char when the frame starts with none of H, R or D, so isFileAvailable and
     * isDataAvailable both return false.
     */
    private char responseDirective;
    private String status;

    private String    serviceRef;
    private char      fileType;
    private String    sender,  receiver;
    private String    snrf,    aprf;
    private int       fileSize;
    private Date      fileDate;
    private String    senderTUN, receiverTUN, senderLoc, receiverLoc;
    private int       delayTime;
    private byte responseData[];

    public TIPResponse(byte responseData[]) {

        this.responseData = responseData;

        /*
        Header fields:
        Name     Offset(from zero)   Length

        Directive       0       1
        File Type       1       1
        Filler          2       1
        Sender ID       3       35
        Receiver ID     38      35
        SNRF            73      14
        APRF            87      14
        ChkPt           101     14
        EOF             115     14
        ServiceRef      115     18
        FileSize        133     8
        FileDate        141     14
        Sender TUN      155     8
        Receiver TUN    163     8
        Send GIP        171     12
        Recv GIP        183     12

Data Record:
========
        Data status     0       1
        Packet #        1       7
        Other Stuff     8       Up to 4096 using Chrs/BlockSize=32768
*/
        // The array positions are adjusted +1 to account for directive character
        // that exists in the actual data stream. The +1 will make this "substring"
        // consistent with the format layout in the specs.

        String responseHeader = new String(responseData);

        // Offsets are char positions in the string decoded with the platform default charset. A
        // header frame shorter than 196 chars makes substring throw
        // StringIndexOutOfBoundsException, as does an R frame shorter than 28.
        if (responseHeader.startsWith("H")) {
            responseDirective = C_FILE;
            fileType = responseHeader.charAt(3);  // 4th position
            sender = responseHeader.substring(4, 39);
            receiver = responseHeader.substring(39, 74);
            snrf = responseHeader.substring(74, 88);  // 14 bytes
            aprf = responseHeader.substring(88, 102);  // 14 bytes
            serviceRef = responseHeader.substring(116, 134);
            // Eight chars are read for the size. Integer parsing rejects spaces, so a space-padded
            // value such as "    1024" gives -1 rather than 1024.
            String tmp = responseHeader.substring(134, 142);
            try {
                fileSize = (new Integer(tmp)).intValue();
            } catch (NumberFormatException nfe) {
                fileSize = -1;
            }
            tmp = responseHeader.substring(142, 156);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The fourteen chars are read as UTC, and unparseable text leaves fileDate null.
            sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
            try {
                fileDate = sdf.parse(tmp);
            } catch (ParseException pe) {
                fileDate = null;
            }
            senderTUN = responseHeader.substring(156, 164);
            receiverTUN = responseHeader.substring(164, 172);
            senderLoc = responseHeader.substring(172, 184);
            receiverLoc = responseHeader.substring(184, 196);
        } else if (responseHeader.startsWith("R")) {
            responseDirective = C_RESPONSE;
            // R frame layout: chars 2 to 19 hold the service reference, 20 to 23 a four-char
            // status code and 24 to 27 a delay. A non-numeric delay becomes 0.
            serviceRef = responseHeader.substring(2, 20);
            status = responseHeader.substring(20, 24);
            String tmp = responseHeader.substring(24, 28);
            try {
                delayTime = (new Integer(tmp)).intValue();
            } catch (NumberFormatException nfe) {
                delayTime = 0;
            }

        } else if (responseHeader.startsWith("D")) {
            responseDirective = C_DATA;
        }
    }

    public char getFileType() {
        return fileType;
    }

    public String getSenderId() {
        return sender;
    }

    public String getReceiverId() {
        return receiver;
    }

    public String getSNRF() {
        return snrf;
    }

    public String getAPRF() {
        return aprf;
    }

    public String getServiceRef() {
        return serviceRef;
    }

    public int getFileSize() {
        return fileSize;
    }

    public Date getFileDate() {
        return fileDate;
    }

    public String getSenderTUN() {
        return senderTUN;
    }

    public String getReceiverTUN() {
        return receiverTUN;
    }

    public String getSenderLoc() {
        return senderLoc;
    }

    public String getReceiverLoc() {
        return receiverLoc;
    }

    public String getStatusCode() {
        return status;
    }

    /**
     * For a data frame the leading directive byte is dropped, so bytes "D1abc" give "1abc". Other
     * frames return the whole array decoded.
     */
    public String getData() {
        if (responseDirective == C_DATA) {
            return new String(responseData, 1, (responseData.length - 1));
        } else {
            return new String(responseData);
        }
    }

    /**
     * Returns the same array the constructor received.
     */
    public byte[] getRawData() {
        return responseData;
    }

    public boolean isFileAvailable() {
        return responseDirective == C_FILE;
    }

    public boolean isDataAvailable() {
        return responseDirective == C_DATA;
    }

    /**
     * Reads byte 1 whatever the directive; in a data frame this is the status byte right after
     * 'D'. An array shorter than two bytes throws ArrayIndexOutOfBoundsException.
     */
    public boolean hasMoreDataAvailable() {
        // Check for the Octal character 060 (without quotes) which is
        // "More Data Available" -- alternative is 061 (not in quotes),
        // "No More Data" indicator for the last data packet

        return (responseData[1] == (byte) '0');
    }

    /**
     * Always returns null.
     */
    public String toMessage() {
        return null;
    }

    public String dumpResponse() {
        StringBuffer sb = new StringBuffer();
        sb.append("TIPResponse.dumpResponse: Raw responseData values - length: " +
                  "[" + responseData.length + " bytes. [");
        // Bytes 32 to 126 print as chars and all others in hex. Bytes are signed, so 0x80 is -128
        // and prints as [0xffffff80].
        for (int i = 0; i < responseData.length; i++) {
            if (responseData[i] >= (byte) ' ' &&
                responseData[i] < (byte) 127) {
                sb.append((char) responseData[i]);
            } else {
                sb.append("[0x" + Integer.toHexString(responseData[i]) +
                          "]");
            }
        }

        sb.append("]");
        return sb.toString();
    }

}
