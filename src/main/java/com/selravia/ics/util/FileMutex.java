package com.selravia.ics.util;

import com.selravia.ics.exceptions.NoLockException;
import com.selravia.ics.exceptions.TimeoutException;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 *  Usage:  FileMutex m = new FileMutex( location, mutexName );
 *  try { m.lock(); ... do synchronized stuff ... }
 *  finally { m.release(); }
 *  Or, with timeout:
 *  FileMutex m = new FileMutex( location, mutexName );
 *  try { m.lock( timeoutmsec ); ... do synchronized stuff ... }
 *  finally { m.release(); }
*/
public class FileMutex {
    public FileMutex( String location, String mutexname ) {
        // The lock is the file named mutexname + "ICS.Lck" in location. Exclusion rests on
        // File.createNewFile creating the file only if it does not exist.
        file = new File( location, mutexname + "ICS.Lck" );
    }

    public void lock() throws IOException {
        while( !obtainLock() );
    }

    public void lock( long timeout ) throws IOException, TimeoutException {
        long lStart = new Date().getTime();
        while( !obtainLock() ) {
            // The timeout is in milliseconds and is checked only after a failed attempt, so the
            // wait can overrun by about one poll.
            if( new Date().getTime() - lStart > timeout ) throw new TimeoutException( "Could not obtain mutex lock in the time specified" );
        }
    }
    
    public void release() throws NoLockException {
        // release() deletes the file only if this instance created it.
        if( held && file.exists() ) {
            held = false;
            if( !file.delete() )
                ICSLogger.error(0L, "SYSTEM", "FileMutex.release() - Deletion of lock file [ " + file + "] failed");
        }
        else throw new NoLockException( "There was no lock on this mutex" );
    }
    
    public File getLockFile() {
        return file;
    }
    
    private File file = null;
    private boolean held = false;
    
    private boolean obtainLock() throws IOException {
        if( file.createNewFile() )
            return held = true;
        else {
            // An interrupt only ends the sleep early, and the attempt repeats.
            try { Thread.sleep( 10 ); } catch( InterruptedException e ) {}
            return false;
        }
    }

}
