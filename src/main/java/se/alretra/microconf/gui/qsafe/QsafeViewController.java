/*
 * Keeps a qsafe view and the model in step in both directions. A change to model parameter 201
 * reads the alarm, pressure-reduction and ground-contact output choices and the two sensor NC
 * flags, and pushes them into the view. Value index 25 carries the two sensor states as bits. The
 * view calls the same interface methods back on this controller, and those calls write the choices
 * into the model as sub-parameters. registerModel must run before init, because both paths read or
 * write the model.
 */
package se.alretra.microconf.gui.qsafe;

import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.ParameterAbstraction;

public class QsafeViewController implements 
	IViewController,
	IModelListener,
	IQsafeViewControllerCommunication 
	{

	IModel model;
	IQsafeViewControllerCommunication qsafeView;
		
	@Override
	public void parameterChanged(int index, int value) {
		// The view is only refreshed once setView has supplied one. Other parameter indices are
		// ignored.
		if( index == 201 && qsafeView!=null ) {
			qsafeView.setSelectedAlarmOutput(model.getSubParameter(ParameterAbstraction.QSAFE_PARAMETERS.AlarmOutput ) );
			qsafeView.setSelectedPressureReductionOutput(model.getSubParameter(ParameterAbstraction.QSAFE_PARAMETERS.PressureReduction ) );
			qsafeView.setSelectedGroundContactIndicatorOutput( model.getSubParameter(ParameterAbstraction.QSAFE_PARAMETERS.GroundContactIndicator)  );
			qsafeView.setSensorTypes( model.getSubParameterBoolean(ParameterAbstraction.QSAFE_PARAMETERS.sensor1NC), model.getSubParameterBoolean(ParameterAbstraction.QSAFE_PARAMETERS.sensor2NC) );
		}
	}

	@Override
	public void valueChanged(int index, int value) {
		if( index == 25 ) {
			// Bit 0 is sensor 1 and bit 1 is sensor 2. For example, a value of 2 gives (false,
			// true).
			qsafeView.setSensorStates((value & 0b01)!=0, (value & 0b10)!=0);
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {}

	@Override
	public int[] getRegistrationValues() {
		// The single index returned is the one valueChanged reacts to.
		return new int[]{25};
	}

	@Override
	public void registerModel(IModel model) {
		this.model = model;
		model.addListener(this);
	}

	@Override
	public void init() {
		// Reuses the 201 branch to load the current settings into the view. The value argument is
		// not read there.
		this.parameterChanged(201,0);
		
	}

	@Override
	public void setView(IView view) {
		// The view must also implement IQsafeViewControllerCommunication, or this cast throws
		// ClassCastException.
		this.qsafeView = (IQsafeViewControllerCommunication) view;
	}

	@Override
	public void setSensorStates(boolean sensor1State, boolean sensor2State) {
	}

	@Override
	public void setSelectedAlarmOutput(int i) {
		// Only choices 0 to 4 are written. Anything else, such as 5 or -1, leaves the model
		// unchanged.
		if( i >= 0 && i < 5 )model.setSubParameter(ParameterAbstraction.QSAFE_PARAMETERS.AlarmOutput, i, this );
	}

	@Override
	public void setSelectedPressureReductionOutput(int i) {
		if( i >= 0 && i < 5 )model.setSubParameter(ParameterAbstraction.QSAFE_PARAMETERS.PressureReduction, i, this );
	}

	@Override
	public void setSelectedGroundContactIndicatorOutput(int i) {
		if( i >= 0 && i < 5 )model.setSubParameter(ParameterAbstraction.QSAFE_PARAMETERS.GroundContactIndicator, i, this );
	}

	@Override
	public void setSensorTypes(boolean sensor1IsNC, boolean sensor2IsNc) {
		model.setSubParameter(ParameterAbstraction.QSAFE_PARAMETERS.sensor1NC, sensor1IsNC, this );
		model.setSubParameter(ParameterAbstraction.QSAFE_PARAMETERS.sensor2NC, sensor2IsNc, this );
	}

}
