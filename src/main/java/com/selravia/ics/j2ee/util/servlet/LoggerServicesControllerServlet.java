/*
 * Routes requests for logging-service settings to JSP pages and applies edits submitted from the
 * edit form. service scans the parameter names: a name starting with editLoggingServices forwards
 * to the edit page. A name starting with updateLoggingServices first builds one
 * CSRLoggingServiceProperties from the form fields, passes it to CSRLoggingService and saves the
 * configuration to the path in the NewLoggerConfig property, then shows the view page. Every other
 * request shows the view page.
 */
package com.selravia.ics.j2ee.util.servlet;

import com.selravia.ics.j2ee.util.ICSServiceProperties;
import com.selravia.ics.logging.CSRLogLevel;
import com.selravia.ics.logging.CSRLoggingService;
import com.selravia.ics.logging.CSRLoggingServiceProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoggerServicesControllerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * @see javax.servlet.Servlet#destroy()
	 */
	public void destroy() {
		super.destroy();
			
	}

	/**
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
       
	}

	/**
	 * @see javax.servlet.http.HttpServlet#service(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        boolean update = false;
        boolean view = false;
        boolean edit = false;
        String forwardView = "/LoggerServices.jsp";
        String forwardEdit = "/EditLoggerServices.jsp";
        String forwardUpdate = forwardView;
        
        // Parameter names are checked in enumeration order, and the first name with a matching
        // prefix decides the action.
        Enumeration e = req.getParameterNames();
        
        while (e.hasMoreElements()){
            String param = (String)e.nextElement();
            if (param.startsWith("editLoggingServices")){
                // The return keeps the view forward below from running after this forward.
                getServletContext().getRequestDispatcher(res.encodeURL(forwardEdit)).forward(req,res);
                return;
            }
            else if (param.startsWith("updateLoggingServices")){
                // After the update, break falls through to the view page, so the updated settings
                // are shown.
                updateLoggingServices(req);
                break;
            }
        }     
       
        getServletContext().getRequestDispatcher(res.encodeURL(forwardView)).forward(req,res);
    }
	
	/**
	 * Update the logging services with new information received
	 * 
	 * @param req The HttpServletRequest created for the request from the browser
	 */
	
	private void updateLoggingServices(HttpServletRequest req){
        // The list always holds exactly one entry, built from the single form.
        List list = getLoggerServicesEntries(req);
        CSRLoggingService.updateLoggingServices(list);
        try{
            ICSServiceProperties serviceProps = new ICSServiceProperties();
            // The in-memory update above has already been applied, so a failed save is only
            // printed to the error stream.
            CSRLoggingService.saveLoggingServices(serviceProps.getProperty("NewLoggerConfig"));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
	
	/**
	 * Extracts the logging services data from the request 
	 * 
	 * @param req Request from web server for this service
	 * @return List of CSRLoggingServiceProperties extracted from the request
	 */
	private List getLoggerServicesEntries(HttpServletRequest req){
        String svc = "logServiceName";
        String logFileLocation = "logFileLocation";
        String logFileBaseName = "logFileBaseName";
        String version = "version";
        String logLevel = "logLevel";
        String rollType      = "rollType";
        String maxLength = "maxLength";
        String bufferSize = "bufferSize";
        String autoFlush = "autoFlush";
        CSRLoggingServiceProperties props = null;
        ArrayList arrlist = new ArrayList();
        
        String val = req.getParameter(svc);
        props = new CSRLoggingServiceProperties();
        props.setLoggingServiceName(val);
        props.setLogFileLocation(req.getParameter(logFileLocation));
        props.setLogFileBaseName(req.getParameter(logFileBaseName));
        props.setVersion(req.getParameter(version));
        String level = req.getParameter(logLevel);
        // The logLevel parameter must be present, since equalsIgnoreCase is called on it; DEBUG
        // maps to Level.ALL, and any unmatched value, for example FATAL, becomes SEVERE.
        if(level.equalsIgnoreCase("DEBUG"))
            props.setLoggingLevel(Level.ALL);
        else if(level.equalsIgnoreCase("INFO"))
            props.setLoggingLevel(Level.INFO);
        else if(level.equalsIgnoreCase("WARN"))
            props.setLoggingLevel(Level.WARNING);
        else if(level.equalsIgnoreCase("ERROR"))
            props.setLoggingLevel(CSRLogLevel.ERROR);
        else
            props.setLoggingLevel(Level.SEVERE);

        // 0 = daily, 1 = hourly, 2 = by size
        byte byteRollType = 0;
        // A missing or unrecognised value leaves the daily value 0; for example, SIZE gives 2.
        String sRollPattern = req.getParameter(rollType);
        if(sRollPattern != null){
	        if(sRollPattern.equalsIgnoreCase("HOURLY")){
	             byteRollType = 1;	
	        }else if (sRollPattern.equalsIgnoreCase("SIZE")){
	             byteRollType = 2;  
	        }
        }
        
        props.setRollType(byteRollType);
        
        String sMaxLength = req.getParameter(maxLength);
        // A missing or empty value gives 0; non-numeric text throws NumberFormatException out of
        // service.
        if(sMaxLength != null && sMaxLength.length() > 0){
             props.setMaximumLength(Long.parseLong(sMaxLength));
        }else{
             props.setMaximumLength(0L);
        }

        String sBufSize = req.getParameter(bufferSize);
        String sAutoFlush = req.getParameter(autoFlush);
        
        // Both setters share one try block, so if the buffer size fails to parse, auto-flush is
        // not set either.
        try{
             props.setBufferSize(Integer.parseInt(sBufSize));
             // Boolean.valueOf gives true only for "true" in any case, and false for null.
             props.setAutoFlush(Boolean.valueOf(sAutoFlush));
        }catch(Exception e){
             e.printStackTrace();
        }
        
        arrlist.add(props);

        return arrlist;
    }
}
