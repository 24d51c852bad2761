/*
 * Pairs a message's MetaData with an InputStream of its content, held as given and never read or
 * closed here; toString shows only the metadata.
 */
package com.selravia.ics.tip;

import java.io.InputStream;
import java.io.Serializable;

public class ECMessage implements Message, Serializable 
{
    MetaData metaData = null;
    InputStream inData = null;

    public ECMessage(MetaData metaData, InputStream data)
    {   
        this.metaData = metaData;
        this.inData = data;
    }

    public InputStream getInputStream() 
    {
        return inData;
    }

    public MetaData getMetaData() 
    {
        return metaData;
    }
	
    public String toString() 
    {
        return metaData.toString();
    }
}
