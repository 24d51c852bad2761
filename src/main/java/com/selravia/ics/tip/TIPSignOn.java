/*
 * Builds a fixed-width sign-on message by overwriting slots of a template. The user name goes at 6
 * to 40 (35 chars), the password at 41 to 54 (14 chars), the block size at 55 to 58 and the pad
 * char at 97.
 */
package com.selravia.ics.tip;

import java.text.DecimalFormat;

public class TIPSignOn implements TIP {

    String userName;
    String password;
    int    nBlockSize=0;
    private char padChar;


    StringBuffer tipMessage = new StringBuffer("INS011U                                  P             0322EEECLUSTER  00011                    A YNN");


    public TIPSignOn(String username, String password, int nBlockSize,char padChar) {
        this.userName = username;
        this.password = password;
        this.nBlockSize = nBlockSize;
        this.padChar = padChar;
    }


    public String toMessage() {

        // signon is the same buffer as tipMessage, not a copy, so the edits stay on the object.
        StringBuffer signon = tipMessage;

        userName = userName + "                                   ";
        password = password + "              ";
        signon.replace(6, 41, userName.substring(0, 35));
        signon.replace(41, 55, password.substring(0, 14));
        signon.replace(97, 98, new String(""+padChar));
        DecimalFormat df = new DecimalFormat("0000");
        // The "0000" pattern zero-pads, so 512 gives "0512" and fills the four-char slot.
        String sBlockSize = df.format(nBlockSize);
        signon.replace(55, 59, sBlockSize);

        return signon.toString();
    }
}
