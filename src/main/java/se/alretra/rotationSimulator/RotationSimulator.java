/*
 * Simulates a rotation drive by feeding model values back into the GUI and the registered model.
 * valueChanged stores the feeder current (id 15) and the two rotation currents (ids 17 and 18). A
 * thread started by test reads those fields every loop, updates a capacitor pressure, and on every
 * tenth pass derives the main pressure and rotation speed and publishes them. registerModel must
 * run before results reach the model; until then only the GUI is updated.
 */
package se.alretra.rotationSimulator;

import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class RotationSimulator implements IViewController, IModelListener {

	/**
	 * The rotation model.
	 */
	private final RotationModel rotationModel;

	/**
	 * Pressure held in the bias capacitor, charged and discharged only by updatePressureValue.
	 */
	double measuredPressureValueCapacitor = 0;
	double measuredPressureValueAfterCapacitor = 0;

	/**
	 * The feeder regulation driving current.
	 */
	private int feederCurrent;
	/**
	 * The rotation driving current FORWARD.
	 */
	private int rotationACurrent;
	/**
	 * The rotation driving current REVERSE.
	 */
	private int rotationBCurrent;
	RotationSimulatorGui rotationSimulatorGui;
	private IModel model;

	public RotationSimulator(RotationModel rotationModel, RotationSimulatorGui rotationSimulatorGui) {
		this.rotationSimulatorGui = rotationSimulatorGui;
		this.rotationModel = rotationModel;
	}

	public void test() {
		// The loop never ends, and each call to test starts one more thread.
		new Thread() {
			public void run() {
				int i = 0;
				while (true) {
					updatePressureValue(feederCurrent);

					// True for i = 0, 10, 20 and so on, so publishing starts on the first pass and
					// then runs every tenth pass.
					if (i++ % 10 == 0) {

						double r1 = rotationModel.getBiasResistance();
						double r2 =
								rotationModel.getExternalValveResistance(Math.max(rotationACurrent, rotationBCurrent));
						double r3 = rotationModel.getRotatorResistance();
						double rTot = r1 + r2 + r3;

						// Calculate after valve
						double mainPressure = (measuredPressureValueCapacitor * (r2 + r3)) / (r1 + r2 + r3);
						// Divider rule: with r1 = 500 and r2 + r3 = 500, a capacitor pressure of
						// 1000 gives 500; the same r2 + r3 is passed on as friction for the flow.
						rotationModel.updateFlow(mainPressure, r2 + r3);

						// Direction sign only: equal currents give -1, while the valve resistance
						// above always uses the larger current.
						double sign = (rotationACurrent > rotationBCurrent) ? 1 : -1;
						rotationSimulatorGui.setSpeed(rotationModel.getRotationSpeed() * sign);
						// Scales pressure so that 1220 is shown as 200.
						rotationSimulatorGui.setPressure(mainPressure / 1220 * 200);

						if (rotationModel.getRotationSpeed() > 0.20)
							;
						if (model != null) {
							// Speed is scaled by 1000 and cast to int, so 0.4567 becomes 456.
							model.setValue(40, (int) (rotationModel.getRotationSpeed() * sign
									* 1000));
							model.setValue(10, (int) (mainPressure / 1220 * 200));
						}
					}
					try {
						// An interrupt is swallowed and the loop keeps going.
						Thread.sleep(1);
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
	}

	/**
	 * The ramp is advanced before it is read. A higher feeder output charges by the gap over C
	 * times the bias resistance, so a gap of 250 with C·R = 125 adds 2. A lower output discharges
	 * by the stored pressure itself over C times the valve resistance. Equal values leave the
	 * pressure unchanged.
	 */
	private void updatePressureValue(double rotationDrivingCurrent) {
		rotationModel.updateFeederPreassureRamp(rotationDrivingCurrent);
		if (rotationModel.getFeederOutPrassure(rotationDrivingCurrent) > measuredPressureValueCapacitor) {
			measuredPressureValueCapacitor +=
					((rotationModel.getFeederOutPrassure(rotationDrivingCurrent) - measuredPressureValueCapacitor) / (rotationModel
							.getBiascCpacitance() * rotationModel.getBiasResistance()));
		} else if (rotationModel.getFeederOutPrassure(rotationDrivingCurrent) < measuredPressureValueCapacitor) {
			measuredPressureValueCapacitor -=
					(measuredPressureValueCapacitor / (rotationModel.getBiascCpacitance() * rotationModel
							.getExternalValveResistance(Math.max(rotationACurrent, rotationBCurrent))));
		}
	}

	public static void main(String[] args) {

	}

	@Override
	public int[] getRegistrationValues() {
		return null;
	}

	@Override
	public void registerModel(IModel m) {
		m.addListener(this);
		this.model = m;
		rotationSimulatorGui.registerModel(m);

	}

	@Override
	public void init() {

	}

	@Override
	public void setView(IView v) {

	}

	@Override
	public void parameterChanged(int id, int value) {

	}

	@Override
	public void valueChanged(int id, int value) {
		// Any id other than 15, 17 and 18 is ignored.
		switch (id) {
		case 15:
			feederCurrent = value;
			break;

		case 17:
			rotationACurrent = value;
			break;
		case 18:
			rotationBCurrent = value;
			break;
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {

	}

}
