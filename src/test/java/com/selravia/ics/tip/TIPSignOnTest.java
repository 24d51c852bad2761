/*
 * Builds one sign-on frame and checks it by fixed offsets: a six-char lead, the user in 35 chars,
 * the password in 14, the block size as four zero-padded digits, the pad char at index 97 and
 * three closing chars, 101 in all. Calling toMessage a second time gives the same text.
 */
package com.selravia.ics.tip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The TIP sign-on frame that TIPDataSource sends: user, password, block size and
 * pad character each stand at their fixed place and the frame keeps its length.
 */
public class TIPSignOnTest {

    @Test
    public void signOnFrameHoldsEachFieldAtItsPlace() {
        TIPSignOn signon = new TIPSignOn("USER01", "SECRET", 512, '\t');
        String sFrame = signon.toMessage();
        assertEquals(101, sFrame.length());
        assertEquals("INS011", sFrame.substring(0, 6));
        assertEquals("USER01", sFrame.substring(6, 41).trim());
        assertEquals("SECRET", sFrame.substring(41, 55).trim());
        assertEquals("0512", sFrame.substring(55, 59));
        assertEquals('\t', sFrame.charAt(97));
        assertEquals("YNN", sFrame.substring(98));
        assertEquals(sFrame, signon.toMessage());
    }
}
