/*
 * Drives LoggerServicesControllerServlet's list page and its edit form, then changes CSR-JMS and
 * checks that only that service changed. The update both changes the running service and rewrites
 * the configuration file. Because of that, the file's bytes are saved first, and the finally block
 * restores both the running level and the exact file.
 */
package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LoggerServicesControllerServlet shows the CSR logging services of NewLoggerConfig
 * (LoggerServices.jsp) and the form of the one to edit (EditLoggerServices.jsp); an update through
 * that form changes the running service and writes the services back to NewLoggerConfig.
 */
public class LoggerServicesControllerServletTest {

    /**
     * This is the file the services are written back to on update. The test restores its saved
     * bytes.
     */
    private static final File C_CONFIG = new File("config/LoggingServices.xml");

    @BeforeClass
    public static void startHost() throws Exception {
        WebTestSupport.start();
    }

    @Test
    public void theServicesAreListedAndOneIsShownForEditing() throws Exception {
        String sPage = WebTestSupport.get("LoggerServicesControllerServlet");
        assertTrue(sPage, sPage.contains("<TR><TD>CSR-OTX</TD><TD>INFO</TD>"));
        // Editing CSR-OTX shows the form with its level preselected and its lower-case file base
        // name.
        sPage = WebTestSupport.post("LoggerServicesControllerServlet", "logServiceName", "CSR-OTX", "editLoggingServices", "Edit");
        assertTrue(sPage, sPage.contains("<OPTION VALUE=\"INFO\" SELECTED>") && sPage.contains("VALUE=\"csr-otx\"")
                        && sPage.contains("NAME=\"updateLoggingServices\""));
        sPage = WebTestSupport.post("LoggerServicesControllerServlet", "logServiceName", "NO-SUCH-SERVICE", "editLoggingServices", "Edit");
        assertTrue(sPage, sPage.contains("There is no logging service NO-SUCH-SERVICE."));

        // The bytes are captured before any update, because every update rewrites the file.
        byte[] barrConfig = Files.readAllBytes(C_CONFIG.toPath());
        try {
            sPage = updateJMS("WARN");
            // A level submitted as WARN is listed as WARNING, while every other service stays at
            // INFO.
            assertTrue(sPage, sPage.contains("<TR><TD>CSR-JMS</TD><TD>WARNING</TD>"));
            assertTrue(sPage, sPage.contains("<TR><TD>CSR-OTX</TD><TD>INFO</TD>") && sPage.contains("<TR><TD>CSR-IB</TD><TD>INFO</TD>")
                            && sPage.contains("<TR><TD>CSR-TIP</TD><TD>INFO</TD>") && sPage.contains("<TR><TD>Default</TD><TD>INFO</TD>"));
        } finally {
            // The running service is set back to INFO first, which rewrites the file again. The
            // original bytes are written afterwards so the file ends exactly as it started.
            updateJMS("INFO");
            Files.write(C_CONFIG.toPath(), barrConfig);
        }
    }

    /** @return the services page after CSR-JMS is updated through the edit form to the level sLevel */
    private static String updateJMS(String sLevel) throws Exception {
        // Every field of the edit form is sent; only the level varies between calls.
        return WebTestSupport.post("LoggerServicesControllerServlet", "logServiceName", "CSR-JMS", "logLevel", sLevel,
                        "logFileLocation", "data/logs", "logFileBaseName", "csr-jms", "version", "1.0", "rollType", "DAILY",
                        "maxLength", "0", "bufferSize", "0", "autoFlush", "true", "updateLoggingServices", "Update");
    }
}
