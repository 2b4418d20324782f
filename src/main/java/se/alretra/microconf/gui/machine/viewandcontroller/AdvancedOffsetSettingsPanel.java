/*
 * Shows four offset sliders, each from 0 to 1000 mA, and keeps them in step with four offset
 * sub-parameters of the model. The inherited registerModel listens to parameters 200 and 202. A
 * change in either makes the base class queue updateFromModel on the Swing event thread, and that
 * call reloads all four sliders. Slider edits flagged for sending go the other way through
 * setSubParameter, with a factor of five between the slider and the stored value.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.ValueSlider;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.ParameterAbstraction;

/**
 * 
 * Controller for setting offset for analog CV
 * 
 */
public class AdvancedOffsetSettingsPanel extends AbstractOffsetPanel implements ValueSlider.Listener {

	private final ValueSlider offsetslider1;
	private final ValueSlider offsetslider2;
	private final ValueSlider offsetslider3;
	private final ValueSlider offsetslider4;

	public AdvancedOffsetSettingsPanel() {
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		setLayout(new MigLayout("", "[]", "[][][][]"));
		offsetslider1 = new ValueSlider("machine.analogCv.pwm1_2", 0, 1000, "mA");
		add(offsetslider1, "cell 0 0");

		offsetslider2 = new ValueSlider("machine.analogCv.pwm3a_b", 0, 1000, "mA");
		add(offsetslider2, "cell 0 1,grow");

		offsetslider3 = new ValueSlider("machine.analogCv.pwm4a_b", 0, 1000, "mA");
		add(offsetslider3, "cell 0 2,grow");

		offsetslider4 = new ValueSlider("machine.analogCv.pwm7_8", 0, 1000, "mA");
		add(offsetslider4, "cell 0 3,grow");
		offsetslider1.addValueListener(this);
		offsetslider2.addValueListener(this);
		offsetslider3.addValueListener(this);
		offsetslider4.addValueListener(this);
	}

	/**
	 * Callback when a change is done by the system, and not by the GUI.
	 */
	@Override
	public void valueChanged(int index, int value) {

	}

	@Override
	void updateFromModel(IModel model) {
		// The stored value is one fifth of the slider value, so a stored 40 shows as 200 mA.
		offsetslider1.setValue(model.getSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_1.offset1)*5);
		offsetslider2.setValue(model.getSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_1.offset2)*5);
		offsetslider3.setValue(model.getSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_2.offset3)*5);
		offsetslider4.setValue(model.getSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_2.offset4)*5);

	}

	/**
	 * The only and the parameter we want to know about changes in are the CV
	 * parameters.
	 */
	@Override
	int[] getRegistrationParameterIndex() {
		// Must not be null; registerModel passes these two indexes to addListener, so only changes
		// to parameters 200 and 202 trigger a reload.
		return new int[] { 200, 202 };
	}

	/**
	 * Callback when a slider changes value. Forwards the change to the system,
	 * if enabled.
	 */
	@Override
	public void valueChanged(ValueSlider source, int value, boolean sendToSystem) {
		// Changes without the send flag are ignored, so nothing is written to the model.
		if (sendToSystem) {
			if (source == offsetslider1) {
				// Integer division truncates, so a slider at 503 stores 100, and the next reload
				// shows 500.
				setSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_1.offset1, value/5);
			} else if (source == offsetslider2) {
				setSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_1.offset2, value/5);
			} else if (source == offsetslider3) {
				setSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_2.offset3, value/5);
			} else if (source == offsetslider4) {
				setSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_2.offset4, value/5);
			}
		}
	}

}
