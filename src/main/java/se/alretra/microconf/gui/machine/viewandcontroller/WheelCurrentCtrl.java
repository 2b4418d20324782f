/*
 * Builds a Swing panel for setting the minimum and maximum currents of a left and a right wheel
 * output, and keeps it in step with an IModel parameter store. Slider edits flow out through
 * valueChanged(ValueSlider, ...) to model parameters 14–17. In the other direction,
 * parameterChanged and updateGUI pull model changes back into the sliders, the lock toggles, and
 * the inbound/outbound and logic radio buttons. A symmetry lock, tracked in isSymmetrical,
 * disables the right sliders and makes a sent edit also write the opposite side's parameter.
 * registerModel must run before init, updateGUI or any control is used, because all of them read
 * the shared model.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.components.CurrentSlider;
import se.alretra.microconf.gui.components.ExpansionCurrentsPanel;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.ValueSlider;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.SystemMaskUtils;

/**
 * Acts as both view and controller. It listens to language changes, model parameter and value
 * updates, slider edits and toggle-button state, and supplies its own component and hideable-tab
 * visibility.
 */
public class WheelCurrentCtrl extends JPanel implements LanguageManager.ILanguageListener,
        IModelListener, ValueSlider.Listener, ItemListener, IView, IViewController, IHideableTabController {
    private static final long serialVersionUID = -1137673278690930534L;

    /**
     * Set by registerModel and null until then, so the methods that read it depend on that call
     * having happened first.
     */
    private IModel model;

    /**
     * Maps an incoming model parameter index to the slider that shows it. parameterChanged uses it
     * to route 14–17 to the matching slider and treats a missing entry as a non-current parameter.
     */
    private final Map<Integer, CurrentSlider> currentSliders = new HashMap<>();
    /**
     * Reverse map used when a slider edit is sent: from the slider to the parameter it writes.
     */
    private final Map<CurrentSlider, Integer> currentParameters = new HashMap<>();
    /**
     * Maps each slider to the same-role parameter on the opposite side (left min 14 with 16, left
     * max 15 with 17, and back). That parameter is also written while the symmetry lock is on.
     */
    private final Map<CurrentSlider, Integer> lockedParameters = new HashMap<>();

    private final Action modeAction = new ModeAction();
    private final ButtonAction action = new ButtonAction();

    /**
     * One-pixel outer frame. The three 3-pixel borders below are swapped into the side panels'
     * titled borders by valueChanged and by the symmetry lock, to mark which side is active or
     * locked.
     */
    private final LineBorder mainborder = new LineBorder(Config.INACTIVE_BORDER_COLOR, 1);
    private final LineBorder borderInactive = new LineBorder(Config.INACTIVE_BORDER_COLOR, 3);
    private final LineBorder borderDisabledInactive = new LineBorder(Config.INACTIVE_DISABLED_BORDER_COLOR, 3);
    private final LineBorder borderActive = new LineBorder(Config.ACTIVE_BORDER_COLOR, 3);

    private final TitledBorder panelBorder;
    private final TitledBorder leftPanelBorder;
    private final TitledBorder rightPanelBorder;
    private final CurrentSlider leftMinCurrent;
    private final CurrentSlider leftMaxCurrent;
    private final CurrentSlider rightMinCurrent;
    private final CurrentSlider rightMaxCurrent;

    private final JPanel rightPanel;
    private final JPanel iconPanel;
    private final JPanel leftPanel;

    private final ExpansionCurrentsPanel currentsPanel;

    /**
     * True while the right side mirrors the left. It guards lockSymmetry and unlockSymmetry
     * against repeated runs and selects the right panel's idle border.
     */
    private boolean isSymmetrical;

    private final JToggleButton minLockBtn;
    private final JToggleButton symLockBtn;

    private final JRadioButton inboundModeBtn;

    private final JPanel confirmPanel;
    private final JLabel confirmLabel;
    private final JRadioButton outboundModeBtn;
    private final JPanel radioPanel;
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private final ButtonGroup activeState = new ButtonGroup();

    private final JRadioButton positiveLogic;
    private final JRadioButton negativeLogic;
    private final ButtonGroup logic = new ButtonGroup();

    /**
     * Receives show/hide requests for this tab. It is set by setViewShowOrHideThisTabListener and
     * used in parameterChanged when parameter 58 changes.
     */
    private IViewController.IViewShowOrHideThisTabListener listener;

    /**
     * Tab identifier passed to the listener and returned by getId.
     */
    private final String id = "wheel_currents";

    /**
     * Lays out a titled outer panel holding the left and right current panels with a narrow button
     * column between them. Below them sit a row for the mode and logic radio buttons with a help
     * label above it, and an expansion currents panel underneath. Finally it applies the current
     * language and registers for later language changes.
     */
    public WheelCurrentCtrl(GlassPane overlay) {
        this.setLayout(new MigLayout("", "[grow]", "[grow][]"));

        final JPanel panel = new JPanel();
        this.panelBorder =
                new TitledBorder(this.mainborder, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
        panel.setBorder(this.panelBorder);
        this.add(panel, "cell 0 0,grow");

        panel.setLayout(new MigLayout("ins 2,gap 2", "[grow][32px][grow]", "[grow][grow,center]"));

        this.leftPanel = new JPanel();
        this.leftPanelBorder =
                new TitledBorder(this.borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP,
                        null, null);
        this.leftPanel.setBorder(this.leftPanelBorder);
        panel.add(this.leftPanel, "cell 0 0,growx,aligny center");
        this.leftPanel.setLayout(new MigLayout("", "[grow,fill]", "[grow][grow]"));

        // Each slider is entered in three maps: its own parameter in both directions, plus the
        // opposite-side parameter it drives when locked. The same pattern repeats for the other
        // three sliders.
        this.leftMinCurrent = new CurrentSlider("common.min", 2000);
        this.leftPanel.add(this.leftMinCurrent, "cell 0 0,growx,aligny center");
        this.currentSliders.put(14, this.leftMinCurrent);
        this.currentParameters.put(this.leftMinCurrent, 14);
        this.lockedParameters.put(this.leftMinCurrent, 16);
        this.leftMinCurrent.addValueListener(this);

        this.leftMaxCurrent = new CurrentSlider("common.max", 2000);
        this.leftPanel.add(this.leftMaxCurrent, "cell 0 1,growx,aligny center");
        this.currentSliders.put(15, this.leftMaxCurrent);
        this.currentParameters.put(this.leftMaxCurrent, 15);
        this.lockedParameters.put(this.leftMaxCurrent, 17);
        this.leftMaxCurrent.addValueListener(this);

        this.rightPanel = new JPanel();
        this.rightPanelBorder =
                new TitledBorder(this.borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP,
                        null, null);
        this.rightPanel.setBorder(this.rightPanelBorder);
        panel.add(this.rightPanel, "cell 2 0,growx,aligny center");
        this.rightPanel.setLayout(new MigLayout("", "[grow,fill]", "[grow][grow]"));

        this.rightMinCurrent = new CurrentSlider("common.min", 2000);
        this.rightPanel.add(this.rightMinCurrent, "cell 0 0,growx,aligny center");
        this.currentSliders.put(16, this.rightMinCurrent);
        this.currentParameters.put(this.rightMinCurrent, 16);
        this.lockedParameters.put(this.rightMinCurrent, 14);
        this.rightMinCurrent.addValueListener(this);

        this.rightMaxCurrent = new CurrentSlider("common.max", 2000);
        this.rightPanel.add(this.rightMaxCurrent, "cell 0 1,growx,aligny center");
        this.currentSliders.put(17, this.rightMaxCurrent);
        this.currentParameters.put(this.rightMaxCurrent, 17);
        this.lockedParameters.put(this.rightMaxCurrent, 15);
        this.rightMaxCurrent.addValueListener(this);

        // Links each side's min and max sliders to one another as limit sliders; the right pair is
        // linked within itself, not to the left pair.
        this.leftMinCurrent.setMaxLimitValueSlider(this.leftMaxCurrent);
        this.leftMaxCurrent.setMinLimitValueSlider(this.leftMinCurrent);
        this.rightMinCurrent.setMaxLimitValueSlider(this.rightMaxCurrent);
        this.rightMaxCurrent.setMinLimitValueSlider(this.rightMinCurrent);

        this.iconPanel = new JPanel();
        panel.add(this.iconPanel, "cell 1 0,aligny center");
        this.iconPanel.setLayout(new MigLayout("gap 0,ins 0", "[]", "[grow,center]"));

        final JPanel iconInternalPanel = new JPanel();
        this.iconPanel.add(iconInternalPanel, "cell 0 0,alignx center");
        iconInternalPanel.setLayout(new MigLayout("ins 0,gap 0", "[32px,fill]", "[32px,fill][32px,fill][][32px,fill]"));

        // Both copy buttons share ButtonAction and are told apart only by their action commands.
        final JButton rightCopyButton = new JButton();
        iconInternalPanel.add(rightCopyButton, "cell 0 0");
        rightCopyButton.setAction(this.action);
        rightCopyButton.setActionCommand("COPY_TO_RIGHT");
        rightCopyButton.setMargin(new Insets(2, 2, 2, 2));
        rightCopyButton.setPreferredSize(new Dimension(32, 32));
        rightCopyButton.setFocusable(false);
        rightCopyButton.setIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/arrow-right.png")));

        // The symmetry and min-lock toggles both report through itemStateChanged, which tells them
        // apart by event source.
        this.symLockBtn = new JToggleButton();
        iconInternalPanel.add(this.symLockBtn, "cell 0 1");
        this.symLockBtn.addItemListener(this);
        this.symLockBtn.setMargin(new Insets(2, 2, 2, 2));
        this.symLockBtn.setPreferredSize(new Dimension(32, 32));
        this.symLockBtn.setFocusable(false);
        this.symLockBtn.setSelectedIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/symlock-active.png")));
        this.symLockBtn.setIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/symlock-inactive.png")));

        this.minLockBtn = new JToggleButton();
        iconInternalPanel.add(this.minLockBtn, "cell 0 2");
        this.minLockBtn.addItemListener(this);
        this.minLockBtn.setMargin(new Insets(2, 2, 2, 2));
        this.minLockBtn.setPreferredSize(new Dimension(32, 32));
        this.minLockBtn.setFocusable(false);
        this.minLockBtn.setSelectedIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/minlock-active.png")));
        this.minLockBtn.setIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/minlock-inactive.png")));
        this.minLockBtn.setSelected(false);

        final JButton leftCopyButton = new JButton();
        iconInternalPanel.add(leftCopyButton, "cell 0 3");
        leftCopyButton.setAction(this.action);
        leftCopyButton.setActionCommand("COPY_TO_LEFT");
        leftCopyButton.setMargin(new Insets(2, 2, 2, 2));
        leftCopyButton.setPreferredSize(new Dimension(32, 32));
        leftCopyButton.setFocusable(false);
        leftCopyButton.setIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class.getResource("/se/alretra/microconf/images/arrow-left.png")));

        this.confirmPanel = new JPanel();
        panel.add(this.confirmPanel, "cell 0 1 3 1,growx,aligny center");
        this.confirmPanel.setLayout(new MigLayout("", "[grow]", "[][][]"));

        this.radioPanel = new JPanel();
        this.confirmPanel.add(this.radioPanel, "cell 0 1,alignx center");
        this.radioPanel.setLayout(new MigLayout("", "[grow][][]", "[][][]"));

        // Inbound and outbound share buttonGroup, so only one can be selected. ModeAction turns
        // their "I"/"O" commands into bit 1 of parameter 123.
        this.inboundModeBtn = new JRadioButton();
        this.inboundModeBtn.setAction(this.modeAction);
        this.inboundModeBtn.setActionCommand("I");
        this.buttonGroup.add(this.inboundModeBtn);
        this.radioPanel.add(this.inboundModeBtn, "cell 0 0,alignx left");

        // The placeholder text is replaced by languageChanged at the end of the constructor. This
        // logic pair shares the logic group and maps to bit 2 of parameter 95.
        positiveLogic = new JRadioButton("New radio button");
        positiveLogic.setAction(modeAction);
        positiveLogic.setActionCommand("positiveLogic");
        radioPanel.add(positiveLogic, "cell 1 0");
        logic.add(positiveLogic);

        negativeLogic = new JRadioButton("New radio button");
        negativeLogic.setAction(modeAction);
        negativeLogic.setActionCommand("negativeLogic");
        radioPanel.add(negativeLogic, "cell 2 0");
        logic.add(negativeLogic);

        this.outboundModeBtn = new JRadioButton();
        this.outboundModeBtn.setAction(this.modeAction);
        this.outboundModeBtn.setActionCommand("O");
        this.buttonGroup.add(this.outboundModeBtn);
        this.radioPanel.add(this.outboundModeBtn, "cell 0 1,alignx left");

        this.confirmLabel = new JLabel();
        this.confirmLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.confirmPanel.add(this.confirmLabel, "cell 0 0,growx");

        // Shown as expansion 2; it receives the model later in registerModel.
        this.currentsPanel = new ExpansionCurrentsPanel(false, false);
        this.currentsPanel.setExpansion(2);
        this.add(this.currentsPanel, "cell 0 1,alignx center,aligny bottom");

        // Applying the language before registering fills all titles and texts immediately instead
        // of waiting for the first language change.
        this.languageChanged(LanguageManager.getLanguage());
        LanguageManager.registerListener(this);
    }

    /**
     * Refreshes the radio buttons, help label and min-lock toggle from the model on the Swing
     * event thread, so model callbacks can call it from any thread. Example: parameter 123 = 3
     * hides the label (bit 0 set) and selects inbound (bit 1 set); 123 = 0 shows the label and
     * selects outbound.
     */
    public void updateGUI() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Exactly one logic button ends up selected, decided by bit 2 of parameter 95.
                positiveLogic.setSelected(!SystemMaskUtils.bitIsSet(model, 95, 2));
                negativeLogic.setSelected(SystemMaskUtils.bitIsSet(model, 95, 2));

                // The logic choice is enabled only while the inbound mode button is selected.
                positiveLogic.setEnabled(inboundModeBtn.isSelected());
                negativeLogic.setEnabled(inboundModeBtn.isSelected());

                confirmLabel.setVisible((model.getParameter(123) & 1) == 0);
                inboundModeBtn.setSelected((model.getParameter(123) & 2) == 2);
                outboundModeBtn.setSelected((model.getParameter(123) & 2) != 2);
                // Any nonzero value of parameter 61 counts as locked.
                minLockBtn.setSelected(model.getParameter(61) != 0);
            }
        });
    }

    @Override
    public void registerModel(final IModel newModel) {
        this.model = newModel;
        this.currentsPanel.registerModel(newModel);
        this.model.addListener(this);
    }

    @Override
    public int[] getRegistrationValues() {
        return new int[]{11, 12};
    }

    @Override
    public void languageChanged(final StringManager stringMgr) {
        this.panelBorder.setTitle(stringMgr.getString("machine.wheel.title"));
        this.leftPanelBorder.setTitle(stringMgr.getString("machine.wheel.left") + " (PWM3-A)");
        this.rightPanelBorder.setTitle(stringMgr.getString("machine.wheel.right") + " (PWM3-B)");
        this.inboundModeBtn.setText(stringMgr.getString("machine.wheel.inbound"));
        this.outboundModeBtn.setText(stringMgr.getString("machine.wheel.outbound"));
        this.confirmLabel.setText(stringMgr.getString("machine.wheel.help"));

        positiveLogic.setText(stringMgr.getString("machine.logic.logic_pos"));
        negativeLogic.setText(stringMgr.getString("machine.logic.logic_neg"));
    }

    @Override
    public void parameterChanged(final int index, final int value) {
        if (index == 58) {
            // listener must already be set by setViewShowOrHideThisTabListener before parameter 58
            // arrives.
            listener.showMe(id, modelLogic.wheelUnlocked(model));
        }
        if (modelLogic.wheelUnlocked(model)) {
            if (this.currentSliders.get(index) != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        currentSliders.get(index).setValueWithoutMinMaxLimits(value);
                    }
                });
            } else if (index == 100006) {
                if (value == 0) {
                    this.unlockSymmetry();
                } else {
                    this.lockSymmetry();
                }
            } else if (index == 61) {
                this.minLockBtn.setSelected(value != 0);
            } else if (index == 123) {
                this.confirmLabel.setVisible((value & 1) == 0);
                this.inboundModeBtn.setSelected((value & 2) == 2);
            }
            // Runs for any parameter while the wheel is unlocked, re-reading parameters 95, 123
            // and 61.
            updateGUI();
        }
    }

    @Override
    public void valueChanged(final int index, final int value) {
        if (index == 12) {
            final LineBorder rightInactiveBorder = (this.isSymmetrical) ? this.borderDisabledInactive : this.borderInactive;

            // Lower 15 bits hold the current, bit 15 marks the left side as the driven one
            if ((value & 0x7FFF) > 100) {
                if ((value & 0x8000) != 0) {
                    this.leftPanelBorder.setBorder(this.borderActive);
                    this.rightPanelBorder.setBorder(rightInactiveBorder);
                } else {
                    this.leftPanelBorder.setBorder(this.borderInactive);
                    this.rightPanelBorder.setBorder(this.borderActive);
                }
            } else {
                this.rightPanelBorder.setBorder(rightInactiveBorder);
                this.leftPanelBorder.setBorder(this.borderInactive);
            }
            this.rightPanel.repaint();
            this.leftPanel.repaint();
        }
    }

    @Override
    public void valueChanged(final ValueSlider slider, final int value, final boolean sendToSystem) {
        if (sendToSystem) {
            this.model.setParameter(this.currentParameters.get(slider), value, true);
            if (this.isSymmetrical && this.lockedParameters.get(slider) != null) {
                this.model.setParameter(this.lockedParameters.get(slider), value, true);
            }
        }
    }

    @Override
    public void itemStateChanged(final ItemEvent evt) {
        if (evt.getItemSelectable() == this.symLockBtn) {
            if (evt.getStateChange() == ItemEvent.DESELECTED) {
                this.unlockSymmetry();
            } else if (evt.getStateChange() == ItemEvent.SELECTED) {
                if (this.isSymmetrical || this.canBeSymmetrical()) {
                    this.lockSymmetry();
                } else {
                    final StringManager sMgr = LanguageManager.getLanguage();
                    if (JOptionPane.showConfirmDialog(this, sMgr.getString("machine.wheel.symmetry_warning"),
                            sMgr.getString("common.warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)
                            == JOptionPane.OK_OPTION) {
                        this.lockSymmetry();
                    } else {
                        this.symLockBtn.setSelected(false);
                    }
                }
            }
        } else if (evt.getItemSelectable() == this.minLockBtn) {
            // The min-lock toggle writes 0 or 1 straight to parameter 61. parameterChanged and
            // updateGUI later mirror that parameter back onto the toggle.
            if (evt.getStateChange() == ItemEvent.DESELECTED) {
                this.model.setParameter(61, 0, true);
            } else if (evt.getStateChange() == ItemEvent.SELECTED) {
                this.model.setParameter(61, 1, true);
            }
        }
    }

    /**
     * The flag is set before symLockBtn.setSelected(true), so the SELECTED event this can fire
     * re-enters here and returns at once. The right parameters 17 and 16 are then overwritten with
     * the left values 15 and 14, read from the model rather than from the sliders.
     */
    private void lockSymmetry() {
        if (this.isSymmetrical) {
            return;
        }
        this.isSymmetrical = true;
        this.model.setParameter(100006, 1, false);
        this.symLockBtn.setSelected(true);

        this.rightMinCurrent.setEnabled(false);
        this.rightMaxCurrent.setEnabled(false);

        this.model.setParameter(this.currentParameters.get(this.rightMaxCurrent), this.model.getParameter(this.currentParameters.get(this.leftMaxCurrent)), true);
        this.model.setParameter(this.currentParameters.get(this.rightMinCurrent), this.model.getParameter(this.currentParameters.get(this.leftMinCurrent)), true);

        this.rightPanelBorder.setBorder(this.borderDisabledInactive);
        this.rightPanel.repaint();
    }

    /**
     * Re-enables the right sliders and restores their idle border without touching any current
     * values. The flag is cleared only at the end, so the DESELECTED event from
     * symLockBtn.setSelected(false) re-enters once and repeats these steps with the same result.
     */
    private void unlockSymmetry() {
        if (!this.isSymmetrical) {
            return;
        }

        this.model.setParameter(100006, 0, false);

        this.symLockBtn.setSelected(false);

        this.rightMinCurrent.setEnabled(true);
        this.rightMaxCurrent.setEnabled(true);

        this.rightPanelBorder.setBorder(this.borderInactive);
        this.rightPanel.repaint();

        this.isSymmetrical = false;
    }

    /**
     * True only when parameters 15 and 17 are equal and 14 and 16 are equal. For example, 14=300,
     * 16=300, 15=1200, 17=1000 gives false, so locking would ask for confirmation.
     */
    private boolean canBeSymmetrical() {
        boolean isSame = true;

        if (isSame && (this.model.getParameter(this.currentParameters.get(this.leftMaxCurrent)) != this.model.getParameter(this.currentParameters.get(this.rightMaxCurrent)))) {
            isSame = false;
        }

        if (isSame && (this.model.getParameter(this.currentParameters.get(this.leftMinCurrent)) != this.model.getParameter(this.currentParameters.get(this.rightMinCurrent)))) {
            isSame = false;
        }

        return isSame;
    }

    /**
     * Copies both currents from one side to the other. The target sliders are set without min/max
     * limits, then their values are written to the target parameters: 17 and 16 for right, or 15
     * and 14 for left. The copied values come from the source sliders, not from the model.
     */
    private class ButtonAction extends AbstractAction {
        private static final long serialVersionUID = -6926254595986586504L;

        public ButtonAction() {
        }

        @Override
        public void actionPerformed(final ActionEvent evt) {
            if ("COPY_TO_RIGHT".equals(evt.getActionCommand())) {
                WheelCurrentCtrl.this.rightMaxCurrent.setValueWithoutMinMaxLimits(WheelCurrentCtrl.this.leftMaxCurrent.getValue());
                WheelCurrentCtrl.this.rightMinCurrent.setValueWithoutMinMaxLimits(WheelCurrentCtrl.this.leftMinCurrent.getValue());
                WheelCurrentCtrl.this.model.setParameter(17, WheelCurrentCtrl.this.rightMaxCurrent.getValue(), true);
                WheelCurrentCtrl.this.model.setParameter(16, WheelCurrentCtrl.this.rightMinCurrent.getValue(), true);
            } else if ("COPY_TO_LEFT".equals(evt.getActionCommand())) {
                WheelCurrentCtrl.this.leftMaxCurrent.setValueWithoutMinMaxLimits(WheelCurrentCtrl.this.rightMaxCurrent.getValue());
                WheelCurrentCtrl.this.leftMinCurrent.setValueWithoutMinMaxLimits(WheelCurrentCtrl.this.rightMinCurrent.getValue());
                WheelCurrentCtrl.this.model.setParameter(15, WheelCurrentCtrl.this.leftMaxCurrent.getValue(), true);
                WheelCurrentCtrl.this.model.setParameter(14, WheelCurrentCtrl.this.leftMinCurrent.getValue(), true);
            }
        }
    }

    /**
     * Handles both radio groups. "O" clears bit 1 of parameter 123 and "I" sets it, keeping the
     * other bits; for example, 5 becomes 7 for inbound and 7 becomes 5 for outbound. The logic
     * buttons set or clear bit 2 of parameter 95 through SystemMaskUtils.
     */
    private class ModeAction extends AbstractAction {
        private static final long serialVersionUID = -3335627161480335582L;

        public ModeAction() {
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if ("O".equals(e.getActionCommand())) {
                int value = model.getParameter(123);
                value &= ~2;
                model.setParameter(123, value, true);
            } else if ("I".equals(e.getActionCommand())) {
                int value = model.getParameter(123);
                value &= ~2;
                value |= 2;
                model.setParameter(123, value, true);
            } else if (e.getActionCommand().equals("positiveLogic")) {
                SystemMaskUtils.setBit(model, 95, 2, false);
            } else if (e.getActionCommand().equals("negativeLogic")) {
                SystemMaskUtils.setBit(model, 95, 2, true);
            }
        }
    }

    /**
     * Loads all four sliders from parameters 14–17, then sets the symmetry lock according to
     * whether the two sides are already equal. On a first call isSymmetrical is false, so the
     * unlock branch does nothing, while the lock branch rewrites the right parameters with the
     * equal left values. registerModel must have run first.
     */
    public void init() {
        this.leftMaxCurrent.setValueWithoutMinMaxLimits(model.getParameter(this.currentParameters.get(this.leftMaxCurrent)));
        this.leftMinCurrent.setValueWithoutMinMaxLimits(model.getParameter(this.currentParameters.get(this.leftMinCurrent)));
        this.rightMaxCurrent.setValueWithoutMinMaxLimits(model.getParameter(this.currentParameters.get(this.rightMaxCurrent)));
        this.rightMinCurrent.setValueWithoutMinMaxLimits(model.getParameter(this.currentParameters.get(this.rightMinCurrent)));
        this.confirmLabel.setVisible((model.getParameter(123) & 1) == 0);
        this.inboundModeBtn.setSelected((model.getParameter(123) & 2) == 2);
        if (this.canBeSymmetrical()) {
            lockSymmetry();
        } else {
            unlockSymmetry();
        }
        updateGUI();
    }

    public void setView(IView view) {
    }

    public void alarmChanged(Alarm alarm) {
    }

    /**
     * Hides the tab right away. It stays hidden until a change of parameter 58 finds
     * modelLogic.wheelUnlocked true.
     */
    public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener listener) {
        this.listener = listener;
        listener.showMe(id, false);
    }

    public String getTitle() {
        // Returns a string key for the title rather than translated text.
        return "machine.tabs.wheel";
    }

    public void reset() {
    }

    @Override
    public boolean isHideableTabVisible() {
        return modelLogic.wheelUnlocked(model);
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
