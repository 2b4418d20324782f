/*
 * Holds the last values read from one sensor and turns the raw position into an angle by dividing
 * a fixed scale by the gear ratio.
 */
package se.alretra.microconf.gui.sensatasensors.general;

public class SensataSensorModel {
	

	private long totalMeasuringRange = 0;
	private long stepsPerRevolution = 0;
	private int position = 0;
	
	
	public long getTotalMeasuringRange() {
		return totalMeasuringRange;
	}

	public void setTotalMeasuringRange(long totalMeasuringRange) {
		this.totalMeasuringRange = totalMeasuringRange;
	}


	public long getStepsPerRevolution() {
		return stepsPerRevolution;
	}


	public void setStepsPerRevolution(long stepsPerRevolution) {
		this.stepsPerRevolution = stepsPerRevolution;
	}


	public int getPosition() {
		return position;
	}

	/**
	 * Example: a range of 38400 and 3840 steps give a ratio of 10, so position 1000 gives
	 * 1000*0.09375/10 = 9.375. While either value is 0 the ratio is -1, and the sign of the angle
	 * flips.
	 */
	public float getMeasuredAngle() {
		
		final float scalingFactor = 0.09375f;
		return  position*((scalingFactor)/(float)getGearRatio());
	}
	
	/**
	 * Uses integer division, so a range of 5000 with 3840 steps gives 1.
	 */
	public final long getGearRatio() {
		if (totalMeasuringRange == 0 || stepsPerRevolution == 0) {
			return -1;
		}
		else {
			return totalMeasuringRange/stepsPerRevolution;
		}
	}

	public void setPosition(int position) {
		this.position= position;
	}
	
	
	
	

}
