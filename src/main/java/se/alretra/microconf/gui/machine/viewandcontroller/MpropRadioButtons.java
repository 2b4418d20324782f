/*
 * Binds one boolean sub-parameter of the model to a titled pair of mutually exclusive radio
 * buttons. A click on either button writes the enabled button's state to the model, and model
 * updates for the parameter's index reselect the buttons. The model comes from Main at
 * construction when one already exists, or later through modelInitialized. The button labels and
 * the border title are language keys, resolved again on each language change.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ModelChangeListener;
import se.alretra.microconf.system.util.SubParameter;

public class MpropRadioButtons extends JPanel implements ModelChangeListener, IModelListener, LanguageManager.ILanguageListener {
    /**
     * Its parameterIndex filters model updates, and it is read and written as a boolean.
     */
    private final SubParameter _booleanParameter;

    private final JRadioButton enabledOption;
    private final JRadioButton disabledOption;

    private IModel model;
    private final String enabledOptionLangKey;
    private final String disabledOptionLangKey;
    /**
     * A language key, resolved in setMpText like the two option keys.
     */
    private final String borderText;

    public MpropRadioButtons(SubParameter booleanParameter, String borderText, String enabledOptionLangKey, String disabledOptionLangKey) {
        setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this._booleanParameter = booleanParameter;
        this.enabledOptionLangKey = enabledOptionLangKey;
        this.disabledOptionLangKey = disabledOptionLangKey;
        this.borderText = borderText;
        Main.addModelChangeListener(this);

        setLayout(new MigLayout("", "[]", "[][]"));

        // Shared by both buttons. Since the ButtonGroup clears the other button, clicking the
        // disabled option writes false and clicking the enabled option writes true.
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                AbstractButton aButton = (AbstractButton) actionEvent.getSource();
                model.setSubParameter(_booleanParameter, enabledOption.isSelected());
            }
        };
        ButtonGroup buttonGroup = new ButtonGroup();
        // These placeholder labels are replaced by setMpText, which runs at once through
        // registerListener below and again on each language change.
        this.enabledOption = new JRadioButton("enabledOption");
        enabledOption.addActionListener(actionListener);
        add(enabledOption, "cell 0 0");
        buttonGroup.add(enabledOption);

        this.disabledOption = new JRadioButton("disabledOption");
        disabledOption.addActionListener(actionListener);
        add(disabledOption, "cell 0 1");
        buttonGroup.add(disabledOption);

        LanguageManager.registerListener(this);
        // With no model yet, binding waits for modelInitialized.
        if (Main.getModel() != null) {
            model = Main.getModel();
            initModel(model);
        }
    }

    private void initModel(IModel model) {
        this.model = model;
        // Listens only to this parameter's index, then shows the current value.
        this.model.addListener(this, new int[]{_booleanParameter.parameterIndex});
        updateGui();
    }

    private void updateGui() {
        // setSelected does not fire action events, so refreshing from the model does not write the
        // value back.
        enabledOption.setSelected(model.getSubParameterBoolean(_booleanParameter));
        disabledOption.setSelected(!model.getSubParameterBoolean(_booleanParameter));
    }

    @Override
    public void modelInitialized(IModel model) {
        initModel(model);
    }

    @Override
    public void parameterChanged(int index, int value) {
        if (index == _booleanParameter.parameterIndex) {
            updateGui();
        }
    }

    @Override
    public void valueChanged(int index, int value) {
    }

    @Override
    public void alarmChanged(Alarm alarm) {
    }

    /**
     * Left empty: the model arrives through Main and modelInitialized instead.
     */
    @Override
    public void registerModel(IModel model) {
    }

    public void setMpText() {
        enabledOption.setText(LanguageManager.getLanguage().getString(enabledOptionLangKey));
        disabledOption.setText(LanguageManager.getLanguage().getString(disabledOptionLangKey));
        ((TitledBorder)getBorder()).setTitle(LanguageManager.getLanguage().getString(borderText));
    }

    @Override
    public void languageChanged(StringManager stringMgr) {
        setMpText();
    }
}
