/*
 * Settings panel of on/off slides for sensor options; each sensor slide sends its new state
 * through the shared SpecificSdoHandler. A click on a sensor slide queues one SdoData whose value
 * is 1 when the slide is selected and 0 otherwise. The set methods only move the slides to a given
 * state. allowChanges enables or disables the five sensor slides, and updateVisibleContent shows
 * or hides them. languageChanged fills every label text, first from the constructor and then on
 * each language change.
 */
package se.alretra.microconf.gui.machine.eml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.SlideCheckBox;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.util.BiMap;

public class AgwSettingsPanel extends JPanel implements LanguageManager.ILanguageListener{


	private static final long serialVersionUID = 7367027521969411125L;
	private final JLabel lblRotationSensor;
	private final SlideCheckBox slideRotationSensor;
	private final JLabel lblTiltSensor;
	private final SlideCheckBox slideTiltSensor;
	private final JLabel lblInvertXAngle;
	private final SlideCheckBox slideInvertXAngle;
	private final JLabel lblInvertYAngle;
	private final SlideCheckBox slideInvertYAngle;
	private final JLabel lblSensorOrientation;
	private final SlideCheckBox slideSensorOrientation;
	private final BiMap<Integer, Integer> indexToBaudRateBiMap = new BiMap<Integer, Integer>();
	private final BiMap<Integer, Integer> indexToPGTransmissionTimeBiMap = new BiMap<Integer, Integer>();
	private final JPanel panelSlideAndHintSyncMode;
	private final SpecificSdoHandler sdoHandler;
	private final JLabel lblDisableEpsForAgw;
	public final SlideCheckBox slideDisableEpsForAgw;
	private final UserHintTooltipLable hintEpsEnabled;
	/**
	 * Fixed values. updateVisibleContent declares its own local agwHandlesSensors and does not
	 * read this field.
	 */
	private final boolean isEps2Mode = false;
	private final boolean agwHandlesSensors = true; // show HW sensor settings



	/**
	 * Create the panel.
	 */
	public AgwSettingsPanel(SpecificSdoHandler sdoHandler) {

		// The listeners below capture the constructor parameter, which is the same handler object
		// stored here.
		this.sdoHandler = sdoHandler;

		// Seven columns and eleven rows are declared, but components are placed only in columns 0
		// to 4 and rows 0 to 5.
		setLayout(new MigLayout("", "[][][][][][][]", "[][][][][][][][][][][]"));

		indexToBaudRateBiMap.put(0, 50);
		indexToBaudRateBiMap.put(1, 125);
		indexToBaudRateBiMap.put(2, 250);
		indexToBaudRateBiMap.put(3, 500);
		indexToBaudRateBiMap.put(4, 1000);

		indexToPGTransmissionTimeBiMap.put(0, 10);
		indexToPGTransmissionTimeBiMap.put(1, 20);
		indexToPGTransmissionTimeBiMap.put(2, 50);
		indexToPGTransmissionTimeBiMap.put(3, 100);


		lblDisableEpsForAgw = new JLabel("");
		lblDisableEpsForAgw.setHorizontalAlignment(SwingConstants.RIGHT);
		add(lblDisableEpsForAgw, "cell 0 0,alignx trailing");

		// Public and moved through setEps. This class attaches no listener to it, and allowChanges
		// leaves its enabled state alone.
		slideDisableEpsForAgw = new SlideCheckBox();
		add(slideDisableEpsForAgw, "cell 1 0");


		hintEpsEnabled = new UserHintTooltipLable("info.agw.agwDisableAgwSensorsHint");

		add(hintEpsEnabled, "cell 2 0");




		lblRotationSensor = new JLabel();
		lblRotationSensor.setText("");
		add(lblRotationSensor, "cell 0 1,alignx trailing");

		slideRotationSensor = new SlideCheckBox();
		slideRotationSensor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Takes the state from the event source; the cast requires SlideCheckBox to be a
				// JCheckBox subclass.
				JCheckBox rotationSlider = (JCheckBox) e.getSource();
				// Selected becomes 1 and cleared becomes 0. This slide passes a long where the
				// others pass an int, and it also logs the value to standard output.
				long rotationSensorIsEnabled = rotationSlider.isSelected() ? 1 : 0;

				System.out.println("rotationSensorIsInstalled=" + rotationSensorIsEnabled);

				// Uses the handler's specificNode with 0x2001 and subindex 5; the tilt and
				// orientation slides use 4 and 6 of the same group.
				sdoHandler.addSdoToQueue(new SdoData(sdoHandler.specificNode,
						0x2001, (byte) 5, 1, "rotationSensorEnabled",rotationSensorIsEnabled,true));
			}
		});
		add(slideRotationSensor, "cell 1 1");

		lblTiltSensor = new JLabel();
		lblTiltSensor.setText("");
		add(lblTiltSensor, "cell 0 2,alignx trailing");

		slideTiltSensor = new SlideCheckBox();
		slideTiltSensor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox tiltSensorSlider = (JCheckBox) e.getSource();
				int tiltSensorIsEnabled = tiltSensorSlider.isSelected() ? 1 : 0;

				sdoHandler.addSdoToQueue(new SdoData(sdoHandler.specificNode,
						0x2001, (byte) 4, 1, "tiltSensorEnabled",tiltSensorIsEnabled,true));
			}
		});
		add(slideTiltSensor, "cell 1 2");

		lblInvertXAngle = new JLabel();
		lblInvertXAngle.setText("");
		add(lblInvertXAngle, "cell 0 3,alignx trailing");

		slideInvertXAngle = new SlideCheckBox();
		slideInvertXAngle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads its own field instead of the event source. Sends 1 when selected, with the
				// literal node 32 and 0x2212, subindex 0x00, rather than the handler's node.
				int xSign = slideInvertXAngle.isSelected() ? 1:0;

				sdoHandler.addSdoToQueue(new SdoData(32, 0x2212, 0x00, 1, "xSignInverted",	xSign,true));	
			}
		});
		add(slideInvertXAngle, "cell 1 3");

		JPanel panelSlideAndHintAutoControl = new JPanel();
		add(panelSlideAndHintAutoControl, "flowx,cell 3 3 2 1");
		panelSlideAndHintAutoControl.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));


		slideInvertYAngle = new SlideCheckBox();
		slideInvertYAngle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same pattern as the X slide: 1 when selected, literal node 32, here with 0x2012
				// and subindex 0x00.
				int ySign = slideInvertYAngle.isSelected() ? 1:0;

				sdoHandler.addSdoToQueue(new SdoData(32, 0x2012, 0x00, 1, "ySignInverted",	ySign,true));	
			}
		});
		add(slideInvertYAngle, "cell 1 4");

		panelSlideAndHintSyncMode = new JPanel();
		panelSlideAndHintSyncMode.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));
		add(panelSlideAndHintSyncMode, "flowx,cell 3 4 2 1");

		// Added after its slide and the nested panel. MigLayout places each component by its cell
		// constraint, so the order of add calls does not change the grid.
		lblInvertYAngle = new JLabel();
		lblInvertYAngle.setText("");
		add(lblInvertYAngle, "cell 0 4,alignx trailing");

		lblSensorOrientation = new JLabel("");
		add(lblSensorOrientation, "cell 0 5,alignx trailing");
		
		slideSensorOrientation = new SlideCheckBox();
		slideSensorOrientation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JCheckBox sensorOrientationSlider = (JCheckBox) e.getSource();
				// Sends 1 when selected and 0 when cleared, with subindex 6 of the same 0x2001
				// group as the rotation and tilt slides.
				int tiltSensorOrientation = sensorOrientationSlider.isSelected() ? 1 : 0;

				sdoHandler.addSdoToQueue(new SdoData(sdoHandler.specificNode,
						0x2001, (byte) 6, 1, "tiltSensorOrientation",tiltSensorOrientation,true));
			}

		});		
		add(slideSensorOrientation, "cell 1 5");

		
		// Every label starts empty, so the texts are filled before registering for later language
		// changes.
		languageChanged(LanguageManager.getLanguage());

		LanguageManager.registerListener(this);


	}

	/**
	 * Enables or disables editing of the sensor settings.
	 * @param allow
	 */
	public void allowChanges(boolean allow) {
		// Only the five sensor slides are affected; the EPS slide keeps its current enabled state.
		slideRotationSensor.setEnabled(allow);
		slideTiltSensor.setEnabled(allow);
		slideInvertXAngle.setEnabled(allow);
		slideInvertYAngle.setEnabled(allow);
		slideSensorOrientation.setEnabled(allow);
	}


	/**
	 * These setters call setSelected only; none of them calls the SDO handler directly.
	 */
	public void setEps(boolean enabled){
		slideDisableEpsForAgw.setSelected(enabled);
	}

	public void setRotationSensor(boolean enabled) {
		slideRotationSensor.setSelected(enabled);
	}

	public void setTiltSensor(boolean enabled) {
		slideTiltSensor.setSelected(enabled);
	}

	public void setSensorXValueInverted(boolean inverted) {
		slideInvertXAngle.setSelected(inverted);
	}

	public void setSensorYValueInverted(boolean inverted) {
		slideInvertYAngle.setSelected(inverted);
	}

	public void setTiltSensorMountOrientation(boolean inverted) {
		slideSensorOrientation.setSelected(inverted);
		
	}

	// PUBLICS
	public void updateVisibleContent(boolean isSensata, boolean epsHandlesSensors){

		// Content visible for Baumer
		boolean onlyVisibleBaumer = !isSensata;
		// Each sensor row is visible only when isSensata and epsHandlesSensors are both false;
		// either flag being true hides all ten components. Example: (false, false) shows them,
		// (true, false) or (false, true) hides them. This local shadows the field of the same name
		// inside the method.
		boolean agwHandlesSensors = !epsHandlesSensors;
		lblRotationSensor.setVisible(onlyVisibleBaumer && agwHandlesSensors);
		slideRotationSensor.setVisible(onlyVisibleBaumer && agwHandlesSensors);
		lblTiltSensor.setVisible(onlyVisibleBaumer && agwHandlesSensors);
		slideTiltSensor.setVisible(onlyVisibleBaumer && agwHandlesSensors);
		lblInvertXAngle.setVisible(onlyVisibleBaumer && agwHandlesSensors);
		slideInvertXAngle.setVisible(onlyVisibleBaumer && agwHandlesSensors);
		lblInvertYAngle.setVisible(onlyVisibleBaumer && agwHandlesSensors);
		slideInvertYAngle.setVisible(onlyVisibleBaumer && agwHandlesSensors);
		lblSensorOrientation.setVisible(onlyVisibleBaumer && agwHandlesSensors);
		slideSensorOrientation.setVisible(onlyVisibleBaumer && agwHandlesSensors);


	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		
		// Sets the six label texts from string keys. The hint label and the slides get no text
		// here.
		lblDisableEpsForAgw.setText(stringMgr.getString("info.agw.agwDisableAgwSensors"));
		lblInvertXAngle.setText(stringMgr.getString("eps.settings.panel.invertX"));
		lblInvertYAngle.setText(stringMgr.getString("eps.settings.panel.invertY"));
		lblRotationSensor.setText(stringMgr.getString("eps.settings.panel.rotationSensorEnable"));
		lblTiltSensor.setText(stringMgr.getString("eps.settings.panel.tiltSensorEnable"));
		lblSensorOrientation.setText(stringMgr.getString("eps.settings.panel.invertTiltOrientation"));
	}

}
