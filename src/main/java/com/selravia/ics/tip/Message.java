/*
 * Couples an interchange's MetaData with an input stream of its data.
 */
package com.selravia.ics.tip;

import java.io.InputStream;

public interface Message
{
        public MetaData getMetaData();

        public InputStream getInputStream();
}
