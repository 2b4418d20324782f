package se.alretra.microconf.gui.qsafe;

/**
 * QsafeView listen to events from IQsafeViewControllerCommunication
 */
public interface IQsafeViewControllerCommunication {

	/**
	 * The index value from the DO comboBox.
	 * @param selectedIndex
	 */
	void setSelectedAlarmOutput(int selectedIndex);

	/**
	 * The index value from the DO comboBox.
	 * @param selectedIndex
	 */
	void setSelectedPressureReductionOutput(int selectedIndex);

	/**
	 * The index value from the DO comboBox.
	 * @param selectedIndex
	 */
	void setSelectedGroundContactIndicatorOutput(int selectedIndex);

	/**
	 * true if Sensor one is NC, else NO.
	 * @param sensor1IsNC
	 */
	void setSensorTypes(boolean sensor1IsNC, boolean sensor2IsNC);

	/**
	 * Updates the icons in the view.
	 * @param sensor1State
	 * @param sensor2State
	 */
	void setSensorStates(boolean sensor1State, boolean sensor2State);

}
