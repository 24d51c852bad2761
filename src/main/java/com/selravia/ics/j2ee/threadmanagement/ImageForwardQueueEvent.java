/*
 * Queue event that carries a user's ICSUserSessionData and lays out one row for display as
 * parallel lists: displayNames gives the column headings and displayValues gives the matching
 * cells for this event.
 */
package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.jms.BaseQueueEvent;

import java.util.ArrayList;
import java.util.Date;

public class ImageForwardQueueEvent extends BaseQueueEvent
{
    static final long serialVersionUID = 2003070200000000000L;
    
    public ImageForwardQueueEvent(ICSUserSessionData userSessionData) 
    {
        super(userSessionData);
        // The field is read back from the object the superclass stored, so displayValues uses that
        // object; the cast requires it to be an ICSUserSessionData.
        this.userSessionData = (ICSUserSessionData)super.getSerializableObject();
    } // ImageForwardQueueEvent

    /**
     * One static list shared by every instance and returned as is by displayNames; its seven
     * headings must stay in the same order as the values added in displayValues.
     */
    private static ArrayList arrListNames = new ArrayList();
	
    static 
    {
        arrListNames.add ("Session ID");
        arrListNames.add ("User #");
        arrListNames.add ("ILOG");
        arrListNames.add ("Status");
        arrListNames.add ("Alive Time");
        arrListNames.add ("IC Position");
        arrListNames.add("Event UID");
    } // static
    
    
    public ArrayList displayNames() 
    {
        return arrListNames;
    } // displayNames



    
    
    
        public ArrayList displayValues()
        {
                ICSUserSession userSession = userSessionData.getUserSession();
                ArrayList arrListVals = new ArrayList();
                arrListVals.add(""+userSession.getSessionID());
                arrListVals.add(userSession.getUserNumber());
                arrListVals.add(""+userSession.getILog());
                arrListVals.add(getStatusDescription());

                // Despite its name, lSeconds holds the event's age in milliseconds since the
                // inherited dtCreated; for example, 125500 ms is shown as "2 Min. 5 Sec." (125500
                // / 60000 = 2, and 125500 % 60000 = 5500, then / 1000 = 5).
                long lSeconds = new Date().getTime() - dtCreated.getTime();
                arrListVals.add(""+(lSeconds/(1000 * 60)) + " Min. " + ((lSeconds%(1000*60))/1000) + " Sec.");

                arrListVals.add(""+userSessionData.getPosition());
                arrListVals.add(getEventUID());

                return arrListVals;
        } // displayValues

    private ICSUserSessionData userSessionData = null;
    
} // ImageForwardQueueEvent
