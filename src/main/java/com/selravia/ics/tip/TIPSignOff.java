/*
 * Builds a fixed-width sign-off message from a blank template. The user name is space-padded or
 * cut to exactly 35 chars and written at index 2.
 */
package com.selravia.ics.tip;

public class TIPSignOff implements TIP {

    String userName;
    static String tipMessage = "E1U                                  ";


    TIPSignOff(String userName) {
        this.userName = userName;
    }


    public String toMessage() {

        StringBuffer signon = new StringBuffer(tipMessage);

        userName = userName+"                                   ";

        signon.replace(2, 37, userName.substring(0, 35));


        return signon.toString();
    }
}
