package com.selravia.ics.j2ee.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The queue status and retry state of an event as ConcreteBaseQueueEvent shows it in the queue
 * browser, and as the EEE queue persists it to disk.
 */
public class BaseQueueEventTest {

    /**
     * The status column shows the names the queue engine writes into the JMS "Status" property and
     * its consumer selectors filter on; the reference column shows the event's own UID.
     */
    @Test
    public void statusColumnShowsTheNamesTheQueueSelectorsUse() {
        ConcreteBaseQueueEvent event = new ConcreteBaseQueueEvent("payload");
        assertEquals("Pending", event.displayValues().get(0));
        byte[] statuses = { 2, 5, 16 };
        String[] names = { "Retry", "Hold", "Pending Remote" };
        for (int i = 0; i < statuses.length; i++) {
            event.setStatus(statuses[i]);
            assertEquals(names[i], event.displayValues().get(0));
        }
        assertEquals(event.getEventUID(), event.displayValues().get(2));
        assertFalse(event.getEventUID().equals(new ConcreteBaseQueueEvent("payload").getEventUID()));
    }

    /**
     * An event set for retry, written to disk and read back as the EEE queue does, keeps its
     * tries, status, UID, creation date, persistence file and browser values.
     */
    @Test
    public void retriedEventSurvivesPersistence() throws Exception {
        ConcreteBaseQueueEvent event = new ConcreteBaseQueueEvent("payload");
        event.addStaticDisplayValue("ILOG 42");
        event.incrementRetryCount();
        event.setForRetry(true);
        event.setStatus((byte) 2);
        event.setPersistenceMoniker("/queue/SendQueue/240451307/SendQueue1.tmp");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bos);
        os.writeObject(event);
        os.close();
        BaseQueueEvent read = (BaseQueueEvent) new ObjectInputStream(
                new ByteArrayInputStream(bos.toByteArray())).readObject();

        assertEquals(1, read.getRetryCount());
        assertEquals("Retry", read.getStatusDescription());
        assertEquals(event.getEventUID(), read.getEventUID());
        assertEquals(event.getCreationDate(), read.getCreationDate());
        assertEquals(event.getPersistenceMoniker(), read.getPersistenceMoniker());
        assertEquals("payload", read.getSerializableObject());
        ArrayList values = read.displayValues();
        assertEquals("ILOG 42", values.get(3));
    }
}
