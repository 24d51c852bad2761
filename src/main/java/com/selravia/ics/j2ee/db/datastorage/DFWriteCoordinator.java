package com.selravia.ics.j2ee.db.datastorage;

import com.selravia.ics.j2ee.db.ArcdomainTableHelper;
import com.selravia.ics.j2ee.db.CatalogTableHelper;
import com.selravia.ics.j2ee.db.DataFileMapTable;
import com.selravia.ics.j2ee.util.ICSLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * This is used by data storage to provide an OutputStream that will
 * buffer data to be written. When the caller closes the stream, this
 * will detect that and will write the buffer to the repository appropriately.
 * From a design perspective, we could probably have done a lot of this work
 * within the {@link DataStorageResult} object, but the workflow is a bit cleaner
 * and more understandable to have the writing done outside of the bean.
 */
public class DFWriteCoordinator extends OutputStream {

    /**
     * The full integrity check runs when a path's check count is a multiple of 50. A path not yet
     * seen counts 0, so its first write is checked. The reset sets the count to 1 and the
     * increment then makes it 2, so after that the check repeats on every 49th write (writes 1,
     * 50, 99, ...).
     */
    private static final int C_PHYSICAL_CORRUPTION_CHECK_MILEMARKER = 50;
    /**
     * Once lBytesBuffered reaches this many bytes, later writes go to an InputStreamPager instead
     * of the in-memory buffer.
     */
    private static final int C_LARGE_FILE_WATERMARK = 10000000;            // 10 MB

    private static String C_WRITE_WRITERECSTART = "C_WRITE_WRITERECSTART";
    private static String C_WRITE_WRITEBLOCK = "C_WRITE_WRITEBLOCK";
    private static String C_WRITE_WRITERECEND = "C_WRITE_WRITERECEND";
    private static String C_WRITE_WRITENULLS = "C_WRITE_WRITENULLS";
    private static String C_WRITE_WRITELINK = "C_WRITE_WRITELINK";
    private static String C_WRITE_GETWRITER = "C_WRITE_GETWRITER";

    private static String C_SUM_POSTFIX = "_SUM";
    private static String C_COUNT_POSTFIX = "_COUNT";
    private static String C_MAX_POSTFIX = "_MAX";
    private static String C_GTE100_POSTFIX = "_GTE100";

    private static final String C_PERFORMANCE_LOGGING_SEMAPHORE = "C_PERFORMANCE_LOGGING_SEMAPHORE";

    /**
     * Flags the start of a new block.
     */
    boolean bStartingNewBlock = true;

    /**
     * This is used to determine whether we've written enough data to be close to
     * writing a pointer (which will need to get written).
     */
    long nTotalBytesWritten = 0;

    /**
     * This is used to save the key. We'll write this to the data file
     * along with the buffer at the time we're told it's time to
     * close the stream.
     */
    String sKey = null;

    /**
     * Save this.
     */
    String sCanonicalDBFPath = null;

    /**
     * Save this.
     */
    String sUserNumber = null;

    /**
     * This is the buffer we'll use to hold the data before we write it to the
     * archive on the close.
     */
    ByteArrayOutputStream barrosDataBuffer = null;

    /**
     * Save this.
     */
    DataStorageManager dsmParent = null;

    /**
     * Save this.
     */
    long lBytesBuffered = 0;

    /**
     * For larger files, we'll use a more complicated "pager", so we can write pages out to disk.
     */
    InputStreamPager pager = null;

    private static long lPerformanceCount = 0;

    /**
     * Constructor.
     */
    DFWriteCoordinator(String sSrvcRef, DataStorageManager parent) throws IOException {
        sKey = sSrvcRef;
        // Every write lands in this buffer until the watermark is reached; pager stays null until
        // then.
        barrosDataBuffer = new ByteArrayOutputStream();
        dsmParent = parent;
    }

    /**
     * Needed internally to set it so that it can be used in the writer thread.
     */
    protected void setUserNumber(String sUserNumber) {
        this.sUserNumber = sUserNumber;
    }

    /**
     * Writes the buffered data to the data file.
     */
    public void close() throws IOException {

        // Taken before waiting for the file lock, so the 30-second warning below includes time
        // spent blocked behind other writers.
        long lCurrentMillis = System.currentTimeMillis();

        // This will not be synchronized.. We want this to happen on this thread...
        nTotalBytesWritten = 0;

        // Go get our writer.
        WriterWrapper ww = dsmParent.getWriter();

        // Save off its moniker.
        sCanonicalDBFPath = ww.sMoniker;

        // Save off its random access file object.
        RandomAccessFile rafDataFile = ww.rafWriter;

        // Flush the buffers..
        flush();

        // Pad 'er up so that human logs are easier to read.
        StringBuffer sbBuf = new StringBuffer();
        sbBuf.append( "                  " );
        sbBuf.append( sKey );
        // Keeps only the last 18 characters, so the key is right-aligned in 18 spaces, e.g. "AB12"
        // becomes 14 spaces then "AB12", and a longer key loses its leading characters. The
        // writers count each block header as 3 + 18 = 21 bytes, so this width keeps every block at
        // 5120 bytes. This local hides the field sKey, which stays unpadded; the padded one is
        // what gets written and stored.
        String sKey = sbBuf.substring( sbBuf.length() - 18, sbBuf.length() );
        ICSLogger.debug( "DSM committing [" + sKey + "]" );

        // Synch on the file so that we can write to it.
        synchronized( rafDataFile ) {

            // If this file is corrupted, then the file will be roped off and rebuilt.
            if( dsmParent.isMarkedAsCorrupted( sCanonicalDBFPath ) ) {

                // Throw an exception.
                throw new IOException( sCanonicalDBFPath + " has been marked as corrupted and must be rebuilt." );

            }

            /**
             * If we're actually paging, then we'll need to use the free form pager method. For smaller files, this
             * can be done all via buffered memory.
             */
            if( pager != null ) {

                // Closed before writing because writeViaPager reads the temp file and compares its
                // length with lBytesBuffered.
                pager.close();

                writeViaPager( rafDataFile, ww, sCanonicalDBFPath, pager, sKey, sUserNumber );

            // else, we write straight from the in-memory buffer.
            } else {

                // The copy is taken inside the lock; its length must equal lBytesBuffered or the
                // write is refused.
                writeViaBuffer( rafDataFile, ww, sCanonicalDBFPath, barrosDataBuffer.toByteArray(), sKey, sUserNumber );

            }

        }

        long lNowMillis = System.currentTimeMillis();

        // 30 * 1000 = 30,000 ms; only logged, the write itself is not affected.
        if( lNowMillis - lCurrentMillis >= ( 30 * 1000 ) ) {

            ICSLogger.warn( "DSM.close elapsed time exceeded 30 seconds: " + ( lNowMillis - lCurrentMillis ) + " ms." );

        }

    }

    /**
     * See if there's anything we need to flush.
     */
    public void flush() throws IOException {
        barrosDataBuffer.flush();
    }

    /**
     * Pass through to fill the buffer for handling before we write on the close.
     */
    public void write(byte[] b) throws IOException {
        write( b, 0, b.length );
    }

    /**
     * Pass through to fill the buffer for handling before we write on the close.
     */
    public void write(byte[] b, int off, int len) throws IOException {

        // The write that crosses the watermark still goes to memory; the switch happens on the
        // next write, seeding the pager with everything buffered so far. lBytesBuffered keeps
        // counting across both modes.
        if( ( pager == null ) && ( lBytesBuffered >= C_LARGE_FILE_WATERMARK ) ) {

            // Flush out what is currently there right now..
            flush();

            // Pass what we have.
            pager = new InputStreamPager( barrosDataBuffer.toByteArray() );

        }

        if( pager != null ) {

            // Write it to our pager.
            pager.write( b, off, len );

        } else {

            // Just put this into our buffer. No reason to auto-flush.
            barrosDataBuffer.write( b, off, len );

        }

        // We only do this piecemeal. We don't drain this except when we do close().
        lBytesBuffered += len;

    }

    /**
     * Pass through to fill the buffer for handling before we write on the close.
     */
    public void write(int b) throws IOException {
        // Only the low 8 bits of b are kept, as OutputStream requires.
        byte[] barrVal = new byte[1];
        barrVal[0] = (byte) b;
        write( barrVal, 0, 1 );
    }

    /**
     * This determines whether or not a write of this size would pass the file size limit.
     */
    protected boolean willExceedCriticalSize( long lRAFOffset, long nDataLength ) {
        // Uses the file length before the write plus the raw data length, not the padded block
        // bytes, so a record is always written in full and the roll happens afterwards.
        return ( lRAFOffset + nDataLength > DataStorageManager.lFileSizeLimit );        
    }

    /**
     * Reusable code to handle the roll and re-write in case of data corruption.
     * @param sCanonicalDBFPath      :  The corrupted data file.
     * @param filelock               :  The lock to release.
     * @param barrData               :  The byte array to be written.
     * @param sKey                   :  The service ref to write under.
     * @param sUserNumber            :  The user number to write under.
     * @return                       :  The data file the data was re-written to.
     */
    protected String performCorruptionTrap( String sCanonicalDBFPath, FileLock filelock, byte[] barrData, String sKey, String sUserNumber ) throws IOException {

        // Called with the data still unwritten; the record goes to a new file instead of this one.
        ICSLogger.fatal( "Data file appears to be corrupted. Data write aborted. Please run rebuild utility to repair the data file." );

        // Let's get a new filename, so we can re-write what we had here.
        try {

            // Get a new file to write to.
            String sNewCanonicalDBFPath = dsmParent.getNewWorkingDataFile( sCanonicalDBFPath );

            DataStorageManager newDSM = null;

            try {

                // Unlock it.
                if( filelock != null ) {
                    // Released before rolling so the old file is not held while the roll runs.
                    filelock.release();
                }

                // Roll the files.
                newDSM = DataStorageManager.rollFiles( sCanonicalDBFPath, sNewCanonicalDBFPath );

            } catch( Exception e ) {

                ICSLogger.fatal( "Failed to roll the DBF file.", e );

                // Bail.
                throw new IOException( e.getMessage() );

            }

            // Get the data result.
            DataStorageResult dsr = newDSM.insert( sKey );

            // Grab the output stream and write our data to it.
            OutputStream os = dsr.getOutputStream();

                // Pass on the user number.
                ( (DFWriteCoordinator) os ).setUserNumber( sUserNumber );

                // Now write this.
                os.write( barrData );

            // Write and close the stream, so that all is flushed.
            os.close();

            // The key passed in is already 18 characters, so the new coordinator's close pads it
            // to the same value. The returned path is the file now holding the record.
            sCanonicalDBFPath = dsr.getCanonicalDBFPath();

            return sCanonicalDBFPath;

        } catch( Exception e ) {

            ICSLogger.fatal( "Could not roll the DBF file.", e );

            // Bail.
            throw new IOException( e.getMessage() );

        }

    }

    /**
     * Reusable code to handle the roll and re-write in case of data corruption via paging.
     * @param sCanonicalDBFPath      :  The corrupted data file.
     * @param filelock               :  The lock to release.
     * @param pager                  :  The pager to be written.
     * @param sKey                   :  The service ref to write under.
     * @param sUserNumber            :  The user number to write under.
     * @return                       :  The data file the data was re-written to.
     */
    protected String performCorruptionTrap( String sCanonicalDBFPath, FileLock filelock, InputStreamPager pager, String sKey, String sUserNumber ) throws IOException {

        ICSLogger.fatal( "Data file appears to be corrupted. Data write aborted. Please run rebuild utility to repair the data file." );

        // Let's get a new filename, so we can re-write what we had here.
        try {

            // Get a new file to write to.
            String sNewCanonicalDBFPath = dsmParent.getNewWorkingDataFile( sCanonicalDBFPath );

            DataStorageManager newDSM = null;

            try {

                // Unlock it.
                if( filelock != null ) {
                    filelock.release();
                }

                // Roll the files.
                newDSM = DataStorageManager.rollFiles( sCanonicalDBFPath, sNewCanonicalDBFPath );

            } catch( Exception e ) {

                ICSLogger.fatal( "Failed to roll the DBF file: " + sCanonicalDBFPath, e );

                // Bail.
                throw new IOException( e.getMessage() );

            }

            // Get the data result.
            DataStorageResult dsr = newDSM.insert( sKey );

            // Grab the output stream and write our data to it.
            OutputStream os = dsr.getOutputStream();

                // Pass on the user number.
                ( (DFWriteCoordinator) os ).setUserNumber( sUserNumber );

                int nBytesReadHere = 0;
                // Copies the paged temp file into the new stream; the new coordinator counts these
                // bytes and may page them again if they pass the watermark.
                byte[] barrBuffer = new byte[ 10000 ];

                // Get the file.
                BufferedInputStream bis = new BufferedInputStream( new FileInputStream( pager.getTempFile() ) );

                // Copy the paged file across.
                while( ( nBytesReadHere = bis.read( barrBuffer ) ) != -1 ) {

                    // Write the new bytes.
                    os.write( barrBuffer, 0, nBytesReadHere );

                }

                // Close up.
                bis.close();

            // Write and close the stream, so that all is flushed.
            os.close();

            sCanonicalDBFPath = dsr.getCanonicalDBFPath();

            return sCanonicalDBFPath;

        } catch( Exception e ) {

            ICSLogger.fatal( "Could not roll the DBF file: " + sCanonicalDBFPath, e );

            // Bail.
            throw new IOException( e.getMessage() );

        }

    }

    /**
     * Controlled total management.
     */
    static Map mapWriteTotals = Collections.synchronizedMap( new HashMap() );
    /**
     * Both maps are per path and held only in memory; a path missing from a map counts as 0.
     */
    static Map mapCorruptionCheckTotals = Collections.synchronizedMap( new HashMap() );

    protected void incrementWriteCount( String sCanonicalDBFPath, long lBytesWritten ) {

        Long lObj = (Long) mapWriteTotals.get( sCanonicalDBFPath );

        if( lObj != null ) {
            mapWriteTotals.put( sCanonicalDBFPath, new Long( lObj.longValue() + lBytesWritten ) );
        } else {
            mapWriteTotals.put( sCanonicalDBFPath, new Long( lBytesWritten ) );
        }

    }

    protected long getWriteCount( String sCanonicalDBFPath ) {

        Long lObj = (Long) mapWriteTotals.get( sCanonicalDBFPath );

        if( lObj != null ) {
            return lObj.longValue();
        } else {
            return 0;
        }

    }

    protected void incrementCorruptionCheckCount( String sCanonicalDBFPath ) {

        Long lObj = (Long) mapCorruptionCheckTotals.get( sCanonicalDBFPath );

        if( lObj != null ) {
            mapCorruptionCheckTotals.put( sCanonicalDBFPath, new Long( lObj.longValue() + 1 ) );
        } else {
            mapCorruptionCheckTotals.put( sCanonicalDBFPath, new Long( 1 ) );
        }

    }

    protected long getCorruptionCheckCount( String sCanonicalDBFPath ) {

        Long lObj = (Long) mapCorruptionCheckTotals.get( sCanonicalDBFPath );

        if( lObj != null ) {
            return lObj.longValue();
        } else {
            return 0;
        }

    }

    protected void resetCorruptionCheckCount( String sCanonicalDBFPath ) {

        // Set to 1 rather than 0 so the next modulo test does not match straight away.
        mapCorruptionCheckTotals.put( sCanonicalDBFPath, new Long( 1 ) );

    }

    /**
     * Internal helper.
     */
    protected void writeViaBuffer( RandomAccessFile rafWriter, WriterWrapper ww, String sCanonicalDBFPath, byte[] barrData, String sKey, String sUserNumber ) throws IOException {

        // Record the current start time.
        long lStartTime = System.currentTimeMillis();

        // Need this to traverse through the data.
        int nLastIdx = 0;
        int nDataBytesWritten = 0;
        long lCummulativeBytesWritten = 0;
        boolean bHasWrittenData = false;
        long lOffset = 0;
        long lInitialStartOffset = 0;

        // Links are 10 zero-padded digits, so a full block is 21 header + 5089 data + 10 link =
        // 5120 bytes.
        DecimalFormat df = new DecimalFormat( "0000000000" );

        FileLock filelock = null;

        try {

            // Periodically run a full integrity check on the file.
            if( ( getCorruptionCheckCount( sCanonicalDBFPath ) % C_PHYSICAL_CORRUPTION_CHECK_MILEMARKER ) == 0 ) {

                // Reset the counter.
                resetCorruptionCheckCount( sCanonicalDBFPath );

                // If this check fails, the record goes to a rolled file and nothing is written
                // here.
                if( !dsmParent.performFileLevelIntegrityCheck( ww.rafWriter, ww.sMoniker, true ) ) {

                    // We know otherwise it's corrupt.
                    // Re-write and re-set the Canonical DBF path.
                    sCanonicalDBFPath = performCorruptionTrap( sCanonicalDBFPath, filelock, barrData, sKey, sUserNumber );

                    // Kill.
                    return;

                }

            // Else, if the bytes written so far do not end on a block boundary.
            } else if( ( getWriteCount( sCanonicalDBFPath ) % ( 4 * 1280 ) ) != 0 ) {

                // Roll and re-write.
                sCanonicalDBFPath = performCorruptionTrap( sCanonicalDBFPath, filelock, barrData, sKey, sUserNumber );

                // Kill.
                return;

            }

            // Increment.
            incrementCorruptionCheckCount( sCanonicalDBFPath );

            // Taken inside the lock on the file, so no other writer can move the end of the file
            // before the record starts here.
            File fForOffset = new File( sCanonicalDBFPath );

            // Get the current offset. We'll save this in our DB.
            long lRAFOffset = fForOffset.length();
            // The record's first block starts at the current end of file; this offset is what the
            // DFMAP row stores.
            lInitialStartOffset = lRAFOffset;

            // Ensure that the buffered byte array matches the summing, otherwise we may be writing corrupted data.
            if( lBytesBuffered != barrData.length ) {

                // Log this.
                ICSLogger.fatal( "Buffer length does not match summed byte count. lBytesBuffered was [" + lBytesBuffered + "] and barrData.length was [" + barrData.length + "]" );

                // Bail; the outer handler marks the file as corrupted.
                throw new IOException( "Buffer length does not match summed byte count. lBytesBuffered was [" + lBytesBuffered + "] and barrData.length was [" + barrData.length + "]" );

            }

            // An empty payload still gets one block: header 21 + end marker 3 + 5096 nulls = 5120
            // bytes. The loop below does not run.
            if( barrData.length == 0 ) {

                ICSLogger.warn( "Received 0-byte file to store for key [" + sKey + "]" );

                // This is the record start marker.
                rafWriter.write( "~%~".getBytes() );

                incrementWriteCount( sCanonicalDBFPath, 3 );

                // Write the key.
                rafWriter.write( sKey.getBytes() );

                incrementWriteCount( sCanonicalDBFPath, sKey.length() );

                // Signify this. This is used to detect when we need to write an "end pointer".
                nTotalBytesWritten = nTotalBytesWritten + 21;

            }

            // Example: 12,000 bytes gives three blocks. The first two are 21 + 5089 + a 10-byte
            // link. The last is 21 + 1822 + 3 marker + 3274 nulls. That totals 15,360 bytes.
            while( nDataBytesWritten < barrData.length ) {

                // A full block holds the 21-byte header and 5089 data bytes, followed by a 10-digit link.
                if( nTotalBytesWritten == 5110 ) {

                    // Block is full; write the offset of the next block.
                    String sLink = df.format( lOffset + 5120 + lRAFOffset );

                    // Written only when another block follows, so the last block has no link and
                    // the end marker takes its place. In the 12,000-byte example the links read
                    // lRAFOffset + 5120 and lRAFOffset + 10240.
                    rafWriter.write( sLink.getBytes() );

                    incrementWriteCount( sCanonicalDBFPath, sLink.length() );

                    // Zero it.
                    nTotalBytesWritten = 0;

                }

                // Every block after the first moves the offset on by one block.
                if( bHasWrittenData ) {

                    // The first pass leaves lOffset at 0, so each link points one block past the
                    // block it ends.
                    lOffset += 5120;

                }

                // This is the record start marker. This is written for the 1st record and each record after that.
                rafWriter.write( "~%~".getBytes() );

                incrementWriteCount( sCanonicalDBFPath, 3 );

                // Write the key.
                rafWriter.write( sKey.getBytes() );

                incrementWriteCount( sCanonicalDBFPath, sKey.length() );

                // Signify this. This is used to detect when we need to write an "end pointer".
                nTotalBytesWritten = nTotalBytesWritten + 21;

                // Now write the record to file. Max of 5089 must be written.
                int nBytesToWrite = barrData.length - nDataBytesWritten;

                // 5089 = 5120 - 21 header - 10 link.
                if( nBytesToWrite > 5089 ) {
                    nBytesToWrite = 5089;
                }

                rafWriter.write( barrData, nLastIdx, nBytesToWrite );

                incrementWriteCount( sCanonicalDBFPath, nBytesToWrite );

                // Update our pointers.
                nLastIdx = nLastIdx + nBytesToWrite;
                nDataBytesWritten = nDataBytesWritten + nBytesToWrite;
                nTotalBytesWritten = nTotalBytesWritten + nBytesToWrite;

                // At least one block has now been written.
                bHasWrittenData = true;

            }

            // This is to mark the end of the current "record". Aka all blocks written, part of the same "file".
            rafWriter.write( "%~%".getBytes() );

            incrementWriteCount( sCanonicalDBFPath, ( "%~%".length() ) );

            nTotalBytesWritten = nTotalBytesWritten + "%~%".length();

            // When data was written, the last block holds at most 5110 + 3 = 5113 bytes, so there
            // are at least 7 nulls. Exact multiples of 5089 also end with 7 nulls and no link.
            int nRequiredPadding = (int) ( 5120 - nTotalBytesWritten );

            // Pad this guy.
            if( nRequiredPadding > 0 ) {

                byte[] barrNulls = new byte[ nRequiredPadding ];
                rafWriter.write( barrNulls );

                incrementWriteCount( sCanonicalDBFPath, barrNulls.length );

            }

            // Release the lock, if one is held.
            if( filelock != null ) {
                filelock.release();
                filelock = null;
            }

            // Write this.
            try {

                // Give it the default. This may get overwritten by the domain's retention policy.
                String sRetentionPolicy = "2WKS";
                ArcdomainTableHelper arcdomtblhlpr = new ArcdomainTableHelper();

                // Keeps "2WKS" unless the domain row for the internal user number is found.
                if( arcdomtblhlpr.select( CatalogTableHelper.getInternalUserNumber( sUserNumber ) ) ) {
                    sRetentionPolicy = arcdomtblhlpr.sRetentionPolicy;
                }

                // Update the file base.
                DataFileMapTable dfmaptbl = new DataFileMapTable();

                dfmaptbl.sIntServiceRef = sKey;
                dfmaptbl.sFileName = sCanonicalDBFPath;
                dfmaptbl.sRetentionPolicy = sRetentionPolicy;
                // The start of the first block, not of the end marker.
                dfmaptbl.lOffset = lInitialStartOffset;

                // Write the info out to this table.
                dfmaptbl.insert();

                ICSLogger.debug( "DSM commit for [" + sKey + "]" );

            } catch( Exception e ) {

                ICSLogger.fatal( "Received error during write of DFMAP table.", e );

                // Bail; the outer handler marks the file as corrupted.
                throw new IOException( e.getMessage() );

            }

            // If this write takes the file past its size limit, roll the files.
            if( willExceedCriticalSize( lRAFOffset, barrData.length ) ) {

                // Runs after the DFMAP row is inserted, so the record stays mapped to the file it
                // was written to.
                rollFilesDueToMaxSize( sCanonicalDBFPath, filelock, sKey, sUserNumber );

            }

        } catch( Exception e ) {

            // Every failure in this method, including a failed roll, quarantines the path before
            // the IOException reaches close().
            ICSLogger.fatal( "Exception received in DSM writer thread. The data file is being quarantined for safety.", e );

            // Remark the file as corrupted.
            dsmParent.markAsCorrupted( sCanonicalDBFPath );

            // Bail immediately after remarking the file as corrupted.
            throw new IOException( e.getMessage() );

        } finally {

            // Unlock it.
            if( filelock != null ) {
                filelock.release();
            }

            if( dsmParent != null ) {
                // Runs on every exit, including the early returns after a corruption trap.
                dsmParent.releaseFile( sCanonicalDBFPath );
            }

        }

    }

    /**
     * Internal helper.
     */
    protected void writeViaPager( RandomAccessFile rafWriter, WriterWrapper ww, String sCanonicalDBFPath, InputStreamPager pager, String sKey, String sUserNumber ) throws IOException {

        // Need this to traverse through the data.
        int nLastIdx = 0;
        int nDataBytesWritten = 0;
        long lCummulativeBytesWritten = 0;
        boolean bHasWrittenData = false;
        long lOffset = 0;
        long lInitialStartOffset = 0;

        DecimalFormat df = new DecimalFormat( "0000000000" );

        BufferedInputStream bis = null;

        FileLock filelock = null;

        try {

            // Periodically run a full integrity check on the file.
            if( ( getCorruptionCheckCount( sCanonicalDBFPath ) % C_PHYSICAL_CORRUPTION_CHECK_MILEMARKER ) == 0 ) {

                // Reset the counter.
                resetCorruptionCheckCount( sCanonicalDBFPath );

                if( !dsmParent.performFileLevelIntegrityCheck( rafWriter, ww.sMoniker, true ) ) {

                    // Re-write and re-set the Canonical DBF path.
                    sCanonicalDBFPath = performCorruptionTrap( sCanonicalDBFPath, filelock, pager, sKey, sUserNumber );

                    // Kill.
                    return;

                }

            // Else, if the bytes written so far do not end on a block boundary.
            } else if( ( getWriteCount( sCanonicalDBFPath ) % ( 4 * 1280 ) ) != 0 ) {

                // Roll and re-write.
                sCanonicalDBFPath = performCorruptionTrap( sCanonicalDBFPath, filelock, pager, sKey, sUserNumber );

                // Kill.
                return;

            }

            // Increment.
            incrementCorruptionCheckCount( sCanonicalDBFPath );

            File fForOffset = new File( sCanonicalDBFPath );

            // Get the current offset. We'll save this in our DB.
            long lRAFOffset = fForOffset.length();
            lInitialStartOffset = lRAFOffset;

            int nBytesReadHere = 0;
            byte[] barrBuffer = new byte[ 10000 ];

            // Get the file.
            File fTempPagedFile = pager.getTempFile();
            // Read before the copy so the summed byte count can be checked against what actually
            // reached disk.
            long lTempPageFileLength = fTempPagedFile.length();
            bis = new BufferedInputStream( new FileInputStream( fTempPagedFile ) );

            // Ensure that the buffered byte array matches the summing, otherwise we may be writing corrupted data.
            if( lBytesBuffered != lTempPageFileLength ) {

                // Log this.
                ICSLogger.fatal( "Paged file length does not match summed byte count. lBytesBuffered was [" + lBytesBuffered + "] and barrData.length was [" + lTempPageFileLength + "]" );

                // Bail; the outer handler marks the file as corrupted.
                throw new IOException( "Paged file length does not match summed byte count. lBytesBuffered was [" + lBytesBuffered + "] and barrData.length was [" + lTempPageFileLength + "]" );

            }

            // Same single 5120-byte block as an empty in-memory write.
            if( lTempPageFileLength == 0 ) {

                ICSLogger.warn( "Received 0-byte file to store for key [" + sKey + "]" );

                // This is the record start marker.
                rafWriter.write( "~%~".getBytes() );

                incrementWriteCount( sCanonicalDBFPath, 3 );

                // Write the key.
                rafWriter.write( sKey.getBytes() );

                incrementWriteCount( sCanonicalDBFPath, sKey.length() );

                // Signify this. This is used to detect when we need to write an "end pointer".
                nTotalBytesWritten = nTotalBytesWritten + 21;

            }

            // The same block layout as writeViaBuffer, fed from the temp file instead of an array.
            while( nDataBytesWritten < lBytesBuffered ) {

                // A full block holds the 21-byte header and 5089 data bytes, followed by a 10-digit link.
                if( nTotalBytesWritten == 5110 ) {

                    // Block is full; write the offset of the next block.
                    String sLink = df.format( lOffset + 5120 + lRAFOffset );

                    rafWriter.write( sLink.getBytes() );

                    incrementWriteCount( sCanonicalDBFPath, sLink.length() );

                    // Zero it.
                    nTotalBytesWritten = 0;

                }

                // Every block after the first moves the offset on by one block.
                if( bHasWrittenData ) {

                    lOffset += 5120;

                }

                // This is the record start marker. This is written for the 1st record and each record after that.
                rafWriter.write( "~%~".getBytes() );

                incrementWriteCount( sCanonicalDBFPath, 3 );

                // Write the key.
                rafWriter.write( sKey.getBytes() );

                incrementWriteCount( sCanonicalDBFPath, sKey.length() );

                // Signify this. This is used to detect when we need to write an "end pointer".
                nTotalBytesWritten = nTotalBytesWritten + 21;

                // Now write the record to file. Max of 5089 must be written.
                int nBytesToWrite = (int) lBytesBuffered - nDataBytesWritten;

                // barrBuffer is 10000 bytes, so it always fits one block's 5089 data bytes; it
                // must never be made smaller than that.
                if( nBytesToWrite > 5089 ) {
                    nBytesToWrite = 5089;
                }

                // A single read may return fewer bytes than asked for, so keep reading until the block is filled.
                nBytesReadHere = 0;

                // Get what we have...
                nBytesReadHere = bis.read( barrBuffer, 0, nBytesToWrite );

                // If we get a -1, the stream is invalid.
                if( nBytesReadHere == -1 ) {

                    // End of stream before any byte of a block means the temp file is shorter than
                    // lBytesBuffered claims.
                    throw new IOException( "Invalid stream." );

                }

                // Continue reading from where we left off.
                while( nBytesReadHere != nBytesToWrite ) {

                    // Read content from the next starting point.
                    int nNewBytesRead = 0;

                    // Drain what was ready.
                    if( ( nNewBytesRead = bis.read( barrBuffer, nBytesReadHere, nBytesToWrite - nBytesReadHere ) ) == -1 ) {

                        // We must have hit the end of the stream. Bail from loop.
                        break;

                    }

                    // Increment.
                    nBytesReadHere += nNewBytesRead;

                }

                // Writes exactly one block's data share, keeping the block at 5120 bytes.
                rafWriter.write( barrBuffer, 0, nBytesToWrite );

                incrementWriteCount( sCanonicalDBFPath, nBytesToWrite );

                // Update our pointers.
                nLastIdx = nLastIdx + nBytesToWrite;
                nDataBytesWritten = nDataBytesWritten + nBytesToWrite;
                nTotalBytesWritten = nTotalBytesWritten + nBytesToWrite;

                // At least one block has now been written.
                bHasWrittenData = true;

            }

            // This is to mark the end of the current "record". Aka all blocks written, part of the same "file".
            rafWriter.write( "%~%".getBytes() );

            incrementWriteCount( sCanonicalDBFPath, ( "%~%".length() ) );

            nTotalBytesWritten = nTotalBytesWritten + "%~%".length();

            int nRequiredPadding = (int) ( 5120 - nTotalBytesWritten );

            // Pad this guy.
            if( nRequiredPadding > 0 ) {

                byte[] barrNulls = new byte[ nRequiredPadding ];
                rafWriter.write( barrNulls );

                incrementWriteCount( sCanonicalDBFPath, barrNulls.length );

            }

            // We're done with this...
            bis.close();
            // Set to null so the finally block does not close it twice.
            bis = null;

            // Remove the paged file.
            pager.removeFile();

            // Release the lock, if one is held.
            if( filelock != null ) {
                filelock.release();
                filelock = null;
            }

            // Write this.
            try {

                // Give it the default. This may get overwritten by the domain's retention policy.
                String sRetentionPolicy = "2WKS";
                ArcdomainTableHelper arcdomtblhlpr = new ArcdomainTableHelper();

                if( arcdomtblhlpr.select( CatalogTableHelper.getInternalUserNumber( sUserNumber ) ) ) {
                    sRetentionPolicy = arcdomtblhlpr.sRetentionPolicy;
                }

                // Update the file base.
                DataFileMapTable dfmaptbl = new DataFileMapTable();

                dfmaptbl.sIntServiceRef = sKey;
                dfmaptbl.sFileName = sCanonicalDBFPath;
                dfmaptbl.sRetentionPolicy = sRetentionPolicy;
                dfmaptbl.lOffset = lInitialStartOffset;

                // Write the info out to this table.
                dfmaptbl.insert();

                ICSLogger.debug( "DSM commit for [" + sKey + "]" );

            } catch( Exception e ) {

                ICSLogger.fatal( "Received error during write of DFMAP table.", e );

                // Bail; the outer handler marks the file as corrupted.
                throw new IOException( e.getMessage() );

            }

            // If this write takes the file past its size limit, roll the files.
            if( willExceedCriticalSize( lRAFOffset, lBytesBuffered ) ) {

                // Checked with lBytesBuffered, the raw length, as in writeViaBuffer.
                rollFilesDueToMaxSize( sCanonicalDBFPath, filelock, sKey, sUserNumber );

            }

        } catch( Exception e ) {

            ICSLogger.fatal( "Exception received in DSM writer thread. The data file is being quarantined for safety.", e );

            // Remark the file as corrupted.
            dsmParent.markAsCorrupted( sCanonicalDBFPath );

            // Bail immediately after remarking the file as corrupted.
            throw new IOException( e.getMessage() );

        } finally {

            // Close the stream if it's still open.
            if( bis != null ) {
                bis.close();
            }

            // Unlock it.
            if( filelock != null ) {
                filelock.release();
            }

            if( dsmParent != null ) {
                dsmParent.releaseFile( sCanonicalDBFPath );
            }

        }

    }

    /**
     * This method will handle rolling files due to the max size threshold being reached.
     */
    protected void rollFilesDueToMaxSize( String sCanonicalDBFPath, FileLock filelock, String sKey, String sUserNumber ) throws IOException {

        // Get a new file to write to.
        String sNewCanonicalDBFPath = dsmParent.getNewWorkingDataFile( sCanonicalDBFPath );

        DataStorageManager newDSM = null;

        try {

            // Unlock it.
            if( filelock != null ) {
                // Released before rolling so the roll is not blocked by this writer's lock.
                filelock.release();
            }

            // Roll the files.
            newDSM = DataStorageManager.rollFiles( sCanonicalDBFPath, sNewCanonicalDBFPath );

        } catch( Exception e ) {

            ICSLogger.fatal( "Failed to roll the DBF file after critical size reached.", e );

            // Bail.
            throw new IOException( e.getMessage() );

        }

        ICSLogger.debug( "DSM rolling files for [" + sKey + "]" );

    }

    protected long getRawDataSize() {

        // Counts every byte received, whether it was held in memory or paged to disk.
        return lBytesBuffered;

    }

    /**
     * Helpers.
     */

    private void trackPerformance( String sAction, long lStartTime, long lEndTime ) {
    }

    private void logAndClearPerformanceData() {
    }

    private void writePerformanceLog( String sTag ) {
    }

}
