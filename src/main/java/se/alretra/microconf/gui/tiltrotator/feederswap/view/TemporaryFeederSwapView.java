/*
 * Shows a Swing panel for a temporary feeder swap: an enable checkbox, a read-only active
 * indicator, a choice between two inputs, and user and tool combo boxes for an active and an
 * inactive side. The controller pushes state in through setComboBoxContent, setInputSelectionLd2,
 * setEnabled and setActive. User edits flow back through one shared action that works out which
 * widget fired and calls the matching controller method. Visible texts come from the language
 * manager and are reapplied on every language change, so the widgets must exist before the first
 * languageChanged call.
 */
package se.alretra.microconf.gui.tiltrotator.feederswap.view;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.controller.IFocusChangedListener;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.tiltrotator.feederswap.controller.ITemporaryFeederSwapViewCtrlEventListener;
import se.alretra.microconf.gui.tiltrotator.feederswap.controller.ITemporaryFeederSwapViewEventListener;
import se.alretra.microconf.system.model.tool.toolToolModel;

public class TemporaryFeederSwapView
    implements
	IView,
	ITemporaryFeederSwapViewCtrlEventListener,
	IFocusChangedListener,
	LanguageManager.ILanguageListener
{
    List<toolToolModel> abstractToolModel;
    private final boolean autoChange = false;
    private JPanel viewPanel;
    private JComboBox activeComboBoxUser;
    private JComboBox activeComboBoxTool;
    private JComboBox inActiveComboBoxUser;
    private JComboBox inActiveComboBoxTool;
    private JRadioButton ld2RadioButton;
    private JRadioButton rd2RadioButton;
    private JCheckBox enableCheckBox;
    private JPanel inputPanel;
    private JPanel activePanel;
    private JLabel activeLabelUser;
    private JLabel activeLabelTool;
    private JPanel inActivePanel;
    private JLabel inActiveLabelUser;
    private JLabel inActiveLabelTool;

    private final ITemporaryFeederSwapViewEventListener controller;
    private JRadioButton rdbtnActive;

    /**
     * Order matters: languageChanged dereferences the widgets, so initGui must run first, and
     * calling it at the end applies the current language without waiting for a change.
     */
    public TemporaryFeederSwapView(ITemporaryFeederSwapViewEventListener controller) {
	this.controller = controller;
	this.initGui();
	LanguageManager.registerListener(this);
	languageChanged(LanguageManager.getLanguage());
    }

    /**
     * One FeederSwapAction instance is shared by all seven input widgets; its actionPerformed
     * tells them apart by comparing the event source.
     */
    public void initGui() {
	final FeederSwapAction feederSwapAction = new FeederSwapAction();

	viewPanel = new JPanel();
	viewPanel.setLayout(new MigLayout("", "[][][]", "[][][grow]"));

	enableCheckBox = new JCheckBox("Activate ...");
	viewPanel.add(enableCheckBox, "cell 0 0");

	rdbtnActive = new JRadioButton("Active");
	viewPanel.add(rdbtnActive, "cell 1 0");

	// The indicator is never user-editable; only setActive changes its state.
	rdbtnActive.setEnabled(false);

	inputPanel = new JPanel();
	inputPanel.setBorder(new TitledBorder(null, "Input", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	viewPanel.add(inputPanel, "cell 0 1,grow");
	inputPanel.setLayout(new MigLayout("", "[]", "[][]"));

	ld2RadioButton = new JRadioButton("LD1");
	inputPanel.add(ld2RadioButton, "cell 0 0");

	rd2RadioButton = new JRadioButton("RD2");
	inputPanel.add(rd2RadioButton, "cell 0 1");

	// The group allows at most one of the two inputs to be selected at a time.
	final ButtonGroup inputButtonGroup = new ButtonGroup();
	inputButtonGroup.add(ld2RadioButton);
	inputButtonGroup.add(rd2RadioButton);

	activePanel = new JPanel();
	activePanel.setBorder(new TitledBorder(null, "Active", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	viewPanel.add(activePanel, "cell 1 1,grow");
	// The second column is fixed at exactly 100px and neither grows nor shrinks, so the combo
	// boxes keep a constant width whatever their content.
	activePanel.setLayout(new MigLayout("", "[][100px:100px:100px,grow 0,shrink 0]", "[][]"));

	activeLabelUser = new JLabel("User");
	activePanel.add(activeLabelUser, "cell 0 0,alignx trailing");

	activeComboBoxUser = new JComboBox();
	activePanel.add(activeComboBoxUser, "cell 1 0,growx");

	activeLabelTool = new JLabel("Tool");
	activePanel.add(activeLabelTool, "cell 0 1,alignx trailing");

	activeComboBoxTool = new JComboBox();
	activePanel.add(activeComboBoxTool, "cell 1 1,growx");

	inActivePanel = new JPanel();
	inActivePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "InActive",
		TitledBorder.LEADING,
		TitledBorder.TOP, null, new Color(0, 0, 0)));
	viewPanel.add(inActivePanel, "cell 2 1,grow");
	inActivePanel.setLayout(new MigLayout("", "[][100px:100px:100px,grow 0,shrink 0]", "[][]"));

	inActiveLabelUser = new JLabel("User");
	inActivePanel.add(inActiveLabelUser, "cell 0 0,alignx trailing");

	inActiveComboBoxUser = new JComboBox();
	inActivePanel.add(inActiveComboBoxUser, "cell 1 0,growx");

	inActiveLabelTool = new JLabel("Tool");
	inActivePanel.add(inActiveLabelTool, "cell 0 1,alignx trailing");

	inActiveComboBoxTool = new JComboBox();
	inActivePanel.add(inActiveComboBoxTool, "cell 1 1,growx");

	// setAction takes the button text from the action, which has no name here, so the texts set
	// above are replaced; languageChanged, run after this method, sets them again.
	enableCheckBox.setAction(feederSwapAction);
	activeComboBoxUser.setAction(feederSwapAction);
	activeComboBoxTool.setAction(feederSwapAction);
	inActiveComboBoxUser.setAction(feederSwapAction);
	inActiveComboBoxTool.setAction(feederSwapAction);
	ld2RadioButton.setAction(feederSwapAction);
	rd2RadioButton.setAction(feederSwapAction);
    }

    @Override
    public JComponent getComponent() {
	return viewPanel;
    }

    @Override
    public String getTitle() {
	// Returns a string key, not display text.
	return "tiltrot.tabs.feederswap.title";
    }

    @Override
    public String getId() {
	return "feederswap_id";
    }

    @Override
    public void reset() {}

    @Override
    public void languageChanged(StringManager stringMgr) {
	// The user and tool keys are shared by both sides, so the active and inactive labels always
	// read the same.
	enableCheckBox.setText(stringMgr.getString("tiltrot.tabs.feederswap.enabledcheckbox"));
	((TitledBorder) inputPanel.getBorder()).setTitle(stringMgr.getString("tiltrot.tabs.feederswap.inputborder"));
	((TitledBorder) activePanel.getBorder()).setTitle(stringMgr.getString("tiltrot.tabs.feederswap.activeborder"));
	((TitledBorder) inActivePanel.getBorder())
		.setTitle(stringMgr.getString("tiltrot.tabs.feederswap.inactiveborder"));
	activeLabelUser.setText(stringMgr.getString("tiltrot.tabs.feederswap.user"));
	activeLabelTool.setText(stringMgr.getString("tiltrot.tabs.feederswap.tool"));
	inActiveLabelUser.setText(stringMgr.getString("tiltrot.tabs.feederswap.user"));
	inActiveLabelTool.setText(stringMgr.getString("tiltrot.tabs.feederswap.tool"));
	// These two texts are fixed and not looked up, so they stay the same in every language.
	ld2RadioButton.setText("LD2");
	rd2RadioButton.setText("RD2");
    }

    @Override
    public void focusChanged(boolean hasFocus) {}

    @Override
    public void setComboBoxContent(ComboxIdentifier id, String[] items, int selectedIndex) {
	JComboBox box = null;
	switch (id) {
	    case USER_ACTIVE:
		box = activeComboBoxUser;
		break;
	    case USER_INACTIVE:
		box = inActiveComboBoxUser;
		break;
	    case TOOL_ACTIVE:
		box = activeComboBoxTool;
		break;
	    case TOOL_INACTIVE:
		box = inActiveComboBoxTool;
		break;
	    default:
		break;
	}
	if (box != null) {
	    // A fresh model replaces any previous items. The index must be between -1 and items.length
	    // - 1; -1 clears the selection, and anything else out of range makes JComboBox throw.
	    // Changing the selection here can fire an action event that reaches the controller through
	    // FeederSwapAction.
	    box.setModel(new DefaultComboBoxModel(items));
	    box.setSelectedIndex(selectedIndex);
	}
    }

    @Override
    public void setInputSelectionLd2(boolean LD2) {
	// Both buttons are set explicitly so that exactly one is selected. true selects the LD button,
	// false the RD button.
	ld2RadioButton.setSelected(LD2);
	rd2RadioButton.setSelected(!LD2);
    }

    @Override
    public void setEnabled(boolean enabled) {
	// The checkbox only mirrors the state and stays enabled, so the user can always turn the
	// feature back on. The active indicator is not touched here.
	enableCheckBox.setSelected(enabled);
	activeComboBoxUser.setEnabled(enabled);
	activeComboBoxTool.setEnabled(enabled);
	inActiveComboBoxUser.setEnabled(enabled);
	inActiveComboBoxTool.setEnabled(enabled);
	ld2RadioButton.setEnabled(enabled);
	rd2RadioButton.setEnabled(enabled);
	inputPanel.setEnabled(enabled);
	activePanel.setEnabled(enabled);
	activeLabelUser.setEnabled(enabled);
	activeLabelTool.setEnabled(enabled);
	inActivePanel.setEnabled(enabled);
	inActiveLabelUser.setEnabled(enabled);
	inActiveLabelTool.setEnabled(enabled);
    }

    @Override
    public void setActive(boolean enabled) {
	// Only mirrors the state into the disabled indicator and raises no action.
	rdbtnActive.setSelected(enabled);
    }

    /**
     * Serves as the single bridge from widget events to the controller, with each widget mapped to
     * exactly one controller call by identity comparison. Sources that match no widget are
     * ignored.
     */
    private final class FeederSwapAction extends AbstractAction {
	private static final long serialVersionUID = -350776149990202439L;

	@Override
	public void actionPerformed(ActionEvent evt) {
	    if (evt.getSource() == enableCheckBox)
		controller.setEnabled(enableCheckBox.isSelected());
	    else if (evt.getSource() == activeComboBoxUser)
		controller.setActiveUser(activeComboBoxUser.getSelectedIndex());
	    else if (evt.getSource() == activeComboBoxTool)
		controller.setActiveTool(activeComboBoxTool.getSelectedIndex());
	    else if (evt.getSource() == inActiveComboBoxUser)
		controller.setInActiveUser(inActiveComboBoxUser.getSelectedIndex());
	    else if (evt.getSource() == inActiveComboBoxTool)
		controller.setInActiveTool(inActiveComboBoxTool.getSelectedIndex());
	    else if (evt.getSource() == ld2RadioButton)
		controller.setInputLd2(ld2RadioButton.isSelected());
	    else if (evt.getSource() == rd2RadioButton)
		controller.setInputLd2(!rd2RadioButton.isSelected());
	}
    }
}
