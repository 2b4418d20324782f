/*
 * Lets the user pick a model from the list RotationTiltModel.getAllModels returns and sends that
 * choice through the communication handler. Window closing is disabled, so the OK button is the
 * way out: it sends command 41 and then hides the dialog. open does not show the dialog. It
 * replaces the prompt with the localized text, repositions the dialog and repacks it, all on the
 * event thread.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.model.RotationTiltModel;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SelectTiltrotatorDialog extends MicroDialog {
	private final JFrame frame;
	private final JTextPane message;

	JButton okButton;
	private final JPanel panel;
	private final JComboBox list;
	ICommunication comm;
	private static final long serialVersionUID = -1005739573209619134L;

	public SelectTiltrotatorDialog(final JFrame parentFrame, final DialogManager dlgManager, ICommunication comm) {
		super(parentFrame, dlgManager);
		frame = parentFrame;
		this.comm = comm;

		getContentPane().setLayout(new MigLayout("", "[][grow][24.00]", "[grow][]"));

		JLabel lblNewLabel = new JLabel("");
		getContentPane().add(lblNewLabel, "cell 0 0,aligny center");
		lblNewLabel.setIcon(UIManager.getIcon("OptionPane.questionIcon"));

		panel = new JPanel();
		getContentPane().add(panel, "cell 1 0,grow");
		panel.setLayout(new MigLayout("", "[grow]", "[grow][grow]"));

		message = new JTextPane();
		panel.add(message, "cell 0 0,alignx center,aligny center");

		message.setMargin(new Insets(0, 3, 0, 3));
		message.setBackground(UIManager.getColor("control"));
		message.setEditable(false);
		// open replaces this initial text with the localized prompt.
		message.setText("V\u00e4ljs tiltrotatormodell");

		// A JComboBox built from a non-empty list selects its first entry, so a selected index is
		// normally available when OK is pressed.
		list = new JComboBox(RotationTiltModel.getAllModels());

		panel.add(list, "cell 0 1,grow");
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		okButton = new JButton();
		okButton.setPreferredSize(new Dimension(80, 9));
		// Picking the third entry, index 2, sends the value 3. The hide runs only after
		// sendCommand returns.
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// command 41 sets the tiltrotator model (1-based index)
				comm.sendCommand(41, list.getSelectedIndex() + 1);
				dlgManager.hideDialog(SelectTiltrotatorDialog.this);
			}
		});
		getContentPane().add(okButton, "cell 1 1,alignx center,aligny center");
		okButton.setText("OK");
		pack();
	}

	// The title parameter is not read here. The prompt text changes the preferred size, so pack
	// runs again after setting it.
	public void open(final String title) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				setLocationRelativeTo(frame);
				StringManager sMgr = LanguageManager.getLanguage();

				message.setText(sMgr.getString("common.selectmodel"));
				okButton.setText("OK");
				pack();

			}
		});
		}

	
}
