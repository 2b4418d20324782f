/*
 * Shows EPS device settings as a grid, with labels in column 0 and, in column 1, two combo boxes
 * and eight sliders, each slider inside a small nested panel. User changes flow out: each
 * control's action listener forwards the new value to the IEpsViewEventListener given to the
 * constructor. The combos first map the selected index to a number through a BiMap. Values flow in
 * through the setter methods. changeForEpsVersion, enable1300OrNewer, enable1400OrNewer and
 * allowChanges decide which rows are visible or enabled, and several of them set the same flags,
 * so the last call wins. Label text is refreshed through languageChanged on each language change.
 */
package se.alretra.microconf.gui.machine.eps.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.SlideCheckBox;
import se.alretra.microconf.gui.components.UserHintTooltipLable;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.util.BiMap;

public class EpsSettingsPanel extends JPanel implements LanguageManager.ILanguageListener {
	private static final long serialVersionUID = 7367027521969411125L;
	private final JLabel lblJbaudrate;
	private final JComboBox comboBoxJ1939Baudrate;
	private final JLabel lblJTransmitTime;
	private final JComboBox comboBoxJ1939PGTransmissionTime;

	private final JLabel lblLegacyMode;
	private final SlideCheckBox slideLegacyMode;
	private final UserHintTooltipLable hintLegacyMode;

	private final JLabel lblCanTermination;
	private final SlideCheckBox slideCanTermination;

	private final JLabel lblSynchronousMode;
	private final SlideCheckBox slideSynchronousMode;
	
	private final JLabel lblRotationSensor;
	private final SlideCheckBox slideRotationSensor;
	private final JLabel lblTiltSensor;
	private final SlideCheckBox slideTiltSensor;
	private final JLabel lblInvertXAngle;
	private final SlideCheckBox slideInvertXAngle;
	private final JLabel lblInvertYAngle;
	private final SlideCheckBox slideInvertYAngle;
	
	private final JLabel lblSensorOrientation;//1400 FW
	private final SlideCheckBox slideSensorOrientation;
	
	/**
	 * Keys are combo indices and values are the numbers sent to the controller: index 3 of the
	 * baud combo ("500k") maps to 500, and index 4 ("1M") maps to 1000. The keys must match the
	 * positions in the item arrays below.
	 */
	private final BiMap<Integer, Integer> indexToBaudRateBiMap = new BiMap<>();
	private final BiMap<Integer, Integer> indexToPGTransmissionTimeBiMap = new BiMap<>();
	
	private final JPanel panelSlideAndHintSyncMode;


	/**
	 * Create the panel.
	 */
	public EpsSettingsPanel(IEpsViewEventListener controller) {
		// Three columns and ten rows; each of rows 0 to 9 holds one setting below.
		setLayout(new MigLayout("", "[][][]", "[][][][][][][][][][]"));

		indexToBaudRateBiMap.put(0, 50);
		indexToBaudRateBiMap.put(1, 125);
		indexToBaudRateBiMap.put(2, 250);
		indexToBaudRateBiMap.put(3, 500);
		indexToBaudRateBiMap.put(4, 1000);
		
		indexToPGTransmissionTimeBiMap.put(0, 10);
		indexToPGTransmissionTimeBiMap.put(1, 20);
		indexToPGTransmissionTimeBiMap.put(2, 50);
		indexToPGTransmissionTimeBiMap.put(3, 100);
		
		lblJbaudrate = new JLabel();
		add(lblJbaudrate, "cell 0 0,alignx trailing");
		
		comboBoxJ1939Baudrate = new JComboBox(new String[] { "50k", "125k", "250k", "500k", "1M" });
		comboBoxJ1939Baudrate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int index = comboBoxJ1939Baudrate.getSelectedIndex();
				// The selected position is looked up in the BiMap and the result unboxed to int,
				// so index 2 sends 250.
				int baudRate = indexToBaudRateBiMap.getValueForKey(index);
				controller.setJ1939Baudrate(baudRate);
			}
		});
		add(comboBoxJ1939Baudrate, "cell 1 0,growx");
		
		lblJTransmitTime = new JLabel();
		// This literal text is replaced by the translated one when languageChanged runs at the end
		// of the constructor.
		lblJTransmitTime.setText("Transmit time");
		add(lblJTransmitTime, "cell 0 1,alignx trailing");
		
		comboBoxJ1939PGTransmissionTime = new JComboBox(new String[] { "10ms (100Hz)", "20ms (50Hz)", "50ms (20Hz)", "100ms (10Hz)" });
		comboBoxJ1939PGTransmissionTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int index = comboBoxJ1939PGTransmissionTime.getSelectedIndex();
				int transmissionTime = indexToPGTransmissionTimeBiMap.getValueForKey(index);
				// Sends the time value rather than a frequency: index 1, shown as "20ms (50Hz)",
				// sends 20.
				controller.setTranmissionFrequency(transmissionTime);
			}
		});
		add(comboBoxJ1939PGTransmissionTime, "cell 1 1,growx");

		//legacy mode
		JPanel panelSlideAndHintLegacyMode = new JPanel();
		// "cell 1 2 2 1" places the nested panel at column 1, row 2, spanning two columns, so the
		// slider and its hint sit side by side. "insets 0" removes the nested panel's own padding
		// so it lines up with the combos.
		add(panelSlideAndHintLegacyMode, "cell 1 2 2 1");
		panelSlideAndHintLegacyMode.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));

		lblLegacyMode = new JLabel();
		add(lblLegacyMode, "cell 0 2,alignx trailing");

		slideLegacyMode = new SlideCheckBox();
		slideLegacyMode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The cast relies on the event source being slideLegacyMode, so SlideCheckBox has
				// to be a JCheckBox.
				JCheckBox legacyModeSlider = (JCheckBox) event.getSource();
				controller.setLegacyMode(legacyModeSlider.isSelected());
			}
		});
		panelSlideAndHintLegacyMode.add(slideLegacyMode, "cell 0 0");

		hintLegacyMode = new UserHintTooltipLable("eps.settings.panel.legacyModeHint");
		panelSlideAndHintLegacyMode.add(hintLegacyMode, "cell 1 0");

		//canTermination
		JPanel panelSlideAndHintCanTermination = new JPanel();
		panelSlideAndHintCanTermination.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));
		add(panelSlideAndHintCanTermination, "cell 1 3 2 1");

		lblCanTermination = new JLabel();
		add(lblCanTermination, "cell 0 3,alignx trailing");

		slideCanTermination = new SlideCheckBox();
		slideCanTermination.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox canTerminationSlider = (JCheckBox) event.getSource();
				controller.setCanTermination(canTerminationSlider.isSelected());
			}
		});
		panelSlideAndHintCanTermination.add(slideCanTermination, "cell 0 0");
		
		//SYNCHRONOUS MODE
		panelSlideAndHintSyncMode = new JPanel();
		panelSlideAndHintSyncMode.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));
		add(panelSlideAndHintSyncMode, "cell 1 4 2 1");
		
		lblSynchronousMode = new JLabel();
		add(lblSynchronousMode, "cell 0 4,alignx trailing");
		
		slideSynchronousMode = new SlideCheckBox();
		slideSynchronousMode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox synchronousSlider = (JCheckBox) event.getSource();
				controller.setSynchronousSensorMode(synchronousSlider.isSelected());
			}
		});
		panelSlideAndHintSyncMode.add(slideSynchronousMode, "cell 0 0");


		//rotation sensor on/off slider
		JPanel panelRotationSlideAndHint = new JPanel();
		panelRotationSlideAndHint.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));
		add(panelRotationSlideAndHint, "cell 1 5 2 1");

		lblRotationSensor = new JLabel();
		add(lblRotationSensor, "cell 0 5,alignx trailing");

		slideRotationSensor = new SlideCheckBox();
		slideRotationSensor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox rotationSlider = (JCheckBox) event.getSource();
				controller.setRotationSensorEnabled(rotationSlider.isSelected());
			}
		});
		panelRotationSlideAndHint.add(slideRotationSensor, "cell 0 0");
		
		//tilt sensor on/off slider
		JPanel panelTiltSlideAndHint = new JPanel();
		panelTiltSlideAndHint.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));
		add(panelTiltSlideAndHint, "cell 1 6 2 1");

		lblTiltSensor = new JLabel();
		add(lblTiltSensor, "cell 0 6,alignx trailing");

		slideTiltSensor = new SlideCheckBox();
		slideTiltSensor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox tiltSensorSlider = (JCheckBox) event.getSource();
				controller.setTiltSensorEnabled(tiltSensorSlider.isSelected());
			}
		});
		panelTiltSlideAndHint.add(slideTiltSensor, "cell 0 0");

		//invert x on/off slider
		JPanel panelInvertXSlideAndHint = new JPanel();
		panelInvertXSlideAndHint.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));
		add(panelInvertXSlideAndHint, "cell 1 7 2 1");

		lblInvertXAngle = new JLabel();
		add(lblInvertXAngle, "cell 0 7,alignx trailing");

		slideInvertXAngle = new SlideCheckBox();
		slideInvertXAngle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox invertXSlider = (JCheckBox) event.getSource();
				controller.setXInverted(invertXSlider.isSelected());
			}
		});
		panelInvertXSlideAndHint.add(slideInvertXAngle, "cell 0 0");

		//invert y on/off slider
		JPanel panelInvertYSlideAndHint = new JPanel();
		panelInvertYSlideAndHint.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));
		add(panelInvertYSlideAndHint, "cell 1 8 2 1");

		lblInvertYAngle = new JLabel();
		add(lblInvertYAngle, "cell 0 8,alignx trailing");

		slideInvertYAngle = new SlideCheckBox();
		slideInvertYAngle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox invertYSlider = (JCheckBox) event.getSource();
				controller.setYInverted(invertYSlider.isSelected());
			}
		});
		panelInvertYSlideAndHint.add(slideInvertYAngle, "cell 0 0");
		
		//tilt sensor orientation on/off slider
		JPanel panelOrientationSlideAndHint = new JPanel();
		panelOrientationSlideAndHint.setLayout(new MigLayout("fill, insets 0", "[][]", "[]"));
		add(panelOrientationSlideAndHint, "cell 1 9 2 1");

		// This text is set here and then overwritten by languageChanged, like the other labels.
		lblSensorOrientation = new JLabel("Invert tilt sensor orientation");
		add(lblSensorOrientation, "cell 0 9,alignx trailing");

		slideSensorOrientation = new SlideCheckBox();
		slideSensorOrientation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JCheckBox sensorOrientationSlider = (JCheckBox) event.getSource();
				controller.setInvertTiltSensorOrientation(sensorOrientationSlider.isSelected());
			}
		});
		panelOrientationSlideAndHint.add(slideSensorOrientation, "cell 0 0");
		
		
		// Fills every label once for the current language, then registers so later changes call
		// languageChanged again. Both calls must stay after all labels are created, or
		// languageChanged would hit null fields.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Toggles both combos and six sliders. slideLegacyMode and slideCanTermination keep their
	 * state, and no label is greyed. enable1300OrNewer and enable1400OrNewer set the same enabled
	 * flags, so whichever runs last decides.
	 */
	public void allowChanges(boolean allow) {
		comboBoxJ1939Baudrate.setEnabled(allow);
		comboBoxJ1939PGTransmissionTime.setEnabled(allow);
		slideSynchronousMode.setEnabled(allow);
		slideRotationSensor.setEnabled(allow);
		slideTiltSensor.setEnabled(allow);
		slideInvertXAngle.setEnabled(allow);
		slideInvertYAngle.setEnabled(allow);
		slideSensorOrientation.setEnabled(allow);
	}
	
	/**
	 * JComboBox throws IllegalArgumentException for an index below -1 or past the last item, so 7
	 * falls back to index 2 ("250k"). An index of -1 is accepted and clears the selection.
	 * setSelectedIndex also fires the action listener, so this calls controller.setJ1939Baudrate
	 * with the mapped rate.
	 */
	public void setX1BaudrateItem(int index) {
		try {
			comboBoxJ1939Baudrate.setSelectedIndex(index);			
		} catch (IllegalArgumentException e) {
			comboBoxJ1939Baudrate.setSelectedIndex(2);
		}
	}
	
	/**
	 * Uses the same fallback as setX1BaudrateItem, index 2 ("50ms (20Hz)"). The selection fires
	 * the listener above and sends the mapped time to the controller.
	 */
	public void setTransmissionTime(int index) {
		try {
			comboBoxJ1939PGTransmissionTime.setSelectedIndex(index);			
		} catch (IllegalArgumentException e) {
			comboBoxJ1939PGTransmissionTime.setSelectedIndex(2);
		}
	}
	
	public void setLegacyMode(boolean enabled) {
		slideLegacyMode.setSelected(enabled);
	}

	public void setCanTermination(boolean on) {
		slideCanTermination.setSelected(on);
	}

	/**
	 * synchronous selects slideSynchronousMode, whose own changes are sent as
	 * setSynchronousSensorMode.
	 */
	public void setSensorDataFrequencyMode(boolean synchronous) {
		slideSynchronousMode.setSelected(synchronous);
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
	
	/**
	 * Drives the slider whose user changes are sent through setInvertTiltSensorOrientation.
	 */
	public void setTiltSensorMountOrientation(boolean inverted) {
		slideSensorOrientation.setSelected(inverted);
	}

	/**
	 * With isEps2 true, only the baud rate row, legacy mode with its hint, and CAN termination
	 * stay visible. With false, the legacy and CAN rows hide and the transmit time, sync, sensor,
	 * invert and orientation rows show. The baud rate row is never hidden, and the nested panels
	 * themselves stay visible; only their contents change.
	 */
	public void changeForEpsVersion(boolean isEps2) {
		boolean onlyVisibleEps1 = !isEps2;
		lblJTransmitTime.setVisible(onlyVisibleEps1);
		comboBoxJ1939PGTransmissionTime.setVisible(onlyVisibleEps1);
		lblSynchronousMode.setVisible(onlyVisibleEps1);
		slideSynchronousMode.setVisible(onlyVisibleEps1);
		lblRotationSensor.setVisible(onlyVisibleEps1);
		slideRotationSensor.setVisible(onlyVisibleEps1);
		lblTiltSensor.setVisible(onlyVisibleEps1);
		slideTiltSensor.setVisible(onlyVisibleEps1);
		lblInvertXAngle.setVisible(onlyVisibleEps1);
		slideInvertXAngle.setVisible(onlyVisibleEps1);
		lblInvertYAngle.setVisible(onlyVisibleEps1);
		slideInvertYAngle.setVisible(onlyVisibleEps1);
		lblSensorOrientation.setVisible(onlyVisibleEps1);
		slideSensorOrientation.setVisible(onlyVisibleEps1);
		lblLegacyMode.setVisible(isEps2);
		slideLegacyMode.setVisible(isEps2);
		hintLegacyMode.setVisible(isEps2);
		lblCanTermination.setVisible(isEps2);
		slideCanTermination.setVisible(isEps2);
	}

	/**
	 * Sets the orientation row's visibility as well as its enabled state. So
	 * enable1400OrNewer(true) called after changeForEpsVersion(true) shows that row on an EPS2,
	 * and the call order decides the result.
	 */
	public void enable1400OrNewer(boolean is1400OrNewer) {
		slideSensorOrientation.setEnabled(is1400OrNewer);
		lblSensorOrientation.setEnabled(is1400OrNewer);
		slideSensorOrientation.setVisible(is1400OrNewer);
		lblSensorOrientation.setVisible(is1400OrNewer);
	}

	/**
	 * Sets the enabled state of both combos and of the sync, rotation, tilt and invert X/Y rows,
	 * labels included. The orientation, legacy and CAN rows are left to the other methods.
	 * allowChanges(true) later re-enables these controls but not their labels.
	 */
	public void enable1300OrNewer(boolean is1300OrNewer) {
		comboBoxJ1939Baudrate.setEnabled(is1300OrNewer);
		lblJbaudrate.setEnabled(is1300OrNewer);
		comboBoxJ1939PGTransmissionTime.setEnabled(is1300OrNewer);
		lblSynchronousMode.setEnabled(is1300OrNewer);
		slideSynchronousMode.setEnabled(is1300OrNewer);
		lblJTransmitTime.setEnabled(is1300OrNewer);
		slideRotationSensor.setEnabled(is1300OrNewer);
		lblRotationSensor.setEnabled(is1300OrNewer);
		slideTiltSensor.setEnabled(is1300OrNewer);
		lblTiltSensor.setEnabled(is1300OrNewer);
		slideInvertXAngle.setEnabled(is1300OrNewer);
		lblInvertXAngle.setEnabled(is1300OrNewer);
		slideInvertYAngle.setEnabled(is1300OrNewer);
		lblInvertYAngle.setEnabled(is1300OrNewer);
	}

	/**
	 * Update all text fields with strings from loaded language
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		// Each label reads its own key from stringMgr. The combo items keep their fixed text and
		// are not translated here.
		lblLegacyMode.setText(stringMgr.getString("eps.settings.panel.legacyMode"));
		lblCanTermination.setText(stringMgr.getString("eps.settings.panel.canTermination"));
		lblJbaudrate.setText(stringMgr.getString("eps.settings.panel.X1Baudrate"));
		lblJTransmitTime.setText(stringMgr.getString("eps.settings.panel.transmitTime"));
		lblSynchronousMode.setText(stringMgr.getString("eps.settings.panel.syncSensorMode"));
		lblRotationSensor.setText(stringMgr.getString("eps.settings.panel.rotationSensorEnable"));
		lblTiltSensor.setText(stringMgr.getString("eps.settings.panel.tiltSensorEnable"));
		lblInvertXAngle.setText(stringMgr.getString("eps.settings.panel.invertX"));
		lblInvertYAngle.setText(stringMgr.getString("eps.settings.panel.invertY"));
		lblSensorOrientation.setText(stringMgr.getString("eps.settings.panel.invertTiltOrientation"));
	}

}
