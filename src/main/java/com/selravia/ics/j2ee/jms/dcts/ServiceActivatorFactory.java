package com.selravia.ics.j2ee.jms.dcts;

import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.j2ee.xml.TGEventFeedServiceActivatorMapping;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * A singleton that parses the service activator mapping file
 * and returns the lists of defined class objects that need to be invoked to
 * activate services inside the TG when a postbox/mailbox message has been received.
 * All service activators must implement the ServiceActivationInterface.
 *
 */
public class ServiceActivatorFactory {
	/**
	 * Built eagerly when the class loads, so the mapping file is read once per class loader. A
	 * failure is only logged and never retried, which leaves the list empty or partly filled.
	 */
	private static ServiceActivatorFactory instance = new ServiceActivatorFactory();
	private List		serviceActivators = new ArrayList();
	
	/**
	 * Default constructor private
	 */
	private ServiceActivatorFactory() {
		try {
			ICSServiceProperties serviceProps = new ICSServiceProperties();		
			// If the property is absent, opening the stream throws NullPointerException, which the
			// broad Exception handler logs.
			String mappingFileName = serviceProps.getProperty("TGEventFeedMapFile");
			JAXBContext jc = JAXBContext.newInstance( "com.selravia.ics.j2ee.xml" );
			Unmarshaller u = jc.createUnmarshaller();		
		    // Unmarshal the data to a Java object
		    TGEventFeedServiceActivatorMapping  mapping = (TGEventFeedServiceActivatorMapping)u.unmarshal( 
		    	new FileInputStream( mappingFileName) );
		    TGEventFeedServiceActivatorMapping.Services services =
		    	mapping.getServices();
		    List listServices = services.getService();
		    Iterator iter = listServices.iterator();
		    while (iter.hasNext()) {
		    	TGEventFeedServiceActivatorMapping.Services.Service serviceType =
		    		(TGEventFeedServiceActivatorMapping.Services.Service) iter.next();
		    	String className = serviceType.getClassName();
		    	if (className != null && className.length() > 0) {
					// Each entry is loaded on its own. A missing class, a class without a public
					// no-argument constructor, or one not implementing ServiceActivationInterface
					// skips only that entry. List order follows the file.
					try {
						Class serviceClass = Class.forName(className);
						ServiceActivationInterface activator = (ServiceActivationInterface) serviceClass.newInstance();
						serviceActivators.add(activator);
					} catch (Throwable t) {
						ICSLogger.fatal(0L, "TGEVENTS", "Received error during invocation of service interface.", t);
					}		    		
		    	} else {
		    		ICSLogger.fatal(0L, "TGEVENTS", "Service interface not defined.");
		    	}
		    }
		} catch( JAXBException je) {
		    // Error occurred while unmarshalling!
			ICSLogger.fatal(0L, "TGEVENTS", "Received JAXBException during ejbCreate.", je);
		} catch (IOException ioe) {
			// Error occurred during I/O processing!
			ICSLogger.fatal(0L, "TGEVENTS", "Received IOException during ejbCreate.", ioe);
		} catch (Exception ioe) {
			// Any other error during setup
			ICSLogger.fatal(0L, "TGEVENTS", "Received IOException during ejbCreate.", ioe);
		}
	}
	
	/**
	 * Return the instance
	 * @return the singleton instance
	 */
	public static ServiceActivatorFactory getInstance() {
		return instance;
	}

	/**
	 * Get the list of service objects that need to be activated
	 * @return the service activators
	 */
	public List getServiceActivators() {
		// This returns the shared internal list, not a copy, so changes made by one caller affect
		// every later caller.
		return serviceActivators;
	}
}
