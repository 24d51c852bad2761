package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SendServletTest {

    @BeforeClass
    public static void startHost() throws Exception {
        WebTestSupport.start();
    }

    @Test
    public void anUploadComesBackWithItsILog() throws Exception {
        String sPage = WebTestSupport.upload("SendServlet", WebTestSupport.interchange("WS0001"), "Priority", "0",
                        "User Number", WebTestSupport.C_SENDER, "Password", WebTestSupport.C_SENDER_PWD, "DataType", "E",
                        "STRIPWS", "ON");
        System.out.println(sPage);
        assertTrue(sPage, sPage.contains("ILOG = "));
    }
}
