/*
 * Panel showing two LED indicators for connection status inside a titled group box. Callers switch
 * the LEDs through the setters. The second LED and its label start hidden until
 * setAgwMachineDetectionSupport(true) is called. The group title follows the current language: it
 * is set once in the constructor and again on each language change, while the row labels keep
 * their fixed text.
 */
package se.alretra.microconf.gui.machine.eml;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.LedRadioButton;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.qsafe.viewandcontroller.QcmDiagnosticsPanel;

@SuppressWarnings("serial")
public class AgwDiagnosticsPanel extends JPanel implements LanguageManager.ILanguageListener {


	private final LedRadioButton agwConnectionLed;
	private final LedRadioButton agwConnectionToMachineLed;
	private final JLabel lblAgwConnection;
	private final JLabel lblAgwConnectionMachine;

	private final JPanel connectionPanel;

	public AgwDiagnosticsPanel() {
		
		// Null layout: the group box is positioned only by its setBounds call below.
		setLayout(null);

		// Both LEDs share one off/on icon pair, loaded as classpath resources through another
		// panel's class.
		Icon unselectedIcon = new ImageIcon(QcmDiagnosticsPanel.class.getResource("/se/alretra/microconf/images/digital-off-red.png"));
		Icon selectedIcon = new ImageIcon(QcmDiagnosticsPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));

		connectionPanel = new JPanel();
		connectionPanel.setLayout(new MigLayout("", "[][][]", "[][]"));

		// The fixed 253 by 95 bounds are the box's only size, because this panel has no layout
		// manager to compute one.
		connectionPanel.setBounds(0, 0, 253, 95);
		connectionPanel.setBorder(
				
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), 
						"Connection status", 
						TitledBorder.LEADING, 
						TitledBorder.TOP, 
						null, 
						new Color(0, 0, 0)));
		
		add(connectionPanel);
		
		lblAgwConnection = new JLabel("AGW Connection");
		lblAgwConnection.setHorizontalAlignment(SwingConstants.RIGHT);
		connectionPanel.add(lblAgwConnection, "cell 0 0,alignx left");


		agwConnectionLed = new LedRadioButton("", unselectedIcon, selectedIcon);
		agwConnectionLed.setText("");
		connectionPanel.add(agwConnectionLed, "cell 1 0");
		
		lblAgwConnectionMachine = new JLabel("AGW Connection to Machine");
		lblAgwConnectionMachine.setHorizontalAlignment(SwingConstants.RIGHT);
		connectionPanel.add(lblAgwConnectionMachine, "cell 0 1,alignx left");
		
		agwConnectionToMachineLed = new LedRadioButton("", unselectedIcon, selectedIcon);
		agwConnectionToMachineLed.setText("");
		connectionPanel.add(agwConnectionToMachineLed, "cell 1 1");
		
		// Hide the machine-link row by default; callers opt in when detection is supported.
		setAgwMachineDetectionSupport(false);

		// Apply the current language before registering, so the title is right even if no change
		// event ever arrives.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);


	}

	// SETTERS	
	public void setAgwConnection(boolean connected){	
		agwConnectionLed.setSelected(connected);
	}
	public void setAgwMachineConnection(boolean connected) {
		this.agwConnectionToMachineLed.setSelected(connected);
	}
	
	/**
	 * Shows or hides the machine-link label and its LED together, so the row never appears
	 * half-visible.
	 */
	public void setAgwMachineDetectionSupport(boolean supports) {
		agwConnectionToMachineLed.setVisible(supports);
		lblAgwConnectionMachine.setVisible(supports);
	}

	/**
	 * Only the border title is translated. The cast holds because the constructor installed a
	 * TitledBorder on this panel.
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder)connectionPanel.getBorder()).setTitle(stringMgr.getString("info.qcm.connectionPanelTitel"));

	}

}
