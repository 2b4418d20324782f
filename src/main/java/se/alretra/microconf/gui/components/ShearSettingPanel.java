/*
 * Edits one packed parameter, chosen by parameterIndex, through a current slider and two direction
 * radio buttons. Both write paths read the stored parameter, change only their own bits and send
 * the whole word back. Model changes come in through parameterChanged, which updates the controls
 * without writing back. Bit 0 of parameter 126 switches the button captions between A/B and
 * PWM1/PWM2. registerModel must be called before initCurrentValues or any user input, since all of
 * these read the model field.
 */
package se.alretra.microconf.gui.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.SystemMaskUtils;

public class ShearSettingPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener,
		ValueSlider.Listener {

	private static final long serialVersionUID = -1137673278690930534L;

	private IModel model;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final JLabel directionLabel;
	private final JLabel currentLabel;
	private final JRadioButton directionABtn;
	private final JRadioButton directionBBtn;
	private final CurrentSlider currentSetting;
	private final IIntutmapingViewControllerListener.DigitalInputTypes input;
	private final DirectionAction directionAction = new DirectionAction();
	private final int parameterIndex;

	public ShearSettingPanel(GlassPane overlay, IIntutmapingViewControllerListener.DigitalInputTypes dInput,
			int parameterIndex) {
		super();

		this.parameterIndex = parameterIndex;

		setLayout(new MigLayout("", "[grow,right][grow,left]", "[][]"));
		input = dInput;

		directionLabel = new JLabel();
		add(directionLabel, "cell 0 0");

		JPanel directionPanel = new JPanel();
		add(directionPanel, "cell 1 0");
		directionPanel.setLayout(new MigLayout("", "[40px][40px]", "[]"));

		directionABtn = new JRadioButton();
		// Both buttons share one action, and setAction takes the caption from it. The action has
		// no name, so the captions stay empty until parameterChanged sees index 126 or
		// initCurrentValues runs.
		directionABtn.setAction(directionAction);

		buttonGroup.add(directionABtn);
		directionPanel.add(directionABtn, "cell 0 0");

		directionBBtn = new JRadioButton();
		directionBBtn.setAction(directionAction);
		buttonGroup.add(directionBBtn);
		directionPanel.add(directionBBtn, "cell 1 0");

		currentLabel = new JLabel();
		add(currentLabel, "cell 0 1");

		currentSetting = new CurrentSlider(null, 2000);
		add(currentSetting, "cell 1 1,grow");
		currentSetting.addValueListener(this);

		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	@Override
	public void valueChanged(int index, int value) {

	}

	@Override
	public void alarmChanged(Alarm alarm) {

	}

	@Override
	public void registerModel(IModel newModel) {
		model = newModel;
		newModel.addListener(this);
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		directionLabel.setText(stringMgr.getString("shear.direction"));
		currentLabel.setText(stringMgr.getString("shear.current"));
	}

	@Override
	public void parameterChanged(int index, int value) {
		// the low 13 bits hold the current, bit 15 the direction
		if (index == parameterIndex) {
			// Example: 33268 masks to a current of 500 with bit 15 set, which selects B.
			// setSelected fires no action, so this does not write the parameter again.
			currentSetting.setValue(value & 8191);
			if ((value & 32768) != 0) {
				directionBBtn.setSelected(true);
			} else {
				directionABtn.setSelected(true);
			}
		} else if (index == 126) {
			directionABtn.setText(SystemMaskUtils.bitIsSet(value, 0) ? "A" : "PWM1");
			directionBBtn.setText(SystemMaskUtils.bitIsSet(value, 0) ? "B" : "PWM2");
		}
	}

	@Override
	public void valueChanged(ValueSlider slider, int value, boolean sendToSystem) {
		int parameterValue;
		// Only edits meant for the system are written. Bit 15 and bits 13 to 14 are kept, and
		// value is ORed in unmasked, so it must fit in 13 bits (0 to 8191). Example: a stored
		// 33268 with a slider value of 1200 gives 32768, then 33968.
		if (sendToSystem) {
			parameterValue = model.getParameter(parameterIndex);
			parameterValue &= ~8191;
			parameterValue |= value;
			model.setParameter(parameterIndex, parameterValue, true);
		}
	}

	/**
	 * Sets both buttons explicitly and sets the captions from parameter 126, for use at startup
	 * before any change event.
	 */
	public void initCurrentValues() {
		int parameterValue;
		parameterValue = model.getParameter(parameterIndex);
		currentSetting.setValue(parameterValue & 8191);
		if ((parameterValue & 32768) != 0) {
			directionBBtn.setSelected(true);
			directionABtn.setSelected(false);
		} else {
			directionABtn.setSelected(true);
			directionBBtn.setSelected(false);
		}

		directionABtn.setText(SystemMaskUtils.bitIsSet(model.getParameter(126), 0) ?  "A" : "PWM1");
		directionBBtn.setText(SystemMaskUtils.bitIsSet(model.getParameter(126), 0) ?  "B" : "PWM2");
		directionABtn.setText(SystemMaskUtils.bitIsSet(model.getParameter(126), 0) ?  "A" : "PWM1");
		directionBBtn.setText(SystemMaskUtils.bitIsSet(model.getParameter(126), 0) ?  "B" : "PWM2");
	}

	private final class DirectionAction extends AbstractAction {
		private static final long serialVersionUID = 5056304666611925596L;

		public DirectionAction() {

		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// The event source tells the two buttons apart, and only bit 15 changes. Example:
			// 33268 becomes 500 for A, and 500 becomes 33268 for B.
			int parameterValue = model.getParameter(parameterIndex);
			if (evt.getSource() == directionABtn) {
				parameterValue &= ~32768;
			} else {
				parameterValue |= 32768;
			}
			model.setParameter(parameterIndex, parameterValue, true);

		}
	}

}
