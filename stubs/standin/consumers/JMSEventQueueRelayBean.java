/*
 * Stands in for the server that JMSMessageRelayQueueEventJob relays queued JMS messages to: the
 * JMSEventQueueRelay bean ("through which other servers can send events") that its queue's
 * ConsumerHost names on another server, whose bean class the program does not hold; see ConsumerLog.
 */
package standin.consumers;

import javax.ejb.RemoteHome;
import javax.ejb.Stateless;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import com.selravia.ics.j2ee.jms.JMSEventQueueRelayHome;

/**
 * Keeps the text of each relayed message in data/consumers/relay.log.
 */
@Stateless(name = "StandInJMSEventQueueRelay")
@RemoteHome(JMSEventQueueRelayHome.class)
public class JMSEventQueueRelayBean
{
	/**
	 * @return 0 when the message is kept, 1 when it is not (the relay job then requeues it)
	 */
	public int processEvent(Message msg)
	{
		try
		{
			String sText = msg instanceof TextMessage ? ((TextMessage) msg).getText() : String.valueOf(msg);
			return ConsumerLog.keep("relay", sText) ? 0 : 1;
		}
		catch (JMSException je)
		{
			return 1;
		}
	}
}
