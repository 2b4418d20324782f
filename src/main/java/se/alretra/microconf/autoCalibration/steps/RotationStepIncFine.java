/*
 * Fine search that raises parameter 40 by 5 on each reading until the rotation speed exceeds
 * targetSpeed, then stores that speed in CalibrationModel.rotationMinSpeed.
 */
package se.alretra.microconf.autoCalibration.steps;

import se.alretra.microconf.autoCalibration.CalibrationModel;
import se.alretra.microconf.autoCalibration.CalibrationStep;
import se.alretra.microconf.system.model.IModel;

public class RotationStepIncFine implements CalibrationStep {
	IModel model;
	int targetSpeed;
	int minCurrent;
	
	public RotationStepIncFine(int targetSpeed) {
		this.targetSpeed = targetSpeed;
	}
	
	@Override
	public CalibrationMode init(IModel model) {
		this.model = model;
		// No start value is given and init writes nothing. The starting current and parameter 137
		// are whatever the model holds when init runs, and cleanup leaves them alone.
		this.minCurrent = model.getParameter(40);
		return CalibrationMode.ROTATION_MIN_A;
	}

	@Override
	public State next(int rotationSpeed, int pressureValue) {
		if(rotationSpeed > targetSpeed) {
			CalibrationModel.rotationMinSpeed = rotationSpeed;
			return State.DONE;
		}
		minCurrent += 5;
		model.setParameter(40, minCurrent, false);
		System.out.println("RotationMinStep.next() " + rotationSpeed +  " " + pressureValue) ;

		return State.RUNNING;
	}

	@Override
	public int getStepDelayTime() {
		return 300;
	}
	
	@Override
	public void cleanup() {}
}
