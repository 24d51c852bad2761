/*
 * Callback contract for an interchange splitter: start and end notices, one call per split
 * interchange carrying its InterchangeSplitterResult, and a separate call for interchanges in
 * error; every method may throw Throwable.
 */
package com.selravia.ics.splitter;

import com.ge.is.venus.edi.EdiInterchange;

public interface InterchangeSplitterListenerInterface
{
    public void onBeginSplit() throws Throwable;
    public void onSplit(EdiInterchange theInterchange, InterchangeSplitterResult inputrslt) throws Throwable;
    public void onEndSplit() throws Throwable;
    public void reportErroredInterchange(EdiInterchange theInterchange, InterchangeSplitterResult inputrslt) throws Throwable;
}
