/*
 * Gives JAXB, through @XmlRegistry, factory methods that create empty instances of the root class
 * and its two nested classes.
 */
package com.selravia.ics.logging.xml;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * Each factory method returns a new instance with every field null.
	 */
	public LoggingServicesServiceActivatorMapping.LoggingServices.LoggingService createLoggingServicesServiceActivatorMappingLoggingServicesLoggingService() {
		return new LoggingServicesServiceActivatorMapping.LoggingServices.LoggingService();
	}

	public LoggingServicesServiceActivatorMapping createLoggingServicesServiceActivatorMapping() {
		return new LoggingServicesServiceActivatorMapping();
	}

	public LoggingServicesServiceActivatorMapping.LoggingServices createLoggingServicesServiceActivatorMappingLoggingServices() {
		return new LoggingServicesServiceActivatorMapping.LoggingServices();
	}
}
