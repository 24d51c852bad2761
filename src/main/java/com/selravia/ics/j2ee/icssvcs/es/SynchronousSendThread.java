/*
 * Runs a SendEngine on its own thread, fed through a pipe from the caller. The constructor
 * connects a PipedInputStream to the caller's PipedOutputStream, clones the session objects and
 * builds the engine at once, so the caller can write to the pipe, call commit, poll isCompleted
 * and synchronize on getLock while run is sending. After the send, when a DSM key is set, run
 * checks the data store and marks the send complete in XLogTable if the submitted data was
 * committed.
 */
package com.selravia.ics.j2ee.icssvcs.es;

import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.db.datastorage.DataStorageResult;
import com.selravia.ics.j2ee.db.datastorage.ICSDataStore;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSessionData;
import com.selravia.ics.j2ee.util.ICSLogger;
import com.selravia.ics.sendengine.SendEngine;
import com.selravia.ics.sendengine.mailboxingobserver.MailboxingObserver;
import com.selravia.ics.sessioncontext.SessionContextFactory;
import com.selravia.ics.valueobjects.SendOptionData;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Date;

public class SynchronousSendThread extends Thread
{
	/**
	 * SynchronousThread - create SynchronousThread.
	 */
	public SynchronousSendThread(PipedOutputStream pos, ICSUserSession userSession, 
		ICSUserSessionData userSessionData, SendOptionData sod) throws IOException
	{
		super();
		
		// With a null stream no pipe is connected and the engine is built with a null input
		// stream.
		if (pos != null) this.pis = new PipedInputStream(pos);
		// The thread keeps clones of the session and its data, taken here, and run binds those
		// rather than the caller's objects.
		this.userSession = (ICSUserSession) userSession.clone();
		this.userSessionData = (ICSUserSessionData) userSessionData.clone();
		this.sod = sod;
		// Built here, not in run, so that commit() and isCompleted() reach the engine from the
		// start.
		this.sendEngine = new SendEngine(this.pis);
	}
	
	/**
	 * run - binds the session context, performs the send and, when a DSM key is set,
	 * marks the send complete if the submitted data was committed.
	 */
	public void run()
	{
		try
		{
			SessionContextFactory sessionCtxFact = SessionContextFactory.getInstance();
			sessionCtxFact.bindUserSession(this.userSession);
			sessionCtxFact.bindUserSessionData(this.userSession, this.userSessionData);
			
			MailboxingObserver mo = this.userSessionData.getMailboxingObserver();
			
			// The mailboxing observer is attached only around send; if send throws, control jumps
			// to the outer catch and the removal below is not reached.
			if (mo != null)
			{
				this.sendEngine.addMailboxingObserver(mo);
			}
			
			this.sendEngine.send();

			if (mo != null)
			{
				this.sendEngine.removeMailboxingObserver(mo);
			}
			
			// A non-null key only switches the check on; the lookup itself uses the original send
			// file key.
			if (this.sod.getDSMKey() != null)
			{
				try 
				{
					ICSDataStore icsds = new ICSDataStore(this.userSession.getUserNumber());
					DataStorageResult dsr = icsds.select(this.userSessionData.getOriginalSendFileKey());
					
					if (dsr.isCommitted()) 
					{
						XLogTable xlog = new XLogTable();
						xlog.lUserNo = this.userSession.getInternalUserNumber();
						xlog.lLogNo = this.userSession.getILog();
						xlog.cStatus = 'C'; // C for Complete.
						xlog.dtSessionEnd = new Date();
						xlog.ensureSendStatusComplete();
					}
					
					dsr.close();
				}
				catch (Exception e)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Send.sendImmediately - Could not determine if submitted data was committed or not for ");
					sb.append("send key: ");
					sb.append(this.userSessionData.getOriginalSendFileKey());
					sb.append(" due to: ");
					sb.append(e);
					ICSLogger.warn(this.userSession.getSessionID(), this.userSession.getUserNumber(), sb.toString(), e);
				}
			}
			
			return;
		}
		catch (Throwable t)
		{
			ICSLogger.fatal(this.userSession.getSessionID(), this.userSession.getUserNumber(), 
					"The system attempted to create an OTX send session with Enterprise but an error was encountered while doing so. The user was: " 
					+ this.userSession.getUserNumber() + " and the file was: " + this.userSession.getFileName() + ". ", t);
		}
	}
	
	/**
	 * commit - Tell the send engine that we're committed.
	 */
	public void commit()
	{
		// Commit failures are logged, never thrown to the caller.
		try
		{
			if (this.sendEngine != null)
			{
				this.sendEngine.setCommitted();
			}
		}
		catch (Throwable t)
		{
			ICSLogger.error("Could not invoke commit on SynchronousSendThread.", t);
		}
	}	
	
	/**
	 * isCompleted - Has the thread finished?
	 */
	public boolean isCompleted()
	{
		// A null engine also counts as completed, so a caller polling this method stops waiting
		// rather than looping.
		try
		{
			// The thread reports completed when the engine throws.
			if (this.sendEngine == null) return true;
			else return this.sendEngine.isCompleted();
		}
		catch (Throwable t) { return true; }
	}
	
	/**
	 * getLock - Get the send engine's lock.
	 */
	public Object getLock()
	{
		// Without an engine a new Object is returned on each call, so synchronizing on it excludes
		// no other thread.
		if (this.sendEngine != null)
		{
			return this.sendEngine.getLock();
		}
		else return new Object();
	}

	protected PipedInputStream pis = null;
	
	protected ICSUserSession userSession = null;
	protected ICSUserSessionData userSessionData = null;
	protected SendEngine sendEngine = null;
	protected SendOptionData sod = null;
}
