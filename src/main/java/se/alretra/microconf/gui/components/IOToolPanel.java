/*
 * Shows the two tool-lock digital inputs, TL_POS and TL_NEG, as indicators to the left and right
 * of a vertical separator under a localized title. Readings arrive as one bit field under index
 * 62, the single index getRegistrationValues lists. valueChanged maps one bit of that field to
 * each indicator.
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

public class IOToolPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {
	
	private static final long serialVersionUID = 5662032642567175238L;

	private final JLabel di1Label;
	private final JLabel di2Label;
	private final JRadioButton di1Indicator;
	private final JRadioButton di2Indicator;
	private final TitledBorder titleBorder;
	private final JPanel leftPanel;
	private final JPanel rightPanel;
	
	public IOToolPanel() {
		// Both icons are loaded once and shared by both indicators.
		Icon unselectedIcon = new ImageIcon(IOSafetyPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
		Icon selectedIcon = new ImageIcon(IOSafetyPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
		
		setLayout(new MigLayout("", "[105px][grow][105px]", "[]"));
		
		titleBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		
		leftPanel = new JPanel();
		add(leftPanel, "cell 0 0,grow");
		// Zero insets and a growing label column push the indicator to the edge of the side panel.
		leftPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[]"));
		
		di1Label = new JLabel();
		leftPanel.add(di1Label, "cell 0 0");
		
		di1Indicator = new LedRadioButton("", unselectedIcon, selectedIcon);
		leftPanel.add(di1Indicator, "cell 1 0");
		
		rightPanel = new JPanel();
		add(rightPanel, "cell 2 0,grow");
		rightPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[]"));
		
		di2Label = new JLabel();
		rightPanel.add(di2Label, "cell 0 0");
		
		di2Indicator = new LedRadioButton("", unselectedIcon, selectedIcon);
		rightPanel.add(di2Indicator, "cell 1 0");
		
		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 1 0,alignx center,growy");
		
		// Fills the title and labels immediately, then listens for later language switches.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	@Override
	public void registerModel(IModel model) {
		model.addListener(this);
	}

	/**
	 * Must match the case in valueChanged; any other index reaching that method is ignored.
	 */
	public int[] getRegistrationValues() {
		return new int[] {62, };
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		titleBorder.setTitle(stringMgr.getString("io.toollock"));
		di1Label.setText("TL_POS (X3:18)");
		di2Label.setText("TL_NEG (X3:19)");
	}


	@Override
	public void parameterChanged(int index, int value) {

	}

	@Override
	public void valueChanged(int index, int value) {
		switch(index) {
		// The bit order is reversed relative to the labels: bit 1 drives TL_POS and bit 0 drives
		// TL_NEG. Example: 0x02 lights only TL_POS, 0x03 lights both, and bits above 1 are
		// ignored.
		case 62: //DI1 and DI2
			di1Indicator.setSelected((value&0x02) != 0);
			di2Indicator.setSelected((value&0x01) != 0);
			break;
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {

	}
}
