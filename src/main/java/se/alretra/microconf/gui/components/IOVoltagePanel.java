/*
 * Shows which supply voltage the module reports, 12V or 24V, as a pair of indicators split by a
 * vertical separator under a localized title. The model sends the voltage setting under index 36,
 * the only index getRegistrationValues lists. valueChanged lights exactly one indicator for that
 * setting. Before the first reading, both indicators are unselected.
 */
package se.alretra.microconf.gui.components;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class IOVoltagePanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {

	private static final long serialVersionUID = 5662032642567175238L;
	private final TitledBorder titleBorder;
	private final JLabel v12Label;
	private final JRadioButton v12Indicator;
	private final JLabel v24Label;
	private final JRadioButton v24Indicator;
	private final JSeparator separator;
	private final JPanel leftPanel;
	private final JPanel rightPanel;
	
	public IOVoltagePanel() {
		Icon unselectedIcon = new ImageIcon(IOVoltagePanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
		Icon selectedIcon = new ImageIcon(IOVoltagePanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
		
		// Fixed 105px outer columns keep the two indicators at the panel edges, while the middle
		// column stretches around the separator.
		setLayout(new MigLayout("", "[105px][grow][105px]", "[]"));
		
		titleBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		
		leftPanel = new JPanel();
		add(leftPanel, "cell 0 0,grow");
		leftPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[]"));
		
		v12Label = new JLabel();
		leftPanel.add(v12Label, "cell 0 0");
		
		v12Indicator = new LedRadioButton("", unselectedIcon, selectedIcon);
		leftPanel.add(v12Indicator, "cell 1 0");
		// Shows the unselected look until index 36 arrives.
		v12Indicator.setIcon(unselectedIcon);
		
		separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 1 0,alignx center,growy");
		
		rightPanel = new JPanel();
		add(rightPanel, "cell 2 0,grow");
		rightPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[]"));
		
		v24Label = new JLabel();
		rightPanel.add(v24Label, "cell 0 0");
		
		v24Indicator = new LedRadioButton("", unselectedIcon, selectedIcon);
		rightPanel.add(v24Indicator, "cell 1 0");
		v24Indicator.setIcon(unselectedIcon);
		
		// Writes the title and labels now, then tracks later language switches.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	@Override
	public void registerModel(IModel model) {
		model.addListener(this);
	}

	/**
	 * Lists index 36, matching the single case handled in valueChanged.
	 */
	public int[] getRegistrationValues() {
		return new int[] {36, };
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		titleBorder.setTitle(stringMgr.getString("io.voltage"));
		v12Label.setText("12V");
		v24Label.setText("24V");
	}


	@Override
	public void parameterChanged(int index, int value) {

	}

	@Override
	public void valueChanged(int index, int value) {
		// Any index other than 36 is ignored.
		switch(index) {
		case 36: //System Voltage
			// Only 0 means 12V, and every other value, such as 1 or 0xFF, selects 24V. After an
			// update the two indicators are therefore never both lit or both dark.
			switch(value) {
				case 0x00:
					v12Indicator.setSelected(true);
					v24Indicator.setSelected(false);
					break;
				default:
					v12Indicator.setSelected(false);
					v24Indicator.setSelected(true);
					break;
			};
			break;
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {

	}
}
