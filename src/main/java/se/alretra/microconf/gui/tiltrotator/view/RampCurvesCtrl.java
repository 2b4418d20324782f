/*
 * Shows four ramp editors (rotation and tilt, or the two extra functions when built with extra
 * curves) plus a currents panel, and keeps each right-side ramp's offset in step with its
 * left-side partner while that pair is locked. Each RampPanel is created with a time and offset
 * parameter index; only the two right-side panels get this object as their lock listener.
 * onLockState and init set the per-pair lock flags, and parameterChanged uses them to mirror left
 * offsets. registerModel must run before init or any lock event, because those paths read and
 * write the stored model.
 */
package se.alretra.microconf.gui.tiltrotator.view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.GraphSerieMarker;
import se.alretra.microconf.gui.components.RampPanel;
import se.alretra.microconf.gui.components.TiltRotCurrentsPanel;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

/**
 * Acts both as the tab's view and its controller; getComponent returns the panel itself, and
 * setView, reset, valueChanged and alarmChanged do nothing.
 */
public class RampCurvesCtrl extends JPanel implements IView, IViewController,
	LanguageManager.ILanguageListener, IModelListener, RampPanel.ILockEvent {

    private final static long serialVersionUID = 2000732948770965790L;

    private final TitledBorder rightUpBorder;
    private final TitledBorder rightDownBorder;
    private final TitledBorder leftUpBorder;
    private final TitledBorder leftDownBorder;

    private final RampPanel rightUpPanel;
    private final RampPanel leftUpPanel;
    private final RampPanel rightDownPanel;
    private final RampPanel leftDownPanel;
    /**
     * Chooses the parameter indices in the constructor, the border titles in languageChanged, the
     * tab id and the title key.
     */
    private final boolean isExtraCurves;
    /**
     * One action instance serves all four copy buttons; each button's action command tells
     * actionPerformed which copy to do.
     */
    private final Action copyAction = new CopyAction();
    private final TiltRotCurrentsPanel currentsPanel;

    /**
     * Parameter indices fixed in the constructor by the extra-curves flag; parameterChanged,
     * onLockState and init compare against or write to these.
     */
    private int leftUpTimeParam;
    private int leftUpOffsetParam;
    private int rightUpTimeParam;
    private int rightUpOffsetParam;
    private int leftDownTimeParam;
    private int leftDownOffsetParam;
    private int rightDownTimeParam;
    private int rightDownOffsetParam;

    /**
     * True while the pair's right offset is meant to follow the left offset; set from a lock event
     * or from offset equality in init.
     */
    private boolean upIsLocked;
    private boolean downIsLocked;
    private final String id;
    private IModel model;

    public RampCurvesCtrl(GlassPane overlay, boolean extraCurves) {
	// Gives the two variants different ids, "ramps" and "ramps_extra", so both can exist side by
	// side.
	id = "ramps" + (extraCurves ? "_extra" : "");
	isExtraCurves = extraCurves;
	setLayout(new MigLayout("",
		"[grow][32px,center][grow]",
		"[grow][grow][]"));

	// ramp time/offset parameter indices: extra1 or rotation
	if (extraCurves) {
	    leftUpTimeParam = 158;
	    leftUpOffsetParam = 161;
	} else {
	    leftUpTimeParam = 145;
	    leftUpOffsetParam = 22;
	}
	leftUpPanel = new RampPanel(leftUpTimeParam,
		leftUpOffsetParam, true, null);
	leftUpBorder = new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, null);
	leftUpPanel.setBorder(leftUpBorder);
	add(leftUpPanel, "cell 0 0,grow");

	JPanel upRampCopyPanel = new JPanel();
	add(upRampCopyPanel, "cell 1 0,grow");
	upRampCopyPanel.setLayout(new MigLayout("ins 0,gap 0",
		"[center]",
		"[grow,bottom][grow,top]"));

	JButton upRampCopyLeft = new JButton();
	// The action command is set after setAction because setAction copies the action's properties
	// onto the button, action command included, and would overwrite an earlier value.
	upRampCopyLeft.setAction(copyAction);
	upRampCopyLeft.setActionCommand("UP_COPY_TO_LEFT");
	upRampCopyLeft.setPreferredSize(new Dimension(32, 32));
	upRampCopyLeft.setMargin(new Insets(2, 2, 2, 2));
	upRampCopyLeft.setFocusable(false);
	upRampCopyLeft.setIcon(new ImageIcon(
		RampCurvesCtrl.class.getResource("/se/alretra/microconf/images/arrow-left.png")));
	upRampCopyPanel.add(upRampCopyLeft, "cell 0 0");

	JButton upRampCopyRight = new JButton();
	upRampCopyRight.setAction(copyAction);
	upRampCopyRight.setActionCommand("UP_COPY_TO_RIGHT");
	upRampCopyRight.setPreferredSize(new Dimension(32, 32));
	upRampCopyRight.setMargin(new Insets(2, 2, 2, 2));
	upRampCopyRight.setFocusable(false);
	upRampCopyRight.setIcon(new ImageIcon(
		RampCurvesCtrl.class.getResource("/se/alretra/microconf/images/arrow-right.png")));
	upRampCopyPanel.add(upRampCopyRight, "cell 0 1");

	// extra2 or tilt
	if (extraCurves) {
	    rightUpTimeParam = 160;
	    rightUpOffsetParam = 162;
	} else {
	    rightUpTimeParam = 148;
	    rightUpOffsetParam = 146;
	}
	// Passing this as the lock listener makes lock toggles on this panel call onLockState; the
	// left panels pass null and report no lock changes.
	rightUpPanel = new RampPanel(rightUpTimeParam,
		rightUpOffsetParam, true, this);
	rightUpBorder = new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, null);
	rightUpPanel.setBorder(rightUpBorder);
	add(rightUpPanel, "cell 0 1,grow");

	if (extraCurves) {
	    leftDownTimeParam = 157;
	    leftDownOffsetParam = 163;
	} else {
	    leftDownTimeParam = 147;
	    leftDownOffsetParam = 23;
	}
	leftDownPanel = new RampPanel(leftDownTimeParam,
		leftDownOffsetParam, false, null);
	leftDownBorder = new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, null);
	leftDownPanel.setBorder(leftDownBorder);
	add(leftDownPanel, "cell 2 0,grow");

	JPanel downRampCopyPanel = new JPanel();
	add(downRampCopyPanel, "cell 1 1,grow");
	downRampCopyPanel.setLayout(new MigLayout("ins 0,gap 0",
		"[center]",
		"[grow,bottom][grow,top]"));

	JButton downRampCopyLeft = new JButton();
	downRampCopyLeft.setAction(copyAction);
	downRampCopyLeft.setActionCommand("DOWN_COPY_TO_LEFT");
	downRampCopyLeft.setPreferredSize(new Dimension(32, 32));
	downRampCopyLeft.setMargin(new Insets(2, 2, 2, 2));
	downRampCopyLeft.setFocusable(false);
	downRampCopyLeft.setIcon(new ImageIcon(
		RampCurvesCtrl.class.getResource("/se/alretra/microconf/images/arrow-left.png")));
	downRampCopyPanel.add(downRampCopyLeft, "cell 0 0");

	JButton downRampCopyRight = new JButton();
	downRampCopyRight.setAction(copyAction);
	downRampCopyRight.setActionCommand("DOWN_COPY_TO_RIGHT");
	downRampCopyRight.setPreferredSize(new Dimension(32, 32));
	downRampCopyRight.setMargin(new Insets(2, 2, 2, 2));
	downRampCopyRight.setFocusable(false);
	downRampCopyRight.setIcon(new ImageIcon(
		RampCurvesCtrl.class.getResource("/se/alretra/microconf/images/arrow-right.png")));
	downRampCopyPanel.add(downRampCopyRight, "cell 0 1");

	if (extraCurves) {
	    rightDownTimeParam = 159;
	    rightDownOffsetParam = 164;
	} else {
	    rightDownTimeParam = 150;
	    rightDownOffsetParam = 149;
	}
	rightDownPanel = new RampPanel(rightDownTimeParam,
		rightDownOffsetParam, false, this);
	rightDownBorder = new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, null);
	rightDownPanel.setBorder(rightDownBorder);
	add(rightDownPanel, "cell 2 1,grow");

	currentsPanel = new TiltRotCurrentsPanel();
	add(currentsPanel, "cell 0 2 3 1,alignx center");

	// Sets the border titles once for the current language, then registers for later changes.
	languageChanged(LanguageManager.getLanguage());
	LanguageManager.registerListener(this);
    }

    @Override
    public void languageChanged(StringManager stringMgr) {
	if (isExtraCurves) {
	    rightUpBorder.setTitle(stringMgr.getString("tiltrot.ramps.extra2up"));
	    rightDownBorder.setTitle(stringMgr.getString("tiltrot.ramps.extra2down"));
	    leftUpBorder.setTitle(stringMgr.getString("tiltrot.ramps.extra1up"));
	    leftDownBorder.setTitle(stringMgr.getString("tiltrot.ramps.extra1down"));
	} else {
	    rightUpBorder.setTitle(stringMgr.getString("tiltrot.ramps.tiltup"));
	    rightDownBorder.setTitle(stringMgr.getString("tiltrot.ramps.tiltdown"));
	    leftUpBorder.setTitle(stringMgr.getString("tiltrot.ramps.rotationup"));
	    leftDownBorder.setTitle(stringMgr.getString("tiltrot.ramps.rotationdown"));
	}
    }

    @Override
    public void registerModel(IModel model) {
	this.model = model;
	model.addListener(this);
	rightUpPanel.registerModel(model);
	rightDownPanel.registerModel(model);
	leftUpPanel.registerModel(model);
	leftDownPanel.registerModel(model);
	currentsPanel.registerModel(model);
    }

    @Override
    public void setView(IView view) {}

    @Override
    public int[] getRegistrationValues() {
	// Returns null, so this view asks for no registration values.
	return null;
    }

    @Override
    public void valueChanged(int index, int value) {}

    /**
     * Mirrors a left offset change onto the matching right offset while that pair is locked. Other
     * indices, and changes while unlocked, are ignored.
     */
    @Override
    public void parameterChanged(int index, int value) {
	if (index == leftDownOffsetParam && downIsLocked)
	    model.setParameter(rightDownOffsetParam, value, false);
	else if (index == leftUpOffsetParam && upIsLocked)
	    model.setParameter(rightUpOffsetParam, value, false);
    }

    @Override
    public void alarmChanged(Alarm alarm) {}

    @Override
    public void onLockState(RampPanel source, boolean isLocked) {
	// Locking copies the left offset into the right offset at once, so the pair starts out equal;
	// unlocking leaves both values as they are and only clears the flag.
	if (source == rightDownPanel) {
	    if (isLocked)
		model.setParameter(
			rightDownOffsetParam,
			model.getParameter(leftDownOffsetParam), true);
	    downIsLocked = isLocked;
	} else if (source == rightUpPanel) {
	    if (isLocked)
		model.setParameter(
			rightUpOffsetParam,
			model.getParameter(leftUpOffsetParam), true);
	    upIsLocked = isLocked;
	}
    }

    private void createSerieMarkers() {
	GraphSerieMarker leftUpmarker = null;
	GraphSerieMarker rigthUpmarker = null;
	if (!isExtraCurves) {
	    leftUpmarker = new GraphSerieMarker(41, 40, 24, 25, 15, 17);
	    rigthUpmarker = new GraphSerieMarker(45, 44, 28, 29, 15, 19);
	} else {
	    leftUpmarker = new GraphSerieMarker(49, 48, 32, 33, 15, 21);
	    rigthUpmarker = new GraphSerieMarker(53, 52, 36, 37, 15, 23);
	}
	leftUpPanel.addGraphSerieMarker(leftUpmarker);
	rightUpPanel.addGraphSerieMarker(rigthUpmarker);
    }

    /**
     * Copies a whole ramp value from one panel of a pair to the other, choosing the direction from
     * the pressed button's action command; an unknown command does nothing.
     */
    private class CopyAction extends AbstractAction {
	private static final long serialVersionUID = -1462968223250616241L;

	public CopyAction() {}

	@Override
	public void actionPerformed(ActionEvent e) {
	    if ("UP_COPY_TO_RIGHT".equals(e.getActionCommand())) {
		// UP_COPY_TO_RIGHT copies the left-up ramp into the right-up one; the *_TO_LEFT commands
		// copy the other way.
		rightUpPanel.setValue(leftUpPanel.getValue());
	    } else if ("UP_COPY_TO_LEFT".equals(e.getActionCommand())) {
		leftUpPanel.setValue(rightUpPanel.getValue());
	    } else if ("DOWN_COPY_TO_RIGHT".equals(e.getActionCommand())) {
		rightDownPanel.setValue(leftDownPanel.getValue());
	    } else if ("DOWN_COPY_TO_LEFT".equals(e.getActionCommand())) {
		leftDownPanel.setValue(rightDownPanel.getValue());
	    }
	}
    }

    @Override
    public void init() {
	if (model.getParameter(leftDownOffsetParam) == model.getParameter(rightDownOffsetParam)) {
	    rightDownPanel.lockDelay(true);
	    downIsLocked = true;
	} else {
	    rightDownPanel.lockDelay(false);
	    downIsLocked = false;
	}

	if (model.getParameter(leftUpOffsetParam) == model.getParameter(rightUpOffsetParam)) {
	    rightUpPanel.lockDelay(true);
	    upIsLocked = true;
	} else {
	    rightUpPanel.lockDelay(false);
	    upIsLocked = false;
	}

	currentsPanel.initCurrentValues();
	rightUpPanel.initCurrentValues();
	leftUpPanel.initCurrentValues();
	rightDownPanel.initCurrentValues();
	leftDownPanel.initCurrentValues();
    }

    @Override
    public void reset() {}

    @Override
    public String getTitle() {
	// Returns a string key rather than display text.
	if (isExtraCurves) {
	    return "tiltrot.tabs.extra_curve";
	} else {
	    return "tiltrot.tabs.tiltrot_curve";
	}
    }

    @Override
    public JComponent getComponent() {
	return this;
    }

    @Override
    public String getId() {
	return id;
    }
}
