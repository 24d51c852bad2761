package com.selravia.ics.j2ee.icssvcs;

import com.selravia.ics.callback.ICHandler;
import com.selravia.ics.exceptions.ReceiveException;
import com.selravia.ics.exceptions.UserAuthenticationException;
import com.selravia.ics.j2ee.db.XLogTable;
import com.selravia.ics.j2ee.ejb.icssvcs.ICSUserSession;
import com.selravia.ics.valueobjects.RecvOptionData;

import java.io.OutputStream;

/**
 * Io interface for the receipt of business data.
 * <p/>
 * <p/>
 * <DL>
 * <DT><B>Exceptions:</B></DT>
 * <DD>ReceiveException - Receive processing failed</DD>
 * <DD>UserAuthentiationException - User has not been authenticated</DD>
 * </DL>
 */
public interface IReceive
{
    /**
     * Implementations come from ICSSvcsFactory.getReceiveService, which always returns a new
     * Receive regardless of the service type.
     */
    void receive (OutputStream os, ICSUserSession icsSession, int protocol,
            RecvOptionData ro, String[] entities, XLogTable xLog,
            ReceiveInfo recvInfo, ICHandler handler, int recvBufSize,
            long callbackData ) throws UserAuthenticationException,
            ReceiveException;
}
