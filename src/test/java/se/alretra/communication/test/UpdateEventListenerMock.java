/*
 * A test listener that records only the most recent parameter and value events in public fields.
 * It ignores alarm, tool parameter and SDO events.
 */
package se.alretra.communication.test;

import se.alretra.microconf.system.communication.IUpdateEventListener;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.Sdo;

public class UpdateEventListenerMock implements IUpdateEventListener {

	/**
	 * Each field starts at -1, so a test can tell whether an event of that kind has arrived yet.
	 */
	public int parameterIndex = -1;
	public int parameterValue = -1;
	public int valueIndex = -1;
	public int valueValue = -1;

	@Override
	public void parameterEventOccured(int index, int value) {
		parameterIndex = index;
		parameterValue = value;
	}

	@Override
	public void valueEventOccured(int index, int value) {
		valueIndex = index;
		valueValue = value;
	}

	@Override
	public void alarmEventoccured(Alarm alrm) {}

	@Override
	public void toolParameterEventOccured(int toolIndex, int toolParameterIndex, int toolParameterValue) {}

	@Override
	public void sdoEventOccured(Sdo sdo) {}

}
