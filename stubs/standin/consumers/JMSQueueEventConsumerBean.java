/*
 * Stands in for the application that JMSQEvtEJBDispatchJob looks up at its queue's ConsumerHost
 * and hands each event's payload to; see ConsumerLog.
 */
package standin.consumers;

import java.io.Serializable;

import javax.ejb.Stateless;

import com.selravia.ics.j2ee.ejb.jmsqevtcnsmr.IJMSQueueEventConsumer;

/**
 * Keeps each payload, as text, in data/consumers/jmsqevt.log.
 */
@Stateless(name = "StandInJMSQueueEventConsumer")
public class JMSQueueEventConsumerBean implements IJMSQueueEventConsumer
{
	/**
	 * @return true when the payload is kept
	 */
	public boolean process(Serializable event)
	{
		return ConsumerLog.keep("jmsqevt", String.valueOf(event));
	}
}
