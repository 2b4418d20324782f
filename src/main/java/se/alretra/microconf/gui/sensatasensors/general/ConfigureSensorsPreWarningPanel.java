/*
 * The first card of the configuration dialog. It shows a fixed bold header with the standard
 * option-pane warning icon, a localized warning text, and Continue and Abort buttons that pass the
 * choice to SensorConfigurationController. Continue switches to the configuration card. Abort
 * closes the dialog, which also stops sensor querying.
 */
package se.alretra.microconf.gui.sensatasensors.general;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class ConfigureSensorsPreWarningPanel extends JPanel  implements LanguageManager.ILanguageListener{	
	
	public ConfigureSensorsPreWarningPanel(final SensorConfigurationController controller) {
		// The layout has three rows: the header, the warning text with a minimum height of 80 px,
		// and the two buttons.
		this.setLayout(new MigLayout("", "[][][]", "[][80px:n][]"));
		this.controller = controller;
		Icon warningIcon = UIManager.getIcon("OptionPane.warningIcon");

		lblWarningconfiguration = new JLabel();
		// The header text is set only here, and languageChanged does not change it.
		lblWarningconfiguration.setText("<html><b>Warning!</b></html>");
		lblWarningconfiguration.setIcon(warningIcon);
		this.add(lblWarningconfiguration, "cell 0 0 2 1,alignx center,aligny bottom");
		
		btnContinue = new JButton();
		btnContinue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.gotoConfiguration();
			}
		});
		
		RealWarningLabel = new JLabel();
		this.add(RealWarningLabel, "cell 0 1 2 1,alignx center,aligny top");
		
		this.add(btnContinue, "cell 0 2");
		
		btnAbort = new JButton();
		btnAbort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.closeDialog();
			}
		});
		this.add(btnAbort, "cell 1 2,alignx center");
		// Fills the localized texts once now, so they are not empty before the first language
		// change, and only then registers for later changes.
		this.languageChanged(LanguageManager.getLanguage());

		LanguageManager.registerListener(this);
		
		
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		RealWarningLabel.setText(stringMgr.getString("sensorEpsv2.configuration.openWarning"));
		btnContinue.setText(stringMgr.getString("sensorEpsv2.configuration.continueOperation"));
		btnAbort.setText(stringMgr.getString("sensorEpsv2.configuration.abort"));
		
	}
	
	private final JLabel lblWarningconfiguration;
	private final SensorConfigurationController controller;
	private final JButton btnContinue;
	private final JButton btnAbort;
	private final JLabel RealWarningLabel;

	
}
