/*
 * Shows a warning icon with a localized message and an OK button that sends the user to a chosen
 * tab. open() sets the window title and records the target tab id on the Swing event thread. The
 * OK listener later reads that id, asks the tab controller to switch to it, tells main to show
 * that controller's screen, and then hides the dialog. The message and button text are read from
 * LanguageManager in the constructor and again on every open(), so each showing uses the current
 * language.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.controller.ITabController;
import se.alretra.microconf.gui.lang.LanguageManager;

/** Show warning if we connected to a microcan with a connected module
 * @wbp.parser.entryPoint
 */
public class WarningDialog extends MicroDialog {

	private final static long serialVersionUID = -1005739573209619134L;
	private final JFrame frame;

	/**
	 * Written only by open() and read only by the OK listener. It stays null until open() has run.
	 */
	private String tabId;
	private final JTextPane message;
	private final Main main;
	private final DialogManager dialogManager;

	JButton okButton;
	private final JPanel panel;

	/**
	 * The tab controller is captured by the OK listener. The tab to show comes from open(), not
	 * from this constructor.
	 */
	public WarningDialog(final JFrame parentFrame, final DialogManager dlgManager, final Main main,
			final ITabController tabController, String tabID) {
		

		super(parentFrame, dlgManager);
		this.main = main;
		this.frame = parentFrame;
		this.dialogManager = dlgManager;
		// Icon column plus a growing message column, and a growing message row above the button
		// row.
		getContentPane().setLayout(new MigLayout("", "[][grow]", "[grow][]"));

		final JLabel lblNewLabel = new JLabel("");
		getContentPane().add(lblNewLabel, "cell 0 0,aligny center");
		lblNewLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));

		panel = new JPanel();
		getContentPane().add(panel, "cell 1 0,grow");
		panel.setLayout(new MigLayout("", "[grow]", "[grow]"));

		message = new JTextPane();
		panel.add(message, "cell 0 0,alignx center,aligny center");
		message.setMargin(new Insets(0, 3, 0, 3));
		message.setBackground(UIManager.getColor("control"));
		message.setEditable(false);
		// Set here as well as in open(), so the dialog has text even before it is first opened.
		message.setText(LanguageManager.getLanguage().getString("dialog.do1connected.message"));

		// disable default behavior on closing windows
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		okButton = new JButton();
		okButton.setPreferredSize(new Dimension(80, 9));
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The tab is selected first, then the controller's screen is shown, and only after
				// that is the dialog hidden.
				tabController.switchTab(WarningDialog.this.tabId);
				main.changeScreen(tabController);
				dlgManager.hideDialog(WarningDialog.this);

			}
		});
		getContentPane().add(okButton, "cell 1 1,alignx center,aligny center");
		okButton.setText(LanguageManager.getLanguage().getString("common.ok"));

	}

	public void open(final String title, final String tabId) {
		// Runs on the event thread, so tabId is stored on the same thread that later runs the OK
		// listener.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				setTitle(title);
				setLocationRelativeTo(WarningDialog.this.frame);
				WarningDialog.this.tabId = tabId;

				// Re-reading the strings here picks up any language change made since the dialog
				// was built.
				message.setText(LanguageManager.getLanguage().getString("dialog.do1connected.message"));
				okButton.setText(LanguageManager.getLanguage().getString("common.ok"));
				// pack() comes after the text changes, so the window fits the refreshed message.
				pack();
			}
		});
	}

}
