/*
 * Binds a check box to one boolean sub-parameter of the shared model and keeps the two in step.
 * Each constructor registers for language and model-change events. It binds at once if Main
 * already holds a model, and otherwise binds when modelInitialized arrives. Model updates come in
 * through parameterChanged and updateGui, and user clicks go out through itemStateChanged; the
 * inverted flag flips the mapping both ways. The label and tooltip are kept as keys and rebuilt on
 * each language change.
 */
package se.alretra.microconf.gui.components;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ModelChangeListener;
import se.alretra.microconf.system.util.SubParameter;

public class MpCheckBox extends JCheckBox implements LanguageManager.ILanguageListener, IModelListener,
		ItemListener, ModelChangeListener {

	private IModel mpModel;
	private final String langText;
	private final SubParameter subParameter;
	private String toolTipText = null;
	private String suffix = "";
	private boolean translate = true;

	/**
	 * When true, a ticked box means the sub-parameter is false. Only the four-argument constructor
	 * sets it.
	 */
	private boolean isInverted;

	public MpCheckBox(String langText, SubParameter subParameter) {
		super();
		this.langText = langText;
		this.subParameter = subParameter;
		LanguageManager.registerListener(this);
		setMpText();
		Main.addModelChangeListener(this);

		if (Main.getModel() != null) {// model has already been initialized
			mpModel = Main.getModel();
			initModel(mpModel);
		}
	}

	public MpCheckBox(String langText, SubParameter subParameter, boolean translateString) {
		super();
		this.langText = langText;
		this.subParameter = subParameter;
		translate = translateString;
		LanguageManager.registerListener(this);
		setMpText();
		Main.addModelChangeListener(this);

		if (Main.getModel() != null) {// model has already been initialized
			mpModel = Main.getModel();
			initModel(mpModel);
		}
	}

	public MpCheckBox(String langText, SubParameter subParameter, boolean translateString, boolean inverted) {
		super();
		isInverted = inverted;
		this.langText = langText;
		this.subParameter = subParameter;
		translate = translateString;
		LanguageManager.registerListener(this);
		setMpText();
		Main.addModelChangeListener(this);

		if (Main.getModel() != null) {// model has already been initialized
			mpModel = Main.getModel();
			initModel(mpModel);
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {
		// Do nothing...
	}

	@Override
	public void parameterChanged(int index, int value) {
		if (index == subParameter.parameterIndex) {
			updateGui();
		}
	}

	/**
	 * setSelected fires an item event only when the state actually changes, and itemStateChanged
	 * then finds the model already equal, so a model update is not written back. Example with
	 * isInverted: a model value of true gives false here, and the DESELECTED event maps back to
	 * true, which matches the model.
	 */
	private void updateGui() {
		boolean state = isInverted ? !mpModel.getSubParameterBoolean(subParameter) : mpModel
				.getSubParameterBoolean(subParameter);
		setSelected(state);
	}

	@Override
	public void valueChanged(int index, int value) {
		// Do nothing...
	}

	@Override
	public void registerModel(IModel model) {
		// Do nothing here..
	}

	public void setMpText() {
		if (translate) {

			setText(LanguageManager.getLanguage().getString(langText) + suffix);
		} else {
			setText(langText + suffix);
		}
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		setMpText();
		if (toolTipText != null) {
			super.setToolTipText(UserHintTooltipLable.addHtmlLineDeleimiters(LanguageManager.getLanguage().getString(
					toolTipText), 70));
		}
	}

	/**
	 * Only the key is stored. The visible tooltip is built from it on the next languageChanged
	 * call.
	 */
	@Override
	public void setToolTipText(String text) {
		toolTipText = text;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		boolean newState = event.getStateChange() == (isInverted ? ItemEvent.DESELECTED : ItemEvent.SELECTED);
		boolean currentParameterState = mpModel.getSubParameterBoolean(subParameter);
		if (currentParameterState != newState) {
			mpModel.setSubParameter(subParameter, newState, this);
		}
	}

	/**
	 * The leading space separates the suffix from the label. The shown text changes only when
	 * setMpText next runs.
	 */
	public void setSuffix(String string) {
		this.suffix = " " + string;
	}

	@Override
	public void modelInitialized(IModel model) {
		initModel(model);
	}

	/**
	 * The item listener is attached only here, once the model is known, so clicks made before
	 * binding never reach the model.
	 */
	private void initModel(IModel model) {
		mpModel = model;
		model.addListener(this, new int[] { subParameter.parameterIndex });
		addItemListener(this);
		updateGui();
	}
}
