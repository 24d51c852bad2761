/*
 * Binds an XML document rooted at LoggingServicesServiceActivatorMapping to Java objects through
 * JAXB. The root holds at most one LoggingServices element, which holds any number of
 * LoggingService entries. Each entry carries one log's name, level, file location, base name,
 * version and roll pattern, plus optional size, buffer and flush settings. With FIELD access, JAXB
 * reads and writes the annotated fields directly, so the getters and setters serve only Java
 * callers.
 */
package com.selravia.ics.logging.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order in which child elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "loggingServices" })
@XmlRootElement(name = "LoggingServicesServiceActivatorMapping")
public class LoggingServicesServiceActivatorMapping {

	// Null when the document has no LoggingServices element.
	@XmlElement(name = "LoggingServices")
	protected LoggingServices loggingServices;

	public LoggingServices getLoggingServices() {
		return loggingServices;
	}

	public void setLoggingServices(LoggingServices value) {
		this.loggingServices = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "loggingService" })
	public static class LoggingServices {

		// Holds the repeated LoggingService elements in document order, and stays null until JAXB
		// fills it or the getter is called.
		@XmlElement(name = "LoggingService")
		protected List<LoggingService> loggingService;

		// With no setter, callers change entries through the live list returned here, which is
		// created empty on first use so the result is never null.
		public List<LoggingService> getLoggingService() {
			if (loggingService == null) {
				loggingService = new ArrayList<LoggingService>();
			}
			return this.loggingService;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "loggingServiceName", "loggingLevel", "logFileLocation", "logFileBaseName",
				"version", "rollPattern", "maximumLength", "bufferSize", "autoFlush" })
		public static class LoggingService {

			// The required flag shapes a generated schema, but without schema validation an absent
			// element just leaves the field null.
			@XmlElement(name = "LoggingServiceName", required = true)
			protected String loggingServiceName;
			@XmlElement(name = "LoggingLevel", required = true)
			protected String loggingLevel;
			@XmlElement(name = "LogFileLocation", required = true)
			protected String logFileLocation;
			@XmlElement(name = "LogFileBaseName", required = true)
			protected String logFileBaseName;
			@XmlElement(name = "Version", required = true)
			protected String version;
			@XmlElement(name = "RollPattern", required = true)
			protected String rollPattern;
			// Wrapper types keep an absent element null instead of 0 or false.
			@XmlElement(name = "MaximumLength")
			protected Long maximumLength;
			@XmlElement(name = "BufferSize")
			protected Integer bufferSize;
			@XmlElement(name = "AutoFlush")
			protected Boolean autoFlush;

			public String getLoggingServiceName() {
				return loggingServiceName;
			}

			public void setLoggingServiceName(String value) {
				this.loggingServiceName = value;
			}

			public String getLoggingLevel() {
				return loggingLevel;
			}

			public void setLoggingLevel(String value) {
				this.loggingLevel = value;
			}

			public String getLogFileLocation() {
				return logFileLocation;
			}

			
			public void setLogFileLocation(String value) {
				this.logFileLocation = value;
			}

			public String getLogFileBaseName() {
				return logFileBaseName;
			}

			/**
			 * Sets the value of the logFileBaseName property.
			 * 
			 * Possible object is {@link String }
			 * 
			 */
			public void setLogFileBaseName(String value) {
				this.logFileBaseName = value;
			}

			public String getVersion() {
				return version;
			}

			public void setVersion(String value) {
				this.version = value;
			}

			public String getRollPattern() {
				return rollPattern;
			}

			public void setRollPattern(String value) {
				this.rollPattern = value;
			}

			public Long getMaximumLength() {
				return maximumLength;
			}

			public void setMaximumLength(Long value) {
				this.maximumLength = value;
			}

			public Integer getBufferSize() {
				return bufferSize;
			}

			public void setBufferSize(Integer value) {
				this.bufferSize = value;
			}

			// Returns null when AutoFlush was absent, so unboxing the result to boolean would
			// throw NullPointerException.
			public Boolean isAutoFlush() {
				return autoFlush;
			}

			public void setAutoFlush(Boolean value) {
				this.autoFlush = value;
			}

		}

	}

}
