/*
 * Shows whether three units are connected, each as a row with a name label, a read-only upper-case
 * status field and an LED icon laid out in a bordered grid. Callers push states through the three
 * set…Connected methods, which flip the LED and rewrite the status text. Labels and border title
 * follow the current language, and the QLM row can be switched off with setQlmDiagEnabled, after
 * which QLM connection updates are ignored.
 */
package se.alretra.microconf.gui.qsafe.viewandcontroller;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.LedRadioButton;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class QcmDiagnosticsPanel extends JPanel implements LanguageManager.ILanguageListener {

	// Panel and elements for connection status
	private final LedRadioButton qcmConnectionLed;
	private final LedRadioButton qpmConnectionLed;
	private final LedRadioButton qlmConnectionLed;
	
	private final JTextField txtQcmConnectionStatus;
	private final JLabel lblQcm;
	private final JTextField txtQpmConnectionStatus;
	private final JTextField txtQlmConnectionStatus;
	private final JLabel lblQpm;
	private final JLabel lblQlm;
	private final JPanel connectionPanel;

	/**
	 * Starts true so the QLM row takes connection updates until setQlmDiagEnabled(false) is
	 * called.
	 */
	private boolean qlmEnabled = true;
	
	public QcmDiagnosticsPanel() {
		setLayout(null);
		
		// Both icons are shared by all three LEDs: the selected icon means connected, the
		// unselected one disconnected.
		Icon unselectedIcon = new ImageIcon(QcmDiagnosticsPanel.class.getResource("/se/alretra/microconf/images/digital-off-red.png"));
		Icon selectedIcon = new ImageIcon(QcmDiagnosticsPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));
		
		connectionPanel = new JPanel();
		// Four columns and four rows are declared; rows 0 to 2 hold the QCM, QPM and QLM entries,
		// each placed with a "cell column row" constraint.
		connectionPanel.setLayout(new MigLayout("", "[][][][]", "[][][][]"));
		connectionPanel.setBounds(0, 0, 440, 152);
		connectionPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		add(connectionPanel);
		
		lblQcm = new JLabel("QCM");
		lblQcm.setHorizontalAlignment(SwingConstants.LEFT);
		connectionPanel.add(lblQcm, "cell 0 0");
		
		txtQcmConnectionStatus = new JTextField();
		txtQcmConnectionStatus.setHorizontalAlignment(SwingConstants.CENTER);
		txtQcmConnectionStatus.setFont(new Font("Tahoma", Font.BOLD, 11));
		txtQcmConnectionStatus.setEditable(false);
		txtQcmConnectionStatus.setColumns(14);
		connectionPanel.add(txtQcmConnectionStatus, "cell 1 0");
		
		qcmConnectionLed = new LedRadioButton("QCM disconnected", unselectedIcon, selectedIcon);
		// The constructor text is cleared so only the LED icon is shown next to the status field.
		qcmConnectionLed.setText("");
		connectionPanel.add(qcmConnectionLed, "cell 2 0");
		
		lblQpm = new JLabel("QPM");
		lblQpm.setHorizontalAlignment(SwingConstants.CENTER);
		connectionPanel.add(lblQpm, "cell 0 1");
		
		txtQpmConnectionStatus = new JTextField();
		txtQpmConnectionStatus.setHorizontalAlignment(SwingConstants.CENTER);
		txtQpmConnectionStatus.setFont(new Font("Tahoma", Font.BOLD, 11));
		txtQpmConnectionStatus.setEditable(false);
		txtQpmConnectionStatus.setColumns(14);
		connectionPanel.add(txtQpmConnectionStatus, "cell 1 1");
		
		qpmConnectionLed = new LedRadioButton("QPM Disconnected", unselectedIcon, selectedIcon);
		qpmConnectionLed.setText("");
		connectionPanel.add(qpmConnectionLed, "cell 2 1");
		
		lblQlm = new JLabel("QLM");
		lblQlm.setHorizontalAlignment(SwingConstants.LEFT);
		connectionPanel.add(lblQlm, "cell 0 2");
		
		txtQlmConnectionStatus = new JTextField();
		txtQlmConnectionStatus.setHorizontalAlignment(SwingConstants.CENTER);
		txtQlmConnectionStatus.setFont(new Font("Tahoma", Font.BOLD, 11));
		txtQlmConnectionStatus.setEditable(false);
		txtQlmConnectionStatus.setColumns(14);
		connectionPanel.add(txtQlmConnectionStatus, "cell 1 2");
		
		qlmConnectionLed = new LedRadioButton("QLM Disconnected", unselectedIcon,
				selectedIcon);
		qlmConnectionLed.setText("");
		connectionPanel.add(qlmConnectionLed, "cell 2 2");
		
		// Texts are applied once now so the panel is labelled before any language change, then the
		// listener keeps them in step afterwards.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * @return the connected text if true, the disconnected text if false,
	 * in upper case
	 */
	private String getConnectionText(boolean connected) {
		// The language is looked up on every call, so each status text uses whatever language is
		// active when it is set; texts already shown are not rewritten by languageChanged.
		StringManager sMgr = LanguageManager.getLanguage();
		if (connected) {
			return sMgr.getString("common.connected").toUpperCase();
		} else {
			return sMgr.getString("common.disconnected").toUpperCase();
		}
	}
	
	/**
	 * Disabling greys out the label and field, hides the LED and shows the localized disabled
	 * text. Enabling does not restore a status text; the field keeps the disabled text until the
	 * next setQlmConnected call.
	 */
	public void setQlmDiagEnabled(boolean enabled) {
		qlmEnabled = enabled; 
		 
		lblQlm.setEnabled(enabled);
		txtQlmConnectionStatus.setEnabled(enabled);
		qlmConnectionLed.setVisible(enabled);
		
		// Set text to disabled if no qlm is installed
		if (!enabled) {
			txtQlmConnectionStatus.setText(LanguageManager.getLanguage()
					.getString("info.qcm.qlm.disabled"));
		}
	}

	public void setQcmConnected(boolean connected) {
		qcmConnectionLed.setSelected(connected);
		txtQcmConnectionStatus.setText(getConnectionText(connected));
	}
	
	public void setQpmConnected(boolean connected) {
		qpmConnectionLed.setSelected(connected);
		txtQpmConnectionStatus.setText(getConnectionText(connected));
	}
	
	/**
	 * When QLM is disabled the call does nothing, so the disabled text and hidden LED stay as set
	 * by setQlmDiagEnabled.
	 */
	public void setQlmConnected(boolean connected) {
		// Only actually do something if the qlm is enabled
		if (getQlmEnabled()) {
			qlmConnectionLed.setSelected(connected);
			txtQlmConnectionStatus.setText(getConnectionText(connected));
		}
	}

	public boolean getQlmEnabled() {
		return qlmEnabled;
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		stringMgr.getString("common.connected").toUpperCase();
		
		// set lables
		lblQcm.setText(stringMgr.getString("info.qcm.qcmName"));
		// Only the labels and border title are translated here; status fields keep their current
		// text until their next update.
		lblQpm.setText(stringMgr.getString("info.qcm.qpmName"));
		lblQlm.setText(stringMgr.getString("info.qcm.qlmName"));

		// Set borders text
		((TitledBorder) connectionPanel.getBorder()).setTitle(
				stringMgr.getString("info.qcm.connectionPanelTitel"));
	}
}
