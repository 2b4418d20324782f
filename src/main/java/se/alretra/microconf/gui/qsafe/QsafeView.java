/*
 * Swing panel that maps three functions (alarm, pressure reduction, ground contact indicator) to
 * one of four shared output options through combo boxes, and shows two sensors, each with an NO/NC
 * radio pair and a status icon. User edits arrive in actionPerformed, which stops two combos from
 * holding the same non-first option and then pushes all three combo indices, plus both sensor
 * types after a radio click, to the listener passed to the constructor. Updates from that listener
 * come in through the same interface methods. They are queued onto the event dispatch thread and
 * wrapped in the autoChange flag, so the events they cause are not sent back. The panel also
 * serves as its own IView component with a fixed id and title key.
 */
package se.alretra.microconf.gui.qsafe;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.IOMiscPanel;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

/**
 * This class is only a view. It receives updates through
 * {@link IQsafeViewControllerCommunication} and forwards user changes
 * to its listener.
 */
public class QsafeView extends JPanel implements LanguageManager.ILanguageListener, IView, IQsafeViewControllerCommunication, ActionListener{

	/**
	 * All three combos list the same options: index 0 is "Ej aktiverad" and indices 1 to 3 are
	 * DO3, DO6 and DO7. The listener receives these positions, not the labels.
	 */
	private final JComboBox comboBoxAlarmOutput, comboBoxPressureReduction, comboBoxGroundContactIndicator;
	private final ImageIcon unselectedIcon,selectedIcon;
	/**
	 * Set only on the event dispatch thread, around selection changes made by code; while it is
	 * true, actionPerformed returns at once.
	 */
	private boolean autoChange;
	
	/**
	 * Receives every user change through the same interface this view implements, so view and
	 * controller exchange updates through matching calls.
	 */
	IQsafeViewControllerCommunication listener;
	private final JRadioButton rdbtnSensor2Nc;
	private final JRadioButton rdbtnSensor2No;
	private final JRadioButton rdbtnSensor1No;
	private final JRadioButton rdbtnSensor1Nc;
	/**
	 * The status buttons display state only through their icon; they are in no button group and
	 * have no listener.
	 */
	private final JRadioButton sensor1status;
	private final JRadioButton sensor2Status;

	/**
	 * Create the panel.
	 */
	public QsafeView(IQsafeViewControllerCommunication communication) {
		this.listener = communication;
		
		// The leading slash makes the resource paths absolute from the classpath root, so the
		// class used for the lookup doesn't change which image is found.
		unselectedIcon = new ImageIcon(IOMiscPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
		selectedIcon = new ImageIcon(IOMiscPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
		setLayout(new MigLayout("", "[grow]", "[][grow][grow][grow]"));
		
		JPanel sensorPanel = new JPanel();
		sensorPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Sensors", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(sensorPanel, "cell 0 1,grow");
		sensorPanel.setLayout(new MigLayout("", "[42px,grow][grow]", "[grow]"));
		
		JPanel sensor1panel = new JPanel();
		sensor1panel.setBorder(new TitledBorder(null, "Sensor1", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		sensorPanel.add(sensor1panel, "cell 0 0,grow");
		sensor1panel.setLayout(new MigLayout("", "[][][]", "[][][][][][]"));
		
		JPanel sensor2Panel = new JPanel();
		sensor2Panel.setBorder(new TitledBorder(null, "Sensor2", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		sensorPanel.add(sensor2Panel, "cell 1 0,grow");
		sensor2Panel.setLayout(new MigLayout("", "[][]", "[][][]"));
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "Inputs", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(panel, "cell 0 2,grow");
		panel.setLayout(new MigLayout("", "[][][222.00,grow][200px:n]", "[][][][]"));
		
		JLabel lblNewLabel = new JLabel("Alarm output");
		panel.add(lblNewLabel, "cell 0 0,alignx left");
				
		comboBoxAlarmOutput = new JComboBox();
		panel.add(comboBoxAlarmOutput, "cell 2 0,growx");
		
		JLabel lblPressureReductionOutput = new JLabel("Pressure reduction");
		panel.add(lblPressureReductionOutput, "cell 0 1,alignx left");
		
		comboBoxPressureReduction = new JComboBox();
		panel.add(comboBoxPressureReduction, "cell 2 1,growx");
		
		JLabel lblGroundContactIndicator = new JLabel("Ground contact indicator");
		panel.add(lblGroundContactIndicator, "cell 0 2,alignx left");
		
		comboBoxGroundContactIndicator = new JComboBox();
		panel.add(comboBoxGroundContactIndicator, "cell 2 2,growx");
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Outputs", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(panel_1, "cell 0 3,grow");
			
		JLabel lblStatus = new JLabel("Status:");
		sensor1panel.add(lblStatus, "cell 0 0");
		
		sensor1status = new JRadioButton("");
		sensor1panel.add(sensor1status, "cell 1 0");
		// Sensor 1 starts with the on icon and sensor 2 with the off icon until setSensorStates is
		// first called.
		sensor1status.setIcon(selectedIcon);
		
		JLabel lblSensorType = new JLabel("Sensor type:");
		sensor1panel.add(lblSensorType, "cell 0 1");
		
		rdbtnSensor1No = new JRadioButton("NO");
		sensor1panel.add(rdbtnSensor1No, "cell 1 1");
		
		rdbtnSensor1Nc = new JRadioButton("NC");
		sensor1panel.add(rdbtnSensor1Nc, "cell 1 2");
		
		JLabel label = new JLabel("Status:");
		sensor2Panel.add(label, "cell 0 0");
		
		sensor2Status = new JRadioButton("");
		sensor2Panel.add(sensor2Status, "cell 1 0");
		sensor2Status.setIcon(unselectedIcon);
		
		JLabel label_1 = new JLabel("Sensor type:");
		sensor2Panel.add(label_1, "cell 0 1");
		
		rdbtnSensor2No = new JRadioButton("NO");
		sensor2Panel.add(rdbtnSensor2No, "cell 1 1");
		
		rdbtnSensor2Nc = new JRadioButton("NC");
		sensor2Panel.add(rdbtnSensor2Nc, "cell 1 2");
		
		// Each group allows at most one of NO/NC per sensor; neither is selected until
		// setSensorTypes runs or the user clicks.
		ButtonGroup sensor1group = new ButtonGroup();
		sensor1group.add(rdbtnSensor1Nc);
		sensor1group.add(rdbtnSensor1No);
		
		ButtonGroup sensor2group = new ButtonGroup();
		sensor2group.add(rdbtnSensor2Nc);
		sensor2group.add(rdbtnSensor2No);
		
		// Each combo gets its own model built from the same array, because a DefaultComboBoxModel
		// holds the selection and a shared model would make all three boxes select together.
		final String[] outputOptions = {"Ej aktiverad","DO3","DO6","DO7"};
		DefaultComboBoxModel comboBoxAlarmOutputModel = new DefaultComboBoxModel(outputOptions);
		DefaultComboBoxModel comboBoxPressureReductionModel = new DefaultComboBoxModel(outputOptions);
		DefaultComboBoxModel comboBoxGroundContactIndicatorModel = new DefaultComboBoxModel(outputOptions);
		
		comboBoxAlarmOutput.setModel(comboBoxAlarmOutputModel);
		// Action commands let actionPerformed tell the sources apart. All four sensor radio
		// buttons share one command, since a click on any of them sends both sensor types.
		comboBoxAlarmOutput.setActionCommand("comboBoxAlarmOutput");
		comboBoxAlarmOutput.addActionListener(this);
		comboBoxPressureReduction.setModel(comboBoxPressureReductionModel);
		comboBoxPressureReduction.setActionCommand("comboBoxPressureReduction");
		comboBoxPressureReduction.addActionListener(this);
		comboBoxGroundContactIndicator.setModel(comboBoxGroundContactIndicatorModel);
		comboBoxGroundContactIndicator.setActionCommand("comboBoxGroundContactIndicator");
		comboBoxGroundContactIndicator.addActionListener(this);
		rdbtnSensor1Nc.setActionCommand("rdbtnSensor");
		rdbtnSensor1Nc.addActionListener(this);
		rdbtnSensor1No.setActionCommand("rdbtnSensor");
		rdbtnSensor1No.addActionListener(this);
		rdbtnSensor2Nc.setActionCommand("rdbtnSensor");
		rdbtnSensor2Nc.addActionListener(this);
		rdbtnSensor2No.setActionCommand("rdbtnSensor");
		rdbtnSensor2No.addActionListener(this);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return "qsafe.tab";
	}

	@Override
	public String getId() {
		return "qsafe";
	}

	@Override
	public void reset() {
		// Do nothing
	}

	@Override
	public void languageChanged(StringManager strManager) {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Events caused by listener-driven updates stop here, so values coming from the listener
		// are not echoed back to it.
		if(autoChange) return; 
		System.out.println("QsafeView.actionPerformed() "+ e.getActionCommand());
		
		// The changed combo's index is checked against the other two. For example, picking DO6
		// (index 2) for the alarm while pressure reduction also holds index 2 resets pressure
		// reduction to index 0.
		if(e.getActionCommand().equals("comboBoxAlarmOutput")){
			checkBoxesForSameSelectedItem(comboBoxAlarmOutput.getSelectedIndex(),comboBoxGroundContactIndicator,comboBoxPressureReduction);
		}
		else if(e.getActionCommand().equals("comboBoxGroundContactIndicator")){
			checkBoxesForSameSelectedItem(comboBoxGroundContactIndicator.getSelectedIndex(),comboBoxAlarmOutput,comboBoxPressureReduction);
		}
		else if(e.getActionCommand().equals("comboBoxPressureReduction")){
			checkBoxesForSameSelectedItem(comboBoxPressureReduction.getSelectedIndex(),comboBoxGroundContactIndicator,comboBoxAlarmOutput);
		}
		else if(e.getActionCommand().equals("rdbtnSensor")){
			// If any of the sensor radio buttons changed, send both sensor types to the listener.
			listener.setSensorTypes(rdbtnSensor1Nc.isSelected(), rdbtnSensor2Nc.isSelected());
		}
		// After every user action, a sensor-type click included, all three current indices are
		// sent, so the listener sees any resets made by checkBoxesForSameSelectedItem.
		listener.setSelectedAlarmOutput(comboBoxAlarmOutput.getSelectedIndex());
		listener.setSelectedGroundContactIndicatorOutput(comboBoxGroundContactIndicator.getSelectedIndex());
		listener.setSelectedPressureReductionOutput(comboBoxPressureReduction.getSelectedIndex());
	}

	/**
	 * If box1 or box2 has the same selectedIndex as the given one (and it is
	 * not 0), that box is reset to selectedIndex 0.
	 * 
	 * @param selectedIndex
	 * @param box1
	 * @param box2
	 */
	private void checkBoxesForSameSelectedItem(int selectedIndex, JComboBox box1, JComboBox box2) {
		// Index 0 is the only value that several boxes may hold at once, so a zero selection skips
		// the check.
		if(selectedIndex>0){
			if(box1.getSelectedIndex() == selectedIndex){
				// This fires the reset box's own action event while autoChange is false, so
				// actionPerformed runs nested for that box. Its check finds index 0 and changes
				// nothing, but it forwards all three indices once more.
				box1.setSelectedIndex(0);
			}
			if(box2.getSelectedIndex() == selectedIndex){
				box2.setSelectedIndex(0);
			}
		}
	}

	/**
	 * @param selectedIndex index in the alarm output comboBox
	 */
	@Override
	public void setSelectedAlarmOutput(int selectedIndex) {
		// Indices of 5 or more are ignored. The change is queued on the event dispatch thread, so
		// a caller on another thread never touches the combo directly.
		if(selectedIndex < 5){
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// The combo fires its action event synchronously inside setSelectedIndex, so
					// the flag is still true when actionPerformed sees it. The duplicate check is
					// skipped too, so a listener value may equal another box's selection.
					autoChange=true;
					comboBoxAlarmOutput.setSelectedIndex(selectedIndex);
					autoChange=false;	
				}
			});
		}
	}

	/**
	 * @param selectedIndex index in the pressure reduction comboBox
	 */
	@Override
	public void setSelectedPressureReductionOutput(int selectedIndex) {
		// Same queuing and flag handling as setSelectedAlarmOutput, applied to the pressure
		// reduction combo.
		if(selectedIndex < 5){
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					autoChange=true;
					comboBoxPressureReduction.setSelectedIndex(selectedIndex);
					autoChange=false;	
				}
			});
		}
	}

	/**
	 * @param selectedIndex index in the ground contact indicator comboBox
	 */
	@Override
	public void setSelectedGroundContactIndicatorOutput(int selectedIndex) {
		// Same queuing and flag handling as setSelectedAlarmOutput, applied to the ground contact
		// indicator combo.
		if(selectedIndex < 5){
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					autoChange=true;
					comboBoxGroundContactIndicator.setSelectedIndex(selectedIndex);
					autoChange=false;	
				}
			});
		}
	}

	/**
	 * Sensor type, true=NC, false=NO
	 * @param sensor1IsNC
	 * @param sensor2IsNC
	 */
	@Override
	public void setSensorTypes(final boolean sensor1IsNC,final boolean sensor2IsNC){
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				autoChange=true;
				System.out.println("QsafeView.setSensorTypes(...).new Runnable() {...}.run() "+ sensor1IsNC+" "+sensor2IsNC);
				// Each button of a pair is set explicitly, NC to the flag and NO to its inverse,
				// which leaves exactly one selected per sensor.
				rdbtnSensor1Nc.setSelected(sensor1IsNC);
				rdbtnSensor1No.setSelected(!sensor1IsNC);
				rdbtnSensor2Nc.setSelected(sensor2IsNC);
				rdbtnSensor2No.setSelected(!sensor2IsNC);
				autoChange=false;
			}
		});
	}

	/**
	 * Updates the icons in the view.
	 * @param sensor1State
	 * @param sensor2State
	 */
	@Override
	public void setSensorStates(final boolean sensor1State,final boolean sensor2State){
		// Only icons change here, so no action events fire and the autoChange flag is not needed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// A true state shows the on icon and false shows the off icon, independently for
				// each sensor.
				if(sensor1State){
					sensor1status.setIcon(selectedIcon);
				}else{
					sensor1status.setIcon(unselectedIcon);
				}
				if(sensor2State){
					sensor2Status.setIcon(selectedIcon);
				}else{
					sensor2Status.setIcon(unselectedIcon);
				}
			}
		});
	}

}
