package com.selravia.ics.j2ee.threadmanagement;

import com.selravia.ics.j2ee.jms.BaseQueueEvent;
import com.selravia.ics.j2ee.jms.QueueEventJob;
import com.selravia.ics.j2ee.jms.QueueProperties;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.j2ee.util.ICSServiceProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * EEEQueue -  (External Event Engine Queue)
 * 
 * This class is essentially a stored priority queue that holds objects in the queue that extend BaseQueueEvent.
 * 
 * The design is to use a java TimerTask to process the priority queue. The queue is persisted to local disk
 * via a specific naming convention. If instantiated, and this class is presented with a name of a queue which is 
 * persisting events to disk, the class will attempt to bring the queue events back into memory.
 * 
 * When started, this class must also be provided with a queue event job which delivers the EEEThread 
 * instantiations for the queued events.
 */
public class EEEQueue extends TimerTask
{
    /**
    *
    * Setup the queue...
    *
    * @param sQueueName - The unique queue name (text) to set.
    * @param queueEventJob - An event factory that allows the timer process to get a processor for the event given.
    * @param sDiskPersistenceBaseDirectoryName - A directory name that is persisted to disk within the current working directory.
    */
   public EEEQueue(String sQueueName, QueueEventJob queueEventJob, String sDiskPersistenceBaseDirectoryName) 
   {
	   
	   try
	     {
		   serviceProps = new ICSServiceProperties();
	     }
	   catch(Throwable t)
	     {
	     }
	   
	   String sServerID = System.getProperty(C_MANAGEDSERVERID);
	   if(sServerID == null || sServerID.length() == 0)
		 {
		   ICSLogger.fatal(0, "SYSTEM", "ICSManagedServerID was not configured for this managed server. QUEUES WILL NOT WORK!");
		 }
	   
	   if(sDiskPersistenceBaseDirectoryName != null)
		 {
		   // The server ID suffix gives each managed server its own store directory. The name must
		   // be set before reconcileFlatEvents and deserialize, which both use it.
		   this.sPersistentStoreName = sDiskPersistenceBaseDirectoryName + "." + sServerID;
		 }
	   
	   // This runs before sQueueName is set, which it does not use. Old flat files must be moved
	   // into time directories before deserialize, which only reads subdirectories.
	   reconcileFlatEvents();
	   
	   
      this.sQueueName = sQueueName;
      this.queueEventJob = queueEventJob;
      
      getQueueProperties();
      
      try
	    {
	      //determine whether we are enabled...
	      String sStatus = queueProps.getProperty("Status");
	      // An empty or missing Status means enabled, and any other value (such as "PAUSED")
	      // disables the queue. If queueProps could not be loaded, the exception is logged and
	      // bEnabled keeps its default of true.
	      bEnabled = sStatus == null || sStatus.length() == 0 || sStatus.equalsIgnoreCase("ENABLED") ? true : false;
	    }
	  catch(Exception e)
	    {
	      ICSLogger.fatal(0L,"EEEQUEUE" ,"Attempted to determine enabled status for " + sQueueName + " queue when encountered error.", e);
	    }
      
      //first deserialize the options...
      deserialize(null);
      
      //now start the queue...
      startQueue();
   }
 
   
   
   /**
    * 
    * Add a new event to the queue (called from clients).
    * 
    *
    * @param o
    */
   public void add(BaseQueueEvent o)
   {
      //serialize the object to disk
      serialize(o, true);
   }
   
   
   /**
    * 
    *  Removes an event from disk. Removes an event from the queued structures.
    *
    * @param o Object
    */
   public void remove(BaseQueueEvent o)
   {
	   synchronized(this)
	     {
		   arrList.remove(o);   
		   
		   //deque from the ready structures...
		   arrListRetry.remove(o);
		   hashMapEntryTimestamps.remove(o.toString());  
		   hashMapRetryState.remove(o.toString());
		   
		   // The file is deleted before the moniker is dropped from the map, so a later load
		   // cannot read the event back.
		   serialize(o, false);   //remove the object from disk	 
		   
		   String sMoniker = o.getPersistenceMoniker();
		   if(sMoniker != null && sMoniker.length() > 0)
		     hashMapQueueEventMonikers.remove(sMoniker);
		   
		   hashMapEventUIDToMoniker.remove(o.getEventUID());
	     }
	   
   }
   
   
   /**
    * 
    * Allows the retry process to restart the event and change its state to hold if max retries is reached.
    * 
    * @param o - BaseQueueEvent object to consider for retry.
    * @return boolean indicating if a retry is on the hot queue...
    */
   public boolean retry(BaseQueueEvent o)
   {
      int nMaxRetrySetting = -1;
      
      //depending on the state, determine if we should do something with the event...
      switch(o.getStatus())
      {
         //events currently running
         case 1:
         case 3: 
            return false;
         
         default:
        	 
        	 try
               {
        		 if(queueProps != null)
        		   {
		        		 nMaxRetrySetting = queueProps.getIntegerProperty("MaxRetries");
		        		 // A MaxRetries value of 0 (or a missing one) is treated as unlimited
		        		 // retries.
		        		 if(nMaxRetrySetting == 0) nMaxRetrySetting = -1;
        		   }
               }
        	 catch(Exception e)
               {
             	  ICSLogger.warn(0L,"EEEQUEUE" ,"Attempted to get max retries for queue" + sQueueName + " but encountered error. Max retries will default to -1.", e);
               }
            
            //first check to see if we are over max retry count...
            if(o.getRetryCount() >= nMaxRetrySetting && nMaxRetrySetting != -1)
              {
                transitionEventToHold(o);
                return true;               
              }
            
            //add this object back in the queue and update its loaded space in the queue delta time stamp...
            synchronized(this)
	          {
               arrListRetry.remove(o);
               // This timestamp is what run() compares against its back-off delay. Removing the
               // event from arrListRetry also frees its thread slot, but it cannot restart until
               // the delay has passed.
               hashMapRetryState.put(o.toString(), new Date());  //we don't want to immediately reenter the in memory queue
                                                                 //until the correct amount of time has passed...
               o.incrementRetryCount();
               o.setForRetry(true);
               
               //status 16 keeps its longer retry delay
               if(o.getStatus() != 16) 
                 {
            	     o.setStatus((byte) 2);  
                 }
               
               
               serialize(o, true);
	          }
            
            return true;
      }
   }
   
   
   /**
    * 
    * Performs actual transition of event to hold state.
    * 
    * @param o - BaseQueueEvent
    */
   protected void transitionEventToHold(BaseQueueEvent o)
   {
      synchronized(this)
        {
	      // Status 5 means the file stays on disk but the loader skips it. Only getQueueHoldEvents
	      // returns it.
	      o.setStatus((byte) 5);
	      
	      //remove the event from the queue running structures...
	      arrList.remove(o);   
	      
	      //deque from having been run... 
	      arrListRetry.remove(o);
	      hashMapEntryTimestamps.remove(o.toString());
	      hashMapRetryState.remove(o.toString());
	      
	      //now reserialize so status is persisted
	      serialize(o, true);
	      
	      String sMoniker = o.getPersistenceMoniker();
	      if(sMoniker != null && sMoniker.length() > 0)
	        hashMapQueueEventMonikers.remove(sMoniker);
	      
	      hashMapEventUIDToMoniker.remove(o.getEventUID());
        }
   }
   
   
   /**
    * 
    * Allows the suspension of an event to occur.
    * 
    * @param o - BaseQueueEvent to suspend or resume.
    * @param bSuspend - boolean indicating the state to put the event in (suspension=true or  resumption=false).
    * @return boolean indiciating if a retry is on the hot queue...
    */
   public boolean suspend(BaseQueueEvent o, boolean bSuspend)
   {
      switch(o.getStatus())
      {
         //events currently running
         case 1:
         case 3: 
            return false;
         
         default:
            //now set the state transition and serialize the thread...
            o.setStatus(bSuspend ? (byte) 4 : (byte) 0);
            
            synchronized(this)
              {
            	 // Suspension is persisted but arrList is unchanged. run() simply skips status 4,
            	 // and resuming with status 0 makes the event startable again.
            	 serialize(o, true);   
              }
            return true;
      }
   }
   

   
   /**
    * 
    * Place the object on disk.
    *
    * @param o - Object to serialize
    */
   protected void serialize(BaseQueueEvent o, boolean bWriteOperation)
   {
      try
        {
         if(bWriteOperation)
         {
           File storeDir = new File("./" + sPersistentStoreName);
           if (!storeDir.exists()) storeDir.mkdir();
           
           // The directory name is two-digit year, day of year and hour-minute. For example, day
           // 45 of year 24 at 13:07 gives "240451307". New events therefore land in a new
           // directory each minute.
           SimpleDateFormat sdf = new SimpleDateFormat("yyDDDHHmm");
           String sTimeDir = sdf.format(new Date());
           
           storeDir = new File("./" + sPersistentStoreName + "/" + sTimeDir);
           if (!storeDir.exists()) storeDir.mkdir();
           
          synchronized(this)
	      {
	        File file = null;
	        // An event that already has a moniker is rewritten at that same path. It keeps its
	        // original minute directory for life.
	        if(o.getPersistenceMoniker() != null)
	          file = new File(o.getPersistenceMoniker());
	        else
	          {
	            // File.createTempFile needs a prefix of at least three characters, so shorter
	            // queue names fail here. That failure is only logged by the catch below.
	            file = File.createTempFile(sQueueName, null, storeDir);	         
	            // The moniker is stored as a canonical path because the loader compares canonical
	            // paths against hashMapQueueEventMonikers.
	            o.setPersistenceMoniker(file.getCanonicalPath());
	          }     
	        FileOutputStream fos = new FileOutputStream(file);      
	        ObjectOutputStream os = new ObjectOutputStream(fos);
	        os.writeObject(o);
	        os.close();
	        fos.close();
	      }
         }
         else 
         {
        	 //the object may be removed, but the threads are still live, so .. if o is NULL we will not attempt to delete...
        	 synchronized(this)
   	          {
        		 if (sPersistentStoreName != null && o != null && o.getPersistenceMoniker() != null) {
        			 File file = new File(o.getPersistenceMoniker());
        			 file.delete();
        		 }
   	          }
         }
        }
      catch(Throwable t)
      {
        ICSLogger.fatal(0L,"SYSTEM" ,"Error during serialization of EEEQueue with backing file name of " + sPersistentStoreName + ".", t);
      }  
   }
   
   
   /**
    * 
    * Load the specific file list or returns a list from the disk structure.
    * 
    * @param filearrEvents - File[] structure of event to load from disk.
    */
   void deserialize(File[] filearrEvents)
   {
	   // This is the default in-memory limit. A QueueLimit of 0, or one that cannot be read, also
	   // falls back to 250.
	   int nQueueLimit = 250;
	   
      try
         {  
	        File storeDir = new File("./" + sPersistentStoreName);
	        if (!storeDir.exists()) storeDir.mkdir();
	        
	        try
  	          {
  	            nQueueLimit = serviceProps.getIntegerProperty("QueueLimit");
  	            if(nQueueLimit == 0) nQueueLimit = 250;
  	          }
  	        catch(Exception e)
  	          {
  	          }
	        
	        synchronized(this)
              {
		        if(arrList == null) arrList = new ArrayList();
		        
		        File[] arrFiles = null;  
		        int nNumItems = 0;		        
	            
	            //if the param is null, we are asking for the disk array, if sent, then we are "adding" to the current queue...
	            if(filearrEvents == null || filearrEvents.length == 0)
	              {
		            //now obtain the files we wish to deserialize...
		            File[] filearrDirectories = storeDir.listFiles(new FileFilter()
		                {
		                   public boolean accept(File file) 
		                   {
		                      return file.isDirectory();  
		                   }
		                });
	            
		            for(int nIdx = 0; nIdx < filearrDirectories.length; nIdx++)
		            {
		                File f = filearrDirectories[nIdx];
		                arrFiles = f.listFiles();
		                nNumItems = Math.min(nQueueLimit, arrFiles.length);
		                
		                loadEventsFromDeserialization(arrFiles, nNumItems, nQueueLimit);
		                // Scanning stops once the in-memory limit is reached. The remaining files
		                // stay on disk until a later load.
		                if(arrList.size() >= nQueueLimit)
		                  break;
		             }
	              }
	            else
	              { 
	                arrFiles = filearrEvents;
	                nNumItems = arrFiles.length;
	                
	                //run the load method...
	                loadEventsFromDeserialization(arrFiles, nNumItems, nQueueLimit);
	              }	            
             }
        }
      catch(Throwable t)
        {
          ICSLogger.fatal(0L,"SYSTEM" ,"Error during deserialization of EEEQueue with backing file name of " + sPersistentStoreName + ".", t);
        }
      finally
      {
         // This guarantees arrList is non-null even after a failed load, since run() and
         // getQueue() use it without a null check.
         synchronized(this)
           {
            if(arrList == null) arrList = new ArrayList();
           }
      }
   }
   
   
   /**
    * 
    * Does the actual read logic to load the respective events from deserialization into the main array list structure for processing.
    * 
    * @param arrFiles - File[] structure of event files to read from disk.
    * @param nNumItems - Number of items to include.
    * @param nQueueLimit - In memory/queue limit for number of events to place into arrList.
    */
   void loadEventsFromDeserialization(File[] arrFiles, int nNumItems, int nQueueLimit) throws Exception
   {
       // The limit applies to the whole of arrList, not to this batch. A full queue loads nothing.
       for(int nIdx = 0; nIdx < nNumItems && arrList.size() < nQueueLimit; nIdx++)
         {            
           // Files already loaded are recognised by their canonical path, which matches the
           // moniker recorded at line 463.
           if(!hashMapQueueEventMonikers.containsKey(arrFiles[nIdx].getCanonicalPath()))
             {
               ObjectInputStream is = null;
               
               try
                 {
                   is = new ObjectInputStream(new FileInputStream(arrFiles[nIdx]));
                 }
               catch(FileNotFoundException fnfe)
                 {
                   //this is due to a previous attempt during the same cycle of the thread to load and run objects.
                   //since we have sorted by queue creation timestamp, it is very possible that an object has "beat" us to 
                   //the serialization and thus, we are trying to deserialize an object that will be out of date and thus, not found...    
                   if(is != null) is.close();
                   continue;
                 }
               catch(EOFException oefe)
                 { 
                   
                   if(is != null) is.close();
 
                   File f = arrFiles[nIdx];
                   if(f.length() == 0)
                     {
                       ICSLogger.error("Could not deserialize queue file " +  f.getCanonicalPath() + " due to 0 byte length. This file will be removed.");
                       f.delete();
                     }
                   else
                     {
                       ICSLogger.fatal("Could not deserialize queue file " +  f.getCanonicalPath() + " due to undetermined status. You may have to manually delete the file.");
                     }
                 }                 
               
               try
                 {                  
                   BaseQueueEvent o = (BaseQueueEvent) is.readObject();
                   // Membership is tested with equals(). Held events (status 5) are left on disk
                   // and never loaded.
                   if(!arrList.contains(o) && o.getStatus() != 5)  //events on hold are not loaded
                     {
                       // Insertion keeps arrList sorted by creation date, oldest first, so run()
                       // starts the oldest events first.
                       int nIdxForInsert = getInsertIndex(o);
                       arrList.add(nIdxForInsert, o);
                       
                       // The tracking maps are keyed by toString(), so toString() must stay the
                       // same for the life of an event.
                       hashMapEntryTimestamps.put(o.toString(), new Date());
                       
                       String sMoniker = o.getPersistenceMoniker();
                       if(sMoniker != null && sMoniker.length() > 0)
                         hashMapQueueEventMonikers.put(sMoniker, null);
                       
                       hashMapEventUIDToMoniker.put(o.getEventUID(), o.getPersistenceMoniker());
                     }
                 }
               catch(Throwable t)
                 {
                   ICSLogger.warn(0L,"EEEQUEUE" ,"Attempted to deserialize an event from file [" + arrFiles[nIdx].getName() + "] but was not able to fully deserialize the object.", t);
                 }
               
               if(is != null) is.close();
             }
         }       
   }
   
   
   /**
    * 
    * Given the ArrayList, find the correct insertion index to place into the arrList structure per the object creation timestamp 
    * 
    * @param o BaseQueueEvent to "compare-place" into the arrList.
    * @return int value of correct ordinal position to insert into the ArrayList (0 is lowest, oldest, etc...).
    */
   int getInsertIndex(BaseQueueEvent o)
   {
      int nInsertIdx = 0;
      
      if(arrList.size() == 0) return 0;
      
      for(;nInsertIdx < arrList.size(); nInsertIdx++)
      {
         BaseQueueEvent compareTo = (BaseQueueEvent) arrList.get(nInsertIdx);
         
         Date dtToInsert = o.getCreationDate();
         Date dtCompareTo = compareTo.getCreationDate(); 
            
         // Ties go before existing entries with the same date. With dates [10, 20, 30], inserting
         // 20 gives index 1 and inserting 40 gives index 3.
         if(dtToInsert.getTime() <= dtCompareTo.getTime())
          {
            return nInsertIdx;
          }
         else
           if(nInsertIdx + 1 == arrList.size() && dtToInsert.getTime() >= dtCompareTo.getTime()) //roughly equal
             {
               return nInsertIdx + 1;
             }//we have the oldest object insertion...
      }

      return nInsertIdx;
   }
   
   
   /** (non-Javadoc)
    * @see java.util.TimerTask#run()
    */
   @Override
   public void run()
   {
	   
	  int nQueueThreads = 0; 
	  try
	  {
		  if(!bEnabled) return;
      
           
           nQueueThreads = serviceProps.getIntegerProperty("QueueThreads");
           if(nQueueThreads == 0) nQueueThreads = 15;
	      
           //we will synch this one in order to maintain state...
           synchronized(this)
             {
               // Events in arrListRetry have already been started and still count against the
               // thread limit. With QueueThreads 15 and 12 events there, at most 3 more start on
               // this tick.
               int nThreshold = arrListRetry.size();
               
               for(int nIdx = 0; nIdx < arrList.size() && nThreshold < nQueueThreads; nIdx++)
                 {
                    BaseQueueEvent o = (BaseQueueEvent) arrList.get(nIdx);
                    
                    //note: we handle the load rules and suspension state here
                    
                    //skip suspended events (status 4) and events already started
                    if(o.getStatus() != 4 && !arrListRetry.contains(o))
                      {
                	     // Retry back-off in milliseconds: 3,600,000 is one hour for status 16 and
                	     // 300,000 is five minutes for all others. An event with no retry
                	     // timestamp starts on the first tick that finds it.
                	     long lRetryDelta = o.getStatus() == 16 ? 3600000L : 
                             300000L;
                	 
                         //check if the time threshold has been breached yet...
                	     Date dtLastRetry = (Date) hashMapRetryState.get(o.toString());
                	     
                         //in order to load this thread space based upon a time based retry schedule...
                         if(dtLastRetry == null || (dtLastRetry != null && dtLastRetry.getTime() < (new Date().getTime() - lRetryDelta)))
                           {                             
                        	 if(isStartableEvent(o))
                        	   {
                        	     //this handles incremental property deficiencies and throttling
                                 arrListRetry.add(o);
                                 nThreshold++;
                                 
                                 byte byteOriginalState = o.getStatus();
                        	 
                        	     try
		                           {
		                        	 EEEThread thread = allocateThread(o);
		                        	 // A retried event (status 2) becomes 3 and a fresh one
		                        	 // becomes 1. These are the two states that retry() and
		                        	 // suspend() refuse to touch.
		                        	 o.setStatus(o.getStatus() == 2 ? (byte) 3 : (byte) 1);
		                        	 thread.start();
		                           }
		                         catch(Throwable t)
		                           {
		                        	 // Restores the status so the event is not left looking like
		                        	 // it is running. The rethrow ends this tick, and later events
		                        	 // in the list wait for the next one.
		                        	 o.setStatus(byteOriginalState);
		                        	 arrListRetry.remove(o);
		                        	 throw t;  
		                           }
                        	   }                                                     
                           }                 
                       }
                 }
             }
      }
	  catch(Throwable t)
      {
        ICSLogger.fatal(0L,"SYSTEM" ,"Error during serialization of EEEQueue with backing file name of " + sPersistentStoreName + ".", t);
      }
	   
   }
   
   /**
    * 
    * Creates the thread that will process the given event.
    * 
    * @param event - BaseQueueEvent
    */
   protected EEEThread allocateThread(BaseQueueEvent event)
   {
      event.getSerializableObject();
      return new EEEThread(this, queueEventJob, event);
   }
   
   /**
    * 
    *  Return back the queue name.
    *
    * @return java.lang.String
    */
   public String getQueueName()
   {
      return sQueueName;
   }
   
   /**
    * Starts the queue's 3 timer threaded units.
    */
   void startQueue()
   {
      // This default of 3 seconds is used when QueueTimerDelay cannot be read. It serves as both
      // the first delay and the period.
      long lTimerDelay = 3000;
      ICSLogger.info(0L,"SYSTEM" ,"Starting queue '" + sQueueName + "' timers.");
      
      try
	    {
          lTimerDelay = serviceProps.getIntegerProperty("QueueTimerDelay");  
	    }
      catch(Exception e)
	    {
	    }   
   
      mainTimer = new Timer();
      // A TimerTask can be scheduled only once, so startQueue must run only once per instance.
      // QueueTimerDelay must be positive, because Timer rejects a period of zero or less.
      mainTimer.scheduleAtFixedRate(this, lTimerDelay, lTimerDelay);
      
      alertTimer = new QueueAlertTimer(this);     
      sequencerTimer = new FileSequencer(this);
      
      bTimersRunning = true;
   }
   
   
   /**
    * Terminates the queue timers.
    */
   public void terminateQueue()
   {
      ICSLogger.warn(0,"SYSTEM","Terminating queue '" + sQueueName + "' timers.");
      
      sequencerTimer.cancel();
      alertTimer.cancel();
      // This calls the override below, which also stops mainTimer. A cancelled task cannot be
      // scheduled again, so resuming needs a new EEEQueue.
      cancel();
      bTimersRunning = false;
   }
   
   
   /**
    * 
    *  Returns a status indiciating if the associated timer tasks are running.
    *
    * @return boolean
    */
   boolean isTimersRunning()
   {
      return bTimersRunning;
   }
   
   
   /**
    * 
    * Allows processing of the entire queue to start or stop.
    * @param bEnable - Boolean value which indicates enable (true) or disable (false).
    */
   public void enableQueue(boolean bEnable)
   {
      // Persisting the flag writes the Status value that the constructor reads, so a paused queue
      // stays paused after a restart.
      this.bEnabled = bEnable;
      persistQueueProperties();
   }
   

   /**
    * 
    * Retrieve a copy of the queue structure.
    *
    * @return ArrayList of queue objects.
    */
   public ArrayList getQueue()
   {
	  synchronized(this)
	    {
		  // This is a shallow copy. The events themselves are the same objects that run() and
		  // retry() change.
		  return (ArrayList) arrList.clone();
	    }
   }
   
   
   /**
    * 
    * Retrieve a complete list of hold objects.
    *
    * @return ArrayList of queue hold objects.
    */
   protected ArrayList getQueueHoldEvents()
   {
	  ArrayList arrListHold = new ArrayList();
	  
	  // The lock is held for a full scan of every file on disk with no queue limit, so run(),
	  // add() and remove() wait until it finishes.
	  synchronized(this)
	    {  
		  try
		    {
			  File storeDir = new File("./" + sPersistentStoreName);
		      if (!storeDir.exists()) storeDir.mkdir();
		        
		      if(arrList == null) arrList = new ArrayList();		        
		        
		      //now obtain the files we wish to deserialize...
		
                 File[] filearrDirectories = storeDir.listFiles(new FileFilter()
                  {
		            public boolean accept(File file) 
		            {
			          return file.isDirectory();  
		            }
	              });
		        
		          for(int nDirIdx = 0; nDirIdx < filearrDirectories.length; nDirIdx++)
		            {
		              File f = filearrDirectories[nDirIdx];
		              File[] arrFiles = f.listFiles();
		
		              for(int nIdx = 0; nIdx < arrFiles.length; nIdx++)
                        {  
                          ObjectInputStream is = null;
                          try
                            {
       		                  is = new ObjectInputStream(new FileInputStream(arrFiles[nIdx]));		   		      
 		                    }
	                      catch(EOFException eofe)
		                    {  
	                    	  File thisFile = arrFiles[nIdx];
	                    	  if (is != null) is.close();
	                    	  ICSLogger.error("Could not deserialize queue file " +  thisFile.getCanonicalPath() + " due to 0 byte length. This file will need to be manually removed.");
	                    	  continue;
		                    }	 
		 
	                      try
                            {                  
                        	  BaseQueueEvent o = (BaseQueueEvent) is.readObject();
                        	  if(o.getStatus() == 5)  //if the event is on hold, add it to the list
                               {
                        	      arrListHold.add(o);
                               }
                            }
                          catch(Throwable t)
                            {
                              ICSLogger.warn(0L,"EEEQUEUE" ,"Attempted to deserialize an event from file [" + arrFiles[nIdx].getName() + "] but was not able to fully deserialize the object.", t);
                            }
                          
                          is.close();
                      }
		            }	        
		    }
		  catch(FileNotFoundException fnfe)
		    {
			  //this is due to a previous attempt during the same cycle of the thread to load and run objects.
              //since we have sorted by queue creation timestamp, it is very possible that an object has "beat" us to 
              //the serialization and thus, we are trying to deserialize an object that will be out of date and thus, not found...    
            
		    }
		  catch(Throwable t)
          {
            ICSLogger.fatal(0L,"SYSTEM" ,"Error during deserialization of EEEQueue with backing file name of " + sPersistentStoreName + ".", t);
          }  
	                
	    }
	  return arrListHold;
   }
   
   /**
    * 
    * Get the loaded queue timestamps to consider for tracking.
    *
    * @return HashMap
    */
   HashMap getQueueTimestamps()
   {
	  HashMap hashMapNew = null;
	  
	  synchronized(this)
	    {
		  // The copy lets callers iterate without holding the queue lock.
		  hashMapNew = (HashMap) hashMapEntryTimestamps.clone();
        } 
	  
	  return hashMapNew;
   }
   
   
   /**
    * 
    * Retrieves the queue properties and refreshes the cached reference.
    *
    * @return QueueProperties object.
    */
   protected QueueProperties getQueueProperties()
   {
      try
        {
          // If loading fails, queueProps keeps its previous value, which is null on the first
          // call.
          queueProps = new QueueProperties(sQueueName + ".properties");
        }
      catch(Exception e)
        {
          ICSLogger.fatal(0,"SYSTEM", "Could not get queue properties for queue named " + getQueueName() + ".", e);
        }
      
      return queueProps;
   }
   
   /**
    * 
    * Persist additional descriptor properties such as bEnable to disk. 
    */
   protected void persistQueueProperties()
   {
      queueProps.setProperty("QueueName", sQueueName);
      queueProps.setProperty("Status", bEnabled ? "ENABLED" : "PAUSED");
      queueProps.persistProperties();      
   }
   
   
   /**
    * 
    * Indicates if an eventUID is tracked by the queue subsystem.
    * 
    * @param sEventUID - String identifying EventUID to consider for search in subsystem.
    * @return Boolean.
    */
   protected boolean hasEventUID(String sEventUID)
   {
      return hashMapEventUIDToMoniker.containsKey(sEventUID);
   }
   
   
   /** 
    * 
    * This method will attempt to removed the subsystem tracked event(s) by their eventUID (uuid bundle instance uid).
    * 
    * @param sEventUID - String identifying EventUID to consider for removal.
    */
   protected void removeByEventUID(String sEventUID)
   {
      //first delete when it is not resident in memory then perform full removal from queue given object which has been loaded in memory...
       int nIdx = 0;
       
       synchronized(this)
         {
           String sMoniker = (String) hashMapEventUIDToMoniker.get(sEventUID);
           // Deleting the file first means the event also leaves disk when it is not loaded in
           // memory.
           if(sMoniker != null && sMoniker.length() > 0)  //first delete it from disk, then do a more thorough removal...
             {
               File file = new File(sMoniker);
               file.delete();
             }

           //now remove the in-memory event with the matching eventUID
             for(; nIdx < arrList.size(); nIdx++)
               {        
                  BaseQueueEvent o = (BaseQueueEvent) arrList.get(nIdx);
                  if(o != null)
                    {
                      String sBaseQueueEventUID = o.getEventUID();
                      if(sBaseQueueEventUID != null && sBaseQueueEventUID.equals(sEventUID))
                        {
                          // remove() locks this same object again, which Java allows. Only the
                          // first matching event is removed.
                          remove(o);
                          return;
                        }
                    }
               }
           
           
         }
   }
   
   /**
    * Allows subclasses to set rules for which events may be started.
    */
   protected boolean isStartableEvent(BaseQueueEvent bqe)
   {
      return true;
   }
   
   
   /* (non-Javadoc)
    * @see java.util.TimerTask#cancel()
    */
   @Override
   public boolean cancel()
   {
      boolean bRetVal = super.cancel();
      // mainTimer is only set by startQueue, so this line expects the queue to have been started.
      mainTimer.cancel();
      
      return bRetVal;
   }
   
   
   /**
    * 
    *  Returns a count of the persisted events for this instance of the object.
    *
    * @return int
    */
   protected int getPersistedEventCount()
   {
      try
      {
          File storeDir = new File("./" + sPersistentStoreName);
          // Only files inside time directories are counted, and held events are included. Loose
          // files left in the store root are not counted.
          if (!storeDir.exists() && !storeDir.mkdir()) return 0;
                         
          //loop over the 2-directory hierarchy...
          File[] filearrDirectories = storeDir.listFiles(new FileFilter()
           {
             public boolean accept(File file) 
             {
               return file.isDirectory();  
             }
           }); 
          
          int nSum = 0;
          
          for(int nIdx = 0; nIdx < filearrDirectories.length; nIdx++)
          {
             File f = filearrDirectories[nIdx];
             File[] filearrEvents = f.listFiles(new FileFilter() {
                public boolean accept(File file)
                   {
                  	 return true;
                   }
             });
             nSum += filearrEvents.length;
             
          }
          
          return nSum;  
      }
      catch(Exception e)
        {
          ICSLogger.fatal(0,"SYSTEM","Error during call to getPersistedEventCount() for " + sPersistentStoreName + ".", e);
          return 0;
        }
   }
   
   
   /**
    * 
    * Converts queue events from the flat storage model to the hierarchical (time directory) storage model.
    */
   protected void reconcileFlatEvents()
   {
       try
         {
           File storeDir = new File(sPersistentStoreName);
           if (!storeDir.exists()) storeDir.mkdir();
           
           
           // Plain files directly in the store root belong to the older flat layout. Every one of
           // them is moved into a single new time directory.
           File arrFiles[] = storeDir.listFiles(new FileFilter() {
                public boolean accept(File file)
                   {
                  	 return file.isFile();
                   }
             }); ;
           
                 if(arrFiles.length > 0)  //transition from old file storage scheme, to new directory scheme...
                   {
                 	  SimpleDateFormat sdf = new SimpleDateFormat("yyDDDHHmm");
                       String sTimeDir = sdf.format(new Date());
                 	  
                       storeDir = new File(sPersistentStoreName + "/" + sTimeDir);
                       if(!storeDir.exists()) storeDir.mkdir();
                       
                       for(int nIdx = 0; nIdx < arrFiles.length; nIdx++)
	                     {    
                    	   File f = arrFiles[nIdx];
                    	   
	                       BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
	                       BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream( sPersistentStoreName + "/" + sTimeDir + "/" + f.getName()));
	                       int nBytesRead = 0;
	                       
	                       byte[] barrData = new byte[100000];
	                       while( (nBytesRead = bis.read(barrData)) != -1)
	                         {
	                          bos.write(barrData, 0, nBytesRead);
	                         }
	                       
	                       bos.flush();
	                       bos.close();
	                       bis.close();
	                      
	                       // The original is deleted only after the copy is complete, so an
	                       // interrupted copy leaves the source file in place.
	                       f.delete(); 
	                       
	                       ObjectInputStream is = null;
	                       try
	                         {
	                             is = new ObjectInputStream(new FileInputStream(sPersistentStoreName + "/" + sTimeDir + "/" + f.getName()));                            
	                         }
	                       catch(EOFException eofe)
	                         {
	                           if(is != null) is.close();
	                           ICSLogger.error("Could not deserialize queue file " +  sPersistentStoreName + "/" + sTimeDir + "/" + f.getName() + " due to 0 byte length. This file will need to be manually removed.");
	                           continue;
	                         }
		           
	 
	                       
	                       //fix the moniker name..
	                       try
   			                 {
	                         File newFile = new File(sPersistentStoreName + "/" + sTimeDir + "/" + f.getName());
	                         
	                         BaseQueueEvent o = (BaseQueueEvent) is.readObject(); 
	                         is.close();
	                         
	                         // The moniker is rewritten to the new canonical path so that later
	                         // deletes and reload checks point at the moved file.
	                         o.setPersistenceMoniker(newFile.getCanonicalPath());
	                         
	                         //now re-persist....
	                         FileOutputStream fos = new FileOutputStream(newFile);      
	                         ObjectOutputStream os = new ObjectOutputStream(fos);
                             os.writeObject(o);
                             os.close();
                             fos.close();
   			                 }
                         catch(Throwable t)
                           {
                             ICSLogger.warn(0L,"EEEQUEUE" ,"Attempted to deserialize an event from file [" + f.getName() + "] but was not able to fully deserialize the object.", t);
                           }
	                     }
                   }
               
         }
       catch(Throwable t)
         {
           ICSLogger.fatal(0L,"SYSTEM" ,"Error during call to reconcileFlatEvents() for " + sPersistentStoreName + ".", t);
         }
   }
   
   //timer to allow for execution...
   protected Timer mainTimer = null;
   
   //holds the collection and each individual object within the queue...
   protected ArrayList arrList = null; 
   
   //holds the collection this event queue is currently tracking for retry...
   protected ArrayList arrListRetry = new ArrayList();
 
   //hash map to hold timestamps for the the overall structure/queue processer...
   protected HashMap hashMapEntryTimestamps = new HashMap();

   //hash map for retry state...
   protected HashMap hashMapRetryState = new HashMap();
  
   //when the queue is initialized, the associated monikers are added into this structure for later removal when event is enqueued...
   protected HashMap hashMapQueueEventMonikers = new HashMap();
   
   //when the queue is initialized, the associated eventUID's are added into this structure for later use...
   protected HashMap hashMapEventUIDToMoniker = new HashMap();
   
   //base directory name for persistence....
   protected String sPersistentStoreName = null;
   
   //name of the queue...
   protected String sQueueName = null;
   
   //indicates queue status (enabled/running or paused/disabled state)
   protected boolean bEnabled = true;
   
   //indicates whether the timers are currently running...
   protected boolean bTimersRunning = false;
   
   //job level factory object which will be used to get EEEThread objects for specific method calls on items in the queue
   //via transfer of the serializable object...
   protected QueueEventJob queueEventJob = null;
   
   //the queue properties
   protected QueueProperties queueProps = null;
   
   //alert timer to check for queues which are not running
   protected QueueAlertTimer alertTimer = null;
   
   //sequence timer to check for queues which are getting backed up
   protected FileSequencer sequencerTimer = null;
   
   //holds the jvm properties for retrieval...
   protected ICSServiceProperties serviceProps = null;
   
   /**
    * This is the system property that supplies the server ID used in the store directory name.
    */
   protected static final String C_MANAGEDSERVERID = "ICSManagedServerID";
 
}
