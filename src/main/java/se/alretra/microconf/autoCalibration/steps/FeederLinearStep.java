/*
 * Calibration step that raises the linear parameter at index 127 + parameterIndex, starting from
 * 5, until the reported rotation speed exceeds targetSpeed. init sets the feeder current and fixed
 * values on the model, next handles each reading, and cleanup writes 0 to parameter 137.
 */
package se.alretra.microconf.autoCalibration.steps;

import se.alretra.microconf.autoCalibration.CalibrationStep;
import se.alretra.microconf.system.model.IModel;

public class FeederLinearStep implements CalibrationStep {
	private static final int MAX_DIFF = 0;
	int targetSpeed;
	int parameterIndex;
	int linearParameterValue = 5;
	int feederCurrent;
	IModel model;
	/**
	 * Decremented on every call to next. The post-decrement test returns RUNNING while the count
	 * is 2, 1 or 0, so the first three readings are ignored.
	 */
	int delayCounter = 2;
	
	public FeederLinearStep(int feederCurrent, int targetSpeed, int parameterIndex) {
		this.feederCurrent = feederCurrent;
		this.targetSpeed = targetSpeed;
		this.parameterIndex = parameterIndex;
	}
	
	@Override
	public CalibrationMode init(IModel model) {
		this.model = model;
		linearParameterValue = 5;
		model.setParameter(41, feederCurrent, false);
		model.setParameter(137, 2, true);
		model.setParameter(25, 2800, false);
		model.setParameter(127 + parameterIndex, linearParameterValue, false);
		
		return CalibrationMode.ROTATION_MAX_A;
	}

	@Override
	public State next(int rotationSpeed, int pressureValue) {
		if(delayCounter-- >= 0) {
			return State.RUNNING;
		}
		int diff = targetSpeed - rotationSpeed;

		// The step is the shortfall divided by 500, with a minimum of 1. A target of 3000 at speed
		// 1800 gives 1200 / 500 = 2, and at 2900 it gives 0, which is raised to 1.
		diff = diff / 500;
		diff = diff < (1) ? 1 : diff;
		System.out.println("RotationMinStep.next() " + (targetSpeed - rotationSpeed) + " " + targetSpeed);
		if(rotationSpeed > (targetSpeed - MAX_DIFF)) {
			return State.DONE;
		}
		
		linearParameterValue += diff;
		model.setParameter(127 + parameterIndex, linearParameterValue, false);

		return State.RUNNING;
	}

	@Override
	public int getStepDelayTime() {
		return 300;
	}
	
	@Override
	public void cleanup() {
		model.setParameter(137, 0, true);
	}
}
