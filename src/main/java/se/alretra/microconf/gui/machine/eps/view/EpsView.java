/*
 * Builds the EPS tab, shows values reported by an EPS tiltrotator node and sends user changes back
 * to a controller. The controller pushes device state through the IEpsControllerEventListener
 * setters. Most of these forward to the C2C info panel, the settings panel or the rotation and
 * tilt sensor panels. Some first convert a raw code: to a selector index through the two BiMap
 * tables, to a boolean, or to a model name through the model enums. The sub-panels receive the
 * same controller, so their edits reach it directly. A software version string switches
 * version-dependent features, and focus changes start or stop the controller's background SDO
 * list.
 */
package se.alretra.microconf.gui.machine.eps.view;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.NoSuchElementException;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.controller.IFocusChangedListener;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.autoControl.valuetable.ValueTableViewPanel;
import se.alretra.microconf.gui.machine.eps.controller.IEpsControllerEventListener;
import se.alretra.microconf.gui.sensatasensors.general.SensorConfigurationController;
import se.alretra.microconf.system.model.TiltrotatorModelEps1;
import se.alretra.microconf.system.model.TiltrotatorModelEps2;
import se.alretra.microconf.system.model.TiltrotatorModelEps2Legacy;
import se.alretra.microconf.system.util.BiMap;
import se.alretra.microconf.system.util.VersionComparable;

public class EpsView extends JPanel implements IEpsControllerEventListener, LanguageManager.ILanguageListener, IFocusChangedListener, IView {


	private static final long serialVersionUID = 4543763937678811508L;
	
	private final NodeInfoEpsPanel2 c2cPanel;
	private final EpsSettingsPanel epsSettingsPanel;
	private final JPanel leftSidePanel;
	private final String id;
	/**
	 * Pairs each baud-rate selector index with the rate value the controller reports.
	 * setJ1939Baudrate looks it up in reverse, so a reported 250 selects index 2.
	 */
	private final BiMap<Integer, Integer> indexToBaudRateBiMap = new BiMap<Integer, Integer>(); 
	/**
	 * Pairs each transmission-time selector index with its time value. setSensorTransmitTime looks
	 * it up in reverse, so 50 selects index 2.
	 */
	private final BiMap<Integer, Integer> indexToPGTransmissionTimeBiMap = new BiMap<Integer, Integer>(); 
	private final JTextField textFieldTransmissionFrequency;
	private final JLabel lblTransmissionFrequency;
	private final RotationSensorPanelEps rotationSensorPanel;
	private final JLabel lblTiltrotatorModel;
	private final JTextField textFieldTiltrotatorModel;
	private final TiltSensorPanelEps tiltSensorPanel;
	private final JPanel sensorDataPanel;
	private final JPanel valueTablePanel;
	/**
	 * Receives the user's edits from the sub-panels and answers the version, legacy-mode and
	 * license-status queries that decide what is shown.
	 */
	private final IEpsViewEventListener controller;
	private final JFrame frame;
	private final SensorConfigurationController sensorConfigurator;
	private final JButton openEpsConfDialogBtn;
	
	public EpsView(IEpsViewEventListener controller, GlassPane overlay, JFrame frame, DialogManager dialogMngr, SensorConfigurationController sensorConfigurator) {
		this.controller = controller;
		this.frame = frame;
		this.sensorConfigurator = sensorConfigurator;

		// Fixed id returned by getId, whatever tab title is used.
		this.id = "autoControl";
		
		indexToBaudRateBiMap.put(0, 50);
		indexToBaudRateBiMap.put(1, 125);
		indexToBaudRateBiMap.put(2, 250);
		indexToBaudRateBiMap.put(3, 500);
		indexToBaudRateBiMap.put(4, 1000);

		indexToPGTransmissionTimeBiMap.put(0, 10);
		indexToPGTransmissionTimeBiMap.put(1, 20);
		indexToPGTransmissionTimeBiMap.put(2, 50);
		indexToPGTransmissionTimeBiMap.put(3, 100);
		
		// Three columns: two of at least 300 pixels and a third that grows. Two rows, the second
		// growing. The left C2C panel and the value table each span both rows.
		setLayout(new MigLayout("", "[300:n][300:n][grow,fill]", "[][grow,fill]"));
		this.setBorder(null);

		leftSidePanel = new JPanel();
		// With a null layout the children below keep their fixed bounds, so they do not move or
		// resize with the tab.
		leftSidePanel.setLayout(null);
		leftSidePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "C2C", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.add(leftSidePanel, "cell 0 0 1 2, grow");
		
		// NodeInfoEpsPanel2 asks the controller for the EPS major version while it is constructed,
		// so the controller must already answer queries here.
		c2cPanel = new NodeInfoEpsPanel2(this.controller, this.frame, dialogMngr);
		c2cPanel.setBounds(10, 23, 276, 183);
		leftSidePanel.add(c2cPanel);
		
		epsSettingsPanel = new EpsSettingsPanel(this.controller);
		epsSettingsPanel.setBounds(10, 210, 286, 306);
		leftSidePanel.add(epsSettingsPanel);

		sensorDataPanel = new JPanel();
		sensorDataPanel.setBorder(new TitledBorder(null, "Sensor Data", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.add(sensorDataPanel, "cell 1 0 1 1,grow");
		sensorDataPanel.setLayout(new MigLayout("", "[100px,grow][50,grow]", "[][][][][][][][][]"));
		
		lblTransmissionFrequency = new JLabel();
		// The frequency label and field sit in rows 5 and 6 below the rotation (row 1) and tilt
		// (row 2) panels, each spanning both columns.
		sensorDataPanel.add(lblTransmissionFrequency, "cell 0 5 2 1,alignx center,aligny center");
		
		textFieldTransmissionFrequency = new JTextField();
		sensorDataPanel.add(textFieldTransmissionFrequency, "cell 0 6 2 1,alignx center");
		// Display only. setSensorDataFixedFrequencyMode writes the text.
		textFieldTransmissionFrequency.setEditable(false);
		textFieldTransmissionFrequency.setColumns(20);
		textFieldTransmissionFrequency.setText("");

		rotationSensorPanel = new RotationSensorPanelEps();
		sensorDataPanel.add(rotationSensorPanel, "cell 0 1 2 1,grow");
		
		tiltSensorPanel = new TiltSensorPanelEps();
		sensorDataPanel.add(tiltSensorPanel, "cell 0 2 2 1,aligny top,grow");

		JPanel misc = new JPanel();
		misc.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Sensor Settings", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.add(misc, "cell 1 1 1 1,grow");
		misc.setLayout(null);
		
		lblTiltrotatorModel = new JLabel();
		lblTiltrotatorModel.setBounds(39, 30, 79, 14);
		misc.add(lblTiltrotatorModel);
		
		textFieldTiltrotatorModel = new JTextField();
		textFieldTiltrotatorModel.setBounds(122, 27, 168, 20);
		misc.add(textFieldTiltrotatorModel);
		textFieldTiltrotatorModel.setEditable(false);
		textFieldTiltrotatorModel.setColumns(10);
		
		// The English text is replaced by the localized one when languageChanged runs at the end
		// of the constructor. enableFeaturesForVersion2000 decides whether the button is visible.
		openEpsConfDialogBtn = new JButton("Configure ePS v2 sensors");
		openEpsConfDialogBtn.setBounds(122, 52, 168, 23);
		openEpsConfDialogBtn.setHorizontalAlignment(SwingConstants.LEADING);
		openEpsConfDialogBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sensorConfigurator.openConfigurationDialog();
			}
		});
		misc.add(openEpsConfDialogBtn);
		
		valueTablePanel = new ValueTableViewPanel();
		this.add(valueTablePanel, "cell 2 0 1 2,growy,alignx right,aligny top");


		// Sets the texts once for the current language, then registers for later switches. Without
		// the first call the labels stay empty until the language changes.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	private void setVersionBasedFeaturesVisible(String version) {
		VersionComparable softwareVersion = new VersionComparable(version);
		enableFeaturesForVersion1300(softwareVersion.isSameOrNewerThan(new VersionComparable("1.3.0.0")));
		enableFeaturesForVersion1400(softwareVersion.isSameOrNewerThan(new VersionComparable("1.4.0.0")));
		enableFeaturesForVersion2000(softwareVersion.isSameOrNewerThan(new VersionComparable("2.0.0.0")));
	}
	
	public void allowChanges(boolean allow) {
		epsSettingsPanel.allowChanges(allow);
	}

	private void enableFeaturesForVersion1300(Boolean version1300OrNewer) {
		epsSettingsPanel.enable1300OrNewer(version1300OrNewer);
	}

	private void enableFeaturesForVersion1400(Boolean version1400OrNewer) {
		epsSettingsPanel.enable1400OrNewer(version1400OrNewer);
	}

	/**
	 * Public so the controller can switch the layout directly. For version 2 and newer the
	 * transmission-frequency row is hidden and the sensor configuration button shown; for older
	 * versions it is the reverse.
	 */
	public void enableFeaturesForVersion2000(boolean version2000OrNewer) {
		epsSettingsPanel.changeForEpsVersion(version2000OrNewer);
		c2cPanel.changeForEpsVersion(version2000OrNewer);
		lblTransmissionFrequency.setVisible(!version2000OrNewer);
		textFieldTransmissionFrequency.setVisible(!version2000OrNewer);
		tiltSensorPanel.changeForEpsVersion(version2000OrNewer);
		openEpsConfDialogBtn.setVisible(version2000OrNewer);
	}

	

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return "info.tabs.eps";
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void reset() {}

	@Override
	public void languageChanged(StringManager stringMgr) {
		lblTransmissionFrequency.setText(stringMgr.getString("eps.sensordata.panel.sensorTransmissionFrequency"));
		rotationSensorPanel.languageChanged(stringMgr);
		lblTiltrotatorModel.setText(stringMgr.getString("eps.settings.panel.tiltrotatorModel"));
		openEpsConfDialogBtn.setText(stringMgr.getString("eps.settings.panel.openSensorConfigDialog"));
	}

	@Override
	public void setSoftwareVersion(String version) {
		c2cPanel.setSwVersion(version);
		c2cPanel.setEpsVersion(version);
	}

	@Override
	public void setHwRevision(String revision) {
		c2cPanel.setHwRevision(revision);
	}

	@Override
	public void setSerialNumber(String serialNumber) {
		c2cPanel.setSerialNumber(serialNumber);
	}

	@Override
	public void setRotationSensorSerialNumber(String serialNumber) {
		//TODO impl...
	}

	@Override
	public void setTiltSensorSerialNumber(String serialNumber) {
		//TODO impl...
	}

	@Override
	public void setJ1939Baudrate(int baudRate) {
		// Reverse lookup in the table filled by the constructor: 50 gives index 0 and 1000 gives
		// index 4.
		int index = indexToBaudRateBiMap.getKeyForValue(baudRate);
		epsSettingsPanel.setX1BaudrateItem(index);
	}

	@Override
	public void setError(int errorCodeIndex) {
		// The error index is shown as its decimal text, so 12 appears as "12".
		c2cPanel.setError("" + errorCodeIndex);
	}

	@Override
	public void setRotationSensorEnabled(boolean enabled) {
		rotationSensorPanel.setEnabled(enabled);
		epsSettingsPanel.setRotationSensor(enabled);
	}

	@Override
	public void setTiltSensorEnabled(boolean enabled) {
		tiltSensorPanel.setEnabled(enabled);
		epsSettingsPanel.setTiltSensor(enabled);
	}

	@Override
	public void setRotationSensorIsDetectedByC2C(boolean detected) {
		rotationSensorPanel.setSensorDetectedByC2C(detected);
	}

	@Override
	public void setTiltSensorIsDetectedByC2C(boolean detected) {
		tiltSensorPanel.setSensorDetectedByC2C(detected);		
	}

	@Override
	public void setSensorXValueInverted(boolean isSensorXValueInverted) {
		epsSettingsPanel.setSensorXValueInverted(isSensorXValueInverted);
	}

	@Override
	public void setSensorYValueInverted(boolean isSensorYValueInverted) {		
		epsSettingsPanel.setSensorYValueInverted(isSensorYValueInverted);
	}

	@Override
	public void setSensorDataFixedFrequencyMode(int sensorDataFixeFrequencyModeIndex) {
		// Index 0 means asynchronous; any positive index means synchronous.
		boolean isSynchronousMode = sensorDataFixeFrequencyModeIndex > 0;
		
		// Both branches make the frequency row visible, even after
		// enableFeaturesForVersion2000(true) hid it. Whichever of the two calls runs last decides
		// whether the row shows.
		if(isSynchronousMode) {
			lblTransmissionFrequency.setVisible(true);
			textFieldTransmissionFrequency.setVisible(true);
			
			textFieldTransmissionFrequency.setText("Synchronous sync");		
		}
		else {
			lblTransmissionFrequency.setVisible(true);
			textFieldTransmissionFrequency.setVisible(true);
			
			textFieldTransmissionFrequency.setText("50ms (20Hz) asynchronous");		
		}
		epsSettingsPanel.setSensorDataFrequencyMode(isSynchronousMode);
	}

	@Override
	public void setSensorMountOrientation(boolean mountOrientation) {
		epsSettingsPanel.setTiltSensorMountOrientation(mountOrientation);
	}

	@Override
	public void setLegacyMode(int legacyModeEnabled) {
		// Only the value 1 enables legacy mode; 0 or any other value disables it.
		boolean enabled = legacyModeEnabled == 1;
		epsSettingsPanel.setLegacyMode(enabled);
	}

	@Override
	public void setCanTermination(int canTermination) {
		// Only 1 switches termination on; every other value means off.
		boolean on = canTermination == 1;
		epsSettingsPanel.setCanTermination(on);		
	}

	@Override
	public void setTiltrotatorModel(int tiltRotatorModelIndex){
		// The same index names a different model depending on the EPS generation. Version 2
		// chooses between the legacy and the normal version-2 list based on the controller's
		// legacy mode, and any other major version uses the version-1 list.
		if(controller.getEpsVersionMajor() == 2) {
			if(controller.getLegacyMode()) {
				textFieldTiltrotatorModel.setText(TiltrotatorModelEps2Legacy.fromValue(tiltRotatorModelIndex).getName());
			}
			else {
				textFieldTiltrotatorModel.setText(TiltrotatorModelEps2.fromValue(tiltRotatorModelIndex).getName());				
			}
		}
		else {
			textFieldTiltrotatorModel.setText(TiltrotatorModelEps1.fromValue(tiltRotatorModelIndex).getName());
		}

	}

	@Override
	public void setRotationSensorValue(int value) {
		rotationSensorPanel.setSensorValue(Integer.toString(value));
	}

	@Override
	public void setTiltSensorValue(int value) {
		tiltSensorPanel.setSensorValue(Integer.toString(value));
	}

	@Override
	public void setTiltSensorXValue(int value) {
		tiltSensorPanel.setSensorXValue(Integer.toString(value));
	}

	@Override
	public void setTiltSensorYValue(int value) {
		tiltSensorPanel.setSensorYValue(Integer.toString(value));
	}

	@Override
	public void setSensorTransmitTime(int transmissionTime) {
		// Wrapping the lookup result lets a missing entry show up as NoSuchElementException from
		// get(). A time outside 10, 20, 50 and 100, for example 30, therefore logs a message.
		Optional<Integer> index = Optional.ofNullable(indexToPGTransmissionTimeBiMap.getKeyForValue(transmissionTime));
		
		try {
			epsSettingsPanel.setTransmissionTime(index.get().intValue());
		}
		catch(NoSuchElementException e) {
			// The settings panel keeps its previous selection when no index matches.
			System.err.println(String.format("Could not get transmission time index of transmission time %d.", transmissionTime));
		}
		
	}

	@Override
	public void setHasEps2License(boolean hasLicense) {		
		c2cPanel.setHaveEpsLicense(hasLicense);
	}

	@Override
	public void setFeaturesForSoftwareVersionEnabled(String version) {
		setVersionBasedFeaturesVisible(version);	
	}

	@Override
	public void focusChanged(boolean hasFocus) {
		// The controller runs its background SDO list only while this tab has focus, and stops it
		// when focus moves away.
		controller.setRunBackgroundSdoList(hasFocus);
	}
	
}
