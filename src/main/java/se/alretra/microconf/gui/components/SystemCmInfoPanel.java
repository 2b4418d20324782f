/*
 * Shows the connected CM's version, serial number, hardware revision and running hours in
 * read-only text fields beside localized labels, inside a titled border. The constructor builds
 * the grid, fills the label texts from the current language and then registers for later language
 * changes. registerModel must hand in a model before initCurrentValues can fill the fields; until
 * then that call does nothing. The fields change only when initCurrentValues is called, not
 * through any listener here.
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
import se.alretra.microconf.system.util.ModuleSoftwareVersionDifferenceInfo;

/*
 * Panel containing information about the connected CM
 */
public class SystemCmInfoPanel extends JPanel implements LanguageManager.ILanguageListener {
	
	/*
	 * Fields
	 */
	private static final long serialVersionUID = 5662032642567175238L;
	/**
	 * Source of the displayed values; it stays null until registerModel is called, and
	 * initCurrentValues returns without changes while it is null.
	 */
	private IModel model;
	
	private final TitledBorder titleBorder;
	private final JTextField versionValue;
	private final JTextField serialValue;
	private final JTextField hardwareRevisionValue;
	private final JTextField hoursValue;
	
	private final JLabel versionLabel;
	private final JLabel serialLabel;
	private final JLabel hardwareRevisionLabel;
	private final JLabel hoursLabel;
	

	/*
	 * Create the panel
	 */
	public SystemCmInfoPanel() {
		titleBorder = new TitledBorder(null, "", TitledBorder.LEADING,
				TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		// The cell constraints, not the add order, fix the rows: the hours row is added second but
		// lands in row 3.
		setLayout(new MigLayout("", "[][][][]", "[][][][]"));
		
		versionLabel = new JLabel();
		add(versionLabel, "cell 0 0,alignx trailing");
		
		versionValue = new JTextField();
		add(versionValue, "cell 1 0,growx");
		versionValue.setColumns(10);
		versionValue.setEditable(false);
		
		hoursLabel = new JLabel();
		add(hoursLabel, "cell 0 3,alignx trailing");
		
		hoursValue = new JTextField();
		hoursValue.setEditable(false);
		add(hoursValue, "cell 1 3,growx");
		hoursValue.setColumns(10);
		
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
		// Registration comes after every label exists and the texts have been set once, so a later
		// language callback finds all labels built.
		LanguageManager.registerListener(this);
	}

	
	/*
	 * Methods
	 */
	
	public void registerModel(IModel newModel) {
		model = newModel;
	}
	

	@Override
	public void languageChanged(StringManager stringMgr) {
		titleBorder.setTitle(String.format(stringMgr.getString("io.system"), stringMgr.getString("io.system.cm")));
		versionLabel.setText(stringMgr.getString("io.system.version"));
		serialLabel.setText(stringMgr.getString("io.system.serial"));
		hardwareRevisionLabel.setText(stringMgr.getString("io.system.hardware_revision"));
		hoursLabel.setText(stringMgr.getString("io.system.hours"));
	}


	public void initCurrentValues() {
		if(model == null)
		{
			return;
		}
		
		versionValue.setText(model.getSystemInfo(0));
		// A value of "2" at index 19 appends a beta suffix taken from index 22, e.g. "3.4.0" with
		// index 22 "5" becomes "3.4.0-beta 5"; a null at index 19 leaves the plain version.
		if (model.getSystemInfo(19) != null && model.getSystemInfo(19).equals("2")) {
		    versionValue.setText(versionValue.getText() + "-beta " + model.getSystemInfo(22));
		}
		serialValue.setText(model.getSystemInfo(8));
		hardwareRevisionValue.setText(model.getSystemInfo(14));
		
		// Running hours are only shown when the CM firmware compares as NEWER against 3.2.3
		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo("3.2.3", model.getSystemInfo(0));
		if (m.getVersionState() == ModuleSoftwareVersionDifferenceInfo.VersionState.NEWER) {
		    hoursValue.setText(model.getSystemInfo(17));
		} else {
		    // Any other version state shows a dash instead of the value at index 17.
		    hoursValue.setText("-");
		}
	}
}
