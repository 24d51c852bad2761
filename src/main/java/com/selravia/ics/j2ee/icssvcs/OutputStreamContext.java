package com.selravia.ics.j2ee.icssvcs;

import java.io.OutputStream;

/**
 * Wrapper class for an OutputStream and its context.
 *
 *
 */
public class OutputStreamContext
{
  /**
   * May be null. MultiOutputStream skips null streams in every operation.
   */
  private OutputStream stream;
  private boolean allowClose = true;
  /**
   * Set by MultiOutputStream only after a successful close. allowClose defaults to true, so
   * streams are closed unless told otherwise.
   */
  private boolean closed = false;

  /**
   * @return Returns the stream.
   */
  public OutputStream getStream()
  {
    return stream;
  }

  /**
   * @param stream
   *            The stream to set.
   */
  public void setStream(OutputStream stream)
  {
    this.stream = stream;
  }

  /**
   * @return Returns the allowClose.
   */
  public boolean isAllowClose()
  {
    return allowClose;
  }

  /**
   * @param allowClose
   *            The allowClose to set.
   */
  public void setAllowClose(boolean allowClose)
  {
    this.allowClose = allowClose;
  }

  /**
   * @return Returns the closed.
   */  
  public boolean isClosed()
  {
    return closed;
  }

  /**
   * @param closed
   *            The closed to set.
   */  
  public void setClosed(boolean closed)
  {
    this.closed = closed;
  }  
}
