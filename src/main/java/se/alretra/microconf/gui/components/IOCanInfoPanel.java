/*
 * Shows CAN bus load, the total error-frame count and a bus status LED, filled from model value
 * events for indexes 79 (0x4F) and 80 (0x50). getRegistrationValues and initCurrentValues both
 * read the Version feature flags and hide the LED and its hint when error frames are disabled.
 * getRegistrationValues also returns only the indexes those flags allow, and valueChanged unpacks
 * the raw values into the fields.
 */
package se.alretra.microconf.gui.components;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.Version;

/** 
 * Show i.e. Bus load and CAN-error frames.
 *
 */
public class IOCanInfoPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener {
	
	private final JTextField canBusLoadTextBox;
	private final JTextField canErrorFramesTextBox;
	private final JLabel lblCanBusLoad;
	private boolean isEnabledCanBusLoad;
	private boolean isEnabledCanErrorFrames;
	private int totalCANErrorFrames;
	private boolean canBusOffState = false;
	private boolean canErrorPassiveState = false;
	private final LedRadioButton ledCanStatus;
	private final JLabel lblCanStatus;
	private final JLabel lblPercentage;
	private final JLabel lblCanErrorFrames;
	private final TitledBorder titleBorder;
	private final UserHintTooltipLable canBusStatusInfo;
	
	public IOCanInfoPanel() {
		
		// The LED uses the red off image when unselected and the on image when selected, so a lit
		// LED means neither error flag was read as set.
		final Icon unselectedIcon = new ImageIcon(IOCanInfoPanel.class.getResource("/se/alretra/microconf/images/digital-off-red.png"));
		final Icon selectedIcon = new ImageIcon(IOCanInfoPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
		
		titleBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		
		setLayout(new MigLayout("", "[][][][][][][][]", "[][][][][][]"));

		lblCanStatus = new JLabel("Can Status");
		add(lblCanStatus, "cell 0 0");
		
		ledCanStatus = new LedRadioButton("", unselectedIcon, selectedIcon);
		ledCanStatus.setHorizontalAlignment(SwingConstants.CENTER);
		// flowx lets the hint label added later to cell 1 0 sit beside the LED in the same cell.
		add(ledCanStatus, "flowx,cell 1 0,alignx left");
		
		lblCanErrorFrames = new JLabel("Total Error frames");
		add(lblCanErrorFrames, "cell 0 1,alignx left");
		
		canErrorFramesTextBox = new JTextField();
		canErrorFramesTextBox.setEditable(false);
		canErrorFramesTextBox.setColumns(5);
		add(canErrorFramesTextBox, "cell 1 1");
		
		lblCanBusLoad = new JLabel("Bus load");
		add(lblCanBusLoad, "cell 0 2,alignx left");
		
		canBusLoadTextBox = new JTextField();
		canBusLoadTextBox.setEditable(false);
		canBusLoadTextBox.setColumns(5);
		add(canBusLoadTextBox, "cell 1 2");
		
		lblPercentage = new JLabel("%");
		add(lblPercentage, "cell 2 2");
		
		canBusStatusInfo = new UserHintTooltipLable("io.canbus.status.info");
		add(canBusStatusInfo, "cell 1 0");

		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	@Override
	public void parameterChanged(int index, int value) {
	}

	@Override
	public void valueChanged(int index, int value) {
		if (index == 0x4F) {
			canBusLoadTextBox.setText(String.format("%d", value));
		} else if (index == 0x50) {
			int canCommErr = value;
			// The lower 14 bits hold the frame count, e.g. 0x4003 gives 3 error frames with bit 14
			// set.
			totalCANErrorFrames = canCommErr & ~0xC000; //Clear the two status bits 14 and 15
			// Each test compares the whole shifted value with 1: bus-off needs bit 15 set with
			// nothing above it, and error-passive needs bit 14 set with bit 15 and above clear.
			// For 0x4003 that gives error-passive true and bus-off false, so the LED goes dark;
			// for 0x0007 both are false and it lights.
			canBusOffState = (canCommErr >> 15) == 1;
			canErrorPassiveState = (canCommErr >> 14) == 1;
			if (!canBusOffState && !canErrorPassiveState)
				ledCanStatus.setSelected(true);
			else
				ledCanStatus.setSelected(false);
			canErrorFramesTextBox.setText(String.format("%d", totalCANErrorFrames));
		}
	
	}

	/** NOT USED */
	@Override
	public void alarmChanged(Alarm alarm) {
	}
	
	/** Returns the value indexes to receive events for */
	public int[] getRegistrationValues() {
		
		this.isEnabledCanBusLoad = Version.isEnabledCanBusLoad();
		this.isEnabledCanErrorFrames = Version.isEnabledCanErrorFrames();
		ledCanStatus.setVisible(isEnabledCanErrorFrames);
		canBusStatusInfo.setVisible(isEnabledCanErrorFrames);	
		// With error frames enabled, 79 is requested too, whatever the bus load flag says. 79 and
		// 80 are the decimal forms of the 0x4F and 0x50 checked in valueChanged.
		if (isEnabledCanErrorFrames) {
			return new int[] {79, 80};
		} else if (isEnabledCanBusLoad) {
			return new int[] {79};
		} else {
			return new int[] {};
		}
	}
	
	/** Reset the shown values and the visibility of the CAN status */
	public void initCurrentValues() {
		// The dash shows that there is no data until the first value event arrives.
		canBusLoadTextBox.setText("-");
		canErrorFramesTextBox.setText("-");
		ledCanStatus.setSelected(false);
		this.isEnabledCanBusLoad = Version.isEnabledCanBusLoad();
		this.isEnabledCanErrorFrames = Version.isEnabledCanErrorFrames();
		ledCanStatus.setVisible(isEnabledCanErrorFrames);
		canBusStatusInfo.setVisible(isEnabledCanErrorFrames);
	}
	
	/** Register as listener of the model */
	@Override
	public void registerModel(IModel model) {
		model.addListener(this);
	}
	
	/** Localize this panel "on-the-fly" if language has changed */
	@Override
	public void languageChanged(StringManager languageManager) {
		lblCanBusLoad.setText(languageManager.getString("io.canbus.load"));
		lblCanErrorFrames.setText(languageManager.getString("io.canbus.errorframes"));
		lblCanStatus.setText(languageManager.getString("io.canbus.status"));
		titleBorder.setTitle(languageManager.getString("io.canbus"));
	}
}
