/*
 * Callbacks for decoded updates, one for each kind of change: a parameter, a value, an alarm, a
 * tool parameter or an SDO message.
 */
package se.alretra.microconf.system.communication;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.Sdo;

public interface IUpdateEventListener {

	void parameterEventOccured(int index, int value);

	void valueEventOccured(int index, int value);

	void alarmEventoccured(Alarm alarm);

	void toolParameterEventOccured(int toolIndex, int parameterIndex, int value);

	void sdoEventOccured(Sdo sdo);
}
