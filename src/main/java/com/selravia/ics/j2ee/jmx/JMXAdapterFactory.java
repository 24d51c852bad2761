package com.selravia.ics.j2ee.jmx;

import com.selravia.ics.j2ee.util.ICSLogger;

/**
 * JMXAdapterFactory controls the single instance of the IJMXAdapter for the JVM
 */
public class JMXAdapterFactory {
	
	private IJMXAdapter msBasedAdapter = null;
	private boolean adapterNotInited = true;

	private static JMXAdapterFactory instance = new JMXAdapterFactory();

	/**
	 * Static method that returns a single instance of the JMXAdapterFactory.
	 * @return com.selravia.ics.j2ee.jmx.JMXAdapterFactory
	 */
	public static JMXAdapterFactory getInstance() {
		return instance;
	}
	
	/**
	 * Initializes the JMSXAdapter using the Management Service.
	 */
	public void resetAdapter() {
		// Replaces the current adapter even when every attempt fails, in which case it becomes
		// null.
		IJMXAdapter[] newAdapters = initAdapter();
		this.msBasedAdapter = newAdapters[0];
	}

	/**
	 * Default Constructor
	 */
	private JMXAdapterFactory() {
		// Runs during class initialisation, so a failing adapter can delay the first getInstance
		// by about 5 seconds (5 attempts, 1000 ms apart).
		this.resetAdapter();
	}

	/**
	 * The initAdapter initializes the Adapter with the Management Service.
	 * @return IJMXAdapter[]
	 */
	private IJMXAdapter[] initAdapter() {
		IJMXAdapter[] retVal = new IJMXAdapter[1];
		// Up to 5 attempts, sleeping 1 second after each failure.
		for (int i = 0; i < 5; i++) {
			try {				
					// Copy if already exists, else create another. For re-initialization.
					if (this.msBasedAdapter == null) {
						retVal[0] = new MSBasedWLS9XJMXAdapter();
					} else {
						// Re-initialisation copies the existing adapter. The cast holds because
						// this field is only ever assigned from this method's results.
						retVal[0] = ((MSBasedWLS9XJMXAdapter) this.msBasedAdapter).copy();
					}
					// The flag is only ever cleared, and only on success. Until then each
					// getAdpater call runs the full retry loop again.
					this.adapterNotInited = false;
					break;
			} catch (Exception e) {
				ICSLogger.warn(0, "JMXADAPFT", "initAdapter exception ", e);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		return retVal;
	}

	/**
	 * The getAdapater returns a IJMXAdapter instance.
	 * @return IJMXAdapter
	 */
	public IJMXAdapter getAdpater() {
		synchronized (this) {
			if (this.adapterNotInited) {
				this.resetAdapter();
			}
		}
		return this.msBasedAdapter;
	}
}
