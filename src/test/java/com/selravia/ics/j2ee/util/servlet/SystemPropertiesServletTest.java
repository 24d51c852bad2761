/*
 * Checks SystemPropertiesServlet against the real configuration file that the ICSServiceConfig
 * system property names. Each test saves the file's bytes first. It then drives the servlet
 * through WebTestSupport and reads the file back with java.util.Properties. In a finally block it
 * calls restoreConfig, which rewrites the file and deletes the dated copies, so later tests see
 * the original file. Form fields are the property names with the prefix KEY.
 */
package com.selravia.ics.j2ee.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SystemPropertiesServlet shows the properties of ICSServices.properties and, on a post, writes
 * what changed to the file (keeping a dated copy of the old one) and reloads them. The file is
 * put back as it was afterwards.
 */
public class SystemPropertiesServletTest {

    @BeforeClass
    public static void startHost() throws Exception {
        WebTestSupport.start();
    }

    @Test
    public void anUpdateIsWrittenBackedUpAndShown() throws Exception {
        File fileConfig = new File(System.getProperty("ICSServiceConfig"));
        // These bytes are the only record of the original content; restoreConfig writes them back
        // even when an assertion fails.
        byte[] barrConfig = Files.readAllBytes(fileConfig.toPath());
        // The directory listing taken before the update is the baseline for counting the backup
        // copy made by the servlet.
        String[] arrBefore = fileConfig.getParentFile().list();
        try {
            String sPage = WebTestSupport.get("SystemPropertiesServlet");
            // The form field name is KEY plus the property name; the page shows the current
            // AdminURL.
            assertTrue(sPage, sPage.contains("<INPUT NAME=\"KEYAdminURL\" SIZE=\"25\" VALUE=\"t3://127.0.0.1:8080\">"));

            // The note has leading and trailing spaces; the next assertions expect the stored and
            // shown value to be trimmed.
            sPage = WebTestSupport.post("SystemPropertiesServlet", "UpdatePropertiesOnly", "true", "KEYWebTestNote", " set by the web test ",
                            "KEYAdminURL", "t3://127.0.0.1:8080");
            assertTrue(sPage, sPage.contains("Successfully updated ICSService.properties."));
            assertTrue(sPage, sPage.contains("<INPUT NAME=\"KEYWebTestNote\" SIZE=\"25\" VALUE=\"set by the web test\">"));
            Properties props = load(fileConfig);
            assertEquals("set by the web test", props.getProperty("WebTestNote"));
            assertEquals("t3://127.0.0.1:8080", props.getProperty("AdminURL"));
            // Exactly one new file, the dated copy of the old file, is expected in the directory.
            assertEquals(arrBefore.length + 1, fileConfig.getParentFile().list().length);
        } finally {
            WebTestSupport.restoreConfig(barrConfig);
        }
    }

    @Test
    public void aValueWithAPlusAndAPercentIsWrittenAsTyped() throws Exception {
        File fileConfig = new File(System.getProperty("ICSServiceConfig"));
        byte[] barrConfig = Files.readAllBytes(fileConfig.toPath());
        try {
            // URLEncoder sends + as %2B and % as %25. If the servlet decoded twice or skipped
            // decoding, the stored value would differ from what was typed.
            String sPage = WebTestSupport.post("SystemPropertiesServlet", "UpdatePropertiesOnly", "true", "KEYWebTestNote", "pass+word 100%");
            assertTrue(sPage, sPage.contains("Successfully updated ICSService.properties."));
            Properties props = load(fileConfig);
            assertEquals("pass+word 100%", props.getProperty("WebTestNote"));
        } finally {
            WebTestSupport.restoreConfig(barrConfig);
        }
    }

    /**
     * Reads the file from disk instead of asking the servlet, so the assertions see what was
     * really written. The stream is not closed if load throws.
     */
    private static Properties load(File fileConfig) throws Exception {
        Properties props = new Properties();
        FileInputStream fis = new FileInputStream(fileConfig);
        props.load(fis);
        fis.close();
        return props;
    }
}
