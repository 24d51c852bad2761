/*
 * Holds an open RandomAccessFile together with a string name, in package-visible fields and
 * without behaviour.
 */
package com.selravia.ics.j2ee.db.datastorage;

import java.io.RandomAccessFile;

class WriterWrapper
{

    RandomAccessFile rafWriter;

    String sMoniker;

    WriterWrapper(RandomAccessFile rafWriter, String sMoniker)
    {
        this.rafWriter = rafWriter;
        this.sMoniker = sMoniker;
    }
}
