/*
 * Debug tab panel where a developer can send raw text commands and SDO frames over the
 * communication link, watch incoming raw lines with optional filtering, see some system info
 * values and toggle developer mode. setCommunication must be called before any send control is
 * used, because the send handlers and the slider call communication directly. registerModel must
 * come before init, which reads system info from the model. The tab is shown only in debug mode
 * and outside the nano configuration.
 */
package se.alretra.microconf.gui.info.view;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.IRawDataListener;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.UiUtils;

public class DebugCtrl extends JPanel implements IView, IViewController, IHideableTabController {
	private static final long serialVersionUID = -549975722293786690L;
	private IModel							model;
	private final JTextField				inField;
	private ICommunication					communication;
	private final JTextArea					textArea;
	private final JScrollPane				scrollPane;
	/**
	 * Set by the Online toggle. While it is false, incoming raw lines are dropped rather than
	 * shown.
	 */
	private boolean							online;
	private final JToggleButton				tglbtnOnline;
	/**
	 * When selected and no regex is given, lines starting with "P" are hidden.
	 */
	private final JToggleButton				ignoreButton;
	private final JCheckBox					chckbxPressure;
	private final JTextArea					sysInfo;
	private final JTextField regexTextField;
	private final JTextField rawPrefixField;
	private final JTextField cobIDTextField;
	private final JTextField sdoDataTextField;
	private final JTextField pathField;
	/**
	 * Tab id passed to the show/hide listener and returned by getId.
	 */
	private final String id = "debug";
	private final JTextField developerField;

	/**
	 * Create the panel.
	 */
	public DebugCtrl() {
		// With a null layout, every component below needs explicit setBounds to appear.
		this.setLayout(null);

		this.inField = new JTextField();
		this.inField.setBounds(10, 11, 86, 20);
		this.add(this.inField);
		this.inField.setColumns(10);
		// Pressing Enter sends the field text as is, and empty text is not sent; the Send button
		// follows the same rule.
		this.inField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				if (DebugCtrl.this.inField.getText().length() != 0)
					DebugCtrl.this.communication.sendRawData(DebugCtrl.this.inField.getText());
			}
		});

		final JButton sendButton = new JButton("Send");
		sendButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				if (DebugCtrl.this.inField.getText().length() != 0)
					DebugCtrl.this.communication.sendRawData(DebugCtrl.this.inField.getText());
			}
		});
		sendButton.setBounds(106, 10, 89, 23);
		this.add(sendButton);

		this.scrollPane = new JScrollPane();
		this.scrollPane.setAutoscrolls(true);
		this.scrollPane.setBounds(56, 67, 357, 382);
		this.add(this.scrollPane);

		this.textArea = new JTextArea();
		this.textArea.setAutoscrolls(true);
		this.scrollPane.setViewportView(this.textArea);

		this.tglbtnOnline = new JToggleButton("Online ");
		this.tglbtnOnline.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				DebugCtrl.this.online = DebugCtrl.this.tglbtnOnline.isSelected();
			}
		});

		this.tglbtnOnline.setBounds(10, 42, 86, 23);
		this.add(this.tglbtnOnline);

		this.ignoreButton = new JToggleButton("Ignore parameters");
		this.ignoreButton.setBounds(100, 42, 86, 23);
		this.add(this.ignoreButton);

		this.chckbxPressure = new JCheckBox("Pressure");
		this.chckbxPressure.setBounds(236, 10, 78, 23);
		this.add(this.chckbxPressure);

		this.sysInfo = new JTextArea();
		this.sysInfo.setBounds(423, 11, 342, 243);
		this.add(this.sysInfo);

		this.regexTextField = new JTextField();
		this.regexTextField.setBounds(327, 39, 86, 20);
		this.add(this.regexTextField);
		this.regexTextField.setColumns(10);

		final JLabel lblRegex = new JLabel(" Regex");
		lblRegex.setBounds(327, 14, 50, 14);
		this.add(lblRegex);
		this.rawPrefixField = new JTextField();
		this.rawPrefixField.setBounds(423, 265, 68, 20);
		this.add(this.rawPrefixField);
		this.rawPrefixField.setColumns(10);

		final JLabel sliderValueLabel = new JLabel("");

		sliderValueLabel.setBounds(711, 268, 76, 14);
		this.add(sliderValueLabel);

		final JSlider slider = new JSlider();
		// Each slider move sends the prefix text followed by the value 0 to 255. For example,
		// prefix "X" at 42 sends "X42". Nothing is sent while the prefix is empty.
		slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent arg0) {
				if (DebugCtrl.this.rawPrefixField.getText().length() != 0) {
					DebugCtrl.this.communication.sendRawData(DebugCtrl.this.rawPrefixField.getText() + slider.getValue());
					sliderValueLabel.setText(DebugCtrl.this.rawPrefixField.getText() + slider.getValue());
				}
			}
		});

		slider.setPaintLabels(true);
		slider.setMaximum(255);
		slider.setBounds(501, 265, 200, 24);
		this.add(slider);

		this.cobIDTextField = new JTextField();
		this.cobIDTextField.setBounds(423, 429, 62, 20);
		this.add(this.cobIDTextField);
		this.cobIDTextField.setColumns(10);

		this.sdoDataTextField = new JTextField();
		this.sdoDataTextField.setBounds(495, 429, 180, 20);
		this.add(this.sdoDataTextField);
		this.sdoDataTextField.setColumns(10);

		final JButton btnSendSdo = new JButton("Send SDO");
		btnSendSdo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				try {
					// The COB-ID is parsed as hex, so "60A" gives 1546.
					final int cobID = Integer.valueOf(DebugCtrl.this.cobIDTextField.getText(), 16);
					System.out.print(cobID);
					// Data bytes are space-separated hex tokens. Fewer than eight leave the
					// remaining bytes at 0, and any token that is not hex ends the send silently
					// through the catch below.
					final String inData[] = DebugCtrl.this.sdoDataTextField.getText().split(" ");
					final int data[] = new int[8];
					for (int i = 0; i < inData.length; i++) {
						System.out.print(" " + inData[i]);
						data[i] = Integer.valueOf(inData[i], 16);
					}
					// Example: COB-ID 60A with bytes "40 18 10" gives "SDO:060A=4018100000000000".
					final String msg = String.format("SDO:%04X=%02X%02X%02X%02X%02X%02X%02X%02X", cobID, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
					System.out.println(msg);
					DebugCtrl.this.communication.sendRawData(msg);
				} catch (final NumberFormatException e) {

				}
			}
		});

		btnSendSdo.setBounds(685, 426, 91, 23);
		this.add(btnSendSdo);

		final JLabel languagelabel = new JLabel("  ");

		languagelabel.setBounds(192, 460, 122, 14);
		this.add(languagelabel);

		// Takes the absolute path of the working directory and removes every dot from it. For
		// example, "C:\app\." becomes "C:\app\".
		String path = new File(".").getAbsolutePath();
		path = path.replace(".", "");

		final File filtersFile = new File(path);
		languagelabel.setText("Program path : ");

		final JButton btnOpen = new JButton("open in explorer");

		// Opens the program folder in the platform file browser. Failures, such as Desktop being
		// unsupported, are only printed.
		btnOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				try {
					Desktop.getDesktop().open(filtersFile);
				} catch (final Exception e) {

					e.printStackTrace();
				}

			}
		});

		btnOpen.setBounds(56, 456, 126, 23);
		this.add(btnOpen);

		this.pathField = new JTextField();

		this.pathField.setEditable(false);
		this.pathField.setBounds(305, 457, 348, 20);
		this.add(this.pathField);
		this.pathField.setColumns(10);
		this.pathField.setText(filtersFile.getAbsolutePath());
		this.developerField = new JTextField();
		this.developerField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				// Matches the commands case-insensitively and ignores surrounding spaces, so " SET
				// DEVELOPER=1 " turns developer mode on. Any other text does nothing.
				if(DebugCtrl.this.developerField.getText().trim().toLowerCase().equals("set developer=1")){
					UiUtils.setDeveloperMode(true);
					System.out.println("DebugCtrl.DebugCtrl().new ActionListener() {...}.actionPerformed()");
				}
				if(DebugCtrl.this.developerField.getText().trim().toLowerCase().equals("set developer=0")){
					UiUtils.setDeveloperMode(false);
				}

			}
		});
		this.developerField.setBounds(495, 398, 180, 20);
		this.add(this.developerField);
		this.developerField.setColumns(10);
	}

	@Override
	public void registerModel(final IModel newModel) {
		this.model = newModel;
		// Only index 10 is handled, matching getRegistrationValues. Any nonzero value ticks the
		// Pressure box, and zero clears it.
		newModel.addListener(new IModelListener() {
			@Override
			public void valueChanged(final int index, final int value) {
				if (index == 10) { // PRESSURE_VALUE
					if (DebugCtrl.this.chckbxPressure != null)
						if (value != 0)
							DebugCtrl.this.chckbxPressure.setSelected(true);
						else
							DebugCtrl.this.chckbxPressure.setSelected(false);
				}

			}

			@Override
			public void parameterChanged(final int index, final int min) {

			}

			@Override
			public void alarmChanged(final Alarm alarm) {

			}

			@Override
			public void registerModel(final IModel model) {

			}
		});
	}

	@Override
	public int[] getRegistrationValues() {
		// Must agree with the index checked in the listener added by registerModel.
		final int[] i = { 10 }; // PRESSURE
		return i;
	}

	public void setCommunication(final ICommunication comm) {
		this.communication = comm;
		// Registers a listener for every incoming raw line; lines are shown only while the Online
		// toggle is on.
		comm.addRawDataListener(new IRawDataListener() {
			Pattern	pattern;
			Matcher	matcher;

			@Override
			public void reportRawDataLine(final String line) {
				if (DebugCtrl.this.online) {

					// A non-empty regex takes over filtering: only lines the pattern matches
					// somewhere are shown, and the Ignore toggle is not applied. The pattern is
					// recompiled for every line, so edits take effect at once, and an invalid
					// pattern throws PatternSyntaxException here.
					if (!"".equals(DebugCtrl.this.regexTextField.getText())) {
						this.pattern = Pattern.compile(DebugCtrl.this.regexTextField.getText());
						this.matcher = this.pattern.matcher(line);
						if (this.matcher.find()) {
							DebugCtrl.this.textArea.append(line + "\n");
							// Scrolls to the bottom so the newest line stays visible.
							DebugCtrl.this.scrollPane.getVerticalScrollBar().setValue(DebugCtrl.this.scrollPane.getVerticalScrollBar().getMaximum());
						}
					} else if (!line.startsWith("P") || !DebugCtrl.this.ignoreButton.isSelected()) {
						// Reached only when no regex is set. A line is shown unless it starts with
						// "P" while Ignore parameters is selected.
						DebugCtrl.this.textArea.append(line + "\n");
						DebugCtrl.this.scrollPane.getVerticalScrollBar().setValue(DebugCtrl.this.scrollPane.getVerticalScrollBar().getMaximum());
					}
				}
			}
		});
	}

	@Override
	public void init() {
		// Appends rather than replaces, so each call adds another copy of the block. It needs the
		// model from registerModel.
		this.sysInfo.append("TM_BETA_VERSION: " + this.model.getSystemInfo(21) + "\n");
		this.sysInfo.append("CM_BETA_VERSION: " + this.model.getSystemInfo(22) + "\n");
		this.sysInfo.append("HARDWARE_BATCH_NUMBER: " + this.model.getSystemInfo(5) + "\n");
		this.sysInfo.append("ARTICLE_NUMBER: " + this.model.getSystemInfo(3) + "\n");
		this.sysInfo.append("CABIN_MODULE_SOFTWARE_VERSION: " + this.model.getSystemInfo(0) + "\n");
		this.sysInfo.append("HARDWARE_BATCH_SERIAL: " + this.model.getSystemInfo(6) + "\n");
		this.sysInfo.append("MODULE_BATCH_NUMBER: " + this.model.getSystemInfo(7) + "\n");
		this.sysInfo.append("MODULE_SERIAL_NUMBER: " + this.model.getSystemInfo(8) + "\n");
		this.sysInfo.append("ERROR_CODE: " + this.model.getSystemInfo(15) + "\n");
		this.sysInfo.append("ERROR_COUNTER: " + this.model.getSystemInfo(16) + "\n");
	}

	@Override
	public void setView(final IView view) {

	}

	@Override
	public void setViewShowOrHideThisTabListener(final IViewShowOrHideThisTabListener listener) {
		// Asks the container to hide this tab unless debug mode is on and this is not the nano
		// build, which matches isHideableTabVisible.
		if (!UiUtils.isDebugMode() || Config.IS_NANOCONF)
			listener.showMe(this.id, false);

	}

	@Override
	public String getTitle() {
		// Returns a language key, not display text.
		return "info.tabs.debug";
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean isHideableTabVisible() {
		return UiUtils.isDebugMode() && !Config.IS_NANOCONF;
	}

	@Override
	public JComponent getComponent() {

		return this;
	}

	@Override
	public String getId() {
		return this.id;
	}
}
