/*
 * Builds a dialog that records the manufacturer and model of the machine with a given serial
 * number. The user picks a manufacturer from the enum list, and types it into a free text field
 * that is shown only when OTHER is picked, then enters a model. Pressing OK stores both through
 * MachinetypeStorage under that serial and asks the DialogManager to hide the dialog. Label and
 * button texts come from the current language and are refreshed whenever LanguageManager reports a
 * change.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.MachinetypeStorage;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.MachineManufacturer;

public class MachinetypeDialog extends MicroDialog implements LanguageManager.ILanguageListener {

	private static final long serialVersionUID = -4885045561808073384L;
	private final JFrame parentFrame;
	private final JLabel modelLabel;
	private final JLabel manufacturerLabel;
	private final JComboBox manufacturerBox;
	private final JTextField manufacturerFreeValue;
	private final JTextField modelValue;
	private final JButton okButton;

	public MachinetypeDialog(final JFrame frame,
			final DialogManager dlgManager, final int serial) {
		super(frame, dlgManager);
		parentFrame = frame;
		setSize(300, 200);
		getContentPane().setLayout(
				new MigLayout("gap 10", "[grow][grow]", "[][][][grow,bottom]"));

		manufacturerLabel = new JLabel();
		getContentPane().add(manufacturerLabel, "cell 0 0,alignx trailing");

		manufacturerBox = new JComboBox();
		manufacturerBox
				.setModel(new DefaultComboBoxModel(MachineManufacturer.values()));
		// The model is set before this listener is added, so the box's initial selection fires no
		// event here, and OK stays disabled until a selection event arrives.
		manufacturerBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					okButton.setEnabled(true);
					// If "Other" selected, show Manufacturer free field.
					@SuppressWarnings("rawtypes")
					JComboBox box = (JComboBox) e.getSource();
					MachineManufacturer m = (MachineManufacturer) box
							.getSelectedItem();
					if (m == MachineManufacturer.OTHER)
						manufacturerFreeValue.setVisible(true);
					else
						manufacturerFreeValue.setVisible(false);
				}
			}
		});
		getContentPane().add(manufacturerBox, "cell 1 0,growx");

		manufacturerFreeValue = new JTextField();
		manufacturerFreeValue.setVisible(false);
		getContentPane().add(manufacturerFreeValue, "cell 1 1,growx");
		manufacturerFreeValue.setColumns(20);

		modelLabel = new JLabel();
		getContentPane().add(modelLabel, "cell 0 2,alignx trailing");

		modelValue = new JTextField();
		getContentPane().add(modelValue, "cell 1 2,growx");
		modelValue.setColumns(20);

		okButton = new JButton();
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				MachinetypeStorage.Machine m = new MachinetypeStorage.Machine();
				// Any selected entry except the last one in the model is stored by its string
				// form. No selection, or the last entry, falls back to the free text; with five
				// entries, index 4 takes the typed text.
				if (manufacturerBox.getSelectedIndex() != -1
						&& manufacturerBox.getSelectedIndex() != manufacturerBox
								.getModel().getSize() - 1) {
					m.manufacturer = manufacturerBox.getSelectedItem()
							.toString();
				} else {
					m.manufacturer = manufacturerFreeValue.getText();
				}
				m.model = modelValue.getText();
				// Stored under the serial given to the constructor, then the dialog is hidden
				// through the same manager it was built with.
				MachinetypeStorage.setMachinetype(serial, m);

				dlgManager.hideDialog(MachinetypeDialog.this);
			}
		});
		getContentPane().add(okButton, "cell 0 3 2 1,alignx center");
		// The labels and button are created without text, so they are filled now and again on each
		// later language change.
		LanguageManager.registerListener(this);
		languageChanged(LanguageManager.getLanguage());
	}

	@Override
	public void windowClosing(final WindowEvent e) {
		super.windowClosing(e);
	}

	@Override
	public void languageChanged(final StringManager stringMgr) {
		okButton.setText(stringMgr.getString("common.ok"));
		manufacturerLabel.setText(stringMgr
				.getString("machineinfo.manufacturer"));
		modelLabel.setText(stringMgr.getString("machineinfo.model"));
	}

	public void openDialog() {
		// Runs on the Swing event thread to refresh texts, make the window ignore its close button
		// and place it over the parent frame. It does not show the dialog itself.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				languageChanged(LanguageManager.getLanguage());
				setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				setLocationRelativeTo(parentFrame);
			}
		});
	}
}
