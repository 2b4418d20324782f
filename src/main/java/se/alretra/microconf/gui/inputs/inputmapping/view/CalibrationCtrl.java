/*
 * Swing tab that lays out a calibrate button above six CalibrationViewPanel views, titled LA1 to
 * LA3 in the left column and RA1 to RA3 in the right, and wires them to a shared model.
 * registerModel hands the model to every panel and to the calibration dialog, then subscribes this
 * tab to model changes. getRegistrationValues gathers the model indices the panels need. The tab
 * is visible only while modelLogic.canControlsEnabled reports false, and this is re-checked
 * whenever parameter 222 changes. The model field is set only by registerModel, so the visibility
 * methods read null until it has been called.
 */
package se.alretra.microconf.gui.inputs.inputmapping.view;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.CalibrationViewPanel;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.dialog.CalibrationDialog;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.ArrayUtils;

public class CalibrationCtrl extends JPanel implements
	LanguageManager.ILanguageListener, IModelListener, CalibrationViewPanel.ICalibrationListener, IView,
	IViewController, IHideableTabController {

    private static final long serialVersionUID = -8588215219682055965L;

    /**
     * Each panel gets nine fixed indices in its constructor and is placed in a two-column grid:
     * left panels in column 0, right panels in column 1, one row per number.
     */
    private final CalibrationViewPanel left1Panel, right1Panel;
    private final CalibrationViewPanel left2Panel, right2Panel;
    private final CalibrationViewPanel left3Panel, right3Panel;
    private final JButton calibrateBtn;
    private final CalibrationDialog calibrationDialog;
    private final JFrame frame;
    /**
     * Set by the first deadband change and never cleared, not even by reset, so the warning shows
     * at most once per instance.
     */
    private boolean hasWarned = false;
    private final String id = "calibration";
    private IModel model;
    private IViewController.IViewShowOrHideThisTabListener hideTabListener;

    public CalibrationCtrl(GlassPane overlay, final JFrame parent,
	                       final DialogManager dlgMgr) {

	// Row 0 holds the button spanning both columns; rows 1 to 3 grow to share extra height between
	// the panels.
	setLayout(new MigLayout("", "[grow][grow]", "[][grow][grow][grow]"));

	frame = parent;
	calibrationDialog = new CalibrationDialog(parent, dlgMgr);
	calibrateBtn = new JButton();
	calibrateBtn.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
		    // calibrate() is called on the dialog before it is handed to the dialog manager for
		    // display.
		    calibrationDialog.calibrate();
		    dlgMgr.showDialogInUIThread(calibrationDialog, false);
		}
	    });
	add(calibrateBtn, "cell 0 0 2 1,alignx center");
	left1Panel = new CalibrationViewPanel(this, 1, 2, 8, 3, 0, 2, 6, 0, 1);
	// Borders start with an empty title; languageChanged casts each panel border to TitledBorder
	// and fills it in, so every panel must keep a TitledBorder.
	left1Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
	add(left1Panel, "cell 0 1,grow");
	right1Panel = new CalibrationViewPanel(this, 5, 6, 9, 7, 4, 5, 7, 3, 4);
	right1Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
	add(right1Panel, "cell 1 1,grow");
	left2Panel = new CalibrationViewPanel(this, 100, 101, 107, 102, 99, 48,
		44, 52, 53);
	left2Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
	add(left2Panel, "cell 0 2,grow");
	right2Panel = new CalibrationViewPanel(this, 104, 105, 108, 106, 103,
		49, 45, 54, 55);
	right2Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, new Color(0, 70, 213)));
	add(right2Panel, "cell 1 2,grow");
	left3Panel = new CalibrationViewPanel(this, 110, 111, 117, 112, 109,
		50, 46, 56, 57);
	left3Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
	add(left3Panel, "cell 0 3,grow");
	right3Panel = new CalibrationViewPanel(this, 114, 115, 118, 116, 113,
		51, 47, 58, 59);
	right3Panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
	add(right3Panel, "cell 1 3,grow");

	// Called once directly so the button has text before any language change arrives.
	languageChanged(LanguageManager.getLanguage());
	LanguageManager.registerListener(this);
    }

    /**
     * Add a new model to the view
     * 
     * @param newModel
     *            The new model.
     */
    @Override
    public void registerModel(IModel newModel) {

	// Stored before the panels and listener are registered, so parameterChanged and
	// isHideableTabVisible read the new model.
	model = newModel;
	left1Panel.registerModel(model);
	left2Panel.registerModel(model);
	left3Panel.registerModel(model);
	right1Panel.registerModel(model);
	right2Panel.registerModel(model);
	right3Panel.registerModel(model);
	calibrationDialog.registerModel(model);
	model.addListener(this);
    }

    /**
     * Return an array with all model items that this class wants to keep track
     * of.
     * 
     * @return All requested values.
     */
    @Override
    public int[] getRegistrationValues() {

	// Arrays are joined in row order, left then right for rows 1, 2 and 3, into one registration
	// array.
	return ArrayUtils.concatAll(left1Panel.getRegistrationValues(),
		right1Panel.getRegistrationValues(),
		left2Panel.getRegistrationValues(),
		right2Panel.getRegistrationValues(),
		left3Panel.getRegistrationValues(),
		right3Panel.getRegistrationValues());
    }

    @Override
    public void languageChanged(StringManager stringMgr) {

	// Only the button text is looked up by key; the six border titles are fixed strings that are
	// reapplied on every language change.
	calibrateBtn.setText(stringMgr.getString("calibration.calibrate"));
	((TitledBorder) left1Panel.getBorder()).setTitle("LA1");
	((TitledBorder) left2Panel.getBorder()).setTitle("LA2");
	((TitledBorder) left3Panel.getBorder()).setTitle("LA3");
	((TitledBorder) right1Panel.getBorder()).setTitle("RA1");
	((TitledBorder) right2Panel.getBorder()).setTitle("RA2");
	((TitledBorder) right3Panel.getBorder()).setTitle("RA3");
    }

    @Override
    public void onDeadbandChanged() {

	if (!hasWarned) {
	    hasWarned = true;
	    DialogManager.userInfo(frame, "calibration.warning");
	}
    }

    public void setCommunication(ICommunication comm) {

	calibrationDialog.setCommunication(comm);
    }

    @Override
    public String getTitle() {

	// Returns a string key for the tab title, not display text.
	return "input.tabs.calibration";
    }

    @Override
    public void reset() {
    }

    @Override
    public void init() {

	left1Panel.init();
	left2Panel.init();
	left3Panel.init();
	right1Panel.init();
	right2Panel.init();
	right3Panel.init();
    }

    @Override
    public void setView(IView view) {
    }

    @Override
    public JComponent getComponent() {

	return this;
    }

    @Override
    public String getId() {

	return id;
    }

    @Override
    public void parameterChanged(int index, int value) {

	// Only index 222 is acted on, and the passed value is ignored; the state is re-read from the
	// model, so when controls report enabled, showMe(id, false) hides the tab.
	switch (index) {
	  case 222: // CANCONTROLSENABLED
	    // Skipped until setViewShowOrHideThisTabListener has supplied a listener.
	    if (hideTabListener != null) {
		// Only show the calibration tab if canControls is _not_enabled
		hideTabListener.showMe(getId(), !modelLogic.canControlsEnabled(model));
	    }
	    break;
	  default:
	    break;
	}
    }

    @Override
    public void valueChanged(int index, int value) {
    }

    @Override
    public void alarmChanged(Alarm alarm) {
    }

    @Override
    public void setViewShowOrHideThisTabListener(IViewController.IViewShowOrHideThisTabListener newListener) {

	hideTabListener = newListener;
    }

    @Override
    public boolean isHideableTabVisible() {

	// Uses the same condition as parameterChanged, so the initial visibility matches later
	// updates.
	return !modelLogic.canControlsEnabled(model);
    }
}
