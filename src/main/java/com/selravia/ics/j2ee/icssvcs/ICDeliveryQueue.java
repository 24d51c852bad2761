package com.selravia.ics.j2ee.icssvcs;

import com.selravia.ics.callback.ICHandler;
import com.selravia.ics.exceptions.DeliveryQueueException;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.valueobjects.ICMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receive data delivery queue class. Queue will be terminated on first
 * delivery exception and will have to be recreated in order to reprocess
 * any queued deliveries.
 */
public class ICDeliveryQueue extends Thread
{
  /**
   * Used only when a negative maxDeliveryCallSecs is given. Zero is kept as given and disables the
   * per-callback timer.
   */
  private static final int C_DEFAULT_MAXCALLSECS = 300;
    /**
     * Default IC Handler buffer length for data delviery;
     */
  private static final int C_DEFAULT_BUFLEN = 2048;

  /**
   * Delivery thread terminate action for immediate termination.
   */
  private static final int C_TERMINATE_IMMEDIATE = 1;

  /**
   * Delivery thread terminate action for termination only on queue exhaustion.
   */
  private static final int C_TERMINATE_ONCOMPLETE = 2;

  /**
   * Reference to the ic handler being used
   */
  private ICHandler ichandler;

  /**
   * Max size of the buffer used to deliver data to the ic handler.
   */
  private int ichandlerMaxBufSize;

  /**
   * Actual queue storage
   */
  private List<ICDeliveryItem> queue = new ArrayList<ICDeliveryItem>();

  /**
   * Queue processing thread control to terminate thread
   */
  private int terminateAction = 0;

  /*** Queue thread control and error checking ***/

  /**
   * Last delivery exception caught.
   */
  private Exception lastException;

  /**
   * Queue ready flag set once delivery thread is running.
   */
  private boolean queueReady;

  /*** Queue maintenance variables ***/

  /**
   * Reference to the session for which deliveries are being processed.
   * Necessary for logging.
   */
  private ICSUserSession userSession;

  /**
   * Max number of queued items for delviery. Attempting to queue additional
   * items will block until smaller than maxQueuedItems are in the queue
   */
  private int maxQueueItems;

  /*** Session maintenance variables ***/

  /**
   * Object used as callback data for ic handler.
   */
  private long callbackData;

  /**
   * Maximum seconds allowed/expected for a single callback invocation on the
   * client handler. If the client does not return within this period of time
   * a timeout exception will cause processing for the session to be
   * terminated.
   */
  private int maxDeliveryCallSecs;

  /**
   * Timer used to control max time allowed for a single callback invocation
   * on the client.
   */
  private Timer deliveryQueueTimer;

  /**
   * Indicates whether the queue thread is processing items or has already
   * terminated.
   */
  private boolean queueIsRunning;
  
  /**
   * Indicate whether ichandler data is only delivered when its internal buffer
   * has filled from the input stream or delivered as soon as data can be read
   * from the input stream
   */
  private boolean blockUntilHandlerBuffFilled = true;

  /**
   * Inner class containing all information necessary to deliver a dataset
   * to a client site ic handler.
   */
  private class ICDeliveryItem
  {
    /**
     * Closed by the delivery thread once the item is taken off the queue, whether delivery
     * succeeds or fails. An item with a null stream gets no handler callbacks at all.
     */
    InputStream is;
    ICMetaData metaData;
    long logNumber;
  }

  /**
   * Delivery timer task for the current callback. Task will terminate
   * the session if the client has not returned from the current callback
   * within the maxDeliveryCallSecs period of time.
   */
  private class ICDeliveryTimerTask extends TimerTask
  {
    /**
     * Delivery queue reference to app session termination
     */
    private ICDeliveryQueue deliveryQueue;

    /**
     * Current delivery item being enforced by this timer task.
     */
    private ICDeliveryItem deliveryItem;

    /**
     * Delivery start time for the task
     */
    private long taskStart;
    
    /**
     * Constructor that requires a reference to the queue processing
     * thread and the current delivery item being enforced.
     * @param deliveryQueue Queue processing thread in order to terminate
     * @param deliveryItem Delivery item being processed.
     */
    public ICDeliveryTimerTask(ICDeliveryQueue deliveryQueue,
                               ICDeliveryItem deliveryItem)
    {
      this.deliveryQueue = deliveryQueue;
      this.deliveryItem = deliveryItem;

      // Used only to report the elapsed seconds in the timeout message.
      taskStart = System.currentTimeMillis();
    }

    /**
     * Thread invoked method which will terminate the queue processing and
     * assign an exception intended to kill off the session driving the
     * queue.
     */
    public void run()
    {
      // Runs on the Timer thread and does not interrupt the pending callback. The delivery thread
      // sees the termination only after the callback returns and it checks terminateAction.
      String sMsg =
          "ICSDeliveryMonitor - Callback invocation task time of [" +
          ((System.currentTimeMillis() - taskStart) / 1000) +
          "] seconds has passed maximum allowed time of [" +
          maxDeliveryCallSecs +
          "] seconds delivering content to client for RLOG [" +
          deliveryItem.logNumber + "]";

      ICSLogger.error(userSession.getSessionID(), userSession.getUserNumber(),
                      sMsg);

      // Holds the queue lock so the exception and the terminate flag are set together. Waiting
      // deliver and waitForDeliveryCompletion callers are woken so they can rethrow the exception.
      synchronized (deliveryQueue)
      {
        // set termination exception and terminate immediately
        deliveryQueue.lastException = new DeliveryQueueException(sMsg);
        deliveryQueue.terminateAction = C_TERMINATE_IMMEDIATE;
        deliveryQueue.notifyAll();
      }
    }
  }

  /**
   * Constructor receiving full tailoring of delivery queue functionality.
   * @param ichandler Handler receiving processed data
   * @param ichandlerMaxBufSize IC handler max data block length
   * @param userSession User Session for which this queue is processing.
   * @param maxQueueItems Max number of queued items before attempting to
   * add a new item blocks. The queue thread must reduce the number of queued
   * items to less than maxQueueItems before adding of new items can resume.
   * @param callbackData User data to associate with IC handler calls.
   * @param maxDeliveryCallSecs Maximum seconds allowed for each callback
   * invocation on the client. If the client does not return from a callback
   * within maxDeliveryCallSecs seconds, the delivery processing will be
   * terminated.
   */
  public ICDeliveryQueue(ICHandler ichandler, int ichandlerMaxBufSize,
                         ICSUserSession userSession, int maxQueueItems,
                         long callbackData, int maxDeliveryCallSecs)
  {
    // Defaults to filling the handler buffer before each onICData call.
    this (ichandler, ichandlerMaxBufSize, userSession, maxQueueItems, callbackData, maxDeliveryCallSecs, true);
  }

  public ICDeliveryQueue(ICHandler ichandler, int ichandlerMaxBufSize,
                         ICSUserSession userSession, int maxQueueItems,
                         long callbackData, int maxDeliveryCallSecs, boolean blockUntilHandlerBuffFilled)
  {
    this.ichandler = ichandler;
    this.ichandlerMaxBufSize = ichandlerMaxBufSize;
    this.userSession = userSession;
    this.maxQueueItems = maxQueueItems;
    this.callbackData = callbackData;
    this.maxDeliveryCallSecs = maxDeliveryCallSecs;
    this.blockUntilHandlerBuffFilled = blockUntilHandlerBuffFilled;

    // A non-positive size falls back to 2048 bytes, so readBytes is never handed an empty array.
    if (this.ichandlerMaxBufSize <= 0)
      this.ichandlerMaxBufSize = C_DEFAULT_BUFLEN;
    // Only negative values take the 300 second default. Zero means no timeout.
    if (this.maxDeliveryCallSecs < 0)
      this.maxDeliveryCallSecs = C_DEFAULT_MAXCALLSECS;

    ICSLogger.debug(userSession.getSessionID(), userSession.getUserNumber(),
                    "ICSDeliveryQueue created for user session with " +
                    "maxBufSize = " + this.ichandlerMaxBufSize +
                    ", maxQueueItems = " + this.maxQueueItems +
                    ", maxDeliveryCallSecs = " + this.maxDeliveryCallSecs +
                    ", blockUntilHandlerBuffFilled = " + this.blockUntilHandlerBuffFilled);
  }

  /**
   * Start method used primarily to pause current thread momentarily and
   * allow queue thread to enter waiting mode.
   */
  public void start()
  {
    // yield is only a scheduling hint. Nothing guarantees that run() has set queueReady or
    // queueIsRunning when this returns.
    super.start();

    // allow queue thread to enter waiting mode.
    Thread.yield();
  }

  /**
   * Data queue delivery thread processing method.
   */
  public void run()
  {
    // current item being delivered
    ICDeliveryItem deliveryItem;

    queueLoop:
    while (true)
    {
      try
      {
        // wait on queue thread until an active item is added to the queue
        // or the current queue thread is terminated
        synchronized (this)
        {
          // Set on every pass. waitForDeliveryCompletion returns at once while this is still
          // false.
          queueIsRunning = true;
          queueReady = true;

          // Waiting is skipped when a terminate request is already pending or items are already
          // queued, so neither is missed. A single wait is enough because the inner loop
          // rechecks the queue and comes back here when it is empty.
          if (queue.isEmpty() &&
              terminateAction != C_TERMINATE_IMMEDIATE &&
              terminateAction != C_TERMINATE_ONCOMPLETE)
            this.wait();

          // check terminate flag before doing ANYTHING
          if (terminateAction == C_TERMINATE_IMMEDIATE)
            break;
        }
      }
      catch (InterruptedException exInterrupted)
      {
        // An interrupt ends the thread. The exception is rethrown by the next deliver or
        // waitForDeliveryCompletion call.
        lastException = exInterrupted;
        break;
      }

      // if a valid stream item is in the queue, attempt to process queue
      while (true)
      {
        synchronized (this)
        {
          // check for queue termination.
          if (terminateAction == C_TERMINATE_IMMEDIATE)
            break queueLoop;

          // Items are taken in FIFO order, one at a time. The lock is released before any handler
          // call so deliver can keep queuing meanwhile.
          if (!queue.isEmpty())
          {
            // get next item to process from queue
            deliveryItem = queue.remove(0);

            // notify any threads that might be waiting for queue space
            notifyAll();
          }
          else
          {
            // if no items left, terminate processing or wait for another
            // item to be added to the queue
            if (terminateAction == C_TERMINATE_IMMEDIATE ||
                terminateAction == C_TERMINATE_ONCOMPLETE)
            {
              // On-complete termination ends the thread only once the queue is empty.
              break queueLoop;
            }

            // nothing to do, go back to waiting
            continue queueLoop;
          }
        }

        // process stream settings
        if (deliveryItem.is != null)
        {
          try
          {
            int bytesRead;
            byte[] buf;
            long dataBlockProcessTimeStart;
            long ttlmsProcessingDataBlocks;
            long ttlBytesDelivered;
            int ttlDeliveryBlocks;
            long dataBlockReadAndProcessStart;
            long dataBlockReadAndProcessStop;
            long deliveryFinished;
            StringBuffer sbMsg;
            long deliveryStart = 0;

            try
            {
              deliveryStart = System.currentTimeMillis();

              ICSLogger.info(userSession.getSessionID(),
                             userSession.getUserNumber(),
                             "ICSDeliveryQueue - Notifying client of ICStart for RLOG [" +
                             deliveryItem.logNumber + "], IC serviceref [" +
                             deliveryItem.metaData.getServiceRef() + "]");

              // output ic handler start
              startDeliveryTimer(deliveryItem);
              ichandler.onICStart(deliveryItem.metaData, deliveryItem.logNumber,
                                  callbackData);
              cancelDeliveryTimer();

              // Checked after every callback because the timer task may have fired while the
              // handler was running.
              if (terminateAction == C_TERMINATE_IMMEDIATE)
                break queueLoop;

              // setup buffer with desired ic handler buffer size.
              buf = new byte[ichandlerMaxBufSize];
              ttlBytesDelivered = 0;
              ttlDeliveryBlocks = 0;
              ttlmsProcessingDataBlocks = 0; 
              // Start of the read loop. It is used below to separate read time from callback time.
              dataBlockReadAndProcessStart = System.currentTimeMillis();

              // read data from dataset until eof
              while ( (bytesRead = readBytes(deliveryItem.is, buf, blockUntilHandlerBuffFilled)) != -1)
              {
                dataBlockProcessTimeStart = System.currentTimeMillis();
                ttlBytesDelivered += bytesRead;

                ICSLogger.debug(userSession.getSessionID(),
                                userSession.getUserNumber(),
                                "ICSDeliveryQueue - Sending IC data block of [" +
                                bytesRead + "] bytes to client for RLOG [" +
                                deliveryItem.logNumber + "]");

                startDeliveryTimer(deliveryItem);
                ichandler.onICData(buf, bytesRead, callbackData);
                cancelDeliveryTimer();
                ttlDeliveryBlocks++;

                if (terminateAction == C_TERMINATE_IMMEDIATE)
                  break queueLoop;

                ICSLogger.debug(userSession.getSessionID(),
                                userSession.getUserNumber(),
                                "ICSDeliveryQueue - Sent IC data block of [" +
                                bytesRead + "] bytes to client for RLOG [" +
                                deliveryItem.logNumber + "]");
                // Covers the logging and the onICData call for this block, not the read.
                ttlmsProcessingDataBlocks += System.currentTimeMillis() - dataBlockProcessTimeStart;
              }
              
              dataBlockReadAndProcessStop = System.currentTimeMillis();

              ICSLogger.info(userSession.getSessionID(),
                             userSession.getUserNumber(),
                             "ICSDeliveryQueue - Notifying client of ICEnd for RLOG [" +
                             deliveryItem.logNumber + "]");

              // send ic handler end of data
              startDeliveryTimer(deliveryItem);
              ichandler.onICEnd(callbackData);
              cancelDeliveryTimer();
              
              deliveryFinished = System.currentTimeMillis();
              
              // output stats
              sbMsg = new StringBuffer();
              sbMsg.append("ICSDeliveryQueue - Delivered IC for RLOG [");
              sbMsg.append(deliveryItem.logNumber);
              sbMsg.append("], IC serviceref [");
              sbMsg.append(deliveryItem.metaData.getServiceRef());
              sbMsg.append("] to client in [");
              sbMsg.append((deliveryFinished - deliveryStart));
              sbMsg.append("] ms. ");
              sbMsg.append("Total Delivery of [");
              sbMsg.append(ttlBytesDelivered);
              sbMsg.append("] bytes was delivered in [");
              sbMsg.append(ttlDeliveryBlocks);
              sbMsg.append("] blocks. ");
              sbMsg.append("Data blocks were processed and delivered in [");
              sbMsg.append(ttlmsProcessingDataBlocks);
              sbMsg.append("] ms. ");
              sbMsg.append("Data blocks were read in [");
              // Read time is loop time minus callback time. For example, a 1200 ms loop with 900
              // ms spent in callbacks reports 300 ms of reading.
              sbMsg.append(dataBlockReadAndProcessStop - dataBlockReadAndProcessStart - ttlmsProcessingDataBlocks);
              sbMsg.append("] ms.");

              ICSLogger.info(userSession.getSessionID(),
                             userSession.getUserNumber(),
                             sbMsg.toString());

              if (terminateAction == C_TERMINATE_IMMEDIATE)
                break queueLoop;
            }
            catch (Exception ex)
            {
              // Any failure, including one thrown by a handler callback, stops the whole queue.
              // Items still queued are not delivered.
              lastException = ex;
              ICSLogger.warn(userSession.getSessionID(),
                             userSession.getUserNumber(),
                             "ICSDeliveryQueue - Exception caught delivering content to client for RLOG [" +
                             deliveryItem.logNumber + "]", ex);

              // notify any threads waiting on the processing queue
              // so they can throw the caught exception
              synchronized (this)
              {
                notifyAll();
              }

              // stop the queue on the first delivery exception
              break queueLoop;
            }
          }
          finally
          {
            // close the input stream
            try
            {
              // Runs for every dequeued item, including when the loop is left through break
              // queueLoop.
              deliveryItem.is.close();
            }
            catch (Exception exIO) {}
          }
        }
      }
    }

    synchronized (this)
    {
      // A callback that threw skips its own cancelDeliveryTimer call, so any timer still armed is
      // cancelled here.
      cancelDeliveryTimer();
      queueIsRunning = false;
      // Wakes waitForDeliveryCompletion so it sees queueIsRunning false.
      notifyAll();
    }
  }

  /**
   * Method used to determine whether the queue has been started and is
   * ready to process data."
   * @returns true if the queue thread has started. False otherwise.
   */
  public boolean isQueueReady()
  {
    return queueReady;
  }

  /**
   * Enqueue dataset to be delivered to the client ic handler
   * @param is Input stream from which data will be delivered to client
   * ic handler.
   * @param metaData Metadata about is.
   */
  public void deliver(InputStream is, ICMetaData metaData, long logNumber)
      throws Exception
  {
    // get lock on processing queue data
    synchronized (this)
    {
      // throw any previous delivery exceptions
      if (lastException != null)
        throw lastException;

      // add item to queue, blocking if necessary until space is available
      while (maxQueueItems > 0 && queue.size() > maxQueueItems)
      {
        // A maxQueueItems of zero or less disables the limit. Waiting starts only once the queue
        // holds more than maxQueueItems items. The timed wait logs again and rechecks state every
        // 5 seconds even without a notify.
        ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
                       "ICSDeliveryQueue.deliver - Waiting for queue to clear, current queue size: " +
                       queue.size() + ", DeliveryQueueTimer Enabled: " +
                       (deliveryQueueTimer != null ? "true" : "false"));

        // wait 5 secs for queue thread to clear space
        this.wait(5000);

        // throw any new delivery exceptions that occurred during processing
        if (terminateAction == C_TERMINATE_IMMEDIATE || lastException != null)
        {
          ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
                         "ICSDeliveryQueue.deliver - DeliveryQueue termination request or delivery exception occurred, breaking out of wait loop for queue to clear.");
          
          try
          {
            // The stream will never be queued, so it is closed here rather than by the delivery
            // thread.
            is.close();
          }
          catch (Exception exIO) {}
          
          if (lastException != null)
            throw lastException;
          
          // On immediate termination with no exception, the item is dropped and the call returns
          // normally.
          return;
        }
      }

      ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
                     "ICSDeliveryQueue.deliver - Adding delivery item to queue for RLOG [" +
                     logNumber + "], IC serviceref [" + metaData.getServiceRef() + "]");

      // add delivery item to queue
      ICDeliveryItem item = new ICDeliveryItem();
      item.is = is;
      item.metaData = metaData;
      item.logNumber = logNumber;

      queue.add(item);

      // notify any thread waiting on adding to the queue that the
      // item has been added.
      this.notifyAll();
    }
  }

  /**
   * This method blocks until the queueIsRunning flag is false.
   */
  public void waitForDeliveryCompletion()
      throws Exception
  {
    // get lock on processing queue data
    synchronized (this)
    {
      // isAlive ends the wait if the thread has died. queueIsRunning is false both before run()
      // first takes the lock and after it finishes.
      while (isAlive() && queueIsRunning)
      {
        ICSLogger.info(userSession.getSessionID(), userSession.getUserNumber(),
                       "ICSDeliveryQueue.waitForDeliveryCompletion - Waiting for remaining items to be delivered, current queue size: " +
                       queue.size() + ", DeliveryQueueTimer Enabled: " +
                       (deliveryQueueTimer != null ? "true" : "false") +
                       ", Terminate Action: " + terminateAction);

        // wait 5 secs for queue thread to clear queue
        this.wait(5000);

        // throw any new delivery exceptions that occurred during processing
        if (terminateAction == C_TERMINATE_IMMEDIATE || lastException != null)
        {
          // On immediate termination with no exception, this returns without waiting for the
          // thread to end.
          if (lastException != null)
            throw lastException;

          return;
        }

      }
    }
  }

  /**
   * Returns last exception caught by delivery thread
   * @return Last exception caught by delivery thread
   */
  public Exception getLastException()
  {
    return lastException;
  }

  /**
   * Terminate this delivery queue. Terminate action is only the loop control
   * where the terminate method sets the flag indicating the termination type,
   * but does not actually terminate the queue. The run method checks this
   * value and terminates at the appropriate time.
   * @param immediate TRUE indicates queue should terminate immediately,
   * FALSE indicates queue should terminate after all remaining queued items
   * have been delivered.
   */
  public void terminate(boolean immediate)
  {
    synchronized (this)
    {
      // Immediate takes effect once the callback in progress returns. On-complete lets the thread
      // drain the remaining queue first. A later call overwrites an earlier one.
      terminateAction = immediate ? C_TERMINATE_IMMEDIATE :
          C_TERMINATE_ONCOMPLETE;

      // queue is already started, so notify to end wait
      this.notifyAll();
    }
  }

  /**
   * Starts the delivery item timer for the deliveryItem if the max delivery
   * period is > 0
   * @param deliveryItem Delivery item to monitor
   */
  private void startDeliveryTimer(ICDeliveryItem deliveryItem)
  {
    // Each callback gets a new Timer, and so a new timer thread, cancelled when the callback
    // returns. The delay is in ms, e.g. 300 seconds schedules at 300000.
    if (maxDeliveryCallSecs > 0)
    {
      // create delivery timer
      deliveryQueueTimer = new Timer();

      // start deliery timer task
      deliveryQueueTimer.schedule(new ICDeliveryTimerTask(this, deliveryItem),
                                  maxDeliveryCallSecs * 1000);
    }
  }

  /**
   * Cancels the delivery queue timer if the delviery queue timer is active
   */
  private void cancelDeliveryTimer()
  {
    if (deliveryQueueTimer != null)
    {
      // cancel discards the scheduled task, so a timer that has not fired yet never terminates the
      // queue.
      deliveryQueueTimer.cancel();
      deliveryQueueTimer = null;
    }
  }

  /** 
   * Read bytes from an input stream into the specified byte array, optionally
   * ensuring that the maximum number of bytes are read before returning.
   *         
   * @param is An open InputStream object.             
   * @param b An byte array to be filled.
   * @param blockUntilFilled Indicator used to determine whether read continues 
   *                         until all bytes in the array are filled or whether 
   *                         return occurs after a single input stream read.               
   * @return The number of bytes read from the input stream or -1 if no more
   *         bytes are available from the input stream
   */  
  private int readBytes(InputStream is, byte[] b, boolean blockUntilFilled) throws IOException
  { 
    int ttlBytesRead = 0;
    int bytesRead = -1;
    
    if (b != null && is != null)
    {        
      // In fill mode, reads repeat until the buffer is full or EOF. Otherwise the first read is
      // returned as is. With a 2048 byte buffer and reads of 500, 1000, then EOF, fill mode
      // returns 1500 then -1, while single-read mode returns 500, 1000, then -1.
      while ((bytesRead = is.read(b, ttlBytesRead, b.length - ttlBytesRead)) != -1) 
      {           
        ttlBytesRead += bytesRead;
        if (!blockUntilFilled || ttlBytesRead == b.length)
          break;       
      }
    }  
    
    // Zero bytes read, whether at EOF or because of a null stream or buffer, maps to -1. A partial
    // buffer before EOF is returned as data, and the next call returns -1.
    return ttlBytesRead == 0 ? -1 : ttlBytesRead;
  }
}
