/*
 * Stands in for the cross-node consumer of another ICS node, which CrossNodeOBQueueJob looks up at
 * its queue's ConsumerHost and hands each outbound interchange's meta data to; see ConsumerLog.
 */
package standin.consumers;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import com.selravia.ics.j2ee.jms.CrossNodeConsumer;
import com.selravia.ics.j2ee.jms.CrossNodeMetaData;

/**
 * Keeps the meta data of each cross-node interchange in data/consumers/crossnode.log.
 */
@Stateless(name = "StandInCrossNodeConsumer")
@Remote(CrossNodeConsumer.class)
public class CrossNodeConsumerBean implements CrossNodeConsumer
{
	/**
	 * @return true when the interchange is kept
	 */
	public boolean process(CrossNodeMetaData metaData)
	{
		return ConsumerLog.keep("crossnode", "sender=" + metaData.lSenderUserNo + "/" + metaData.lSenderLogNo + "/"
						+ metaData.nSenderICPosition + "|from=" + metaData.sSenderEDIAddress + "|to="
						+ metaData.sReceiverEDIAddress + "|ctrl=" + metaData.sControlNumber + "|chars=" + metaData.lCharCount);
	}
}
