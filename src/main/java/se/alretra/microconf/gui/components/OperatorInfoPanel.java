/*
 * Shows a titled panel with three read-only fields. The version field is filled from the model's
 * system info, and the operator name and company fields come from the model's preferences. The
 * border title and labels are set from the current language during construction and set again on
 * each language change. A model must be given through registerModel before initCurrentValues can
 * fill the fields. HasInfo then reports whether any operator or company text is present.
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

public class OperatorInfoPanel extends JPanel implements LanguageManager.ILanguageListener {

	private static final long serialVersionUID = 5662032642567175238L;
	private IModel model;
	/**
	 * Starts with an empty title; languageChanged fills it in, so this field must be set up before
	 * the constructor calls languageChanged.
	 */
	private final TitledBorder titleBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField operatorValue;
	private final JTextField companyValue;
	private final JTextField microconfVersionValue;
	private final JLabel operatorLabel;
	private final JLabel companyLabel;
	private final JLabel MicroconfVersionLabel;

	public OperatorInfoPanel() {
		setBorder(titleBorder);
		// Column 0 holds right-aligned labels and column 1 holds the values at 160 wide; four rows
		// are reserved but only three are used.
		setLayout(new MigLayout("", "[][160.00]", "[][][][]"));
		
		MicroconfVersionLabel = new JLabel();
		add(MicroconfVersionLabel, "cell 0 0,alignx trailing");
		
		microconfVersionValue = new JTextField();
		add(microconfVersionValue, "cell 1 0,growx");
		microconfVersionValue.setColumns(10);
		microconfVersionValue.setEditable(false);
		
		operatorLabel = new JLabel();
		add(operatorLabel, "cell 0 1,alignx trailing");

		
		operatorValue = new JTextField();
		add(operatorValue, "cell 1 1,growx");
		operatorValue.setColumns(10);
		operatorValue.setEditable(false);
		
		companyLabel = new JLabel();
		companyLabel.setToolTipText("");
		add(companyLabel, "cell 0 2,alignx trailing");
		
		companyValue = new JTextField();
		add(companyValue, "cell 1 2,growx");
		companyValue.setColumns(10);
		companyValue.setEditable(false);
		
		// The labels start empty; this call fills them from the current language, and the
		// registration after it delivers later language changes.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Only stores the reference; the fields change only when initCurrentValues runs.
	 */
	public void registerModel(IModel newModel){
		model = newModel;
	}

	
	@Override
	public void languageChanged(StringManager stringMgr) {
		// The "io.system" text is used as a format pattern, and the "io.system.remote" text is
		// passed as its argument.
		titleBorder.setTitle(String.format(stringMgr.getString("io.system"), stringMgr.getString("io.system.remote")));
		operatorLabel.setText(stringMgr.getString("io.system.operatorName"));
		companyLabel.setText(stringMgr.getString("io.system.operatorCompany"));
		MicroconfVersionLabel.setText(stringMgr.getString("io.system.microconfVersion"));
	}
	
	
	/**
	 * Set current system values
	 * 
	 * note that operator and company info is in preferences
	 */
	protected void initCurrentValues() {
		// With no model, every field keeps whatever text it already had.
		if(model == null){
			return;
		}
		
		String value;
		
		if ((value = model.getSystemInfo(24)) != null) { // microconf version
			microconfVersionValue.setText(value);
		} else {
			microconfVersionValue.setText("-");
		}
		
		if ((value = model.getPreference("name")) != null) { // Operator name
			operatorValue.setText(value);
			// Moves the caret to the start so a long name shows its beginning in the narrow field.
			operatorValue.setCaretPosition(0);
		} else {
			operatorValue.setText("");
		}
		
		if ((value = model.getPreference("company")) != null) { // company name
			companyValue.setText(value);
		} else {
			companyValue.setText("");
		}
	}
	
	/**
	 * A missing preference leaves a field as "", so this returns false only when neither
	 * preference gave text; for example, an empty name with a non-empty company returns true.
	 */
	public boolean HasInfo() {		
		if (operatorValue.getText().equals("") && companyValue.getText().equals("")) {
			return false;
		}
		return true;
	}
}
