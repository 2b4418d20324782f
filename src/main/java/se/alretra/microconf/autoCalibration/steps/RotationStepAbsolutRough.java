/*
 * Rough search on parameter 40. init writes startCurrent there and sets parameter 137 to 1, and
 * each reading at or below targetSpeed then raises it by a fixed 50 until the speed exceeds the
 * target. cleanup writes 0 to parameter 137.
 */
package se.alretra.microconf.autoCalibration.steps;

import se.alretra.microconf.autoCalibration.CalibrationStep;
import se.alretra.microconf.system.model.IModel;

public class RotationStepAbsolutRough implements CalibrationStep {
	IModel model;
	int targetSpeed;
	int minCurrent;
	private final int startCurrent;

	public RotationStepAbsolutRough(int targetSpeed, int startCurrent) {
		this.targetSpeed = targetSpeed;
		this.startCurrent = startCurrent;
	}
	
	@Override
	public CalibrationMode init(IModel model) {
		this.model = model;
		this.minCurrent = startCurrent;
		model.setParameter(40, minCurrent, false);
		model.setParameter(137, 1, true);
		model.setParameter(25, 2800, false);
		return CalibrationMode.ROTATION_MIN_A;
	}

	@Override
	public State next(int rotationSpeed, int pressureValue) {
		// The test is strictly greater, so a speed equal to targetSpeed still adds 50 more.
		if(rotationSpeed > targetSpeed) {
			return State.DONE;
		}
		
		minCurrent += 50;
		model.setParameter(40, minCurrent, false);
		System.out.println("RotationMinStep.next() " + rotationSpeed +  " " + pressureValue) ;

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
