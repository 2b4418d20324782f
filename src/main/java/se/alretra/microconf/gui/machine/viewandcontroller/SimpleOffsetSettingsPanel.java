/*
 * Offset panel with a single 0–1000 mA slider that gives all four PWM2 CV output offsets the same
 * value. The offsets are spread over two sub-parameter groups, and offset1 alone is read back from
 * the model.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.ValueSlider;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.ParameterAbstraction;

public class SimpleOffsetSettingsPanel extends AbstractOffsetPanel {

	private IModel model;

	private final ValueSlider slider;

	/**
	 * Create the panel.
	 */
	public SimpleOffsetSettingsPanel() {
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		setLayout(new MigLayout("", "[]", "[]"));

		slider = new ValueSlider(null, 0, 1000, "mA");
		slider.addValueListener(new ValueSlider.Listener() {
			@Override
			public void valueChanged(final ValueSlider source, final int value, final boolean sendToSystem) {
				if(sendToSystem) {
					// Each offset is stored in 5 mA steps, so 503 mA is sent as 100 and reads back
					// as 500. All four offsets receive the same number.
					setSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_1.offset1, slider.getValue() / 5);
					setSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_1.offset2, slider.getValue() / 5);
					setSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_2.offset3, slider.getValue() / 5);
					setSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_2.offset4, slider.getValue() / 5);
				}
			}

		});
		add(slider, "cell 0 0");
	}

	@Override
	public void valueChanged(final int index, final int value) {
		// intentionally empty
	}

	@Override
	void updateFromModel(final IModel model) {
		// Only offset1 is read back and stands for all four. Multiplying by 5 undoes the division
		// used when writing.
		slider.setValue(model.getSubParameter(ParameterAbstraction.PWM2_AS_CV_OUT_OFFSETS_1.offset1) * 5);
	}

	@Override
	public int[] getRegistrationParameterIndex() {
		// The single parameter index this panel asks to be registered for.
		return new int[]{
				200,
		};
	}

}
