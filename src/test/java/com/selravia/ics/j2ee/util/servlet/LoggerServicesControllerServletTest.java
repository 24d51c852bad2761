package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LoggerServicesControllerServlet shows the CSR logging services of NewLoggerConfig
 * (LoggerServices.jsp) and the form of the one to edit (EditLoggerServices.jsp). Where the config
 * has no logging services file, the test writes one for its run.
 */
public class LoggerServicesControllerServletTest {

    private static final File C_CONFIG = new File("config/LoggingServices.xml");
    private static boolean bWritten = false;

    @BeforeClass
    public static void startHost() throws Exception {
        WebTestSupport.start();
        if (!C_CONFIG.exists()) {
            Files.write(C_CONFIG.toPath(), ("<LoggingServicesServiceActivatorMapping><LoggingServices><LoggingService>"
                            + "<LoggingServiceName>CSR-OTX</LoggingServiceName><LoggingLevel>INFO</LoggingLevel>"
                            + "<LogFileLocation>data/logs</LogFileLocation><LogFileBaseName>csr-otx</LogFileBaseName>"
                            + "<Version>1.0</Version><RollPattern>DAILY</RollPattern><MaximumLength>0</MaximumLength>"
                            + "<BufferSize>0</BufferSize><AutoFlush>true</AutoFlush>"
                            + "</LoggingService></LoggingServices></LoggingServicesServiceActivatorMapping>").getBytes());
            bWritten = true;
        }
    }

    @AfterClass
    public static void removeTheConfig() {
        if (bWritten) {
            C_CONFIG.delete();
        }
    }

    @Test
    public void theServicesAreListedAndOneIsShownForEditing() throws Exception {
        String sPage = WebTestSupport.get("LoggerServicesControllerServlet");
        assertTrue(sPage, sPage.contains("<TR><TD>CSR-OTX</TD><TD>INFO</TD>"));
        sPage = WebTestSupport.post("LoggerServicesControllerServlet", "logServiceName", "CSR-OTX", "editLoggingServices", "Edit");
        assertTrue(sPage, sPage.contains("<OPTION VALUE=\"INFO\" SELECTED>") && sPage.contains("VALUE=\"csr-otx\"")
                        && sPage.contains("NAME=\"updateLoggingServices\""));
        sPage = WebTestSupport.post("LoggerServicesControllerServlet", "logServiceName", "NO-SUCH-SERVICE", "editLoggingServices", "Edit");
        assertTrue(sPage, sPage.contains("There is no logging service NO-SUCH-SERVICE."));
    }
}
