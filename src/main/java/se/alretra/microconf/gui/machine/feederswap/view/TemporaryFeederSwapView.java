/*
 * Builds a Swing settings panel for a temporary feeder swap and relays the user's edits to a
 * controller. The panel has an enable check box, a read-only "Active" indicator, user and tool
 * combo boxes for an active and an inactive side, an output-direction check box and a two-button
 * input choice. Every editable control shares one FeederSwapAction, which works out which control
 * fired and forwards the new value to the controller given at construction. The controller pushes
 * state back through the setter methods, which only change the controls. Display text comes from
 * LanguageManager and is refreshed on every language change.
 */
package se.alretra.microconf.gui.machine.feederswap.view;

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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.controller.IFocusChangedListener;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.feederswap.controller.ITemporaryFeederSwapViewCtrlEventListener;
import se.alretra.microconf.gui.machine.feederswap.controller.ITemporaryFeederSwapViewEventListener;
import se.alretra.microconf.system.model.tool.toolToolModel;

public class TemporaryFeederSwapView implements IView, ITemporaryFeederSwapViewCtrlEventListener,
		IFocusChangedListener, LanguageManager.ILanguageListener {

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
	private JPanel feederDirectionPanel;
	private JCheckBox invertFeederDirectionCheckbox;

	/**
	 * Create the panel.
	 */
	public TemporaryFeederSwapView(ITemporaryFeederSwapViewEventListener ctrl) {
		controller = ctrl;
		// initGui must run before languageChanged, which dereferences every labelled component and
		// casts each panel border to TitledBorder. Calling languageChanged here fills in the texts
		// at once instead of waiting for the first language switch.
		initGui();
		LanguageManager.registerListener(this);
		languageChanged(LanguageManager.getLanguage());
	}

	private ButtonGroup inputButtonGroup;

	public void initGui() {
		final FeederSwapAction feederSwapAction = new FeederSwapAction();

		viewPanel = new JPanel();
		// Four columns and four rows; the third row is sized at 49 px and the fourth may grow.
		viewPanel.setLayout(new MigLayout("", "[][][][]", "[][][49.00][94.00,grow]"));
		viewPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		enableCheckBox = new JCheckBox("Activate ...");
		viewPanel.add(enableCheckBox, "cell 0 0");

		rdbtnActive = new JRadioButton("Active");
		viewPanel.add(rdbtnActive, "cell 1 0");
		// Disabled so the user cannot change it. It only mirrors the state sent through setActive
		// and is not part of inputButtonGroup.
		rdbtnActive.setEnabled(false);
		
		inputButtonGroup = new ButtonGroup();

		activePanel = new JPanel();
		activePanel.setBorder(new TitledBorder(null, "Active", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		viewPanel.add(activePanel, "cell 0 1,grow");
		activePanel.setLayout(new MigLayout("", "[][100px:100px:100px,grow 0,shrink 0]", "[][]"));

		activeLabelUser = new JLabel("User");
		activePanel.add(activeLabelUser, "cell 0 0,alignx trailing");

		activeComboBoxUser = new JComboBox();
		activePanel.add(activeComboBoxUser, "cell 1 0,growx");

		activeLabelTool = new JLabel("Tool");
		activePanel.add(activeLabelTool, "cell 0 1,alignx trailing");

		activeComboBoxTool = new JComboBox();
		activePanel.add(activeComboBoxTool, "cell 1 1,growx");

		// Both combo boxes share one action, whose handler tells them apart by event source. The
		// object identity of these fields is therefore what routes each change.
		activeComboBoxUser.setAction(feederSwapAction);
		activeComboBoxTool.setAction(feederSwapAction);

		inActivePanel = new JPanel();
		inActivePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "InActive",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		viewPanel.add(inActivePanel, "cell 1 1,grow");
		inActivePanel.setLayout(new MigLayout("", "[][100px:100px:100px,grow 0,shrink 0]", "[][]"));

		inActiveLabelUser = new JLabel("User");
		inActivePanel.add(inActiveLabelUser, "cell 0 0,alignx trailing");

		inActiveComboBoxUser = new JComboBox();
		inActivePanel.add(inActiveComboBoxUser, "cell 1 0,growx");

		inActiveLabelTool = new JLabel("Tool");
		inActivePanel.add(inActiveLabelTool, "cell 0 1,alignx trailing");

		inActiveComboBoxTool = new JComboBox();
		inActivePanel.add(inActiveComboBoxTool, "cell 1 1,growx");

		inActiveComboBoxUser.setAction(feederSwapAction);
		inActiveComboBoxTool.setAction(feederSwapAction);

		feederDirectionPanel = new JPanel();
		// The title set here is overwritten by languageChanged, which the constructor runs right
		// after initGui.
		feederDirectionPanel.setBorder(new TitledBorder(null, "*Tiltrotator feeder output direction after swap", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// "cell 0 2 2 1" places the panel at column 0, row 2, spanning two columns, which leaves
		// column 2 of that row for inputPanel.
		viewPanel.add(feederDirectionPanel, "cell 0 2 2 1,grow");
		feederDirectionPanel.setLayout(new MigLayout("", "[][][]", "[]"));
		
		invertFeederDirectionCheckbox = new JCheckBox();
		feederDirectionPanel.add(invertFeederDirectionCheckbox, "cell 0 0");
		// setAction copies the action's properties onto the button, including its text.
		// FeederSwapAction sets no name, so the label given when the check box was created does
		// not survive, and the visible text comes from languageChanged.
		enableCheckBox.setAction(feederSwapAction);
		invertFeederDirectionCheckbox.setAction(feederSwapAction);
		
				inputPanel = new JPanel();
				inputPanel.setBorder(new TitledBorder(null, "Input", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
				viewPanel.add(inputPanel, "cell 2 2");
				inputPanel.setLayout(new MigLayout("", "[]", "[][]"));

				ld2RadioButton = new JRadioButton("LD1");
				inputPanel.add(ld2RadioButton, "cell 0 0");

				rd2RadioButton = new JRadioButton("RD2");
				inputPanel.add(rd2RadioButton, "cell 0 1");
		// The group keeps at most one of the two input buttons selected, which lets the handler
		// treat them as one boolean.
		inputButtonGroup.add(ld2RadioButton);
		inputButtonGroup.add(rd2RadioButton);

		// As with the check boxes, setAction replaces the labels passed to these constructors, and
		// languageChanged sets the texts shown.
		ld2RadioButton.setAction(feederSwapAction);
		rd2RadioButton.setAction(feederSwapAction);

		// Starts with the feature unchecked and every editor disabled until setEnabled is called
		// again.
		setEnabled(false);
	}

	@Override
	public void setPossibilityToEditSettings(boolean enabled) {
		// Only the enable check box follows this flag; the other editors follow setEnabled alone.
		enableCheckBox.setEnabled(enabled);

	}

	@Override
	public JComponent getComponent() {
		return viewPanel;
	}

	@Override
	public String getTitle() {
		// Returns a language key, not display text.
		return "tiltrot.tabs.feederswap.title";
	}

	@Override
	public String getId() {
		return "feederswap_id";
	}

	@Override
	public void reset() {

	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		// Each cast below assumes the panel still has the TitledBorder built in initGui; a border
		// of another kind would throw ClassCastException here.
		this.enableCheckBox.setText(stringMgr.getString("tiltrot.tabs.feederswap.enabledcheckbox"));
		((TitledBorder) inputPanel.getBorder()).setTitle(stringMgr.getString("tiltrot.tabs.feederswap.inputborder"));
		((TitledBorder) activePanel.getBorder()).setTitle(stringMgr.getString("tiltrot.tabs.feederswap.activeborder"));
		((TitledBorder) inActivePanel.getBorder()).setTitle(stringMgr
				.getString("tiltrot.tabs.feederswap.inactiveborder"));
		((TitledBorder) feederDirectionPanel.getBorder()).setTitle(stringMgr.getString("tiltrot.tabs.feederswap.directionBorderTitle"));

		activeLabelUser.setText(stringMgr.getString("tiltrot.tabs.feederswap.user"));
		activeLabelTool.setText(stringMgr.getString("tiltrot.tabs.feederswap.tool"));
		inActiveLabelUser.setText(stringMgr.getString("tiltrot.tabs.feederswap.user"));
		inActiveLabelTool.setText(stringMgr.getString("tiltrot.tabs.feederswap.tool"));
		// The input labels are set literally rather than looked up, so they read the same in every
		// language.
		ld2RadioButton.setText("LD2");
		rd2RadioButton.setText("RD2");
		invertFeederDirectionCheckbox.setText(stringMgr.getString("tiltrot.tabs.feederswap.invertDirectionAfterSwap"));

	}

	@Override
	public void focusChanged(boolean hasFocus) {
	}

	/**
	 * Single handler for all editable controls. It compares the event source by identity against
	 * each field and makes one controller call; a source that matches none is ignored.
	 */
	private final class FeederSwapAction extends AbstractAction {

		private static final long serialVersionUID = -350776149990202439L;

		@Override
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == enableCheckBox) {
				controller.setEnabled(enableCheckBox.isSelected());

			} else if (evt.getSource() == activeComboBoxUser) {
				// getSelectedIndex is -1 when the box has no selection, and that value is passed
				// on unchanged.
				controller.setActiveUser(activeComboBoxUser.getSelectedIndex());
			} else if (evt.getSource() == activeComboBoxTool) {
				controller.setActiveTool(activeComboBoxTool.getSelectedIndex());
			} else if (evt.getSource() == inActiveComboBoxUser) {
				controller.setInActiveUser(inActiveComboBoxUser.getSelectedIndex());
			} else if (evt.getSource() == inActiveComboBoxTool) {
				controller.setInActiveTool(inActiveComboBoxTool.getSelectedIndex());
			} else if (evt.getSource() == ld2RadioButton) {
				controller.setInputLd2(ld2RadioButton.isSelected());
			} else if (evt.getSource() == rd2RadioButton) {
				// Both radio buttons feed one setting: selecting RD2 sends setInputLd2(false), and
				// selecting LD2 sends true.
				controller.setInputLd2(!rd2RadioButton.isSelected());
			} else if(evt.getSource() == invertFeederDirectionCheckbox){
				// The check box is the inverse of direction A. Checked sends setDirectionA(false)
				// and unchecked sends true, matching setDirectionA below.
				controller.setDirectionA(!invertFeederDirectionCheckbox.isSelected());
			}
		}
	}

	@Override
	public void setComboBoxContent(ComboxIdentifier id, String[] items, int selectedIndex) {
		// An id with no matching case leaves box null, and the call then does nothing.
		JComboBox box = null;

		switch (id) {
		case TOOL_ACTIVE:
			box = activeComboBoxTool;
			break;
		case TOOL_INACTIVE:
			box = inActiveComboBoxTool;
			break;
		case USER_ACTIVE:
			box = activeComboBoxUser;
			break;
		case USER_INACTIVE:
			box = inActiveComboBoxUser;
			break;
		}

		if (box != null) {
			box.setModel(new DefaultComboBoxModel<String>(items));
			// Each call replaces the items with a new model. setSelectedIndex accepts -1 to clear
			// the selection and throws IllegalArgumentException for an index outside the new
			// items. JComboBox notifies its action listeners when a selection is set, so this
			// update also reaches FeederSwapAction and the controller.
			box.setSelectedIndex(selectedIndex);
		}
	}

	@Override
	public void setInputSelectionLd2(boolean LD2) {
		// setSelected on a button fires no ActionEvent, so this does not loop back through
		// FeederSwapAction. Setting both buttons keeps the pair consistent.
		this.ld2RadioButton.setSelected(LD2);
		this.rd2RadioButton.setSelected(!LD2);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Sets the check box's checked state, not its enabled state, which
		// setPossibilityToEditSettings governs. rdbtnActive and feederDirectionPanel are left as
		// they are.
		this.enableCheckBox.setSelected(enabled);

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

		invertFeederDirectionCheckbox.setEnabled(enabled);
	}

	@Override
	public void setActive(boolean enabled) {
		this.rdbtnActive.setSelected(enabled);

	}

	@Override
	public void setDirectionA(boolean directionAfterSwapIsA) {
		// Stored inverted: a check mark means the direction after the swap is not A.
		this.invertFeederDirectionCheckbox.setSelected(!directionAfterSwapIsA);
		
	}

	@Override
	public void showInputSelection(final boolean feederSwapOldInputSelectionIsEnabled) {
		// The visibility change is posted to the Swing event thread, so this may be called from
		// any thread and takes effect later. The other setters change components directly on the
		// caller's thread.
		SwingUtilities.invokeLater( new Runnable(){
			public void run(){
				inputPanel.setVisible(feederSwapOldInputSelectionIsEnabled);
			}
		});
	}
}
