/*
 * Shows the connected TM's version, serial number, hardware revision and bootloader version in
 * read-only fields inside a titled border. The constructor lays out a two-column grid whose value
 * column grows, applies the current language and registers as a language listener. The bootloader
 * row is added afterwards with a fixed English label that languageChanged never rewrites.
 * registerModel stores the model, and initCurrentValues copies its system info into the fields,
 * doing nothing while no model is set.
 */
package se.alretra.microconf.gui.components;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.IModel;

/*
 * Panel containing information about the connected TM
 */
public class SystemTmInfoPanel extends JPanel implements LanguageManager.ILanguageListener {
	/*
	 * Fields
	 */
	private static final long serialVersionUID = -6401734928642660247L;
	private IModel model;
	
	private final TitledBorder titleBorder;
	private final JTextField versionValue;
	private final JTextField serialValue;
	private final JTextField hardwareRevisionValue;
	
	private final JLabel versionLabel;
	private final JLabel serialLabel;
	private final JLabel hardwareRevisionLabel;

	private final JLabel bootloaderVersionlabel;

	private final JTextField bootloaderTextField;
	

	/*
	 * Create the panel
	 */
	public SystemTmInfoPanel() {
		titleBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		// The second column takes the spare width, so the value fields stretch with the panel.
		setLayout(new MigLayout("", "[][grow]", "[][][][]"));
		
		versionLabel = new JLabel();
		add(versionLabel, "cell 0 0,alignx trailing");
		
		versionValue = new JTextField();
		add(versionValue, "cell 1 0,growx");
		versionValue.setColumns(10);
		versionValue.setEditable(false);
		
		serialLabel = new JLabel();
		add(serialLabel, "cell 0 1,alignx trailing");
		
		serialValue = new JTextField();
		add(serialValue, "cell 1 1,growx");
		serialValue.setColumns(10);
		serialValue.setEditable(false);
		
		hardwareRevisionLabel = new JLabel();
		add(hardwareRevisionLabel, "cell 0 2,alignx trailing");
		
		hardwareRevisionValue = new JTextField();
		add(hardwareRevisionValue, "cell 1 2,growx");
		hardwareRevisionValue.setColumns(10);
		hardwareRevisionValue.setEditable(false);

		// Init language
		this.languageChanged(LanguageManager.getLanguage());
		// Registration happens before the bootloader row exists; languageChanged touches only the
		// title and the three labels above, so it never reaches the later fields.
		LanguageManager.registerListener(this);
		
		bootloaderVersionlabel = new JLabel();
		bootloaderVersionlabel.setText("Bootloader version");
		add(bootloaderVersionlabel, "cell 0 3,alignx trailing");
		
		bootloaderTextField = new JTextField();
		bootloaderTextField.setEditable(false);
		bootloaderTextField.setColumns(10);
		add(bootloaderTextField, "cell 1 3,growx");
	}

	
	/*
	 * Methods
	 */
	
	public void registerModel(IModel newModel) {
		model = newModel;
	}


	@Override
	public void languageChanged(StringManager stringMgr) {
		titleBorder.setTitle(String.format(stringMgr.getString("io.system"), stringMgr.getString("io.system.tm")));
		versionLabel.setText(stringMgr.getString("io.system.version"));
		serialLabel.setText(stringMgr.getString("io.system.serial"));
		hardwareRevisionLabel.setText(stringMgr.getString("io.system.hardware_revision"));
	}


	public void initCurrentValues() {
		if(model == null)
		{
			return;
		}
		
		versionValue.setText(model.getSystemInfo(1));
		// When index 20 equals "2", "-beta " and the text at index 21 are appended, e.g. "2.1.0"
		// becomes "2.1.0-beta 3" when index 21 is "3"; a null at index 20 skips the suffix.
		if (model.getSystemInfo(20) != null && model.getSystemInfo(20).equals("2")) {
		    versionValue.setText(versionValue.getText() + "-beta " + model.getSystemInfo(21));
		}
		serialValue.setText(model.getSystemInfo(2));
		hardwareRevisionValue.setText(model.getSystemInfo(13));
		// Each call overwrites all four fields; nothing here refreshes them when the model changes
		// later.
		bootloaderTextField.setText(model.getSystemInfo(12));
	}
}
