/*
 * Shows identity, J1939 bus settings and sensor settings of one node, reads them from the SDO
 * responses passed to updateGui and writes user changes back by queuing SDO writes on one shared
 * SpecificSdoHandler. A combo box selection runs through a listener that turns the label's
 * position into a device value via a BiMap and queues the write. Each incoming response updates
 * the matching control, with that control's item listeners detached so the echo does not queue the
 * same write again. The version parts and the connection type together decide which controls can
 * be edited. Tab activation events start or stop the handler's threads, and registered values 0x4A
 * to 0x4C feed live sensor readings through valueChanged.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.ITabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.TiltrotatorModels;
import se.alretra.microconf.system.util.BiMap;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.event.IListener;

public class NodeInfoEpsCtrl extends JPanel implements LanguageManager.ILanguageListener, IModelListener, IView, IViewController, IHideableTabController, IListener, INodeInfoCtrl{	     
	private static final long serialVersionUID = -8238745994397238968L;
	
	private final String id;
	/**
	 * One handler is shared with the rotation, tilt and advanced panels, so every read and write
	 * of this tab goes through the same queue.
	 */
	private final SpecificSdoHandler c2cSdoHandler;
	private ICommunication communication;
	private IModel model;
	private IViewController.IViewShowOrHideThisTabListener listener;
	private final RotationSensorPanel rotationSensorPanel;
	private final TiltSensorPanel tiltSensorPanel;
	private final AdvancedFeaturesPanel sdoPanel;
	private final NodeInfoEpsPanel c2cPanel;
	/**
	 * Key is the position in the baud rate combo box and value the rate as written to the device.
	 * The listener looks up key to value and updateGui looks up value to key, so both directions
	 * must stay one-to-one.
	 */
	private final BiMap<Integer, Integer> indexToBaudRateBiMap = new BiMap<Integer, Integer>();
	/**
	 * Position in the transmit time combo box to period in ms, in the same order as the
	 * transmitTimes labels.
	 */
	private final BiMap<Integer, Integer> indexToPGTransmissionTimeBiMap = new BiMap<Integer, Integer>();
	private int sensorDataFixedFrequencyMode;
	private final JPanel sensorDataPanel;
	private final JTextField textFieldTransmissionFrequency;
	private final JLabel lblTransmissionFrequency;
	/**
	 * The four version parts arrive in separate responses and are kept here between calls; parts
	 * not yet received show as 0 in the version string.
	 */
	private long major = 0l;
	private long minor = 0l;
	private long bugfix = 0l;
	private long beta = 0l;
	
	public NodeInfoEpsCtrl(GlassPane overlay, JFrame frame) {
		
		indexToBaudRateBiMap.put(0, 50);
		indexToBaudRateBiMap.put(1, 125);
		indexToBaudRateBiMap.put(2, 250);
		indexToBaudRateBiMap.put(3, 500);
		indexToBaudRateBiMap.put(4, 1000);
		
		indexToPGTransmissionTimeBiMap.put(0, 10);
		indexToPGTransmissionTimeBiMap.put(1, 20);
		indexToPGTransmissionTimeBiMap.put(2, 50);
		indexToPGTransmissionTimeBiMap.put(3, 100);
		
		
		// The number given to the handler matches the first argument of every SdoData this class
		// queues.
		c2cSdoHandler = new SpecificSdoHandler(this, 12);
		this.id = "c2c";
		setLayout(new MigLayout("", "[][350.00][]", "[][grow]"));
		setBorder(null);
		
		// ----- Baudrate option ------------------------------------
		
		final String[] baudRates = new String[]{"50k", "125k", "250k", "500k", "1M"};
		ItemListener baudrateListener = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; only SELECTED queues a write, so one change yields one write.
				if( itemEvent.getStateChange() == ItemEvent.SELECTED ) {
					
					// The position comes from baudRates, so it only matches when the combo box
					// holds these same strings in this order; e.g. "250k" gives position 2, which
					// maps to 250 and is queued to 0x2001 sub 2.
					int baudRateIndex = Arrays.asList( baudRates ).indexOf( itemEvent.getItem() );
					int baudRate = indexToBaudRateBiMap.getValueForKey(baudRateIndex);
					c2cSdoHandler.addSdoToQueue( new SdoData(12, 0x2001, 2, 2, "j1939Baudrate", baudRate, true) );
				}
			}
		};
		
		// ----- PGN transmission time ------------------------------------
		
		final String[] transmitTimes = new String[]{"10ms (100Hz)", "20ms (50Hz)", "50ms (20Hz)", "100ms (10Hz)"};
		ItemListener transmitTimeListener = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				
				if( itemEvent.getStateChange() == ItemEvent.SELECTED ) {
					
					// E.g. "50ms (20Hz)" is at position 2, which maps to 50 and is queued to
					// 0x2001 sub 1.
					int transmitTimeIndex = Arrays.asList( transmitTimes ).indexOf( itemEvent.getItem() );
					int transmitTime = indexToPGTransmissionTimeBiMap.getValueForKey(transmitTimeIndex);
					c2cSdoHandler.addSdoToQueue( new SdoData(12, 0x2001, 1, 2, "j1939PGTransmitPeriodTime", transmitTime, true) );
				}
			}
		};
		
		// ----- Sensor transmit mode ------------------------------------
		
		final String[] sensorTransmitModeOptions = new String[]{"Asynchronous", "Synchronous" };
		ItemListener sensorTransmitModeListener = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				
				if( itemEvent.getStateChange() == ItemEvent.SELECTED ) {
					
					// The position itself is the written value: 0 for Asynchronous, 1 for
					// Synchronous.
					sensorDataFixedFrequencyMode = Arrays.asList( sensorTransmitModeOptions).indexOf( itemEvent.getItem() );
					c2cSdoHandler.addSdoToQueue( new SdoData(12, 0x2001, 3, 1, "sensorDataFixedFrequencyMode", sensorDataFixedFrequencyMode, true) );
				}
			}
		};
		
		// The panel owns the three combo boxes; the listeners created above are attached there,
		// and updateGui later reaches the boxes through its getters.
		c2cPanel = new NodeInfoEpsPanel(baudrateListener, transmitTimeListener, sensorTransmitModeListener);

		add(c2cPanel, "cell 0 0,grow");
		
		sensorDataPanel = new JPanel();
		sensorDataPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(sensorDataPanel, "cell 1 0 1 2,grow");
		sensorDataPanel.setLayout(new MigLayout("", "[100px,grow][50,grow]", "[][][][][][][][][]"));
		
		lblTransmissionFrequency = new JLabel();
		sensorDataPanel.add(lblTransmissionFrequency, "cell 0 0,alignx left");
		
		textFieldTransmissionFrequency = new JTextField();
		sensorDataPanel.add(textFieldTransmissionFrequency, "cell 1 0,growx");
		textFieldTransmissionFrequency.setEditable(false);
		textFieldTransmissionFrequency.setColumns(10);
		textFieldTransmissionFrequency.setText("");

		rotationSensorPanel = new RotationSensorPanel(c2cSdoHandler);
		sensorDataPanel.add(rotationSensorPanel, "cell 0 5 2 1,grow");
		
		tiltSensorPanel = new TiltSensorPanel(c2cSdoHandler);
		sensorDataPanel.add(tiltSensorPanel, "cell 0 8 3 1");
		
		sdoPanel = new AdvancedFeaturesPanel(c2cSdoHandler);
		add(sdoPanel, "cell 0 1, grow");
		
		// Calling languageChanged right after registering sets the border title and label text for
		// the current language without waiting for a change.
		LanguageManager.registerListener(this);
		languageChanged( LanguageManager.getLanguage() );	
		// Starts with placeholder identity values until the first responses arrive.
		clearC2CInfo();
	}
	
	/**
	 * Returns the removed listeners so the caller can attach the same ones again after setting the
	 * box from code. Without this, setSelectedIndex would fire them and queue a write of the value
	 * that was just read.
	 */
	private ItemListener[] removeItemListeners(JComboBox<?> comboBox) {
		
		ItemListener[] itemListeners = comboBox.getItemListeners();
		for(ItemListener itemListener : itemListeners) {
			comboBox.removeItemListener(itemListener);
		}
		
		return itemListeners;
	}
	
	private void addItemListeners(JComboBox<?> comboBox, ItemListener[] itemListeners) {
		
		for(ItemListener itemListener : itemListeners) {
			comboBox.addItemListener(itemListener);
		}
	}
	
	/**
	 * Same detach step as for combo boxes, used around code that sets a checkbox from a received
	 * value.
	 */
	private ItemListener[] removeItemListeners(JCheckBox checkBox) {
		
		ItemListener[] itemListeners = checkBox.getItemListeners();
		for(ItemListener itemListener : itemListeners) {
			checkBox.removeItemListener(itemListener);
		}
		
		return itemListeners;
	}
	
	private void addItemListeners(JCheckBox checkBox, ItemListener[] itemListeners) {
		
		for(ItemListener itemListener : itemListeners) {
			checkBox.addItemListener(itemListener);
		}
	}
	
	/**
	 * Resets only hardware revision, serial number and software version; the sensor panels and the
	 * stored version parts keep their values.
	 */
	private void clearC2CInfo() {
		
		System.out.println("cleargui called");
		c2cPanel.setHwRevision("-");
		c2cPanel.setSerialNumber("-");
		c2cPanel.setSerialNumber("-");
		c2cPanel.setSwVersion("0.0.0.0");
	}
	
	@Override
	public void updateGui(SdoData sdoData) {
		
		// A null response means the data is gone, so the identity fields go back to placeholders
		// and nothing else is touched.
		if (sdoData == null) {
			clearC2CInfo();
			return;
		}
		System.out.println( String.format("InfoAgwCtrl.updateGui() sdoData: 0x%04X.0x%02X", sdoData.getMainIndex(), sdoData.getSubIndex()) );
		
		if (sdoData.isMatch(0x2300, 0x1)) {
			// The received value is used as a model index; an index without a model shows "<>"
			// instead of a name.
			TiltrotatorModels.TiltRotatorRotationSensorInfo tiltrotatorModel = TiltrotatorModels.getTiltrotatorModelFromIndex((int) sdoData.getValue());
			if(tiltrotatorModel != null) {
				rotationSensorPanel.setTiltRotatorModelValue(tiltrotatorModel.getModelName());
			} else {
				System.err.println("tiltrotatorModel is null!");
				rotationSensorPanel.setTiltRotatorModelValue("<>");
			}
		}
		
		if( sdoData.getMainIndex() == 0x5FFE ) {	
			if( sdoData.getSubIndex() == 1 ){
				major = sdoData.getValue();
			}
			if( sdoData.getSubIndex() == 2 ) {
				minor = sdoData.getValue();
			}
			if( sdoData.getSubIndex() == 3 ) {
				bugfix = sdoData.getValue();
			}
			if( sdoData.getSubIndex() == 4 ) {
				beta = sdoData.getValue();
			}
				
			String version = String.format("%d.%d.%d.%d", major, minor, bugfix, beta);
			setDisplayedC2cSwVersion(version);
			setVersionBasedFeaturesVisible(version);
		}
		
		if (sdoData.getMainIndex() == 0x5FFD) {
			if(sdoData.getSubIndex() == 5) {
				c2cPanel.setHwRevision("" + sdoData.getValue());
			}
			if(sdoData.getSubIndex() == 1) {
				c2cPanel.setSerialNumber("" + sdoData.getValue());
			}
		}
		
		// Index 0x1018 sub 4 is told apart by node: node 126 goes to the rotation sensor, node 32
		// to the tilt sensor.
		if (sdoData.isNodeIdMatch(126, 0x1018, 4)) {
			rotationSensorPanel.setRotationSensorSerialNumber("" + sdoData.getValue());
		}
		
		if (sdoData.isNodeIdMatch(32, 0x1018, 4)) {
			tiltSensorPanel.setTiltSensorSerialNumber("" + sdoData.getValue());
		}
		
		if( sdoData.isMatch(0x2001, 2) ) {
			
			int baudRate = (int) sdoData.getValue();
			// Listeners are detached before the selection can change and attached again after it.
			ItemListener[] itemListeners = removeItemListeners( c2cPanel.getComboBoxJ1939Baudrate() );
			
			System.out.println("InfoSensorCtrl.updateGui() j1939Baudrate " + baudRate);
			try {
				// If the value has no entry, unboxing the looked-up key into an int throws
				// NullPointerException, which is caught below.
				int index = indexToBaudRateBiMap.getKeyForValue(baudRate);
				// The index is set only when it differs, so an unchanged value leaves the box as
				// it is.
				if( index != c2cPanel.getComboBoxJ1939Baudrate().getSelectedIndex() ) {
					c2cPanel.getComboBoxJ1939Baudrate().setSelectedIndex(index);
				}
			}
			catch( NullPointerException e ) {
				// An unknown rate falls back to position 2, which is 250 in the map; no write is
				// queued as the listeners are still detached.
				c2cPanel.getComboBoxJ1939Baudrate().setSelectedIndex(2);
			}
			
			addItemListeners(c2cPanel.getComboBoxJ1939Baudrate(), itemListeners);
		}
		
		if( sdoData.isMatch(0x2001, 1) ) {
			
			int transmissionTime = (int) sdoData.getValue();
			ItemListener[] itemListeners = removeItemListeners( c2cPanel.getComboBoxJ1939TransmitTime() );
			
			System.out.println("InfoSensorCtrl.updateGui() j1939PGTransmitPeriodTime " + transmissionTime);
			try {
				int index = indexToPGTransmissionTimeBiMap.getKeyForValue(transmissionTime);
				if( index != c2cPanel.getComboBoxJ1939TransmitTime().getSelectedIndex() ) {
					c2cPanel.getComboBoxJ1939TransmitTime().setSelectedIndex(index);
				}
			}
			catch( NullPointerException e ) {
				// An unknown period falls back to position 2, which is 50 ms in the map.
				c2cPanel.getComboBoxJ1939TransmitTime().setSelectedIndex(2);
			}
			
			addItemListeners(c2cPanel.getComboBoxJ1939TransmitTime(), itemListeners);
		}
		
		if( sdoData.isMatch(0x3003, 7) ) {
			
			int errorRegister = (int) sdoData.getValue();
			System.out.println("InfoSensorCtrl.updateGui() errorRegister " + errorRegister);
			c2cPanel.setErrorRegister("" + errorRegister);
		}
		
		if( sdoData.isMatch(0x2001, 5) ) {
			
			rotationSensorPanel.rotationSensorIsEnabled( ((int) sdoData.getValue() > 0 ? true : false) );
			// Listeners are detached only around enableIfSensorIsInstalled, so what it changes on
			// the checkbox is not written back.
			ItemListener[] itemListeners = removeItemListeners( rotationSensorPanel.getCheckBoxRotSensorEnabled() );
			rotationSensorPanel.enableIfSensorIsInstalled();
			addItemListeners(rotationSensorPanel.getCheckBoxRotSensorEnabled(), itemListeners);
		}
		
		if( sdoData.isMatch(0x2001, 4) ) {
			
			ItemListener[] itemListeners = removeItemListeners( tiltSensorPanel.getCheckBoxTiltSensorEnabled() );
			
			tiltSensorPanel.tiltSensorIsEnabled( ((int) sdoData.getValue() > 0 ? true : false) );
			tiltSensorPanel.enableIfSensorIsInstalled();
			addItemListeners(tiltSensorPanel.getCheckBoxTiltSensorEnabled(), itemListeners);
		}
		
		if (sdoData.isMatch(0x3005, 5)) { 
			
			int rotationSensorIsDetected = (int) sdoData.getValue();
			System.out.println("InfoSensorCtrl.updateGui() mainIndex_rotationSensorInfo.subIndex_isDetected: " + rotationSensorIsDetected);
			// Any nonzero value counts as detected.
			rotationSensorPanel.setRotationsSensorIsDetected(rotationSensorIsDetected == 0 ? false : true);
		}
		
		if (sdoData.isMatch(0x3004, 5)) { 
			
			int tiltSensorIsDetected = (int) sdoData.getValue();
			System.out.println("InfoAgwCtrl.updateGui() mainIndex_tiltSensorInfo.subIndex_isDetected: " + tiltSensorIsDetected);
			tiltSensorPanel.setTiltSensorIsDetected(tiltSensorIsDetected == 0 ? false : true);
		}
		
		if( sdoData.isMatch(0x2012, 0x0) ) {
			
			ItemListener[] itemListeners = removeItemListeners( tiltSensorPanel.getCheckBoxXSign() );
			
			// Any value above 0 marks the X axis as inverted; the Y axis is handled the same way
			// under 0x2212.
			tiltSensorPanel.setSensorXValueInverted( ((int) sdoData.getValue() > 0 ? true : false) );
			addItemListeners(tiltSensorPanel.getCheckBoxXSign(), itemListeners);
		}
		
		if( sdoData.isMatch(0x2212, 0x0) ) {
			
			ItemListener[] itemListeners = removeItemListeners( tiltSensorPanel.getCheckBoxYSign() );
			
			tiltSensorPanel.setSensorYValueInverted( ((int) sdoData.getValue() > 0 ? true : false) );
			addItemListeners(tiltSensorPanel.getCheckBoxYSign(), itemListeners);
		}
	
		if( sdoData.isMatch(0x2001, 3) ) {
			
			int sensorDataFixedFrequencyModeIndex = (int) sdoData.getValue();
			ItemListener[] itemListeners = removeItemListeners( c2cPanel.getComboBoxSensorTransmitMode() );
			
			System.out.println("InfoSensorCtrl.updateGui() sensorDataFixedFrequencyModeIndex " + sensorDataFixedFrequencyModeIndex);
			// The text is built from the box's current item before the selection below is updated,
			// so for mode 1 it shows the previous selection plus " sync"; mode 0 always shows the
			// fixed async text.
			String transmissionFrequency = sensorDataFixedFrequencyModeIndex == 0 ? ( "50ms (20Hz) async" ) : ( (String) c2cPanel.getComboBoxSensorTransmitMode().getSelectedItem() + " sync" );
		
			textFieldTransmissionFrequency.setText( transmissionFrequency );
			// The received mode is used directly as the combo box position.
			if( sensorDataFixedFrequencyModeIndex != c2cPanel.getComboBoxSensorTransmitMode().getSelectedIndex() ) {
				c2cPanel.getComboBoxSensorTransmitMode().setSelectedIndex( sensorDataFixedFrequencyModeIndex );
			}
			
			addItemListeners( c2cPanel.getComboBoxSensorTransmitMode(), itemListeners );
		}
		
		if( sdoData.isMatch(0x2001, 6) ) {
			
			ItemListener[] itemListeners = removeItemListeners( tiltSensorPanel.getComboBoxSensorMountOrientation() );
			tiltSensorPanel.setTiltSensorMountOrientation( (int) sdoData.getValue() );
			
			addItemListeners(tiltSensorPanel.getComboBoxSensorMountOrientation(), itemListeners);
		}
		
		// Runs after every non-null response, whatever its index.
		setInfoAndSettingsVisible();
	}

	@Override
	public void registerModel(IModel model){
		// The listener is added to the model before the handler gets it.
		this.model = model;
		this.model.addListener(this);
		c2cSdoHandler.registerModel(this.model);
	}
	
	public void setCommunication(ICommunication communication) {
		this.communication = communication;
		c2cSdoHandler.registerCommunication(this.communication);
		
		// Internet connections make the node read only; version responses later apply the same
		// rule through setVersionBasedFeaturesVisible.
		boolean allowChanges = this.communication.getConnectionType() != ConnectionType.INTERNET;
		rotationSensorPanel.getCheckBoxRotSensorEnabled().setEnabled( allowChanges );
		tiltSensorPanel.allowChanges( allowChanges );
		sdoPanel.allowChanges( allowChanges );
		c2cPanel.allowChanges( allowChanges );
		tiltSensorPanel.getComboBoxSensorMountOrientation().setEnabled( allowChanges );
	}
	
	@Override
	public void setViewShowOrHideThisTabListener(IViewController.IViewShowOrHideThisTabListener listener){
		// The tab is asked to stay hidden as soon as the listener is set.
		this.listener = listener;
		this.listener.showMe(id, false);
	}

	@Override
	public String getTitle(){
		// Returns a language key, not display text.
		return "info.tabs.eps";
	}
	
	@Override
	public boolean isHideableTabVisible(){
		return true;
	}
	
	@Override
	public String getId() {

		return id;
	}

	@Override
	public void parameterChanged(int index, int value) {
		//Empty method
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		
		((TitledBorder) sensorDataPanel.getBorder()).setTitle(stringMgr.getString("eps.sensorData.panel"));

		lblTransmissionFrequency.setText(stringMgr.getString("eps.sensorData.transmFreq"));
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public int[] getRegistrationValues() {
		System.err.println("InfoSensorCtrl.getRegistrationValues()");
		// Live values are registered only when Version reports sensor data available; otherwise
		// the empty array registers nothing.
		if( Version.isAvailableSensorPdoC2C() ) {
			System.out.println("InfoSensorCtrl.getRegistrationValues() C2C");
			return new int[]{0x4A,0x4B,0x4C,0x4D};
		}
		else {
			return new int[]{};
		}
	}

	@Override
	public void valueChanged(int index, int value) {
		// 0x4A feeds the rotation sensor and 0x4B and 0x4C the tilt sensor X and Y; every other
		// index is ignored.
		switch(index){
			case 0x4A:
				rotationSensorPanel.setSensorValue(value);
				break;
			case 0x4B:
				tiltSensorPanel.setSensorXValue(value);
				break;
			case 0x4C:
				tiltSensorPanel.setSensorYValue(value);
				break;
			default:
				break;
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {
		// Empty method
	}

	@Override
	public void reset() {
	}

	@Override
	public void init() {
	}
	
	@Override
	public void setView(IView view) {
	}

	@Override
	public void eventOccured(Object event) {
		System.out.println( "InfoSensorCtrl.eventOccured() " + event.getClass() );
		// The handler's threads run only while this tab is the active one, so no requests are sent
		// while another tab is shown.
		if( event instanceof ITabController ) {
			ITabController tabController = (ITabController)event;
			System.out.println("InfoSensorCtrl.eventOccured() " + tabController.getActiveTabId());
			if( tabController.getActiveTabId() == getId() ) { 
				c2cSdoHandler.runThreads(true);
			}
			else {
				c2cSdoHandler.runThreads(false);
				System.out.println("InfoSensorCtrl.eventOccured() false");
			}
		}
	}
	
	@Override
	public void returnCustomSdoDataResponse(int response){
		// Passes the result of a custom SDO request from the handler on to the advanced panel.
		sdoPanel.setResponse(response);
	}

	/**
	 * The decision uses the major and minor fields: e.g. 1.2.x.x disables the first group and
	 * hides the orientation box, 1.3 enables the first group when not on the internet, and 1.4
	 * also shows the orientation box.
	 */
	private void setVersionBasedFeaturesVisible(String version){
		boolean allowChanges = communication == null || communication.getConnectionType() != ConnectionType.INTERNET;
		enableFeaturesForVersion1300( allowChanges && (major > 1 || (major == 1 && minor >= 3)) );
		enableFeaturesForVersion1400( major > 1 || (major == 1 && minor >= 4) );
	}
	
	private void enableFeaturesForVersion1300(Boolean version1300OrNewer){
		c2cPanel.getComboBoxJ1939Baudrate().setEnabled(version1300OrNewer);
		c2cPanel.getComboBoxJ1939TransmitTime().setEnabled(version1300OrNewer);
		c2cPanel.getComboBoxSensorTransmitMode().setEnabled(version1300OrNewer);
		
		rotationSensorPanel.getCheckBoxRotSensorEnabled().setEnabled(version1300OrNewer);
		tiltSensorPanel.getCheckBoxTiltSensorEnabled().setEnabled(version1300OrNewer);
		tiltSensorPanel.getCheckBoxXSign().setEnabled(version1300OrNewer);
		tiltSensorPanel.getCheckBoxYSign().setEnabled(version1300OrNewer);
	}
	
	private void enableFeaturesForVersion1400(Boolean version1400OrNewer) {
		// Visibility follows the version alone, but the box can only be edited when the connection
		// is not an internet one; a null communication counts as editable.
		tiltSensorPanel.getComboBoxSensorMountOrientation().setEnabled(version1400OrNewer && (communication == null || communication.getConnectionType() != ConnectionType.INTERNET));
		tiltSensorPanel.getComboBoxSensorMountOrientation().setVisible(version1400OrNewer);
	}
	
	private void setInfoAndSettingsVisible(){
		c2cPanel.setInfoVisible();
	}
	
	private void setDisplayedC2cSwVersion(String version){
		c2cPanel.setSwVersion(version);
	}
}
