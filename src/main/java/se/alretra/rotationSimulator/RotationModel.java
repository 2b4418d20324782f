/*
 * Feeder, resistance and capacitance values that the simulation loop combines into pressures, plus
 * flow state that updateFlow advances and getFlow and getRotationSpeed then report.
 */
package se.alretra.rotationSimulator;

public interface RotationModel {
	public double getFeederOutPrassure(double reulationDrivingCurrent);
	public double getBiasResistance();
	public double getExternalValveResistance(double rotationDrivingCurrent);
	public double getRotationSpeed();
	public void updateFlow(double pressure, double friction);

	public double getFlow();
	public double getBiascCpacitance();

	public void updateFeederPreassureRamp(double rotationDrivingCurrent);

	public double getRotatorResistance();

}
