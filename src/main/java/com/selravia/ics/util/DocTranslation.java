package com.selravia.ics.util;

import com.ge.is.venus.edi.EdiInterchange;
import com.selravia.ics.splitter.InterchangeSplitter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DocTranslation copies an EDI document from an input stream to an output
 * stream, optionally translating its delimiters.
 * 
 * DocTranslation is capable of the following. 
 * 1. In translatable doc, translate the segment terminator to the user's
 *    segment terminator characters.
 * 2. Translate element and sub-element separators.
 * 3. In non translatable doc, append the segment terminator and user's 
 *    translated segment terminator
 * 4. Pad the segment with space up to a multiple of max Logical record length.
 * 5. Truncate the segment not exceeding max Logical record length.
 * 6. Pad the translated output with space up to a multiple of max Logical
 *    record length.
 * 7. Write fixed length records terminated by an EOL terminator.
 * 
 */
public class DocTranslation {

    /**
     * A null value means that delimiter is not translated. The setters ignore null or empty
     * arrays, so an earlier value cannot be cleared through them.
     */
    private byte segmentTerminatorChars[]= null;
    private byte elementSeparatorChars[]= null;
    private byte subelemSeparatorChars[]= null;
    private int  maxRecLength ;  

    private boolean translatableInterchange = false;
    private EdiInterchange translatedInterchange = null;
    private long translateInBytes = 0;

    private boolean appendSegTerm = false;
    private boolean appendSegTermAll = false;
    private boolean copyOnly = false;
    /**
     * These ic* values are detected from the first buffer read in each translate call and hold for
     * the rest of that call.
     */
    private byte icSegTerm = 0;
    private byte icElemSep = 0;
    private byte icSubElemSep = 0;
    private byte icReleaseChar = 0;
    
    /** writeFixedLengthRecord boolean
     *  flag specifying if records should be logically split */
    private boolean writeFixedLengthRecord;
    private byte[] eolTerminator;
    private boolean truncateSegment = false;    
    private boolean padTranslatedBytes = false;
    private boolean padSegmentBytes = false;
    

    public DocTranslation(){
    }

    // public methods
    public void setSegmentTerminatorChars(byte[] segmtchars,boolean appendSegTerm)
    {
        if ( segmtchars != null && segmtchars.length > 0  )
        {
            this.segmentTerminatorChars = segmtchars;
            this.appendSegTerm = appendSegTerm;
        }
    }

    public void setElementSeparatorChars(byte[] elemsepchars)
    {
        if ( elemsepchars != null && elemsepchars.length > 0  )
        {
            this.elementSeparatorChars = elemsepchars;
        }
    }

    public void setSubElementSeparatorChars(byte[] subelemsepchars)
    {
        if ( subelemsepchars != null && subelemsepchars.length > 0  )
        {
            this.subelemSeparatorChars = subelemsepchars;
        }
    }

    public void setMaxRecLength(int maxreclength)
    {
        this.maxRecLength = maxreclength;
    }

    public void setCopyOnly(boolean copyOnly)
    {
        this.copyOnly = copyOnly;
    }
    
    public void setTruncateSegment(boolean val)
    {
    	this.truncateSegment = val;
    }
    
    public void setPadTranslatedBytes(boolean val)
    {
    	this.padTranslatedBytes = val;
    }
    
    public void setPadSegmentBytes(boolean val)
    {
    	this.padSegmentBytes = val;
    }
        
    public byte[] getTranslatedSegmentTerminator()
    {
        byte barrSegterms[] = null;
        
        // In case of copy only or no segment terminator translation set,
        // always use the incoming segment terminator only.
        if(copyOnly || icSegTerm == 0 ||
        		(icSegTerm != 0 && segmentTerminatorChars == null)){
            barrSegterms = new byte[1];                                            
            barrSegterms[0] = icSegTerm;                    	
        }else{        	
        	if (translatableInterchange && !appendSegTermAll){
        		barrSegterms = new byte[segmentTerminatorChars.length];
                for (int i = 0; i < segmentTerminatorChars.length; i++)
                {
                    barrSegterms[i] = segmentTerminatorChars[i];
                }
        	}else{		        	
	        	if (!appendSegTerm && !appendSegTermAll){
	            	barrSegterms = new byte[1];                                            
	            	barrSegterms[0] = icSegTerm;
	        	}
	        	else
	        	{
	        		barrSegterms = new byte[segmentTerminatorChars.length + 1];
	        		barrSegterms[0] = icSegTerm;
	        		
	        		for (int i = 0; i < segmentTerminatorChars.length; i++)
	        		{
	        			barrSegterms[i+1] = segmentTerminatorChars[i];
	        		}
	        	}
        	}
        }
        
        return barrSegterms;
    }

    /**
     * Translates the received data interchange-wise, optionally splitting
     * it into logical records, and writes it to the output stream.
     *
     * @param os the os
     * @param is the is
     * @return the long
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public long translate(OutputStream os, InputStream is) throws IOException
    {
        byte segTerm = 0;
        // Envelope detection looks only at the first read, so the interchange header has to arrive
        // in it. The read size is at most 100000 bytes.
        byte[] buff = new byte[100000];
        int bytesRead = 0;    
        int nSegmentBytesWritten = 0;
        long lTotalBytesWritten = 0;
        boolean processReleaseChar = false;

        // These counters are instance fields reset on each call, so one instance serves one
        // translate call at a time.
        translateInBytes = 0;
        logicalRecordBytesWritten = 0;
        eolTerminatorBytesWritten = 0;

        bytesRead = is.read(buff);       
        if (bytesRead != -1)
        {
        	// get the segment terminator.
            icSegTerm = getSegmentTerminator(buff, 0, bytesRead);
                   
            // With copyOnly, segTerm stays 0, so every buffer takes the plain copy branch below.
            // No delimiter translation or per-segment padding happens.
            if(!copyOnly){
            	segTerm = icSegTerm;
            }
                        
            // get the element separator.
            icElemSep = getElementSeparator(buff, 0, bytesRead);
            
            // get the sub-element separator.
            icSubElemSep = getSubElementSeparator(buff, 0, bytesRead);
                        
            byte[] barrTranslatedSegterms = getTranslatedSegmentTerminator();

            if(translatedInterchange != null && 
            		translatedInterchange.hasReleaseCharacterDefined()){
            	
            	icReleaseChar = translatedInterchange.getReleaseCharacter();
            	
            }else{
            	// A release character of 0 turns off escape handling.
            	icReleaseChar = 0;
            }
            
            do {
            	translateInBytes += bytesRead;
            	
            	//Based on translation/copyonly/non-translation criteria write to output stream.
                if (segTerm != 0)
                {
                	int nSearchIdx = 0;
                	int nLastIdx = 0;
                	for(;nSearchIdx<bytesRead; nSearchIdx++){                		
                		// The release character itself stays in the output as data. The flag only
                		// makes the next byte literal, and that holds even when the next byte
                		// comes in the next read.
                		if(icReleaseChar != 0 && buff[nSearchIdx]==icReleaseChar && !processReleaseChar){
                			processReleaseChar= true;
                			continue;
                		}
                		
                		// An element or sub-element separator counts as a delimiter only when
                		// replacement chars are set for it. If a byte equals both the segment
                		// terminator and a separator, segment handling wins.
                		if((buff[nSearchIdx]==segTerm && barrTranslatedSegterms!= null && !processReleaseChar) ||
                			(buff[nSearchIdx]==icElemSep && elementSeparatorChars != null && !processReleaseChar) ||
                			(buff[nSearchIdx]==icSubElemSep && subelemSeparatorChars != null&& !processReleaseChar)){
                			int bytesAllowedToWrite = getBytesAllowedToWrite(nSegmentBytesWritten,
                					nSearchIdx-nLastIdx); 
                			if(bytesAllowedToWrite > 0){
                				write(os, buff, nLastIdx, bytesAllowedToWrite);
                    			nSegmentBytesWritten += bytesAllowedToWrite;
                    			lTotalBytesWritten += bytesAllowedToWrite;
	                		}
                			nLastIdx = nSearchIdx + 1;      
                			// The replacement delimiter also counts toward the segment length and
                			// can be cut short. With maxRecLength 80, 79 bytes already written and
                			// CR LF as the replacement, only CR is written.
                			if(buff[nSearchIdx]==segTerm && barrTranslatedSegterms!= null){
                				bytesAllowedToWrite = getBytesAllowedToWrite(nSegmentBytesWritten,
                						barrTranslatedSegterms.length);	
                    		}else if (buff[nSearchIdx]==icElemSep && elementSeparatorChars != null){
                    			bytesAllowedToWrite = getBytesAllowedToWrite(nSegmentBytesWritten,
                    					elementSeparatorChars.length);
                    		}else if (buff[nSearchIdx]==icSubElemSep && subelemSeparatorChars != null){
                    			bytesAllowedToWrite = getBytesAllowedToWrite(nSegmentBytesWritten,
                    					subelemSeparatorChars.length);
                    		}
                			if(bytesAllowedToWrite > 0){
                				if(buff[nSearchIdx]==segTerm){
                					if(barrTranslatedSegterms!=null){
                						write(os, barrTranslatedSegterms, 0, bytesAllowedToWrite);
                					}else{
                						byte[] barr = new byte[1];
                    		            
                    		            barr[0] = segTerm;	            
                    		            write(os, barr, 0, 1);
                					}
                				}else if(buff[nSearchIdx]==icElemSep){
                					if(elementSeparatorChars!= null){
                						write(os, elementSeparatorChars, 0, bytesAllowedToWrite);
                					}else{
                						byte[] barr = new byte[1];

                    		            barr[0] = icElemSep;
                    		            write(os, barr, 0, 1);
                					}
                            	}else if(buff[nSearchIdx]==icSubElemSep){
                            		if(subelemSeparatorChars!= null){
                            			write(os, subelemSeparatorChars, 0, bytesAllowedToWrite);
                    				}else{
                    					byte[] barr = new byte[1];
                    					
                    					barr[0] = icSubElemSep;
                    					write(os, barr, 0, 1);
                    				}
                            	}
                				nSegmentBytesWritten += bytesAllowedToWrite;
                    			lTotalBytesWritten += bytesAllowedToWrite;
                    		}
                			
                			// Only a segment terminator ends the segment: it is padded there and the
                			// per-segment count is reset, so padding and truncation count from the
                			// segment start. When padTranslatedBytes is set, padding is done once at
                			// the end instead.
                			boolean segmentEnds = buff[nSearchIdx]==segTerm && barrTranslatedSegterms!= null;
                			if (segmentEnds
                				&& maxRecLength != 0 && padSegmentBytes && !padTranslatedBytes
                				&& ((!truncateSegment) || (truncateSegment && nSegmentBytesWritten < maxRecLength)))
                			{            				
                				int blockLength = maxRecLength;
                				//Canculate the number of blocks
                				int blocks = nSegmentBytesWritten / blockLength;
								if (nSegmentBytesWritten % blockLength > 0){
									blocks ++;
								}
								
								//Calculate the bytes to be padded.
								int bytesToPad = blocks * blockLength - nSegmentBytesWritten;
								
								if(bytesToPad > 0){
									padStream(os, bytesToPad);
									nSegmentBytesWritten += bytesToPad;
									lTotalBytesWritten += bytesToPad;
								}
                			}
                			
                			if(segmentEnds){
                				nSegmentBytesWritten = 0;
                			}
                		}		                		
                		processReleaseChar= false;
                	}
                	
                	// Any bytes left after the last delimiter are written now.
                	// nSegmentBytesWritten carries into the next read, so truncation spans read
                	// boundaries.
                	if(nLastIdx < nSearchIdx){
                		int bytesAllowedToWrite = getBytesAllowedToWrite(nSegmentBytesWritten,
            					nSearchIdx-nLastIdx);
                		if(bytesAllowedToWrite > 0){
                    		write(os, buff, nLastIdx, bytesAllowedToWrite);
                			nSegmentBytesWritten += bytesAllowedToWrite;
                			lTotalBytesWritten += bytesAllowedToWrite;
                		}
                	}
                }                
                else
                {
                	// This branch still goes through write(), so fixed-length records and EOL
                	// terminators apply here too.
                	write(os, buff, 0, bytesRead);                	
                	lTotalBytesWritten += bytesRead;
                }
            }while ((bytesRead = is.read(buff)) != -1);
        }
        
        if(padTranslatedBytes && maxRecLength > 0){
			int blockLength = maxRecLength;
			//Canculate the number of blocks
			long blocks = lTotalBytesWritten / blockLength;
			if (lTotalBytesWritten % blockLength > 0){
				blocks ++;
			}

			//Calculate the bytes to be padded.
			int bytesToPad = (int) (blocks * blockLength - lTotalBytesWritten);

			if(bytesToPad > 0){
				padStream(os, bytesToPad);
				lTotalBytesWritten += bytesToPad;
			}
		}
        
        if (writeFixedLengthRecord && maxRecLength > 0 &&
        		logicalRecordBytesWritten > 0)
        {
        	// The last partial logical record is filled to full length. Since padStream uses
        	// write(), that fill also emits the EOL terminator.
        	int fixedLengthSpaceLeft = maxRecLength - logicalRecordBytesWritten;
        	padStream(os, fixedLengthSpaceLeft);
        	lTotalBytesWritten += fixedLengthSpaceLeft;
        }
        
        // EOL bytes are left out of lTotalBytesWritten and are added only here.
        return (lTotalBytesWritten + eolTerminatorBytesWritten);
    }

    public boolean isTranslatable(EdiInterchange ediinterchange)
    {
        if(ediinterchange != null)
        {
            String sStandard = ediinterchange.getEDIstandard();
            // EDIFACT and TRADACOM, compared ignoring case, are the only standards treated as not
            // translatable. A null interchange counts as translatable.
            if ((sStandard.equalsIgnoreCase("EDIFACT")
                || (sStandard.equalsIgnoreCase("TRADACOM"))))
                return false;
        }
        return true;
    }

    public EdiInterchange getTranslatedInterchange()
    {
        return translatedInterchange;
    }

    public long getTranslatedInBytes()
    {
        return translateInBytes;
    }

    /**
     * Gets the segment terminator.
     *
     * @param segmentData the segment data
     * @param off the off
     * @param len the len
     * @return the segment terminator
     */
    protected byte getSegmentTerminator( byte[] segmentData, int off, int len )
    {
        byte segTerm =0;

        translatedInterchange =
                EdiInterchange.whichInList(segmentData, off, len,
                   InterchangeSplitter.C_SUPPORTED_ENVELOPES);
        if(translatedInterchange != null)
        {
            translatedInterchange.processAll();
        	segTerm = translatedInterchange.getSegmentSeparator();                     
            translatableInterchange = isTranslatable(translatedInterchange);  
        }       
        return segTerm;                 
    }

    /**
     * Gets the element separator.
     *
     * @param segmentData the segment data
     * @param off the off
     * @param len the len
     * @return the element separator
     */
    protected byte getElementSeparator( byte[] segmentData, int off, int len )
    {
        byte elemSep =0;
        translatedInterchange =
                EdiInterchange.whichInList(segmentData, off, len,
                 InterchangeSplitter.C_SUPPORTED_ENVELOPES);
        if(translatedInterchange != null)
        {
            translatedInterchange.processAll();
            elemSep = translatedInterchange.getElementSeparator();
            translatableInterchange = isTranslatable(translatedInterchange);
        }
        return elemSep;
    }

    /**
     * Gets the sub-element separator.
     *
     * @param segmentData the segment data
     * @param off the off
     * @param len the len
     * @return the sub element separator
     */
    protected byte getSubElementSeparator( byte[] segmentData, int off, int len )
    {
        byte subElemSep = 0;
        translatedInterchange =
                EdiInterchange.whichInList(segmentData, off, len,
                  InterchangeSplitter.C_SUPPORTED_ENVELOPES);
        if(translatedInterchange != null)
        {
            translatedInterchange.processAll();
            subElemSep = translatedInterchange.getSubElementSeparator();
            translatableInterchange = isTranslatable(translatedInterchange);
        }
        return subElemSep;
    }
    
    /**
     * Padding goes through write(), so it is split into fixed-length records like data.
     */
    protected void padStream(OutputStream os, int nBytesToPad) throws IOException{
    	byte[] barrpadding = new byte[nBytesToPad];

		/* Pad the bytes with space in the buffer */
		for (int nIdx=0; nIdx<nBytesToPad; nIdx++)
		{
			barrpadding[nIdx] = ' ';
		}

		write(os, barrpadding, 0, barrpadding.length);
    }
    
    private int getBytesAllowedToWrite(int segmentBytesWritten, int segmentBytesToWrite)
    {		
    	 int bytesAllowedToWrite = segmentBytesToWrite;
    	 if(maxRecLength > 0 && truncateSegment)
    	 {				 
   		      // When truncating, never let a segment exceed the
   		      // maximum logical record length.
   		      int availableSpace = maxRecLength - segmentBytesWritten;
   		      		      
   		      if(availableSpace > 0)
   		      {
	   		      if (availableSpace < segmentBytesToWrite)
	   		      {
	   		    	  bytesAllowedToWrite = availableSpace;
	   		      }
   		      }
   		      else
   		      {
   		    	  bytesAllowedToWrite = 0;
   		      }                    	                                    	
   		 }
    	 
    	 return bytesAllowedToWrite;
    }
    
    /**
     * These persist across write() calls within one translate call, so a logical record can span
     * several writes.
     */
    private int logicalRecordBytesWritten;
    private int eolTerminatorBytesWritten;
    
    private void write(OutputStream os, byte[] buf, int offset, int length) 
    throws IOException
    {
    	int bytesWritten =0;
    	// Chunks are cut so that no logical record passes maxRecLength. For example, with
    	// maxRecLength 80, 70 already in the record and 25 to write, 10 bytes are written, then
    	// the EOL terminator, then 15.
    	while(bytesWritten < length){
    		int bytesToWrite = length-bytesWritten;
    		
    		if (writeFixedLengthRecord && maxRecLength > 0){
    			int fixedLengthSpaceLeft = maxRecLength - logicalRecordBytesWritten;
    			if(bytesToWrite > fixedLengthSpaceLeft){
    				bytesToWrite = fixedLengthSpaceLeft;
    			}
    		}
    	
			os.write(buf, offset+bytesWritten, bytesToWrite);
			
			bytesWritten += bytesToWrite;
			logicalRecordBytesWritten += bytesToWrite;
			
			if (writeFixedLengthRecord && maxRecLength > 0 &&
					logicalRecordBytesWritten == maxRecLength)
			{
			    //The fixed length has been written, so write the
	            //terminator and start a new logical record
				if (eolTerminator != null && eolTerminator.length > 0)
		        {
					os.write(eolTerminator);
					eolTerminatorBytesWritten += eolTerminator.length;
		        }
				logicalRecordBytesWritten = 0;
			}
    	}
    }

	public boolean isAppendSegTermAll() {
		return appendSegTermAll;
	}

	public void setAppendSegTermAll(boolean appendSegTermAll) {
		this.appendSegTermAll = appendSegTermAll;
	}

	public void setWriteFixedLengthRecord(boolean val) {
		this.writeFixedLengthRecord = val;
	}

	public void setEOLTerminator(byte[] val) {
		this.eolTerminator = val;
	}
    
}
