/*
 * Rough search for the current in parameter 41. init starts it at startCurrent, and next raises it
 * on each reading until the rotation speed exceeds targetSpeed. That speed is then stored in
 * CalibrationModel.rotationMaxSpeed.
 */
package se.alretra.microconf.autoCalibration.steps;

import se.alretra.microconf.autoCalibration.CalibrationModel;
import se.alretra.microconf.autoCalibration.CalibrationStep;
import se.alretra.microconf.system.model.IModel;

public class RotationStepAbsolutMaxRough implements CalibrationStep {
	IModel model;
	int targetSpeed;
	int maxCurrent;
	private final int startCurrent;

	public RotationStepAbsolutMaxRough(int targetSpeed, int startCurrent) {
		this.targetSpeed = targetSpeed;
		this.startCurrent = startCurrent;
	}
	
	@Override
	public CalibrationMode init(IModel model) {
		this.model = model;
		this.maxCurrent = startCurrent;
		model.setParameter(41, maxCurrent, false);
		model.setParameter(137, 2, true);
		model.setParameter(25, 2800, false);
		return CalibrationMode.ROTATION_MAX_A;
	}

	@Override
	public State next(int rotationSpeed, int pressureValue) {
		if(rotationSpeed > targetSpeed) {
			CalibrationModel.rotationMaxSpeed = rotationSpeed;
			return State.DONE;
		}
		int diff = targetSpeed - rotationSpeed;
		// The step is the shortfall divided by 400, with a minimum of 5. A target of 3000 at speed
		// 0 gives 3000 / 400 = 7, at speed 1000 it gives 5, and at 2500 it gives 1, which is
		// raised to 5.
		diff = (diff / 400);
		diff = diff < 5 ? 5 : diff;
		maxCurrent += diff;
		model.setParameter(41, maxCurrent, false);
		System.out.println("RotationMinStep.next() " + rotationSpeed +  " " + pressureValue) ;
		return State.RUNNING;
	}

	@Override
	public int getStepDelayTime() {
		return 600;
	}
	
	@Override
	public void cleanup() {
		model.setParameter(137, 0, true);
	}
}
