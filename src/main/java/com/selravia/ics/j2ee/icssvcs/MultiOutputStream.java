package com.selravia.ics.j2ee.icssvcs;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream implementation that will forward requests to one or more
 * internal OutputStreams.
 *
 */
public class MultiOutputStream
    extends OutputStream
{
  /**
   * OutputStreams to which the actual write method requests will be forwarded.
   */
  private OutputStreamContext[] streamContext;

  /**
   * Constructor.
   *
   * @param streamContext Contexts of the streams to forward requests to
   */
  public MultiOutputStream(OutputStreamContext[] streamContext)
  {
    // The array is kept as given, not copied. A null array makes every operation a no-op.
    this.streamContext = streamContext;
  }

  /**
   * Streams with allowClose false are left open for their owner. A stream is marked closed only
   * after its close succeeds, so repeated calls never close it twice and a failed close is retried
   * next time.
   */
  public void close() throws IOException
  {
    OutputStream os;

    /*
     * Keep closing the remaining outputstreams and re-throw the last
     * stored exception at end
     */
    IOException error = null;

    if (streamContext != null)
    {
      for (int i = 0; i < streamContext.length; i++)
      {
        if (streamContext[i].isAllowClose())
        {
          os = streamContext[i].getStream();
          if (os != null && !streamContext[i].isClosed())
          {
            try
            {
              os.close();
              streamContext[i].setClosed(true);
            }
            catch (IOException exIO)
            {
              // Only the last failure is rethrown. Earlier ones are dropped.
              error = exIO;
            }
          }          
        }          
      }
    }

    /**
     * Rethrow exception after all streams have been closed
     */
    if (error != null)
      throw error;
  }

  /**
   * Unlike close, flush and the write methods stop at the first exception, so later streams miss
   * the call. They also ignore the closed and allowClose flags.
   */
  public void flush() throws IOException
  {
    OutputStream os;

    if (streamContext != null)
    {
      for (int i = 0; i < streamContext.length; i++)
      {
        os = streamContext[i].getStream();
        if (os != null)
          os.flush();
      }
    }
  }

  public void write(byte[] b) throws IOException
  {
    OutputStream os;

    if (streamContext != null)
    {
      for (int i = 0; i < streamContext.length; i++)
      {
        os = streamContext[i].getStream();
        if (os != null)
          os.write(b);
      }
    }
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    OutputStream os;

    if (streamContext != null)
    {
      for (int i = 0; i < streamContext.length; i++)
      {
        os = streamContext[i].getStream();
        if (os != null)
          os.write(b, off, len);
      }
    }
  }

  public void write(int b) throws IOException
  {
    OutputStream os;

    if (streamContext != null)
    {
      for (int i = 0; i < streamContext.length; i++)
      {
        os = streamContext[i].getStream();
        if (os != null)
          os.write(b);
      }
    }
  }
}
