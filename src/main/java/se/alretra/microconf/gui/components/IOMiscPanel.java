/*
 * Displays miscellaneous digital inputs, outputs and two battery indicators, all decoded from the
 * single REG_DIGITAL_IO register. The constructor lays out four sub-panels split by a vertical and
 * a horizontal separator, then applies the current language and registers for language changes.
 * registerModel adds the panel as a model listener, getRegistrationValues asks for that one
 * register to be polled, and each valueChanged for it sets every indicator from one bit. Parameter
 * and alarm updates are ignored.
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
import se.alretra.microconf.system.util.SystemMaskUtils;

/**
 * Shows the miscellaneous digital inputs, outputs and battery voltages.
 */
public class IOMiscPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {
	private static final long serialVersionUID = 5662032642567175238L;

	/**
	 * IOHeadPanel polls the same address and reads bit 9 of it; this panel reads bits 2 to 8 and
	 * positions 10 to 12.
	 */
	private static final int REG_DIGITAL_IO = 0x003E;
	
	/**
	 * Creates the panel with all the miscellaneous I/O elements.
	 */
	public IOMiscPanel() {
		// Load indicator images
		final Icon unselectedIcon = new ImageIcon(IOMiscPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
        final Icon selectedIcon = new ImageIcon(IOMiscPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));

		// Left and right columns are 105px wide and the middle one grows to hold the vertical
		// separator; the 10px second row holds the horizontal separator and the last row is capped
		// at 52px.
		setLayout(new MigLayout("", "[105px][grow][105px]", "[][10px][][::52px]"));
		
		titleBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		
		leftTopPanel = new JPanel();
		add(leftTopPanel, "cell 0 0,grow");
		// "ins 0" drops the inner insets so the nested grid lines up with the outer cells; labels
		// take the growing column and indicators the narrow one.
		leftTopPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[][][]"));
		
		di1Label = new JLabel();
		leftTopPanel.add(di1Label, "cell 0 0");
		
		// The legend is empty because the label to the left names each signal.
		di1Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		leftTopPanel.add(di1Indicator, "cell 1 0");
		di1Indicator.setIcon(unselectedIcon);
		
		di2Label = new JLabel();
		leftTopPanel.add(di2Label, "cell 0 1");
		
		di2Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		leftTopPanel.add(di2Indicator, "cell 1 1");
		di2Indicator.setIcon(unselectedIcon);
		
		di3Label = new JLabel();
		leftTopPanel.add(di3Label, "cell 0 2");
		
		di3Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		leftTopPanel.add(di3Indicator, "cell 1 2");
		di3Indicator.setIcon(unselectedIcon);
		
		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		// Spans rows 0 to 2 of the middle column, dividing the inputs on the left from the outputs
		// on the right.
		add(separator, "cell 1 0 1 3,alignx center,growy");
		
		rightTopPanel = new JPanel();
		add(rightTopPanel, "cell 2 0,grow");
		// Five rows, one for each output DO3 to DO7.
		rightTopPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[][][][][]"));
		
		do3Label = new JLabel();
		rightTopPanel.add(do3Label, "cell 0 0");
		
		do3Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		rightTopPanel.add(do3Indicator, "cell 1 0");
		do3Indicator.setIcon(unselectedIcon);

		do4Label = new JLabel();
		rightTopPanel.add(do4Label, "cell 0 1");
		
		do4Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		rightTopPanel.add(do4Indicator, "cell 1 1");
		do4Indicator.setIcon(unselectedIcon);
		
		do5Label = new JLabel();
		rightTopPanel.add(do5Label, "cell 0 2");
		
		do5Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		rightTopPanel.add(do5Indicator, "cell 1 2");
		do4Indicator.setIcon(unselectedIcon);
		
		do6Label = new JLabel();
		rightTopPanel.add(do6Label, "cell 0 3");
		
		do6Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		rightTopPanel.add(do6Indicator, "cell 1 3");
		do4Indicator.setIcon(unselectedIcon);
		
		do7Label = new JLabel();
		rightTopPanel.add(do7Label, "cell 0 4");
		
		do7Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		rightTopPanel.add(do7Indicator, "cell 1 4");
		do4Indicator.setIcon(unselectedIcon);
		
		separator = new JSeparator();
		// Spans all three columns in the 10px row, separating the upper I/O blocks from the
		// battery row.
		add(separator, "cell 0 1 3 1,growx,aligny center");
		
		leftBottomPanel = new JPanel();
		add(leftBottomPanel, "cell 0 2,grow");
		leftBottomPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[]"));
		
		vbat1Label = new JLabel();
		leftBottomPanel.add(vbat1Label, "cell 0 0");
		
		vbat1Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		leftBottomPanel.add(vbat1Indicator, "cell 1 0");
		vbat1Indicator.setIcon(unselectedIcon);
		
		rightBottomPanel = new JPanel();
		add(rightBottomPanel, "cell 2 2,grow");
		rightBottomPanel.setLayout(new MigLayout("ins 0", "[grow][]", "[]"));
		
		vbat2Label = new JLabel();
		rightBottomPanel.add(vbat2Label, "cell 0 0");
		
		vbat2Indicator = new LedRadioButton("",unselectedIcon,selectedIcon);
		rightBottomPanel.add(vbat2Indicator, "cell 1 0");
		vbat2Indicator.setIcon(unselectedIcon);
		
		// Runs after every label exists, since languageChanged writes to all of them.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Registers a model to the panel.
	 * @param model	The model to register.
	 */
	@Override
	public void registerModel(IModel model) {
		model.addListener(this);
	}
	
	/**
	 * Returns an array of register numbers that ought to be fetched automatically.
	 * @return	Array of register numbers
	 */
	public int[] getRegistrationValues() {
		// Returns a new one-element array on each call.
		return new int[]{REG_DIGITAL_IO};
	}

	/**
	 * Updates all text to the newly selected language.
	 * @param stringMgr The StringManager for the new language.
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		
		titleBorder.setTitle(stringMgr.getString("io.misc"));
		
		// Connector labels are fixed strings that stay the same in every language; only the border
		// title is translated.
		di1Label.setText("DI13 (X3:1)");
		di2Label.setText("DI14 (X3:2)");
		di3Label.setText("DI15 (X3:3)");
		do3Label.setText("DO3 (X1:17)");
		do4Label.setText("DO4 (X1:19)");
		do5Label.setText("DO5 (X3:11)");
		do6Label.setText("DO6 (X3:12)");
		do7Label.setText("DO7 (X3:13)");
		vbat1Label.setText("Vbat1 (X1:23)");
		vbat2Label.setText("Vbat2 (X1:21)");
	}

	/**
	 * Changes the value in the register indexed if the register is handled by the panel.
	 * @param index		Register number
	 * @param value		New register value
	 */
	@Override
	public void parameterChanged(int index, int value) {
		// Unused method
	}
	
	/**
	 * Changes the value in the register indexed if the register is handled by the panel.
	 * @param index		Register number
	 * @param value		New register value
	 */
	@Override
	public void valueChanged(int index, int value) {
		// Bits 2 to 8 are tested with a mask and compare, and positions 10 to 12 through
		// SystemMaskUtils; every indicator is set on each update, so a cleared bit turns its LED
		// off. Example: 0x0024 has bits 2 and 5 set, lighting DI13 and Vbat1, while the other
		// mask-tested indicators go dark.
		if(index == REG_DIGITAL_IO) {
			di1Indicator.setSelected((value & 0x0004) == 4);
			di2Indicator.setSelected((value & 0x0008) == 8);
			di3Indicator.setSelected((value & 0x0010) == 16);
			vbat1Indicator.setSelected((value & 0x0020) == 32);
			vbat2Indicator.setSelected((value & 0x0040) == 64);
			do3Indicator.setSelected((value & 0x0080) == 128);
			do4Indicator.setSelected((value & 0x0100) == 256);
			do5Indicator.setSelected(SystemMaskUtils.bitIsSet(value, 10));
			do6Indicator.setSelected(SystemMaskUtils.bitIsSet(value, 11));
			do7Indicator.setSelected(SystemMaskUtils.bitIsSet(value, 12));
		}
	}

	/**
	 * Alarms don't change this panel.
	 */
	@Override
	public void alarmChanged(Alarm newAlarm) {
		// Unused method
	}

	/**
	 * These fields are declared after the methods but are final, so the constructor must assign
	 * each one exactly once.
	 */
	private final TitledBorder titleBorder;
	
	private final JLabel di1Label;
    private final JRadioButton di1Indicator;
    
    private final JLabel di2Label;
    private final JRadioButton di2Indicator;
    
    private final JLabel di3Label;
    private final JRadioButton di3Indicator;
    
    private final JLabel do3Label;
    private final JRadioButton do3Indicator;
    
    private final JLabel do4Label;
    private final JRadioButton do4Indicator;
    
    private final JLabel vbat1Label;
    private final JRadioButton vbat1Indicator;
    
    private final JLabel vbat2Label;
    private final JRadioButton vbat2Indicator;

	private final JPanel leftTopPanel;

	private final JPanel rightTopPanel;

	private final JPanel leftBottomPanel;

	private final JPanel rightBottomPanel;

	private final JLabel do5Label;

	private final LedRadioButton do5Indicator;

	private final JLabel do6Label;

	private final LedRadioButton do6Indicator;

	private final JLabel do7Label;

	private final LedRadioButton do7Indicator;

}
