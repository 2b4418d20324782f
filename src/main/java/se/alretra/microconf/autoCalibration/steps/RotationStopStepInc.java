package se.alretra.microconf.autoCalibration.steps;

import se.alretra.microconf.autoCalibration.CalibrationStep;
import se.alretra.microconf.system.model.IModel;

/**
 * Lowers parameter 40 by 10 per call, starting from its present value, until the speed drops below
 * 100.
 */
public class RotationStopStepInc implements CalibrationStep {
	IModel model;
	int minCurrent;

	@Override
	public CalibrationMode init(IModel model) {
		this.model = model;
		minCurrent = model.getParameter(40);
		model.setParameter(137, 1, true);
		model.setParameter(25, 2800, false);
		return CalibrationMode.ROTATION_MIN_A;
	}

	@Override
	public State next(int rotationSpeed, int pressureValue) {
		if(rotationSpeed < 100) {
			// On stopping, one further step of 10 below the last value is written.
			model.setParameter(40, (minCurrent - 10), false);
			return State.DONE;
		}
		minCurrent -= 10;

		model.setParameter(40, minCurrent, false);
		return State.RUNNING;
	}

	@Override
	public int getStepDelayTime() {
		return 300;
	}
	
	@Override
	public void cleanup() {
		// Writes 1 to parameter 137, as init does, not 0 as the other steps do, because the fine
		// step that follows does not set 137 itself.
		model.setParameter(137, 1, true);
	}
}
