/*
 * Builds the shear settings tab: a proportional-current pair of min and max sliders, four digital
 * shear panels, an external direction valve checkbox and a currents panel, all backed by model
 * parameters. Slider moves and checkbox clicks write parameters, and parameterChanged pushes model
 * updates back into the widgets. A "same as rotation" link disables the sliders and makes the
 * shear current parameters slaves of the rotation ones. Live value index 8 lights the border of
 * each panel whose input bit is set. registerModel must run before init and before any user
 * action, since every handler uses the stored model.
 */
package se.alretra.microconf.gui.tiltrotator.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.components.CurrentSlider;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.ShearCurrentsPanel;
import se.alretra.microconf.gui.components.ShearSettingPanel;
import se.alretra.microconf.gui.components.ValueSlider;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.SystemMaskUtils;
import se.alretra.microconf.system.util.Version;

public class ShearSettingsCtrl extends JPanel implements IView, IViewController, LanguageManager.ILanguageListener, IModelListener, ValueSlider.Listener, IHideableTabController {

    private static final long serialVersionUID = -1137673278690930534L;
    private IModel model;
    /**
     * Inner borders swapped in by valueChanged to show whether each digital input is active.
     */
    private final LineBorder borderInactive = new LineBorder(Config.INACTIVE_BORDER_COLOR, 1);
    private final LineBorder borderActive = new LineBorder(Config.ACTIVE_BORDER_COLOR, 1);
    private final TitledBorder analogPanelBorder;
    private final TitledBorder ld1PanelBorder;
    private final TitledBorder ld2PanelBorder;
    private final TitledBorder rd1PanelBorder;
    private final TitledBorder rd2PanelBorder;
    private final CurrentSlider minCurrentSlider;
    private final CurrentSlider maxCurrentSlider;
    private final ShearSettingPanel shearLD1Panel;
    private final ShearSettingPanel shearRD1Panel;
    private final ShearSettingPanel shearLD2Panel;
    private final ShearSettingPanel shearRD2Panel;
    private final ShearCurrentsPanel currentsPanel;
    private final JCheckBox doubleFeederExternalDirectionValveCheckBox;
    /**
     * Mask parameter whose bit 0 holds the external direction valve setting.
     */
    private final int doubleFeederExternalDirectionValveParameter = 126;
    private IViewController.IViewShowOrHideThisTabListener listener;
    /**
     * Visibility wish for this tab, set from parameter 124 and passed to the listener when that
     * parameter changes.
     */
    private boolean showMe;
    private final String id;
    private final JCheckBox sameAsRotationCheckBox;

    public ShearSettingsCtrl(GlassPane overlay) {
	id = "shear";
	setLayout(new MigLayout("", "[grow,center][grow,center]", "[][][grow,center][grow,center][center]"));

	// Analog shear panel
	JPanel analogShearPanel = new JPanel();
	analogPanelBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	analogShearPanel.setBorder(analogPanelBorder);
	add(analogShearPanel, "cell 0 0 2 1,growx");
	analogShearPanel.setLayout(new MigLayout("", "[grow][grow][]", "[][grow]"));
	sameAsRotationCheckBox = new JCheckBox("Same as Rotation Feeder Settings");
	sameAsRotationCheckBox.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		setShearCurrentsSameAsRotation(sameAsRotationCheckBox.isSelected());
	    }
	});
	analogShearPanel.add(sameAsRotationCheckBox, "cell 0 0");
	minCurrentSlider = new CurrentSlider("common.min", 2000);
	analogShearPanel.add(minCurrentSlider, "cell 0 1,grow");
	maxCurrentSlider = new CurrentSlider("common.max", 2000);
	analogShearPanel.add(maxCurrentSlider, "cell 1 1,grow");
	// Each slider bounds the other, so min cannot be dragged above max or max below min.
	minCurrentSlider.setMaxLimitValueSlider(maxCurrentSlider);
	maxCurrentSlider.setMinLimitValueSlider(minCurrentSlider);
	minCurrentSlider.addValueListener(this);
	maxCurrentSlider.addValueListener(this);

	// LD1 panel
	shearLD1Panel = new ShearSettingPanel(overlay, IIntutmapingViewControllerListener.DigitalInputTypes.LD1, 186);
	ld1PanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	doubleFeederExternalDirectionValveCheckBox = new JCheckBox("");
	doubleFeederExternalDirectionValveCheckBox.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// Writes only the checkbox state into bit 0 of the mask parameter through SystemMaskUtils.
		SystemMaskUtils.setBit(model, doubleFeederExternalDirectionValveParameter, 0, doubleFeederExternalDirectionValveCheckBox.isSelected());
	    }
	});
	add(doubleFeederExternalDirectionValveCheckBox, "cell 0 1,alignx left");
	shearLD1Panel.setBorder(ld1PanelBorder);
	add(shearLD1Panel, "cell 0 2");

	// RD1 panel
	shearRD1Panel = new ShearSettingPanel(overlay, IIntutmapingViewControllerListener.DigitalInputTypes.RD1, 188);
	rd1PanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	shearRD1Panel.setBorder(rd1PanelBorder);
	add(shearRD1Panel, "cell 1 2");

	// LD2 panel
	shearLD2Panel = new ShearSettingPanel(overlay, IIntutmapingViewControllerListener.DigitalInputTypes.LD2, 187);
	ld2PanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	shearLD2Panel.setBorder(ld2PanelBorder);
	add(shearLD2Panel, "cell 0 3");

	// RD2 panel
	shearRD2Panel = new ShearSettingPanel(overlay, IIntutmapingViewControllerListener.DigitalInputTypes.RD2, 189);
	rd2PanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	shearRD2Panel.setBorder(rd2PanelBorder);
	add(shearRD2Panel, "cell 1 3");

	// currents panel
	currentsPanel = new ShearCurrentsPanel();
	add(currentsPanel, "cell 0 4 2 1");

	languageChanged(LanguageManager.getLanguage());
	LanguageManager.registerListener(this);
    }

    /**
     * Applies the rotation link both ways: from the checkbox, from init and from a model update of
     * parameter 100008. The sliders are disabled while linked, the checkbox is only touched when
     * it disagrees, the link state is written to parameter 100008, and the slave links are added
     * or removed.
     */
    protected void setShearCurrentsSameAsRotation(boolean state) {
	minCurrentSlider.setEnabled(!state);
	maxCurrentSlider.setEnabled(!state);
	if (sameAsRotationCheckBox.isSelected() != state)
	    sameAsRotationCheckBox.setSelected(state);

	model.setParameter(100008, state ? 1 : 0, true);
	// shear currents (184/185) follow the rotation currents (40/41) while linked
	if (state) {
	    model.addSlaveParameter(40, 184);
	    model.addSlaveParameter(41, 185);
	} else {
	    model.removeSlaveParameter(40, 184);
	    model.removeSlaveParameter(41, 185);
	}
    }

    @Override
    public void registerModel(IModel newModel) {
	model = newModel;
	newModel.addListener(this);
	shearLD1Panel.registerModel(newModel);
	shearLD2Panel.registerModel(newModel);
	shearRD1Panel.registerModel(newModel);
	shearRD2Panel.registerModel(newModel);
	currentsPanel.registerModel(newModel);
    }

    @Override
    public int[] getRegistrationValues() {
	// Index 8 is the live value that drives valueChanged's border highlighting.
	int[] arr = { 15, 16, 8 };
	return arr;
    }

    @Override
    public void languageChanged(StringManager stringMgr) {
	analogPanelBorder.setTitle(stringMgr.getString("shear.proportional"));
	ld1PanelBorder.setTitle(stringMgr.getString("shear.ld1"));
	ld2PanelBorder.setTitle(stringMgr.getString("shear.ld2"));
	rd1PanelBorder.setTitle(stringMgr.getString("shear.rd1"));
	rd2PanelBorder.setTitle(stringMgr.getString("shear.rd2"));
	doubleFeederExternalDirectionValveCheckBox.setText(stringMgr.getString("shear.externalDirectionValveSelection"));
	sameAsRotationCheckBox.setText(stringMgr.getString("tiltrot.currents.extraSameAsRotation"));
    }

    @Override
    public void parameterChanged(int index, int value) {
	// Values from the model go through the setters without min/max limits, so the sliders show
	// what the model holds rather than a value adjusted against the other slider.
	if (index == 184) {
	    minCurrentSlider.setValueWithoutMinMaxLimits(value);
	} else if (index == 185) {
	    maxCurrentSlider.setValueWithoutMinMaxLimits(value);
	} else if (index == doubleFeederExternalDirectionValveParameter) {
	    doubleFeederExternalDirectionValveCheckBox.setSelected(SystemMaskUtils.bitIsSet(value, 0));
	} else if (index == 124) {
	    // Only a positive value shows the tab; the listener is told only if one has been set.
	    showMe = value > 0;
	    if (listener != null)
		listener.showMe(getId(), showMe);
	} else if (index == 100008) {
	    setShearCurrentsSameAsRotation(value != 0);
	}
    }

    @Override
    public void valueChanged(int index, int value) {
	if (index == 8) {
	    // Each bit of the value marks one input: 0x1 LD1, 0x2 RD1, 0x4 LD2, 0x8 RD2. For value 5
	    // (0x1 | 0x4), LD1 and LD2 get the active border and RD1 and RD2 the inactive one.
	    ld1PanelBorder.setBorder((value & 0x1) == 0 ? borderInactive : borderActive);
	    ld2PanelBorder.setBorder((value & 0x4) == 0 ? borderInactive : borderActive);
	    rd1PanelBorder.setBorder((value & 0x2) == 0 ? borderInactive : borderActive);
	    rd2PanelBorder.setBorder((value & 0x8) == 0 ? borderInactive : borderActive);
	    // Swapping a TitledBorder's inner border does not repaint the panel, so each panel is
	    // repainted to show the new color.
	    shearLD1Panel.repaint();
	    shearLD2Panel.repaint();
	    shearRD1Panel.repaint();
	    shearRD2Panel.repaint();
	}
    }

    @Override
    public void valueChanged(ValueSlider slider, int value, boolean sendToSystem) {
	// Only moves flagged for the system are written. Any slider other than the min slider is taken
	// as the max slider, since only these two register this listener.
	if (sendToSystem) {
	    if (slider == minCurrentSlider)
		model.setParameter(184, value, true);
	    else
		model.setParameter(185, value, true);
	}

    }

    @Override
    public void init() {
	// Here any non-zero value counts as visible, while parameterChanged needs a value above zero.
	showMe = model.getParameter(124) != 0;
	minCurrentSlider.setValueWithoutMinMaxLimits(model.getParameter(184));
	maxCurrentSlider.setValueWithoutMinMaxLimits(model.getParameter(185));
	// The checkbox is shown only when Version reports simultaneous PWM2 mode, but its bit is
	// loaded either way.
	doubleFeederExternalDirectionValveCheckBox.setVisible(Version.isEnabledPwm2SimultaneousMode());
	doubleFeederExternalDirectionValveCheckBox.setSelected(SystemMaskUtils.bitIsSet(model, doubleFeederExternalDirectionValveParameter, 0));
	shearLD1Panel.initCurrentValues();
	shearLD2Panel.initCurrentValues();
	shearRD1Panel.initCurrentValues();
	shearRD2Panel.initCurrentValues();
	// Reads the link state from the current values instead of a stored flag: if both shear
	// currents equal their rotation counterparts, the link is turned on, which also writes 100008
	// and adds the slave links.
	setShearCurrentsSameAsRotation(doubleFeederAndRotationCanBeSymetrical());
    }

    /**
     * True only if both pairs match, 184 with 40 and 185 with 41; one mismatch returns false.
     */
    private boolean doubleFeederAndRotationCanBeSymetrical() {
	boolean b = true;
	b &= model.getParameter(184) == model.getParameter(40);
	b &= model.getParameter(185) == model.getParameter(41);
	return b;
    }

    @Override
    public String getTitle() {
	return "tiltrot.tabs.shear";
    }

    @Override
    public void reset() {}

    @Override
    public String getId() {
	return id;
    }

    @Override
    public JComponent getComponent() {
	return this;
    }

    @Override
    public void setView(IView view) {}

    @Override
    public void setViewShowOrHideThisTabListener(IViewController.IViewShowOrHideThisTabListener listener) {
	this.listener = listener;
    }

    @Override
    public boolean isHideableTabVisible() {
	// Whether this tab may be shown at all is left to modelLogic.shearUnlocked for the current
	// model.
	return modelLogic.shearUnlocked(model);
    }

    @Override
    public void alarmChanged(Alarm alarm) {}
}
