/*
 * Shows four safety-related digital inputs as indicator buttons, two on each side of a vertical
 * separator, inside a localized titled border. The model delivers one packed status word under
 * index 61, the only index getRegistrationValues returns. valueChanged splits the low four bits of
 * that word across the indicators. Input names are fixed strings; only the title comes from the
 * language manager.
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

public class IOSafetyPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {
	
	private static final long serialVersionUID = 5662032642567175238L;

	private final TitledBorder titleBorder;
	
	private final JLabel cv1Label;
	private final JLabel cvp1Label;
	private final JLabel cv2Label;
	private final JLabel cvp2Label;
	private final JRadioButton cv1Indicator;
	private final JRadioButton cvp1Indicator;
	private final JRadioButton cv2Indicator;
	private final JRadioButton cvp2Indicator;
	
	private final JPanel leftPanel;
	private final JPanel rightPanel;

	public IOSafetyPanel() {
		// All four indicators share both icons. getResource resolves the image paths against the
		// classpath.
		Icon unselectedIcon = new ImageIcon(IOSafetyPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
		Icon selectedIcon = new ImageIcon(IOSafetyPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
		
		titleBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		// Two fixed 105px side columns flank a growing middle column that holds only the
		// separator.
		setLayout(new MigLayout("", "[105px][grow][105px]", "[]"));
		
		leftPanel = new JPanel();
		add(leftPanel, "cell 0 0,grow");
		// Zero insets line the nested grid up with the outer border, and the growing label column
		// pushes the indicator to the right.
		leftPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[][]"));
		
		cv1Label = new JLabel();
		leftPanel.add(cv1Label, "cell 0 0");
		cv1Indicator = new LedRadioButton("", unselectedIcon, selectedIcon);
		leftPanel.add(cv1Indicator, "cell 1 0");
		// Gives every indicator the unselected look before any reading arrives.
		cv1Indicator.setIcon(unselectedIcon);
		
		cv2Label = new JLabel();
		leftPanel.add(cv2Label, "cell 0 1");
		cv2Indicator = new LedRadioButton("", unselectedIcon, selectedIcon);
		leftPanel.add(cv2Indicator, "cell 1 1");
		cv2Indicator.setIcon(unselectedIcon);
		
		rightPanel = new JPanel();
		add(rightPanel, "cell 2 0,grow");
		rightPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[][]"));
		
		cvp1Label = new JLabel();
		rightPanel.add(cvp1Label, "cell 0 0");
		cvp1Indicator = new LedRadioButton("", unselectedIcon, selectedIcon);
		rightPanel.add(cvp1Indicator, "cell 1 0");
		cvp1Indicator.setIcon(unselectedIcon);
		
		cvp2Label = new JLabel();
		rightPanel.add(cvp2Label, "cell 0 1");
		cvp2Indicator = new LedRadioButton("", unselectedIcon, selectedIcon);
		rightPanel.add(cvp2Indicator, "cell 1 1");
		cvp2Indicator.setIcon(unselectedIcon);
		
		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		add(separator, "cell 1 0,alignx center,growy");
		
		// Sets the title and labels now, then follows later language switches.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	@Override
	public void registerModel(IModel model) {
		model.addListener(this);
	}

	/**
	 * Index 61 is the only case valueChanged reacts to.
	 */
	public int[] getRegistrationValues() {
		return new int[] {61, };
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		titleBorder.setTitle(stringMgr.getString("io.safety"));
		cv1Label.setText("CV1 (X1:13)");
		cvp1Label.setText("CVP1 (X1:24)");
		cv2Label.setText("CV2 (X1:15)");
		cvp2Label.setText("CVP2 (X1:26)");
	}


	@Override
	public void parameterChanged(int index, int value) {

	}

	@Override
	public void valueChanged(int index, int value) {
		switch(index) {
		// Bit 0 is CV1, bit 1 is CV2, bit 2 is CVP1 and bit 3 is CVP2; higher bits are ignored.
		// Example: 0x05 lights CV1 and CVP1 and clears the other two.
		case 61:
			cv1Indicator.setSelected((value&0x01) != 0);
			cv2Indicator.setSelected((value&0x02) != 0);
			cvp1Indicator.setSelected((value&0x04) != 0);
			cvp2Indicator.setSelected((value&0x08) != 0);
			break;
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {

	}
}
