/*
 * Swing panel that lets a user send custom SDO requests to a node and save its parameters through
 * a SpecificSdoHandler. The node id, main index and sub index are typed as hex, parsed when the
 * read or write button is pressed, and queued on the handler as SdoData. Results come back through
 * setResponse, which shows them in hex. All request controls stay hidden until the enable checkbox
 * is ticked. Every visible text comes from LanguageManager and is re-applied on each language
 * change.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;

public class AdvancedFeaturesPanel extends JPanel implements LanguageManager.ILanguageListener {

	private static final long serialVersionUID = 4611448231479395494L;
	private final JLabel lblEnableAdvancedFeatures;
	private final JCheckBox checkBoxAdvancedFeatures;
	private final JLabel lblUseHex;
	private final JLabel lblNodeId;
	private final JTextField textFieldNodeId;
	private final JLabel lblMainIndex;
	private final JTextField textFieldMainIndex;
	private final JLabel lblSubIndex;
	private final JTextField textFieldSubIndex;
	private final JSeparator sdoSeparator1;
	private final JLabel lblMessageLength;
	private final JComboBox<String> comboBoxMsgLength;
	private final JLabel lblValueToWrite;
	private final JTextField textFieldWriteValue;
	private final JButton btnReadSdo;
	/**
	 * Shared by the read, write and save buttons and by setComm, so every request goes through the
	 * one handler given to the constructor.
	 */
	private final SpecificSdoHandler sdoHandler;
	private final JButton btnWriteSdo;
	private final JSeparator sdoSeparator2;
	private final JLabel responseLabel;
	private final JTextField textFieldResponse;
	private final JLabel lblSendSaveParameter;
	private final JButton btnSave;

	public AdvancedFeaturesPanel(SpecificSdoHandler specificSdoHandler) {
		sdoHandler = specificSdoHandler;

		// The title is left empty here and filled in by languageChanged, which casts this border
		// back to TitledBorder; replacing it with another border type would make that cast fail.
		setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three growing columns and thirteen rows; row 10 holds no component and so leaves a gap
		// above the save controls.
		setLayout(new MigLayout("", "[grow][grow][grow]", "[][][][][][][][][][][][][]"));

		lblEnableAdvancedFeatures = new JLabel("");
		add(lblEnableAdvancedFeatures, "cell 0 0 2 1");

		checkBoxAdvancedFeatures = new JCheckBox("");
		// The checkbox has no text of its own; the label in the two cells to its left carries its
		// caption.
		add(checkBoxAdvancedFeatures, "cell 2 0, alignx center");
		checkBoxAdvancedFeatures.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setAdvancedVisible(checkBoxAdvancedFeatures.isSelected());
			}
		});

		lblUseHex = new JLabel("");
		lblUseHex.setFont(new Font("Tahoma", Font.PLAIN, 9));
		add(lblUseHex, "cell 0 1 3 1");

		lblNodeId = new JLabel("");
		add(lblNodeId, "cell 0 2,alignx trailing");

		textFieldNodeId = new JTextField();
		add(textFieldNodeId, "cell 1 2,growx");
		textFieldNodeId.setColumns(10);

		lblMainIndex = new JLabel("");
		add(lblMainIndex, "cell 0 3,alignx trailing");

		textFieldMainIndex = new JTextField();
		add(textFieldMainIndex, "cell 1 3,growx");
		textFieldMainIndex.setColumns(10);

		lblSubIndex = new JLabel("");
		add(lblSubIndex, "cell 0 4,alignx trailing");

		textFieldSubIndex = new JTextField();
		add(textFieldSubIndex, "flowx,cell 1 4,growx");
		textFieldSubIndex.setColumns(10);

		sdoSeparator1 = new JSeparator(SwingConstants.HORIZONTAL);
		add(sdoSeparator1, "cell 0 5 3 1,growx,aligny center");

		lblMessageLength = new JLabel("");
		add(lblMessageLength, "cell 0 6,alignx trailing");

		// The selected index equals the byte count, so picking "4 bytes" gives length 4 in the
		// write handler.
		String[] msgLength = { "0 bytes", "1 byte", "2 bytes", "3 bytes", "4 bytes", "5 bytes", "6 bytes", "7 bytes",
				"8 bytes" };
		comboBoxMsgLength = new JComboBox<String>(msgLength);
		add(comboBoxMsgLength, "cell 1 6,growx");

		lblValueToWrite = new JLabel("");
		add(lblValueToWrite, "cell 0 7,alignx trailing");

		textFieldWriteValue = new JTextField();
		add(textFieldWriteValue, "flowx,cell 1 7,growx");
		textFieldWriteValue.setColumns(10);

		btnReadSdo = new JButton("");
		add(btnReadSdo, "cell 2 4,growx");
		btnReadSdo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					// Parsing uses radix 16, so "1A" gives 26. An empty field, a non-hex character
					// or a value above 7FFFFFFF throws NumberFormatException, and nothing is
					// queued.
					int mainIndex = Integer.parseInt(textFieldMainIndex.getText(), 16);
					int subIndex = Integer.parseInt(textFieldSubIndex.getText(), 16);
					int nodeId = Integer.parseInt(textFieldNodeId.getText(), 16);
					// A read is queued with length 0, value 0 and a false flag, unlike the write
					// below.
					sdoHandler.addSdoToQueue(
							new SdoData(nodeId, mainIndex, subIndex, 0, "sendCustomSdo", 0L, false));
				} catch (NumberFormatException nfe) {
					// Bad input is dropped silently, with no message shown to the user.
					return;
				}
			}
		});

		btnWriteSdo = new JButton("");
		add(btnWriteSdo, "cell 2 7,growx");
		btnWriteSdo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					int mainIndex = Integer.parseInt(textFieldMainIndex.getText(), 16);
					int subIndex = Integer.parseInt(textFieldSubIndex.getText(), 16);
					int nodeId = Integer.parseInt(textFieldNodeId.getText(), 16);
					// Parsed like the index fields, so the value must also fit in a signed int;
					// "FFFFFFFF" fails and the request is dropped.
					int value = Integer.parseInt(textFieldWriteValue.getText(), 16);
					// Uses the combo box index directly as the byte count; see the list above.
					int length = comboBoxMsgLength.getSelectedIndex();
					sdoHandler.addSdoToQueue(
							new SdoData(nodeId, mainIndex, subIndex, length, "sendCustomSdo", value, true));
				} catch (NumberFormatException nfe) {
					return;
				}
			}
		});

		sdoSeparator2 = new JSeparator(SwingConstants.HORIZONTAL);
		add(sdoSeparator2, "cell 0 8 3 1,growx,aligny center");

		responseLabel = new JLabel("");
		add(responseLabel, "cell 0 9,alignx trailing");

		textFieldResponse = new JTextField();
		// Read-only because only setResponse fills this field.
		textFieldResponse.setEditable(false);
		textFieldResponse.setColumns(10);
		add(textFieldResponse, "cell 1 9,growx");

		lblSendSaveParameter = new JLabel("");
		add(lblSendSaveParameter, "cell 0 11 3 1");

		btnSave = new JButton("");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sdoHandler.saveAllParameters();
			}
		});
		add(btnSave, "cell 1 12,growx");

		// The panel starts hidden to match the checkbox, which starts unticked.
		setAdvancedVisible(false);

		LanguageManager.registerListener(this);
		// Components are created with empty strings, so the current language is applied at once
		// rather than waiting for the first change.
		languageChanged(LanguageManager.getLanguage());
	}

	/**
	 * The connection the read, write and save requests go through.
	 */
	public void setComm(ICommunication comm) {
		sdoHandler.registerCommunication(comm);
	}

	/**
	 * Only the checkbox is enabled or disabled; fields that are already visible stay usable.
	 */
	public void allowChanges(boolean allowChanges) {
		checkBoxAdvancedFeatures.setEnabled(allowChanges);
	}

	public void setResponse(int response) {
		// Integer.toHexString treats negative numbers as unsigned, so 255 shows "FF" and -1 shows
		// "FFFFFFFF".
		textFieldResponse.setText(Integer.toHexString(response).toUpperCase());
	}

	/**
	 * Every component except the enable label and checkbox is toggled, so the feature can always
	 * be switched back on.
	 */
	private void setAdvancedVisible(boolean visible) {
		lblUseHex.setVisible(visible);
		lblNodeId.setVisible(visible);
		textFieldNodeId.setVisible(visible);
		lblMainIndex.setVisible(visible);
		textFieldMainIndex.setVisible(visible);
		lblSubIndex.setVisible(visible);
		textFieldSubIndex.setVisible(visible);
		btnReadSdo.setVisible(visible);
		sdoSeparator1.setVisible(visible);
		lblMessageLength.setVisible(visible);
		comboBoxMsgLength.setVisible(visible);
		lblValueToWrite.setVisible(visible);
		textFieldWriteValue.setVisible(visible);
		btnWriteSdo.setVisible(visible);
		sdoSeparator2.setVisible(visible);
		responseLabel.setVisible(visible);
		textFieldResponse.setVisible(visible);
		lblSendSaveParameter.setVisible(visible);
		btnSave.setVisible(visible);
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder)getBorder()).setTitle(stringMgr.getString("eps.sdo.panel"));
		lblUseHex.setText(stringMgr.getString("eps.sdo.useHex"));
		lblNodeId.setText(stringMgr.getString("eps.sdo.nodeId"));
		btnReadSdo.setText(stringMgr.getString("eps.sdo.read"));
		lblMessageLength.setText(stringMgr.getString("eps.sdo.messageLength"));
		lblValueToWrite.setText(stringMgr.getString("eps.sdo.valueToWrite"));
		btnWriteSdo.setText(stringMgr.getString("eps.sdo.write"));
		responseLabel.setText(stringMgr.getString("eps.sdo.response"));
		btnSave.setText(stringMgr.getString("eps.sdo.save"));
		lblEnableAdvancedFeatures.setText(stringMgr.getString("eps.sdo.enable"));
		lblMainIndex.setText(stringMgr.getString("eps.sdo.mainIndex"));
		lblSubIndex.setText(stringMgr.getString("eps.sdo.subIndex"));
		lblSendSaveParameter.setText(stringMgr.getString("eps.sdo.sendSaveParameter"));
		
	}
}
