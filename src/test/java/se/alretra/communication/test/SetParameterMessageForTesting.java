/*
 * Exposes the inherited status field through getStatus so tests can check a message's state; the
 * constructor passes its arguments on unchanged.
 */
package se.alretra.communication.test;

import se.alretra.microconf.system.communication.IMessage;
import se.alretra.microconf.system.communication.SetParameterMessage;

public class SetParameterMessageForTesting extends SetParameterMessage
{
	public SetParameterMessageForTesting(boolean needAck, int retries, int timeOut, int index, int value, boolean checksumEnabled)
	{
		super(needAck, retries, timeOut, index, value, checksumEnabled);
	}
	public IMessage.MessageState getStatus(){return status;}
}
