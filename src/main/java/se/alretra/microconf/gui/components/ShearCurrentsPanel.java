/*
 * Shows two read-only current readings in mA on one row, split by a vertical line. valueChanged
 * writes value index 15 into the first field and index 16 into the second. Bit 0 of parameter 126
 * sets whether the second group is visible: parameterChanged applies it on each change, and
 * initCurrentValues applies it from the stored value. registerModel must run before either of
 * these, since both read the model field.
 */
package se.alretra.microconf.gui.components;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.SystemMaskUtils;

public class ShearCurrentsPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {

	private static final long serialVersionUID = -8852666918557740947L;

	private final JTextField feeder1Value;
	private final JTextField feeder2Value;
	private final JLabel feeder1Label;
	private final JLabel feeder2Label;
	private final JLabel feeder1Unit;
	private final JLabel feeder2Unit;
	private IModel model;

	JSeparator separator;

	public ShearCurrentsPanel() {

		// Seven columns: a label, value and unit for each feeder, with the separator in the middle
		// column 3.
		this.setLayout(new MigLayout("ins 0", "[right][40px,left][left][10px,center][right][40px,left][left]", "[]"));

		feeder1Label = new JLabel();
		add(feeder1Label, "cell 0 0,alignx trailing");

		feeder1Value = new JTextField();
		feeder1Value.setEditable(false);
		add(feeder1Value, "cell 1 0,growx");
		feeder1Value.setColumns(10);

		feeder1Unit = new JLabel();
		add(feeder1Unit, "cell 2 0");

		separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 3 0,alignx center,growy");

		feeder2Label = new JLabel();
		add(feeder2Label, "cell 4 0,alignx trailing");

		feeder2Value = new JTextField();
		feeder2Value.setEditable(false);
		add(feeder2Value, "cell 5 0,growx");
		feeder2Value.setColumns(10);

		feeder2Unit = new JLabel();
		add(feeder2Unit, "cell 6 0");

		// Called once before registering, so the labels have text from the start.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	@Override
	public void parameterChanged(int index, int value) {
		// bit 0 of parameter 126 hides the second feeder
		if (index == 126) {
			// The bit is read from the model rather than from value. Example: a stored 1 has bit 0
			// set and hides the group, while 2 leaves it clear and shows it.
			feeder2Label.setVisible(!SystemMaskUtils.bitIsSet(model.getParameter(126), 0));
			feeder2Value.setVisible(!SystemMaskUtils.bitIsSet(model.getParameter(126), 0));
			feeder2Unit.setVisible(!SystemMaskUtils.bitIsSet(model.getParameter(126), 0));
			separator.setVisible(!SystemMaskUtils.bitIsSet(model.getParameter(126), 0));
		}
	}

	@Override
	public void valueChanged(int index, int value) {
		if (index == 15) {
			feeder1Value.setText(String.valueOf(value));
		} else if (index == 16) {
			feeder2Value.setText(String.valueOf(value));
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {
		// Do nothing
	}

	/**
	 * The texts are fixed and stringMgr is not read, so a language change sets the same labels
	 * again.
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		feeder1Label.setText("PWM 1");
		feeder2Label.setText("PWM 2");
		feeder1Unit.setText("mA");
		feeder2Unit.setText("mA");
	}

	@Override
	public void registerModel(IModel model) {
		model.addListener(this);
		this.model = model;
	}
	
	/**
	 * Applies the same visibility rule from the stored value, for use before any change event has
	 * arrived.
	 */
	protected void initCurrentValues() {
		feeder2Label.setVisible(!SystemMaskUtils.bitIsSet(model.getParameter(126), 0));
		feeder2Value.setVisible(!SystemMaskUtils.bitIsSet(model.getParameter(126), 0));
		feeder2Unit.setVisible(!SystemMaskUtils.bitIsSet(model.getParameter(126), 0));
		separator.setVisible(!SystemMaskUtils.bitIsSet(model.getParameter(126), 0));
	}

}
