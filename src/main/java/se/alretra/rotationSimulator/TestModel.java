package se.alretra.rotationSimulator;

/**
 * Test implementation of the rotation model, covering the feeder and the rotator.<br>
 * 
 */
public class TestModel implements RotationModel {

	/**
	 * The feeder driving current at which the regulation bias is zero.
	 */
	private static final double FEEDER_MIN_CURRENT = 600.0;

	/**
	 * The regulator pressure (and output) when the driving current is below the minimum.
	 */
	private static final double FEEDER_MIN_PRESSURE = 0.0;

	/**
	 * The feeder driving current at which the regulation bias is maxed out.
	 */
	private static final double FEEDER_MAX_CURRENT = 2000.0;

	/**
	 * The regulator pressure (and output) when the driving current is on MAX.
	 */
	private static final double FEEDER_MAX_PRESSURE = 2500.0;

	private static final int ROTATION_MIN_CURRENT = (int) 600.0;
	private static final double ROTATION_MIN_RECISTANCE = 15.0;
	private static final int ROTATION_MAX_CURRENT = (int) 1400.0;
	private static final double ROTATION_MAX_RECISTANCE = 1000.0;

	private static final double FEEDER_UP_RAMP_STEP = 18000;
	private static final double FEEDER_DOWN_RAMP_STEP = -3;

	private static final int FLOW_BUFFER_SIZE = 10;

	private static final int FEEDER_START_DELAY = 0;

	/**
	 * The ramped value of the feeder regulation pressure.
	 */
	private double rampedFeederPressure;

	/**
	 * The rotation speed.
	 */
	private double rotationSpeed;

	/**
	 * The current flow.
	 */
	private double flow;

	private int flowBufferCounter;

	private final double[] flowBuffer = new double[FLOW_BUFFER_SIZE];

	private int feederStartdelayCounter;

	@Override
	public double getFeederOutPrassure(double driveCurrent) {
		return rampedFeederPressure;
	}

	@Override
	public double getBiasResistance() {
		return 500.0;
	}

	@Override
	public double getBiascCpacitance() {
		return 0.25;
	}

	@Override
	public double getExternalValveResistance(double driveCurrent) {
		// Below the minimum current the valve counts as closed, with a very large resistance.
		if (driveCurrent < ROTATION_MIN_CURRENT) {
			return 1000000;
		} else if (driveCurrent > ROTATION_MAX_CURRENT) {
			return ROTATION_MIN_RECISTANCE;
		}

		// Linear between the current limits; for example 1000 gives FACT 0.5 and resistance 507.5.
		double FACT = (driveCurrent - ROTATION_MIN_CURRENT) / (ROTATION_MAX_CURRENT - ROTATION_MIN_CURRENT);
		double ret =
				(ROTATION_MIN_RECISTANCE + (1 - FACT)
						* (ROTATION_MAX_RECISTANCE - ROTATION_MIN_RECISTANCE));
		return ret;
	}

	@Override
	public void updateFeederPreassureRamp(double feederCurrent) {
		double unRampedFeederPressure = 2500;
		if (feederCurrent < FEEDER_MIN_CURRENT) {
			unRampedFeederPressure = (FEEDER_MIN_PRESSURE);
		} else if (feederCurrent > FEEDER_MAX_CURRENT) {
			unRampedFeederPressure = (FEEDER_MAX_PRESSURE);
		} else {
			// For example 1300 gives FACT 0.5 and an unramped pressure of 1250.
			double FACT = (feederCurrent - FEEDER_MIN_CURRENT) / (FEEDER_MAX_CURRENT - FEEDER_MIN_CURRENT);
			unRampedFeederPressure =
					(FEEDER_MIN_PRESSURE + FACT * (FEEDER_MAX_PRESSURE - FEEDER_MIN_PRESSURE));
		}
		// With FEEDER_START_DELAY at 0 the counter never becomes positive, so the divide-by-10
		// start phase does not occur.
		if (unRampedFeederPressure < 2) {
			feederStartdelayCounter = FEEDER_START_DELAY;
		}
		if (feederStartdelayCounter > 0) {
			feederStartdelayCounter--;
			unRampedFeederPressure /= 10;
		}

		double diff = unRampedFeederPressure - rampedFeederPressure;

		// The up step is far larger than the pressure range, so rising pressure is reached in one
		// step while falling pressure drops by at most 3 per call.
		if ((diff > 0) && (diff > FEEDER_UP_RAMP_STEP)) {
			rampedFeederPressure += FEEDER_UP_RAMP_STEP;
		} else if ((diff < 0) && (diff < FEEDER_DOWN_RAMP_STEP)) {
			rampedFeederPressure += FEEDER_DOWN_RAMP_STEP;
		} else {
			rampedFeederPressure = unRampedFeederPressure;
		}
	}

	@Override
	public void updateFlow(double pressure, double friction) {
		double f = (pressure / friction);
		// The counter is incremented before use, so the first sample lands in slot 1; it can
		// overflow after about two billion calls and give a negative index.
		flowBufferCounter++;
		flowBuffer[flowBufferCounter % FLOW_BUFFER_SIZE] = f;

		// Average the flow
		flow = 0;
		for (int i = 0; i < flowBuffer.length; i++) {
			flow += flowBuffer[i];
		}
		// Divides by the full buffer size, so the average ramps up from zero over the first ten
		// samples.
		flow /= FLOW_BUFFER_SIZE;
	}

	@Override
	public double getFlow() {
		return flow;
	}

	@Override
	public double getRotationSpeed() {
		// For example a flow of 2.4 gives about 51.4.
		return (flow / 2.4) * (3600.0 / 70.0);
	}

	@Override
	public double getRotatorResistance() {
		// Rotator resistance grows with the cube of the averaged flow, which feeds back into the
		// next flow calculation.
		return 45.0 * flow * flow * flow;
	}

}
