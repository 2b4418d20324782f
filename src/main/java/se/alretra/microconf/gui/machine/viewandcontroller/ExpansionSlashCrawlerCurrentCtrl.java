/*
 * Builds a Swing panel for editing the forward and backward minimum and maximum currents of a left
 * and a right output. It also shows each side's live reading and direction, and can keep the right
 * side equal to the left. Model changes enter through parameterChanged into the sliders, and
 * slider edits leave through valueChanged into model.setParameter. Live readings arrive through
 * valueChanged(index, value) and are drawn on the Swing event thread. The type field selects
 * titles, units and whether the left side shows. registerModel must come before init, and the tab
 * listener must be set before visibility checks run with a model present.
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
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
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.RangeMap;

/**
 * Acts as view and controller at once: getComponent returns the panel itself, and the same object
 * listens to the language manager, the model, every slider and both toggle buttons.
 */
public class ExpansionSlashCrawlerCurrentCtrl extends JPanel implements LanguageManager.ILanguageListener,
        IModelListener, ValueSlider.Listener, ItemListener, IView, IViewController, IHideableTabController {

    private static final long serialVersionUID = -1137673278690930534L;
    private static final boolean USE_SEPARATE_LOCK = false;
    /**
     * Layout modes stored in type; CRAWLER_TYPE is 0, which is also the default of the int field,
     * so a new instance already counts as crawler type before any setExpansionType call.
     */
    private static final int CRAWLER_TYPE = 0;
    /**
     * Fixed mode for the PWM5/6 crawler, set in the constructor; checkExpansionType leaves it
     * alone for instances that are not EM settings.
     */
    private static final int CRAWLER_PWM_56 = 3;
    /**
     * Hides the left side and clears symmetry; lockSymmetry refuses to lock while this mode is
     * active.
     */
    private static final int EXPANSION2_ONLY_TYPE = 2;
    private static final int EXPANSION_NORMAL_TYPE = 1;
    private IModel model;
    /**
     * Inbound lookup from model parameter index to the slider that shows it, holding all eight
     * sliders; it is filled only during construction and never changed afterwards.
     */
    private final Map<Integer, ValueSlider> currentSliders = new HashMap<>();
    /**
     * Outbound reverse lookup from slider to the parameter its edits are written to, also holding
     * all eight sliders.
     */
    private final Map<ValueSlider, Integer> currentParameters = new HashMap<>();
    /**
     * Only the four left sliders have entries here, each naming the matching right parameter that
     * is written as well while isSymmetrical is true.
     */
    private final Map<ValueSlider, Integer> lockedParameters = new HashMap<>();

    /**
     * Arrow icons shown beside each live reading; the active variant marks the direction the
     * update methods decode from the reading.
     */
    private final ImageIcon arrowDownInactiveIcon;
    private final ImageIcon arrowDownActiveIcon;
    private final ImageIcon arrowUpInactiveIcon;
    private final ImageIcon arrowUpActiveIcon;
    /**
     * Disabled, read-only fields whose text only the update methods change, either to the decoded
     * value or to "0".
     */
    private JTextField leftCurrentValue;
    private JTextField rightCurrentValue;
    private JPanel leftPanel;
    private JPanel iconPanel;
    private JPanel rightPanel;
    /**
     * The three shared border instances; lockSymmetry and unlockSymmetry compare a box's current
     * inner border against them with ==, which works because only these objects are ever assigned
     * as inner borders.
     */
    private final LineBorder borderInactive = new LineBorder(Config.INACTIVE_BORDER_COLOR, 1);
    private final LineBorder borderDisabledInactive = new LineBorder(Config.INACTIVE_DISABLED_BORDER_COLOR, 1);
    private final LineBorder borderActive = new LineBorder(Config.ACTIVE_BORDER_COLOR, 1);
    /**
     * Titled borders whose text languageChanged sets per type and whose inner line border the
     * update and symmetry methods swap.
     */
    private TitledBorder leftPanelBorder;
    private TitledBorder leftForwardPanelBorder;
    private TitledBorder leftBackwardPanelBorder;
    private TitledBorder rightPanelBorder;
    private TitledBorder rightForwardPanelBorder;
    private TitledBorder rightBackwardPanelBorder;
    private JLabel leftCurrentUnit;
    private JLabel rightCurrentUnit;
    private JLabel leftDirectionBackward;
    private JLabel leftDirectionForward;
    private JLabel rightDirectionBackward;
    private JLabel rightDirectionForward;
    private ValueSlider leftForwardMinCurrent;
    private ValueSlider leftForwardMaxCurrent;
    private ValueSlider leftBackwardMinCurrent;
    private ValueSlider leftBackwardMaxCurrent;
    private ValueSlider rightForwardMinCurrent;
    private ValueSlider rightForwardMaxCurrent;
    private ValueSlider rightBackwardMinCurrent;
    private ValueSlider rightBackwardMaxCurrent;
    /**
     * One action instance serves both copy buttons, told apart by their action command.
     */
    private final ButtonAction action = new ButtonAction();
    private JToggleButton minLockBtn;
    private JPanel rightForwardPanel;
    private JPanel rightBackwardPanel;
    private JPanel leftBackwardPanel;
    private JPanel leftForwardPanel;
    /**
     * Shows further currents under both sides; it receives the model in registerModel and the type
     * in setExpansionType.
     */
    private final ExpansionCurrentsPanel currentsPanel;
    private JToggleButton symLockBtn;
    /**
     * True while the right sliders mirror the left ones; valueChanged uses it to write the right
     * parameters too, and updateRightPanel uses it to pick the disabled border colour.
     */
    private boolean isSymmetrical;
    /**
     * Current layout mode, one of the four type constants, changed only through setExpansionType.
     */
    private int type;
    private JToggleButton separateCrawlerLockBtn;
    private String titleString;
    /**
     * Receives showMe calls from checkIsVisible; it stays null until
     * setViewShowOrHideThisTabListener is called.
     */
    private IViewController.IViewShowOrHideThisTabListener listener;
    /**
     * Gets the same languageChanged call whenever the type changes, since getTitle's result
     * depends on type.
     */
    final private LanguageManager.ILanguageListener parentTabController;
    /**
     * Supplies the parameter indexes, chosen by the EM flag passed to its constructor; every
     * slider map key comes from it.
     */
    private final CrawlerPArameterIndexes crawlerPArameterIndexes;
    /**
     * Both flags are fixed at construction and select the indexes, slider kind, titles, tab id and
     * visibility test.
     */
    private final boolean isEMSettings;
    private final boolean isPWM56Crawler;

    public ExpansionSlashCrawlerCurrentCtrl(GlassPane overlay, LanguageManager.ILanguageListener parentTabController,
            boolean isEMCrawlerSettings, boolean isPWM56Crawler) {

        // The flags and indexes are set before the setup methods run, because those methods read
        // isPWM56Crawler and crawlerPArameterIndexes.
        this.parentTabController = parentTabController;
        this.isEMSettings = isEMCrawlerSettings;
        this.crawlerPArameterIndexes = new CrawlerPArameterIndexes(isEMCrawlerSettings);
        this.isPWM56Crawler = isPWM56Crawler;
        // Three columns (left side, a narrow icon column, right side) over two rows; the currents
        // panel below fills the second row across all three columns.
        setLayout(new MigLayout("", "[grow][20px,center][grow]", "[grow,fill][]"));

        arrowDownInactiveIcon = new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/arrow-down-inactive.png"));
        arrowDownActiveIcon = new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/arrow-down-active.png"));
        arrowUpInactiveIcon = new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/arrow-up-inactive.png"));
        arrowUpActiveIcon = new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/arrow-up-active.png"));

        // Each setup method creates its components and fills the slider maps; leftPanel and
        // iconPanel must exist before setExpansionType can show or hide them.
        setupLeftPanel();
        setupIconPanel();
        setupRightPanel();

        currentsPanel = new ExpansionCurrentsPanel(isEMCrawlerSettings, isPWM56Crawler);
        add(currentsPanel, "cell 0 1 3 1,alignx center,growy");

        // Other instances keep the default type 0 until checkExpansionType runs, so only the
        // PWM5/6 variant switches here; setExpansionType then refreshes titles, and the call below
        // refreshes them again for every instance.
        if (isPWM56Crawler) {
            setExpansionType(CRAWLER_PWM_56);
        }

        // Applies titles and units for the current type at once, then registers for later language
        // switches.
        languageChanged(LanguageManager.getLanguage());
        LanguageManager.registerListener(this);
    }


    /**
     * Switching type shows or hides the left side, rebuilds this panel's and the parent's titles,
     * and tells the currents panel. A call with the current type does nothing; for example
     * setExpansionType(0) on a new instance returns at once because type already defaults to 0.
     */
    public void setExpansionType(int expansionType) {

        if (type != expansionType) {
            type = expansionType;

            switch (type) {
            case CRAWLER_TYPE:
                unblockLeft();
                break;
            case EXPANSION_NORMAL_TYPE:
                // Expansion 1
                unblockLeft();
                break;
            case EXPANSION2_ONLY_TYPE:
                blockLeft();
                // unlockSymmetry returns at once when isSymmetrical is false, so the flag is
                // forced true first; the call then re-enables the right sliders, restores their
                // borders, writes SYMMETRIC_EXPANSION as 0 and clears the flag.
                isSymmetrical = true;
                unlockSymmetry();
                break;
            case CRAWLER_PWM_56:
                unblockLeft();
                break;

            }

            // Titles and units depend on type, so they are rebuilt for the new type before the
            // currents panel is told.
            languageChanged(LanguageManager.getLanguage());
            parentTabController.languageChanged(LanguageManager.getLanguage());
            currentsPanel.setExpansion(expansionType);
        }
    }

    /**
     * Hides the left settings and the column of copy and lock buttons, leaving only the right side
     * visible.
     */
    public void blockLeft() {
        leftPanel.setVisible(false);
        iconPanel.setVisible(false);
    }

    /**
     * Reverses blockLeft; init reads leftPanel.isVisible to decide whether symmetry may be locked.
     */
    public void unblockLeft() {
        leftPanel.setVisible(true);
        iconPanel.setVisible(true);
    }

    /**
     * Must be called before init or any slider edit, since those use model without a null check;
     * the currents panel gets the same model.
     */
    @Override
    public void registerModel(IModel newModel) {
        this.model = newModel;
        // The listener is added only after the field is set, so callbacks already see the model.
        currentsPanel.registerModel(newModel);
        model.addListener(this);
    }

    /**
     * Returns a new array holding the two fixed registration values on every call.
     */
    @Override
    public int[] getRegistrationValues() {
        return new int[] {
                11,
                12
        };
    }

    /**
     * Titles combine translated strings with PWM channel names, and the unit label switches
     * between mA and %. EM settings use PWM7 and PWM8, others PWM3 and PWM4; for example an EM
     * crawler's left forward title is the machine.crawler.forward string followed by " (PWM7-A)".
     * Any type outside the four constants leaves titles and units unchanged.
     */
    @Override
    public void languageChanged(StringManager stringMgr) {

        String pwmChannel1;
        String pwmChannel2;

        if (isEMSettings) {
            pwmChannel1 = "PWM7";
            pwmChannel2 = "PWM8";
        } else {
            pwmChannel1 = "PWM3";
            pwmChannel2 = "PWM4";
        }
        if (type == CRAWLER_TYPE) {
            leftPanelBorder.setTitle(stringMgr.getString("machine.crawler.left"));
            leftForwardPanelBorder.setTitle(stringMgr.getString("machine.crawler.forward") + " (" + pwmChannel1
                    + "-A)");
            leftBackwardPanelBorder.setTitle(stringMgr.getString("machine.crawler.backward") + " (" + pwmChannel1
                    + "-B)");

            rightPanelBorder.setTitle(stringMgr.getString("machine.crawler.right"));
            rightForwardPanelBorder.setTitle(stringMgr.getString("machine.crawler.forward") + " (" + pwmChannel2
                    + "-A)");
            rightBackwardPanelBorder.setTitle(stringMgr.getString("machine.crawler.backward") + " (" + pwmChannel2
                    + "-B)");

            leftCurrentUnit.setText("mA");
            rightCurrentUnit.setText("mA");
        } else if (type == EXPANSION_NORMAL_TYPE || type == EXPANSION2_ONLY_TYPE) {
            // Expansion types show bare channel names and leave the side titles empty.
            leftPanelBorder.setTitle("");
            leftForwardPanelBorder.setTitle(pwmChannel1 + "-A");
            leftBackwardPanelBorder.setTitle(pwmChannel1 + "-B");

            rightPanelBorder.setTitle("");
            rightForwardPanelBorder.setTitle(pwmChannel2 + "-A");
            rightBackwardPanelBorder.setTitle(pwmChannel2 + "-B");

            leftCurrentUnit.setText("mA");
            rightCurrentUnit.setText("mA");
        } else if (type == CRAWLER_PWM_56) {
            // The PWM5/6 type names its channels in the side titles and ignores pwmChannel1 and
            // pwmChannel2; its units are percent, matching mapCrawlerPwm56CurrentOutputvalue.
            leftPanelBorder.setTitle(stringMgr.getString("machine.crawler.left") + " (PWM 5)");
            leftForwardPanelBorder.setTitle(stringMgr.getString("machine.crawler.forward"));
            leftBackwardPanelBorder.setTitle(stringMgr.getString("machine.crawler.backward"));

            rightPanelBorder.setTitle(stringMgr.getString("machine.crawler.right") + " (PWM 6)");
            rightForwardPanelBorder.setTitle(stringMgr.getString("machine.crawler.forward"));
            rightBackwardPanelBorder.setTitle(stringMgr.getString("machine.crawler.backward"));

            leftCurrentUnit.setText("%");
            rightCurrentUnit.setText("%");
        }
    }

    /**
     * Routes model changes to the symmetry state, the calibration button, the sliders, and the
     * type and visibility checks. The checks are independent, so one index can trigger more than
     * one of them.
     */
    @Override
    public void parameterChanged(int index, final int value) {

        // A SYMMETRIC_EXPANSION change is ignored while modelLogic.wheelUnlocked is true;
        // otherwise 0 unlocks and any other value locks.
        if (index == crawlerPArameterIndexes.SYMMETRIC_EXPANSION && !modelLogic.wheelUnlocked(model)) {
            if (value == 0) {
                unlockSymmetry();
            } else {
                lockSymmetry();
            }
        }

        // The button follows the model; when its state actually changes, Swing also calls
        // itemStateChanged, which writes the same value back.
        if (index == crawlerPArameterIndexes.CRAWLER_CALIBRATION_ACTIVE) {
            minLockBtn.setSelected(value != 0);
        }

        // Slider updates are deferred to the Swing event thread; the Runnable captures index and
        // value and repeats the map lookup, which cannot turn null because the map never changes
        // after construction.
        if (currentSliders.get(index) != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    currentSliders.get(index).setValueWithoutMinMaxLimits(value);
                }
            });
        }

        // These parameters decide the expansion type and tab visibility
        if (index == 56
                || index == 57
                || index == 58
                || index == 59
                || index == 60
                || index == 221) {
            checkExpansionType();
            checkIsVisible();
        }
    }

    /**
     * Picks the type from modelLogic unlock checks. EM instances choose only between crawler and
     * normal expansion; others check crawlerUnlocked before wheelUnlocked, so when both are true
     * the type is CRAWLER_TYPE.
     */
    private void checkExpansionType() {
        // The PWM5/6 crawler keeps its fixed type
        if (!isEMSettings && isPWM56Crawler) {
            return;
        }

        if (isEMSettings) {
            if (modelLogic.crawlerExpansionModuleUnlocked(model)) {
                setExpansionType(CRAWLER_TYPE);
            } else {
                setExpansionType(EXPANSION_NORMAL_TYPE);
            }
        } else {
            if (modelLogic.crawlerUnlocked(model)) {
                setExpansionType(CRAWLER_TYPE);
            } else if (modelLogic.wheelUnlocked(model)) {
                setExpansionType(EXPANSION2_ONLY_TYPE);
            } else {
                setExpansionType(EXPANSION_NORMAL_TYPE);
            }
        }
    }

    /**
     * Tells the tab listener whether this tab should show, using the same per-variant test as
     * isHideableTabVisible. It does nothing without a model; with a model it requires listener to
     * be set.
     */
    private void checkIsVisible() {
        if (model == null) {
            return;
        }

        // EM settings take precedence over the PWM5/6 flag when both are set.
        if (isEMSettings) {
            listener.showMe(getId(), modelLogic.showEMCrawlerSlachExpansionTab(model));
        } else if (isPWM56Crawler) {
            listener.showMe(getId(), modelLogic.crawlerPwm56Unlocked(model));
        } else {
            listener.showMe(getId(), modelLogic.showExpansionSlashCrawlerTab(model));
        }
    }

    /**
     * Draws live readings on the Swing event thread. The PWM5/6 variant uses fixed indexes 64 and
     * 65, and only while both pwm5Enabled and pwm6Enabled sub-parameters are non-zero; otherwise
     * it returns without touching the display and never reaches the index checks below.
     */
    @Override
    public void valueChanged(final int index, final int value) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                if (isPWM56Crawler) {
                    // Both flags are read on every reading, so enabling or disabling either output
                    // takes effect on the next update.
                    boolean pwm5Enabled = model.getSubParameter(ParameterAbstraction.CAT_PWM_INFO.pwm5Enabled) != 0;
                    boolean pwm6Enabled = model.getSubParameter(ParameterAbstraction.CAT_PWM_INFO.pwm6Enabled) != 0;

                    if (pwm5Enabled && pwm6Enabled) {
                        if (index == 64) {
                            updateLeftPanel(value);
                        }
                        if (index == 65) {
                            updateRightPanel(value);
                        }
                    }
                    return;
                }

                // Both checks run, so the same index could update both sides if the two indexes
                // were equal.
                if (index == crawlerPArameterIndexes.LEFT_CRAWLER_CURRENT_VALUE) {
                    updateLeftPanel(value);
                }
                if (index == crawlerPArameterIndexes.RIGHT_CRAWLER_CURRENT_VALUE) {
                    updateRightPanel(value);
                }

            }
        });
    }

    /**
     * Writes slider edits to the model only when the slider reports sendToSystem. While symmetry
     * is locked, a left slider's value is also written to its mirrored right parameter; right
     * sliders have no lockedParameters entry and are disabled while locked.
     */
    @Override
    public void valueChanged(ValueSlider slider, int value, boolean sendToSystem) {
        if (sendToSystem) {
            // currentParameters holds every slider built here, so this lookup finds a parameter
            // for each of them.
            model.setParameter(currentParameters.get(slider), value, true);
            if (isSymmetrical && lockedParameters.get(slider) != null) {
                model.setParameter(lockedParameters.get(slider), value, true);
            }
        }
    }

    /**
     * Selecting symmetry locks at once when all four left and right pairs already match; otherwise
     * a confirmation dialog asks first, and lockSymmetry then copies the left values over the
     * right. Cancelling deselects the button, which fires a DESELECTED event; its unlockSymmetry
     * call returns early because isSymmetrical is still false.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getItemSelectable() == symLockBtn) {
            if (evt.getStateChange() == ItemEvent.DESELECTED) {
                unlockSymmetry();
            } else if (evt.getStateChange() == ItemEvent.SELECTED) {
                if (canBeSymmetrical()) {
                    lockSymmetry();
                } else {

                    StringManager sMgr = LanguageManager.getLanguage();

                    new Exception().printStackTrace();

                    if (JOptionPane.showConfirmDialog(this, sMgr.getString("common.symmetry_warning"),
                            sMgr.getString("common.warning"), JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
                        lockSymmetry();
                    } else {
                        symLockBtn.setSelected(false);
                    }
                }
            }
        } else if (evt.getItemSelectable() == minLockBtn) {
            // The calibration button writes CRAWLER_CALIBRATION_ACTIVE as 0 when deselected and 1
            // when selected, with nothing written for other state changes.
            if (evt.getStateChange() == ItemEvent.DESELECTED) {
                model.setParameter(crawlerPArameterIndexes.CRAWLER_CALIBRATION_ACTIVE, 0, true);
            } else if (evt.getStateChange() == ItemEvent.SELECTED) {
                model.setParameter(crawlerPArameterIndexes.CRAWLER_CALIBRATION_ACTIVE, 1, true);
            }
        }
    }

    /**
     * Builds the left side: a forward box on top, the live reading row in the middle and a
     * backward box below, each box holding a min and a max slider.
     */
    private void setupLeftPanel() {
        leftPanel = new JPanel();
        leftPanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);

        leftPanel.setBorder(leftPanelBorder);
        add(leftPanel, "cell 0 0,grow");
        leftPanel.setLayout(new MigLayout("ins 2,gap 2", "[grow]", "[grow,fill][center][grow,fill]"));

        leftForwardPanel = new JPanel();
        leftForwardPanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP, null,
                null);
        leftForwardPanel.setBorder(leftForwardPanelBorder);
        leftPanel.add(leftForwardPanel, "cell 0 0,growx,aligny center");
        leftForwardPanel.setLayout(new MigLayout("", "[grow,fill]", "[grow][grow]"));

        // The PWM5/6 variant uses plain percent sliders with identical range and conversion
        // arguments for all four; the others use CurrentSlider with 2000 as its argument.
        if (isPWM56Crawler) {
            leftForwardMinCurrent = new ValueSlider("common.min", 150, 2000, "%");
            leftForwardMinCurrent.setParameterConversionMap(150, 2000, 8, 100);
            leftForwardMaxCurrent = new ValueSlider("common.max", 150, 2000, "%");
            leftForwardMaxCurrent.setParameterConversionMap(150, 2000, 8, 100);
            leftBackwardMinCurrent = new ValueSlider("common.min", 150, 2000, "%");
            leftBackwardMinCurrent.setParameterConversionMap(150, 2000, 8, 100);
            leftBackwardMaxCurrent = new ValueSlider("common.max", 150, 2000, "%");
            leftBackwardMaxCurrent.setParameterConversionMap(150, 2000, 8, 100);
        } else {
            leftForwardMinCurrent = new CurrentSlider("common.min", 2000);
            leftForwardMaxCurrent = new CurrentSlider("common.max", 2000);
            leftBackwardMinCurrent = new CurrentSlider("common.min", 2000);
            leftBackwardMaxCurrent = new CurrentSlider("common.max", 2000);
        }

        leftForwardPanel.add(leftForwardMinCurrent, "cell 0 0,growx,aligny center");
        // Each slider is registered three ways: by parameter index for incoming values, by slider
        // for outgoing writes, and, on the left only, with the right parameter to mirror under
        // symmetry.
        currentSliders.put(crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MIN_CURRENT, leftForwardMinCurrent);
        currentParameters.put(leftForwardMinCurrent,
                crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MIN_CURRENT);
        lockedParameters.put(leftForwardMinCurrent,
                crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MIN_CURRENT);
        leftForwardMinCurrent.addValueListener(this);

        leftForwardPanel.add(leftForwardMaxCurrent, "cell 0 1,growx,aligny center");
        currentSliders.put(crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MAX_CURRENT, leftForwardMaxCurrent);
        currentParameters.put(leftForwardMaxCurrent,
                crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MAX_CURRENT);
        lockedParameters.put(leftForwardMaxCurrent,
                crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MAX_CURRENT);
        leftForwardMaxCurrent.addValueListener(this);

        JPanel leftCurrentPanel = new JPanel();
        leftPanel.add(leftCurrentPanel, "cell 0 1,alignx center,aligny center");
        leftCurrentPanel
                .setLayout(new MigLayout("ins 0", "[50px,left][40px,grow,left][left][50px,left]", "[]"));

        leftDirectionForward = new JLabel();
        leftDirectionForward.setIcon(arrowUpInactiveIcon);
        leftCurrentPanel.add(leftDirectionForward, "cell 0 0");

        leftCurrentValue = new JTextField();
        leftCurrentValue.setEnabled(false);
        leftCurrentValue.setEditable(false);
        leftCurrentValue.setPreferredSize(new Dimension(40, 19));
        leftCurrentPanel.add(leftCurrentValue, "cell 1 0,growx");
        leftCurrentValue.setColumns(10);

        leftCurrentUnit = new JLabel();
        leftCurrentPanel.add(leftCurrentUnit, "cell 2 0");

        leftDirectionBackward = new JLabel();
        leftDirectionBackward.setIcon(arrowDownInactiveIcon);
        leftCurrentPanel.add(leftDirectionBackward, "cell 3 0");

        leftBackwardPanel = new JPanel();
        leftBackwardPanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP, null,
                null);
        leftBackwardPanel.setBorder(leftBackwardPanelBorder);
        leftPanel.add(leftBackwardPanel, "cell 0 2,growx,aligny bottom");
        leftBackwardPanel.setLayout(new MigLayout("", "[grow,fill]", "[grow][grow]"));
        leftBackwardPanel.add(leftBackwardMinCurrent, "cell 0 0,growx,aligny center");
        currentSliders.put(crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MIN_CURRENT,
                leftBackwardMinCurrent);
        currentParameters.put(leftBackwardMinCurrent,
                crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MIN_CURRENT);
        lockedParameters.put(leftBackwardMinCurrent,
                crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MIN_CURRENT);
        leftBackwardMinCurrent.addValueListener(this);

        leftBackwardPanel.add(leftBackwardMaxCurrent, "cell 0 1,growx,aligny center");
        currentSliders.put(crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MAX_CURRENT,
                leftBackwardMaxCurrent);
        currentParameters.put(leftBackwardMaxCurrent,
                crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MAX_CURRENT);
        lockedParameters.put(leftBackwardMaxCurrent,
                crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MAX_CURRENT);
        leftBackwardMaxCurrent.addValueListener(this);

        // Links each min slider with the max slider of the same box and back again; the pairs
        // never cross between forward and backward.
        leftForwardMinCurrent.setMaxLimitValueSlider(leftForwardMaxCurrent);
        leftForwardMaxCurrent.setMinLimitValueSlider(leftForwardMinCurrent);
        leftBackwardMinCurrent.setMaxLimitValueSlider(leftBackwardMaxCurrent);
        leftBackwardMaxCurrent.setMinLimitValueSlider(leftBackwardMinCurrent);
    }

    /**
     * Mirrors setupLeftPanel for the right side, except that its sliders get no lockedParameters
     * entries, since valueChanged mirrors only from left to right.
     */
    private void setupRightPanel() {
        rightPanel = new JPanel();
        rightPanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP, null,
                null);
        rightPanel.setBorder(rightPanelBorder);
        add(rightPanel, "cell 2 0,grow");
        rightPanel.setLayout(new MigLayout("ins 2,gap 2", "[grow]", "[grow,fill][center][grow,fill]"));

        rightForwardPanel = new JPanel();
        rightForwardPanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP, null,
                null);
        rightForwardPanel.setBorder(rightForwardPanelBorder);
        rightPanel.add(rightForwardPanel, "cell 0 0,growx,aligny top");
        rightForwardPanel.setLayout(new MigLayout("", "[grow,fill]", "[grow][grow]"));

        if (isPWM56Crawler) {
            rightForwardMinCurrent = new ValueSlider("common.min", 150, 2000, "%");
            rightForwardMinCurrent.setParameterConversionMap(150, 2000, 8, 100);
            rightForwardMaxCurrent = new ValueSlider("common.max", 150, 2000, "%");
            rightForwardMaxCurrent.setParameterConversionMap(150, 2000, 8, 100);
            rightBackwardMinCurrent = new ValueSlider("common.min", 150, 2000, "%");
            rightBackwardMinCurrent.setParameterConversionMap(150, 2000, 8, 100);
            rightBackwardMaxCurrent = new ValueSlider("common.max", 150, 2000, "%");
            rightBackwardMaxCurrent.setParameterConversionMap(150, 2000, 8, 100);
        } else {
            rightForwardMinCurrent = new CurrentSlider("common.min", 2000);
            rightForwardMaxCurrent = new CurrentSlider("common.max", 2000);
            rightBackwardMinCurrent = new CurrentSlider("common.min", 2000);
            rightBackwardMaxCurrent = new CurrentSlider("common.max", 2000);
        }

        rightForwardPanel.add(rightForwardMinCurrent, "cell 0 0,growx,aligny center");
        currentSliders.put(crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MIN_CURRENT,
                rightForwardMinCurrent);
        currentParameters.put(rightForwardMinCurrent,
                crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MIN_CURRENT);
        rightForwardMinCurrent.addValueListener(this);

        rightForwardPanel.add(rightForwardMaxCurrent, "cell 0 1,growx,aligny center");
        currentSliders.put(crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MAX_CURRENT,
                rightForwardMaxCurrent);
        currentParameters.put(rightForwardMaxCurrent,
                crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MAX_CURRENT);
        rightForwardMaxCurrent.addValueListener(this);

        JPanel rightCurrentPanel = new JPanel();
        rightPanel.add(rightCurrentPanel, "cell 0 1,alignx center,aligny center");
        rightCurrentPanel.setLayout(new MigLayout("ins 0", "[50px,left][40px,grow,right][left][50px,right]",
                "[]"));

        rightDirectionForward = new JLabel();
        rightDirectionForward.setIcon(arrowUpInactiveIcon);
        rightCurrentPanel.add(rightDirectionForward, "cell 0 0");

        rightCurrentValue = new JTextField();
        rightCurrentValue.setEnabled(false);
        rightCurrentValue.setEditable(false);
        rightCurrentValue.setPreferredSize(new Dimension(40, 19));
        rightCurrentPanel.add(rightCurrentValue, "cell 1 0,growx");
        rightCurrentValue.setColumns(10);

        rightCurrentUnit = new JLabel();
        rightCurrentPanel.add(rightCurrentUnit, "cell 2 0");

        rightDirectionBackward = new JLabel();
        rightDirectionBackward.setIcon(arrowDownInactiveIcon);
        rightCurrentPanel.add(rightDirectionBackward, "cell 3 0");

        rightBackwardPanel = new JPanel();
        rightBackwardPanelBorder = new TitledBorder(borderInactive, "", TitledBorder.LEADING, TitledBorder.TOP,
                null, null);
        rightBackwardPanel.setBorder(rightBackwardPanelBorder);
        rightPanel.add(rightBackwardPanel, "cell 0 2,growx,aligny bottom");
        rightBackwardPanel.setLayout(new MigLayout("", "[grow,fill]", "[grow][grow]"));

        rightBackwardPanel.add(rightBackwardMinCurrent, "cell 0 0,growx,aligny center");
        currentSliders.put(crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MIN_CURRENT,
                rightBackwardMinCurrent);
        currentParameters.put(rightBackwardMinCurrent,
                crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MIN_CURRENT);
        rightBackwardMinCurrent.addValueListener(this);

        rightBackwardPanel.add(rightBackwardMaxCurrent, "cell 0 1,growx,aligny center");
        currentSliders.put(crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MAX_CURRENT,
                rightBackwardMaxCurrent);
        currentParameters.put(rightBackwardMaxCurrent,
                crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MAX_CURRENT);
        rightBackwardMaxCurrent.addValueListener(this);

        rightForwardMinCurrent.setMaxLimitValueSlider(rightForwardMaxCurrent);
        rightForwardMaxCurrent.setMinLimitValueSlider(rightForwardMinCurrent);
        rightBackwardMinCurrent.setMaxLimitValueSlider(rightBackwardMaxCurrent);
        rightBackwardMaxCurrent.setMinLimitValueSlider(rightBackwardMinCurrent);
    }

    /**
     * Builds the narrow column between the sides: copy-to-right, symmetry lock, calibration lock
     * and copy-to-left, stacked top to bottom.
     */
    private void setupIconPanel() {
        iconPanel = new JPanel();
        add(iconPanel, "cell 1 0");
        iconPanel.setLayout(new MigLayout("gap 0,ins 0", "[]", "[grow,center]"));

        JPanel iconInternalPanel = new JPanel();
        iconPanel.add(iconInternalPanel, "cell 0 0,alignx center");
        iconInternalPanel.setLayout(new MigLayout("ins 0,gap 0", "[32px,fill]", "[32px,fill][32px,fill][][32px,fill]"));

        JButton rightCopyButton = new JButton();
        iconInternalPanel.add(rightCopyButton, "cell 0 0");
        // setAction reconfigures the button from the Action, including action command and icon, so
        // both are set after it; the shared action defines neither, and the reverse order would
        // clear them.
        rightCopyButton.setAction(action);
        rightCopyButton.setActionCommand("COPY_TO_RIGHT");
        rightCopyButton.setMargin(new Insets(2, 2, 2, 2));
        rightCopyButton.setPreferredSize(new Dimension(32, 32));
        rightCopyButton.setFocusable(false);
        rightCopyButton.setIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/arrow-right.png")));

        symLockBtn = new JToggleButton();
        iconInternalPanel.add(symLockBtn, "cell 0 1");
        // This panel listens for state changes; every later setSelected call that changes the
        // state also reaches itemStateChanged.
        symLockBtn.addItemListener(this);
        symLockBtn.setMargin(new Insets(2, 2, 2, 2));
        symLockBtn.setPreferredSize(new Dimension(32, 32));
        symLockBtn.setFocusable(false);
        symLockBtn.setSelectedIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/symlock-active.png")));
        symLockBtn.setIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/symlock-inactive.png")));

        minLockBtn = new JToggleButton();
        iconInternalPanel.add(minLockBtn, "cell 0 2");
        minLockBtn.addItemListener(this);
        minLockBtn.setMargin(new Insets(2, 2, 2, 2));
        minLockBtn.setPreferredSize(new Dimension(32, 32));
        minLockBtn.setFocusable(false);
        minLockBtn.setSelectedIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/minlock-active.png")));
        minLockBtn.setIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/minlock-inactive.png")));
        // Starts unselected without firing an event; init and parameterChanged later set it from
        // CRAWLER_CALIBRATION_ACTIVE.
        minLockBtn.setSelected(false);

        JButton leftCopyButton = new JButton();
        iconInternalPanel.add(leftCopyButton, "cell 0 3");
        leftCopyButton.setAction(action);
        leftCopyButton.setActionCommand("COPY_TO_LEFT");
        leftCopyButton.setMargin(new Insets(2, 2, 2, 2));
        leftCopyButton.setPreferredSize(new Dimension(32, 32));
        leftCopyButton.setFocusable(false);
        leftCopyButton.setIcon(new ImageIcon(ExpansionSlashCrawlerCurrentCtrl.class
                .getResource("/se/alretra/microconf/images/arrow-left.png")));
    }

    /**
     * Converts a signed PWM5/6 reading into a percent of the configured maximum. RangeMap.map
     * rescales the CAT_PWM_INFO max sub-parameter from the range 0..50 onto 0..500 to give full
     * scale, then rescales the reading's magnitude from 0..full scale onto 0..100. Math.abs drops
     * the sign, so callers must take the direction before calling.
     */
    public static int mapCrawlerPwm56CurrentOutputvalue(int value, IModel model) {
        int pwmMax = model.getSubParameter(ParameterAbstraction.CAT_PWM_INFO.max);
        int maxMap = RangeMap.map(pwmMax, 0, 50, 0, 500);
        return RangeMap.map(Math.abs(value), 0, maxMap, 0, 100);
    }

    /**
     * Turns a raw left reading into the displayed number, the lit arrow and the highlighted box;
     * updateRightPanel uses the same decoding and differs only in its inactive border colour.
     */
    private void updateLeftPanel(int value) {

        boolean showCurrent = false;
        int outputValue = 0;
        boolean isLeftDirection = false;

        if (isPWM56Crawler) {
            // The PWM5/6 reading is shifted so its sign gives direction: a raw 600 becomes 512 -
            // 595 = -83, which is negative, so the forward side lights, and |-83| > 30, so the
            // value is shown. A raw 517 becomes 0 and shows as idle.
            value = 512 - (value - 5);
            isLeftDirection = value < 0;
            outputValue = mapCrawlerPwm56CurrentOutputvalue(value, model);
            showCurrent = Math.abs(value) > 30;
        } else {
            // Otherwise bit 15 carries the direction and the low 15 bits the magnitude: 0x8096
            // gives 0x96 = 150, above the 100 threshold, with the direction bit set, so 150 shows
            // under the lit forward arrow. Magnitudes of 100 or less show "0" with both sides
            // inactive.
            showCurrent = (value & 0x7FFF) > 100;
            outputValue = (value & 0x7FFF);
            isLeftDirection = (value & 0x8000) != 0;
        }

        if (showCurrent) {
            leftCurrentValue.setText(String.valueOf(outputValue));

            if (isLeftDirection) {
                leftDirectionForward.setIcon(arrowUpActiveIcon);
                leftDirectionBackward.setIcon(arrowDownInactiveIcon);
                leftForwardPanelBorder.setBorder(borderActive);
                leftBackwardPanelBorder.setBorder(borderInactive);
            } else {
                leftDirectionBackward.setIcon(arrowDownActiveIcon);
                leftDirectionForward.setIcon(arrowUpInactiveIcon);
                leftForwardPanelBorder.setBorder(borderInactive);
                leftBackwardPanelBorder.setBorder(borderActive);
            }
        } else {
            leftDirectionForward.setIcon(arrowUpInactiveIcon);
            leftDirectionBackward.setIcon(arrowDownInactiveIcon);
            leftCurrentValue.setText("0");
            leftForwardPanelBorder.setBorder(borderInactive);
            leftBackwardPanelBorder.setBorder(borderInactive);
        }

        // Only the two box panels are repainted, because their borders were changed in place.
        leftForwardPanel.repaint();
        leftBackwardPanel.repaint();
    }

    /**
     * Decodes a right reading exactly as updateLeftPanel does for the left.
     */
    private void updateRightPanel(int value) {

        // While symmetry is locked, inactive right borders use the disabled colour, matching what
        // lockSymmetry set.
        LineBorder b = (isSymmetrical) ? borderDisabledInactive : borderInactive;
        boolean showCurrent = false;
        int outputValue = 0;
        boolean isLeftDirection = false;

        if (isPWM56Crawler) {
            value = 512 - (value - 5);
            isLeftDirection = value < 0;
            outputValue = mapCrawlerPwm56CurrentOutputvalue(value, model);
            showCurrent = Math.abs(value) > 30;
        } else {
            showCurrent = (value & 0x7FFF) > 100;
            outputValue = (value & 0x7FFF);
            isLeftDirection = (value & 0x8000) != 0;
        }

        if (showCurrent) {
            rightCurrentValue.setText(String.valueOf(outputValue));

            if (isLeftDirection) {
                rightDirectionForward.setIcon(arrowUpActiveIcon);
                rightDirectionBackward.setIcon(arrowDownInactiveIcon);
                rightForwardPanelBorder.setBorder(borderActive);
                rightBackwardPanelBorder.setBorder(b);
            } else {
                rightDirectionBackward.setIcon(arrowDownActiveIcon);
                rightDirectionForward.setIcon(arrowUpInactiveIcon);
                rightForwardPanelBorder.setBorder(b);
                rightBackwardPanelBorder.setBorder(borderActive);
            }
        } else {
            rightDirectionForward.setIcon(arrowUpInactiveIcon);
            rightDirectionBackward.setIcon(arrowDownInactiveIcon);
            rightCurrentValue.setText("0");
            rightForwardPanelBorder.setBorder(b);
            rightBackwardPanelBorder.setBorder(borderInactive);
        }

        rightForwardPanel.repaint();
        rightBackwardPanel.repaint();
    }

    /**
     * Makes the right side follow the left: it disables the right sliders, copies the four left
     * model values onto the right parameters, greys the inactive right borders and writes
     * SYMMETRIC_EXPANSION as 1. Does nothing when already locked or in expansion-2-only mode.
     */
    private void lockSymmetry() {
        if (isSymmetrical || type == EXPANSION2_ONLY_TYPE) {
            return;
        }

        // If the button was unselected, setSelected calls itemStateChanged at once while
        // isSymmetrical is still false, so its SELECTED branch runs canBeSymmetrical before the
        // copying below.
        symLockBtn.setSelected(true);

        rightForwardMinCurrent.setEnabled(false);
        rightForwardMaxCurrent.setEnabled(false);
        rightBackwardMinCurrent.setEnabled(false);
        rightBackwardMaxCurrent.setEnabled(false);

        // Right parameters take the model's left values, not the left sliders' values.
        model.setParameter(crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MAX_CURRENT.intValue(), model
                .getParameter(crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MAX_CURRENT.intValue()), true);
        model.setParameter(crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MIN_CURRENT.intValue(), model
                .getParameter(crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MIN_CURRENT.intValue()), true);
        model.setParameter(crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MAX_CURRENT.intValue(), model
                .getParameter(crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MAX_CURRENT.intValue()), true);
        model.setParameter(crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MIN_CURRENT.intValue(), model
                .getParameter(crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MIN_CURRENT.intValue()), true);

        // Only boxes still showing the plain inactive line are greyed; a box currently lit as
        // active keeps its active border.
        rightPanelBorder.setBorder(borderDisabledInactive);
        if (rightForwardPanelBorder.getBorder() == borderInactive) {
            rightForwardPanelBorder.setBorder(borderDisabledInactive);
        }
        if (rightBackwardPanelBorder.getBorder() == borderInactive) {
            rightBackwardPanelBorder.setBorder(borderDisabledInactive);
        }
        rightPanel.repaint();

        // Set only after the copy and border changes; lockSymmetry and unlockSymmetry both use
        // this flag as their guard.
        isSymmetrical = true;
        model.setParameter(crawlerPArameterIndexes.SYMMETRIC_EXPANSION, 1, false, this);
    }

    /**
     * Re-enables the right sliders and turns grey borders back to the normal inactive line, after
     * first writing SYMMETRIC_EXPANSION as 0. Does nothing when not locked.
     */
    private void unlockSymmetry() {
        if (!isSymmetrical) {
            return;
        }

        model.setParameter(crawlerPArameterIndexes.SYMMETRIC_EXPANSION, 0, false);

        // If the button was selected, deselecting it calls itemStateChanged, whose DESELECTED
        // branch re-enters this method while isSymmetrical is still true, so the steps below run
        // in that nested call as well.
        symLockBtn.setSelected(false);

        rightForwardMinCurrent.setEnabled(true);
        rightForwardMaxCurrent.setEnabled(true);
        rightBackwardMinCurrent.setEnabled(true);
        rightBackwardMaxCurrent.setEnabled(true);

        if (rightForwardPanelBorder.getBorder() == borderDisabledInactive) {
            rightForwardPanelBorder.setBorder(borderInactive);
        }
        if (rightBackwardPanelBorder.getBorder() == borderDisabledInactive) {
            rightBackwardPanelBorder.setBorder(borderInactive);
        }
        rightPanelBorder.setBorder(borderInactive);
        rightPanel.repaint();

        isSymmetrical = false;
    }

    /**
     * init and the symmetry button use this to lock without asking; any one differing pair returns
     * false at once.
     */
    private boolean canBeSymmetrical() {

        // Checks that the symmetrical parameters are equal
        if (model.getParameter(crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MAX_CURRENT
                .intValue()) != model
                        .getParameter(crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MAX_CURRENT.intValue())) {
            return false;
        }

        if (model.getParameter(crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MIN_CURRENT
                .intValue()) != model
                        .getParameter(crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MIN_CURRENT.intValue())) {
            return false;
        }

        if (model.getParameter(crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MAX_CURRENT
                .intValue()) != model
                        .getParameter(crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MAX_CURRENT.intValue())) {
            return false;
        }

        if (model.getParameter(crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MIN_CURRENT
                .intValue()) != model
                        .getParameter(crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MIN_CURRENT.intValue())) {
            return false;
        }

        return true;
    }

    /**
     * Copies all four values from one side to the other, first into the sliders and then into the
     * model, sending each slider's value as read back after the set.
     */
    private class ButtonAction extends AbstractAction {
        private static final long serialVersionUID = 2151347922341304127L;

        public ButtonAction() {
        }

        @Override
        public void actionPerformed(ActionEvent evt) {

            // Commands other than the two copy commands are ignored.
            if ("COPY_TO_RIGHT".equals(evt.getActionCommand())) {
                rightBackwardMaxCurrent
                        .setValueWithoutMinMaxLimits(leftBackwardMaxCurrent.getValue());
                rightBackwardMinCurrent
                        .setValueWithoutMinMaxLimits(leftBackwardMinCurrent.getValue());
                rightForwardMaxCurrent.setValueWithoutMinMaxLimits(leftForwardMaxCurrent.getValue());
                rightForwardMinCurrent.setValueWithoutMinMaxLimits(leftForwardMinCurrent.getValue());

                model.setParameter(
                        crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MAX_CURRENT.intValue(),
                        rightBackwardMaxCurrent.getValue(), true);
                model.setParameter(
                        crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MAX_CURRENT.intValue(),
                        rightForwardMaxCurrent.getValue(), true);
                model.setParameter(
                        crawlerPArameterIndexes.RIGHT_CRAWLER_BACKWARD_MIN_CURRENT.intValue(),
                        rightBackwardMinCurrent.getValue(), true);
                model.setParameter(
                        crawlerPArameterIndexes.RIGHT_CRAWLER_FORWARD_MIN_CURRENT.intValue(),
                        rightForwardMinCurrent.getValue(), true);

            } else if ("COPY_TO_LEFT".equals(evt.getActionCommand())) {
                leftBackwardMaxCurrent.setValueWithoutMinMaxLimits(rightBackwardMaxCurrent.getValue());
                leftBackwardMinCurrent.setValueWithoutMinMaxLimits(rightBackwardMinCurrent.getValue());
                leftForwardMaxCurrent.setValueWithoutMinMaxLimits(rightForwardMaxCurrent.getValue());
                leftForwardMinCurrent.setValueWithoutMinMaxLimits(rightForwardMinCurrent.getValue());

                model.setParameter(
                        crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MAX_CURRENT.intValue(),
                        leftBackwardMaxCurrent.getValue(), true);
                model.setParameter(
                        crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MAX_CURRENT.intValue(),
                        leftForwardMaxCurrent.getValue(), true);
                model.setParameter(
                        crawlerPArameterIndexes.LEFT_CRAWLER_BACKWARD_MIN_CURRENT.intValue(),
                        leftBackwardMinCurrent.getValue(), true);
                model.setParameter(
                        crawlerPArameterIndexes.LEFT_CRAWLER_FORWARD_MIN_CURRENT.intValue(),
                        leftForwardMinCurrent.getValue(), true);
            }
        }
    }

    /**
     * Loads every slider from the model, then the calibration button, then symmetry, then type and
     * visibility. It requires a registered model. Symmetry locks only when the values already
     * match and the left side is visible; otherwise it unlocks.
     */
    @Override
    public void init() {

        // Each max is loaded before its min, on both sides and in both directions.
        leftForwardMaxCurrent.setValueWithoutMinMaxLimits(model.getParameter(currentParameters
                .get(leftForwardMaxCurrent)));
        leftForwardMinCurrent.setValueWithoutMinMaxLimits(model.getParameter(currentParameters
                .get(leftForwardMinCurrent)));
        leftBackwardMaxCurrent.setValueWithoutMinMaxLimits(model.getParameter(currentParameters
                .get(leftBackwardMaxCurrent)));
        leftBackwardMinCurrent.setValueWithoutMinMaxLimits(model.getParameter(currentParameters
                .get(leftBackwardMinCurrent)));
        rightForwardMaxCurrent.setValueWithoutMinMaxLimits(model.getParameter(currentParameters
                .get(rightForwardMaxCurrent)));
        rightForwardMinCurrent.setValueWithoutMinMaxLimits(model.getParameter(currentParameters
                .get(rightForwardMinCurrent)));
        rightBackwardMaxCurrent.setValueWithoutMinMaxLimits(model.getParameter(currentParameters
                .get(rightBackwardMaxCurrent)));
        rightBackwardMinCurrent.setValueWithoutMinMaxLimits(model.getParameter(currentParameters
                .get(rightBackwardMinCurrent)));

        // A state change here also reaches itemStateChanged, which writes the same value back to
        // the model.
        minLockBtn.setSelected(model
                .getParameter(crawlerPArameterIndexes.CRAWLER_CALIBRATION_ACTIVE) != 0);

        // leftPanel visibility reflects the type from earlier setExpansionType calls, not the one
        // checkExpansionType settles on below.
        if (canBeSymmetrical() && leftPanel.isVisible()) {
            lockSymmetry();
        } else {
            unlockSymmetry();
        }

        // checkExpansionType may call setExpansionType, which can hide the left side and unlock
        // symmetry after the decision above.
        checkExpansionType();
        checkIsVisible();
    }

    @Override
    public void setView(IView view) {
    }

    /**
     * Reports visibility as soon as the listener arrives, so a model registered earlier is
     * reflected at once; without a model the check is skipped.
     */
    @Override
    public void setViewShowOrHideThisTabListener(IViewController.IViewShowOrHideThisTabListener listener) {
        this.listener = listener;
        checkIsVisible();
    }

    /**
     * Returns a string key, not display text; EM instances use the EM crawler key only for
     * CRAWLER_TYPE, while others also count CRAWLER_PWM_56 as crawler.
     */
    @Override
    public String getTitle() {
        if (isEMSettings) {
            if (type == CRAWLER_TYPE) {
                return "machine.tabs.crawler.em";
            } else {
                return "machine.tabs.boom.em";
            }
        } else {
            if (type == CRAWLER_TYPE || type == CRAWLER_PWM_56) {
                return "machine.tabs.crawler";
            } else {
                return "machine.tabs.boom";
            }
        }
    }

    @Override
    public void reset() {
    }

    /**
     * Uses the same per-variant test as checkIsVisible but returns the answer instead of sending
     * it; it needs a registered model.
     */
    @Override
    public boolean isHideableTabVisible() {
        if (isEMSettings) {
            return modelLogic.showEMCrawlerSlachExpansionTab(model);
        } else {
            if (isPWM56Crawler) {
                return modelLogic.crawlerPwm56Unlocked(model);
            } else {
                return modelLogic.showExpansionSlashCrawlerTab(model);
            }
        }
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * The id is fixed per variant, with EM checked first; checkIsVisible passes it to showMe to
     * name this tab.
     */
    @Override
    public String getId() {
        if (isEMSettings) {
            return "em_crawler_currents";
        } else {
            if (isPWM56Crawler) {
                return "crawlerPwm56_currents";
            } else {
                return "expansion_currents";
            }
        }
    }

    @Override
    public void alarmChanged(Alarm alarm) {
    }
}
