/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selravia.ics.j2ee.jms.dcts;

class TGEventFeedQueueServiceLocator$1
{
}
