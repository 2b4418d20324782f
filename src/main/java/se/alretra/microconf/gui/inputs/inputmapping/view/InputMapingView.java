/*
 * Swing panel that assigns functions to joystick inputs, with a driver selector bar on top, left
 * and right columns of function combo boxes and inversion check boxes, and a layered joystick
 * picture in the middle. The controller pushes state in through the listener callbacks. Most of
 * them queue their widget updates on the event dispatch thread, and those that swap combo models
 * or selections raise autoChange so that actionPerformed ignores the events they cause. User edits
 * reach actionPerformed, which finds the input behind the source widget in one of the BiMaps and
 * forwards the choice to the controller. Selectable-function lists stored by the Selectable
 * callbacks are reused later when a single input's combo is rebuilt.
 */
package se.alretra.microconf.gui.inputs.inputmapping.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IInputMapingControllerInerface;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.util.BiMap;
import se.alretra.microconf.system.util.UiUtils;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Serves as the ActionListener for every button, combo box and check box it creates, and also
 * listens for language switches and controller updates.
 */
public class InputMapingView extends JPanel implements LanguageManager.ILanguageListener, IView, IIntutmapingViewControllerListener, ActionListener{
	private static final long serialVersionUID = 8557041763934483732L;
	/**
	 * Width in pixels given to every main function combo box, both through UiUtils.setWidth and as
	 * its maximum width; shift boxes use a fixed 75 by 20 preferred size instead.
	 */
	private static final int COMBO_MAX_WIDTH = 110;
	/**
	 * Number of named joystick image sets; the clamp in actionPerformed allows one more,
	 * NUM_JOYSTICKS + 1 = 7, which is also the upper bound in loadMappingImages.
	 */
	private static final int NUM_JOYSTICKS = 6;
	/**
	 * Image set loaded when the controller reports a joystick type change; 7 is the highest set
	 * loadMappingImages accepts.
	 */
	protected static final int DEFAULT_IMAGE_INDEX = 7;
	private static MicroLogger log = MicroLogger.getLogger();
	private final ButtonGroup mappingDriverGroup = new ButtonGroup();
	private JRadioButton mappingDriver1Btn;
	private JRadioButton mappingDriver2Btn;
	private JRadioButton mappingDriver3Btn;
	private JRadioButton mappingDriverShearBtn;

	private JLabel mappingJoystickImageBg;
	/**
	 * One hidden overlay label per input constant, stacked above the background and toggled by the
	 * visual-feedback setters.
	 */
	private final Map<AnalogInputTypes, JLabel> mappingJoystickAnalogImageOverlays = new HashMap<AnalogInputTypes, JLabel>();
	private final Map<DigitalInputTypes, JLabel> mappingJoystickDigitalImageOverlays = new HashMap<DigitalInputTypes, JLabel>();
	/**
	 * Pairs each analog function combo with the input it configures, so actionPerformed can get
	 * the input from the event source and controller callbacks can get the combo from the input.
	 */
	private final BiMap<JComboBox,AnalogInputTypes> analogInputComboBoxBiMap = new BiMap<JComboBox,AnalogInputTypes>();
	private final BiMap<JComboBox,DigitalInputTypes> comboBoxDigitalInputBiMap = new BiMap<JComboBox,DigitalInputTypes>();
	/**
	 * Shift combos are keyed by the digital input they sit under, but they offer analog functions.
	 */
	private final BiMap<JComboBox,DigitalInputTypes> comboBoxAnalogShiftInputBiMap = new BiMap<JComboBox,DigitalInputTypes>();
	/**
	 * Object-typed because it holds check boxes for both analog and digital inputs;
	 * actionPerformed tells the two apart with instanceof, and the setters cast the key back to
	 * JCheckBox.
	 */
	private final BiMap<Object,Object> inversionCheckBoxFunctionBiMap = new BiMap<Object, Object>();
	private JLabel leftInvLabel;
	private JLabel rightInvLabel;
	/**
	 * Index of the image set on screen; it is 0 until the first loadMappingImages call and is
	 * clamped to 1..7 from then on.
	 */
	private int joystickSet;
	private JLabel toollockLabel;
	private JLabel toollockMenuLabel;
	IInputMapingControllerInerface controller;
	/**
	 * True while a queued controller update is changing combo models or selections, so
	 * actionPerformed drops the events those changes fire instead of sending them back to the
	 * controller. It is set in invokeLater runnables and read in actionPerformed, both on the
	 * event dispatch thread.
	 */
	private boolean autoChange;
	
	/**
	 * Last lists pushed by the controller; SelectedAnalogFunctionChanged and
	 * SelectedDigitalFunctionChanged rebuild a single box from them. Both lists start empty.
	 */
	List<AnalogFunctionTypes> selectableAnalogFunctions = new ArrayList<AnalogFunctionTypes>();
	List<DigitalFunctionTypes> selectableDigitalFunctions = new ArrayList<DigitalFunctionTypes>();

	public InputMapingView(IInputMapingControllerInerface controller) {
		// setupDriverSelection must run first because it installs the four-column MigLayout that
		// the left panel (cell 0 1), image panel (cell 2 1) and right panel (cell 3 1) are added
		// into. languageChanged needs all labels and buttons to exist already.
		setupDriverSelection();
		setupLeftPanel();
		setupRightPanel();
		setupMappingImages();
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
		// The controller is stored only after every widget has been built and wired to this class
		// as its ActionListener.
		this.controller = controller; 
	}

	/**
	 * Runs once from the constructor and again on each language switch. Only static captions are
	 * set here; combo items are translated at paint time by ItemRenderer.
	 */
	public void languageChanged(StringManager stringMgr) {
		leftInvLabel.setText(stringMgr.getString("inputmapping.inversion"));
		rightInvLabel.setText(stringMgr.getString("inputmapping.inversion"));

		mappingDriver1Btn.setText(stringMgr.getString("inputmapping.driver1.text"));
		mappingDriver2Btn.setText(stringMgr.getString("inputmapping.driver2.text"));
		mappingDriver3Btn.setText(stringMgr.getString("inputmapping.driver3.text"));
		mappingDriverShearBtn.setText(stringMgr.getString("inputmapping.shear.text"));
		// With the tool-lock menu-login option on, the tool-lock caption ends in a slash and the
		// label beneath it shows the menu-login text, so both read as one two-line caption.
		// Otherwise the second label is blanked so no text from an earlier state stays behind.
		if (Version.isEnabledToollockMenuLogin()) {
			toollockLabel.setText(stringMgr.getString("inputmapping.toollock") + "/");
			toollockMenuLabel.setText(stringMgr.getString("functions.menulogin"));
		}else {
			toollockLabel.setText(stringMgr.getString("inputmapping.toollock"));
			toollockMenuLabel.setText("");
		}
		formatJoystickName(joystickSet, stringMgr);
	}

	/**
	 * Looks up inputmapping.joystick.type<set> for sets 1 to 6 (set 3 gives
	 * inputmapping.joystick.type3), and the typeunknown key for any other set, including 0 before
	 * the first load and the default set 7.
	 */
	private void formatJoystickName(int set, StringManager stringMgr) {
		if (set >= 1 && set <= NUM_JOYSTICKS)
			stringMgr.getString("inputmapping.joystick.type" + set);
		else
			stringMgr.getString("inputmapping.joystick.typeunknown");
	}

	private void setupMappingImages() {
		JPanel mappingImagePanel = new JPanel();
		// Takes the middle, growing column of the main layout; row 0 of this panel holds the
		// layered picture.
		add(mappingImagePanel, "cell 2 1,grow");
		mappingImagePanel.setLayout(new MigLayout("ins 0,gap 0", "[grow,center]", "[grow,fill][center]"));

		JLayeredPane mappingJoystickImagePane = new JLayeredPane();
		mappingImagePanel.add(mappingJoystickImagePane, "cell 0 0,growx,aligny center");

		//Images
		mappingJoystickImageBg = new JLabel("");
		mappingJoystickImageBg.setHorizontalAlignment(SwingConstants.CENTER);
		mappingJoystickImageBg.setVerticalAlignment(SwingConstants.CENTER);
		// JLayeredPane has no layout manager, so the background and every overlay below are given
		// an explicit 600 by 470 size, or they would not be painted.
		mappingJoystickImageBg.setSize(600, 470);
		// The background sits on layer 1, below every overlay.
		mappingJoystickImagePane.add(mappingJoystickImageBg, Integer.valueOf(1));
		// Overlays take consecutive layers from 2 upward, analog inputs first and digital inputs
		// after them. Each overlay therefore paints over the background and over every overlay
		// added before it.
		int layerLevel = 2;

		for (AnalogInputTypes i : AnalogInputTypes.values()) {
			JLabel layerImg = new JLabel("");
			layerImg.setSize(600, 470);
			layerImg.setHorizontalAlignment(SwingConstants.CENTER);
			layerImg.setVerticalAlignment(SwingConstants.CENTER);
			// Overlays start hidden; only the visual-feedback setters show them.
			layerImg.setVisible(false);
			mappingJoystickImagePane.add(layerImg, Integer.valueOf(layerLevel));
			mappingJoystickAnalogImageOverlays.put(i, layerImg);
			layerLevel++;
		}

		for (DigitalInputTypes i : DigitalInputTypes.values()) {
			JLabel layerImg = new JLabel("");
			layerImg.setSize(600, 470);
			layerImg.setHorizontalAlignment(SwingConstants.CENTER);
			layerImg.setVerticalAlignment(SwingConstants.CENTER);
			layerImg.setVisible(false);
			mappingJoystickImagePane.add(layerImg, Integer.valueOf(layerLevel));
			mappingJoystickDigitalImageOverlays.put(i, layerImg);
			layerLevel++;
		}
	}

	/**
	 * Clamps the requested set to 1..7 (0 becomes 1, 9 becomes 7), stores it, then loads the
	 * background and overlay icons from the joystick_s<set> resource folder.
	 */
	private void loadMappingImages(int set) {
		this.joystickSet = set;
		if(joystickSet<=1) this.joystickSet=1;
		if(joystickSet>=7) this.joystickSet=7;
		// An absolute classpath path, so it resolves the same whether it is looked up through this
		// class or through Main.
		String path = "/se/alretra/microconf/images/joystick_s" + this.joystickSet + "/";
		mappingJoystickImageBg.setIcon(new ImageIcon(InputMapingView.class.getResource(path + "bg.png")));
		for (AnalogInputTypes i : AnalogInputTypes.values()) {
			JLabel l = mappingJoystickAnalogImageOverlays.get(i);
			// The file name is the constant's string form plus .png. When no such file exists, the
			// analog overlay keeps whatever icon it had before.
			URL res = Main.class.getResource(path + i + ".png");
			if (null != res) {
				l.setIcon(new ImageIcon(res));
			}
		}
		for (DigitalInputTypes i : DigitalInputTypes.values()) {
			JLabel l = mappingJoystickDigitalImageOverlays.get(i);
			URL res = Main.class.getResource(path + i + ".png");
			if (null != res) {
				l.setIcon(new ImageIcon(res));
			} else {
				l.setIcon(null);
			}
		}

		formatJoystickName(joystickSet, LanguageManager.getLanguage());
	}

	private void setupDriverSelection() {
		// Columns 0 and 3 hold the 150 px side panels, column 1 is a 10 px gap and column 2 grows
		// with the image. Row 0 is the driver bar spanning all four columns, and row 1 grows.
		setLayout(new MigLayout("gap 0,ins 0", "[150px][10px][354.00,grow,fill][150px]", "[][grow,fill]"));
		JPanel mappingDriverSelection = new JPanel();
		add(mappingDriverSelection, "cell 0 0 4 1,alignx center");
		mappingDriverSelection.setLayout(new MigLayout("ins 0,gap 0", "[]", "[]"));

		JPanel driverPanel = new JPanel();
		mappingDriverSelection.add(driverPanel, "cell 0 0,grow");
		driverPanel.setLayout(new MigLayout("ins 0", "[][][][]", "[]"));

		mappingDriver1Btn = new JRadioButton();
		mappingDriver1Btn.addActionListener(this);
		
		driverPanel.add(mappingDriver1Btn, "cell 0 0,alignx left,aligny top");
		// The commands D1, D2, D3 and SH become user indices 0 to 3 in actionPerformed.
		mappingDriver1Btn.setActionCommand("D1");
		// The group keeps at most one driver selected at a time.
		mappingDriverGroup.add(mappingDriver1Btn);

		mappingDriver2Btn = new JRadioButton();
		mappingDriver2Btn.addActionListener(this);
		driverPanel.add(mappingDriver2Btn, "cell 1 0,alignx left,aligny top");
		mappingDriver2Btn.setActionCommand("D2");
		// Starts disabled; numberOfUsersChanged enables it when the controller reports at least
		// one extra user.
		mappingDriver2Btn.setEnabled(false);
		mappingDriverGroup.add(mappingDriver2Btn);

		
		mappingDriver3Btn = new JRadioButton();
		mappingDriver3Btn.addActionListener(this);
		driverPanel.add(mappingDriver3Btn, "cell 2 0,alignx left,aligny top");
		mappingDriver3Btn.setActionCommand("D3");
		mappingDriver3Btn.setEnabled(false);
		mappingDriverGroup.add(mappingDriver3Btn);
		
		mappingDriverShearBtn = new JRadioButton();
		mappingDriverShearBtn.addActionListener(this);
		driverPanel.add(mappingDriverShearBtn, "cell 3 0,alignx left,aligny top");
		mappingDriverShearBtn.setActionCommand("SH");
		// Enabled only through setDoublefeederEnabled.
		mappingDriverShearBtn.setEnabled(false);
		mappingDriverGroup.add(mappingDriverShearBtn);

	}

	private void setupRightPanel() {
		JPanel mappingRightJoystickPanel = new JPanel();
		// Rows 1, 3 and 4 hold RA1 to RA3, rows 5, 7 and 9 hold RD1 to RD3, and rows 6, 8 and 10
		// hold the shift box under each digital combo. Column 2 holds the inversion check boxes.
		mappingRightJoystickPanel.setLayout(new MigLayout("", "[80px][grow,fill][20px]", "[50px,bottom][60px,top][fill][60px,top][75px,top][top][40px,top][top][35px,top][top][]"));
		add(mappingRightJoystickPanel, "cell 3 1,alignx left,growy");
		JComboBox box;
		JCheckBox checkBox;
		JComboBox shiftBox;
		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		rightInvLabel = new JLabel();
		mappingRightJoystickPanel.add(rightInvLabel, "cell 0 0 3 1,alignx right");
		box.setActionCommand("AnalogInputSelection");
		// Registering the box lets actionPerformed turn its events into RA1, and lets
		// SelectedAnalogFunctionChanged find it again from RA1.
		analogInputComboBoxBiMap.put(box, AnalogInputTypes.RA1);
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		mappingRightJoystickPanel.add(box, "cell 0 1 2 1");
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		// The check box shares its combo's row and stands for the same input.
		inversionCheckBoxFunctionBiMap.put(checkBox, AnalogInputTypes.RA1);
		mappingRightJoystickPanel.add(checkBox, "cell 2 1,alignx right");
		
		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("AnalogInputSelection");
		analogInputComboBoxBiMap.put(box, AnalogInputTypes.RA2);
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		mappingRightJoystickPanel.add(box, "cell 0 3 2 1");
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, AnalogInputTypes.RA2);
		mappingRightJoystickPanel.add(checkBox, "cell 2 3,alignx right");
		
		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("AnalogInputSelection");
		analogInputComboBoxBiMap.put(box, AnalogInputTypes.RA3);
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		mappingRightJoystickPanel.add(box, "cell 0 4 2 1");
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, AnalogInputTypes.RA3);
		mappingRightJoystickPanel.add(checkBox, "cell 2 4,alignx right");
	
		// Digital inversion check boxes sit on the rows of the digital combos they belong to.
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, DigitalInputTypes.RD1);
		mappingRightJoystickPanel.add(checkBox, "cell 2 5,alignx center");
	
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, DigitalInputTypes.RD2);
		mappingRightJoystickPanel.add(checkBox, "cell 2 7,alignx center");
		
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, DigitalInputTypes.RD3);
		mappingRightJoystickPanel.add(checkBox, "cell 2 9,alignx center");

		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("DigitalInputSelection");
		comboBoxDigitalInputBiMap.put(box, DigitalInputTypes.RD1);
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		mappingRightJoystickPanel.add(box, "cell 0 5 2 1");
		

		// Shift box under RD1's combo. It is keyed by RD1 but filled with analog functions by
		// SelectableShiftunctionsChanged.
		shiftBox = new JComboBox();
		shiftBox.setRenderer(new ItemRenderer());
		shiftBox.addActionListener(this);
		shiftBox.setActionCommand("AnalogShiftInputSelection");
		comboBoxAnalogShiftInputBiMap.put(shiftBox, DigitalInputTypes.RD1);
		shiftBox.setPreferredSize(new Dimension(75, 20));
		mappingRightJoystickPanel.add(shiftBox, "cell 0 6,alignx left");

		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("DigitalInputSelection");
		comboBoxDigitalInputBiMap.put(box, DigitalInputTypes.RD2);
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		mappingRightJoystickPanel.add(box, "cell 0 7 2 1");
		
		shiftBox = new JComboBox();
		shiftBox.setRenderer(new ItemRenderer());
		shiftBox.addActionListener(this);
		shiftBox.setActionCommand("AnalogShiftInputSelection");
		comboBoxAnalogShiftInputBiMap.put(shiftBox, DigitalInputTypes.RD2);
		shiftBox.setPreferredSize(new Dimension(75, 20));
		mappingRightJoystickPanel.add(shiftBox, "cell 0 8,alignx left");
		
		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("DigitalInputSelection");
		// RD3's combo is kept apart: the safe-button callback skips it, and it gets its own list
		// from SelectableDigitalFunctionsChangedForUnSafeButtons.
		comboBoxDigitalInputBiMap.put(box, DigitalInputTypes.RD3);
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		mappingRightJoystickPanel.add(box, "cell 0 9 2 1");

		shiftBox = new JComboBox();
		shiftBox.setRenderer(new ItemRenderer());
		shiftBox.addActionListener(this);
		shiftBox.setActionCommand("AnalogShiftInputSelection");
		comboBoxAnalogShiftInputBiMap.put(shiftBox, DigitalInputTypes.RD3);
		shiftBox.setPreferredSize(new Dimension(75, 20));
		mappingRightJoystickPanel.add(shiftBox, "cell 0 10,alignx left");
		}

	private void setupLeftPanel() {
		JPanel mappingLeftJoystickPanel = new JPanel();
		// Mirrors the right panel, with check boxes in column 0. Rows 1 to 3 hold LA1 to LA3, rows
		// 4 and 6 hold LD1 and LD2 with their shift boxes at rows 5 and 7, and rows 8 and 9 hold
		// the tool-lock captions.
		mappingLeftJoystickPanel.setLayout(new MigLayout("", "[20px][-26.00,grow,fill][80px,grow]", "[50px,bottom][60px,top][60px,top][75px,top][top][40px,top][top][35px,top][][][top]"));
		add(mappingLeftJoystickPanel, "cell 0 1");
		JComboBox box;
		JCheckBox checkBox;
		JComboBox shiftBox;
		leftInvLabel = new JLabel();
		mappingLeftJoystickPanel.add(leftInvLabel, "cell 0 0 3 1,alignx left");
		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("AnalogInputSelection");
		analogInputComboBoxBiMap.put(box, AnalogInputTypes.LA1);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		mappingLeftJoystickPanel.add(box, "cell 1 1 2 1");
		
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, AnalogInputTypes.LA1);
		mappingLeftJoystickPanel.add(checkBox, "cell 0 1,alignx center");
		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("AnalogInputSelection");
		analogInputComboBoxBiMap.put(box, AnalogInputTypes.LA2);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		mappingLeftJoystickPanel.add(box, "cell 1 2 2 1");
		
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, AnalogInputTypes.LA2);
		mappingLeftJoystickPanel.add(checkBox, "cell 0 2,alignx center");
		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("AnalogInputSelection");
		analogInputComboBoxBiMap.put(box, AnalogInputTypes.LA3);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		mappingLeftJoystickPanel.add(box, "cell 1 3 2 1");
	
		
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, AnalogInputTypes.LA3);
		mappingLeftJoystickPanel.add(checkBox, "cell 0 3,alignx center");
		
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, DigitalInputTypes.LD1);
		mappingLeftJoystickPanel.add(checkBox, "cell 0 4,alignx center");
		
		checkBox = new JCheckBox("");
		checkBox.addActionListener(this);
		checkBox.setActionCommand("Invert");
		inversionCheckBoxFunctionBiMap.put(checkBox, DigitalInputTypes.LD2);
		mappingLeftJoystickPanel.add(checkBox, "cell 0 6,alignx center");
		
		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("DigitalInputSelection");
		comboBoxDigitalInputBiMap.put(box, DigitalInputTypes.LD1);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		mappingLeftJoystickPanel.add(box, "cell 1 4 2 1");
		

		shiftBox = new JComboBox();
		shiftBox.setRenderer(new ItemRenderer());
		shiftBox.addActionListener(this);
		shiftBox.setActionCommand("AnalogShiftInputSelection");
		comboBoxAnalogShiftInputBiMap.put(shiftBox, DigitalInputTypes.LD1);
		shiftBox.setPreferredSize(new Dimension(75, 20));
		mappingLeftJoystickPanel.add(shiftBox, "cell 2 5,alignx right");
		
		
		box = new JComboBox();
		box.setRenderer(new ItemRenderer());
		box.addActionListener(this);
		box.setActionCommand("DigitalInputSelection");
		comboBoxDigitalInputBiMap.put(box, DigitalInputTypes.LD2);
		box.setMaximumSize(new Dimension(COMBO_MAX_WIDTH, Short.MAX_VALUE));
		UiUtils.setWidth(box, COMBO_MAX_WIDTH);
		mappingLeftJoystickPanel.add(box, "cell 1 6 2 1");
		
		shiftBox = new JComboBox();
		shiftBox.setRenderer(new ItemRenderer());
		shiftBox.addActionListener(this);
		shiftBox.setActionCommand("AnalogShiftInputSelection");
		comboBoxAnalogShiftInputBiMap.put(shiftBox, DigitalInputTypes.LD2);
		shiftBox.setPreferredSize(new Dimension(75, 20));
		mappingLeftJoystickPanel.add(shiftBox, "cell 2 7,alignx right");
		
		// Texts come from languageChanged; right alignment lines them up with the combos above.
		toollockLabel = new JLabel("");
		toollockLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		mappingLeftJoystickPanel.add(toollockLabel, "cell 1 8 2 1");
		toollockMenuLabel = new JLabel("");
		toollockMenuLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		mappingLeftJoystickPanel.add(toollockMenuLabel, "cell 1 9 2 1");
	}

	public JComponent getComponent() {
		return this;
	}

	public String getTitle() {
		return "input.tabs.mapping";
	}

	public String getId() {
		return "inputMaping";
	}

	public void reset() {
	}

	/**
	 * Replaces the items of every analog combo and stores the list for later single-box rebuilds.
	 * Each box gets its own model because a shared DefaultComboBoxModel would share one selected
	 * item, so choosing a function in one box would change them all.
	 */
	public void SelectableAnalogFunctionsChanged(final List<AnalogFunctionTypes> functions) {
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				selectableAnalogFunctions = functions; 
				autoChange = true;
				for (JComboBox box: analogInputComboBoxBiMap.keys()) {
					// A DefaultComboBoxModel built from a non-empty array starts with its first
					// element selected, so each box shows the first function until
					// SelectedAnalogFunctionChanged sets the real one.
					DefaultComboBoxModel boxModel = new DefaultComboBoxModel(functions.toArray());
					box.setModel(boxModel);
				}
				autoChange = false;
			}
		});
		
	}

	/**
	 * Works like the analog version for the digital combos, except for RD3's combo, which is
	 * filled only from the unsafe-button list.
	 */
	public void SelectableDigitalFunctionsChangedForSafeButtons(final List<DigitalFunctionTypes> functions) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				selectableDigitalFunctions = functions; 
				autoChange = true;
				for (JComboBox box: comboBoxDigitalInputBiMap.keys()) {
					if (box == comboBoxDigitalInputBiMap.getKeyForValue(DigitalInputTypes.RD3)) 
						continue;
					DefaultComboBoxModel boxModel = new DefaultComboBoxModel(functions.toArray());
					box.setModel(boxModel);
				}
				autoChange = false;
			}
		});
		
	}
	/**
	 * Rebuilds only RD3's combo from the unsafe-button list; SelectedDigitalFunctionChanged later
	 * keeps this model instead of replacing it.
	 */
	public void SelectableDigitalFunctionsChangedForUnSafeButtons(final List<DigitalFunctionTypes> functions) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JComboBox box = comboBoxDigitalInputBiMap.getKeyForValue(DigitalInputTypes.RD3);
				DefaultComboBoxModel boxModel = new DefaultComboBoxModel(functions.toArray());
				box.setModel(boxModel);
			}
		});
	}

	/**
	 * Refills every shift box, then restores each one's selection by asking the controller for the
	 * function currently assigned to that box's digital input, since a fresh model would otherwise
	 * select its first item. Unlike the other lists, this one is not stored.
	 */
	public void SelectableShiftunctionsChanged(final List<AnalogFunctionTypes> functions) {
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				autoChange = true;
				for (JComboBox box : comboBoxAnalogShiftInputBiMap.keys()) {
					DefaultComboBoxModel boxModel = new DefaultComboBoxModel(functions.toArray());
					box.setModel(boxModel);
					box.setSelectedItem(controller.getSelectedShiftlFunction(comboBoxAnalogShiftInputBiMap.getValueForKey(box)));
				}
				autoChange = false;
			}
		});
		
	}

	/**
	 * Rebuilds one analog combo from the stored list so the reported function can be shown even
	 * when it is no longer selectable. For a list [A, B] and function C, the model becomes [A, B,
	 * C] with C selected. The enabled flag applies to both the combo and its inversion check box.
	 */
	public void SelectedAnalogFunctionChanged(final AnalogInputTypes analogInput, final AnalogFunctionTypes function, final boolean enabled) {
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				autoChange = true;
				JComboBox box = analogInputComboBoxBiMap.getKeyForValue(analogInput);
				DefaultComboBoxModel boxModel = new DefaultComboBoxModel(selectableAnalogFunctions.toArray());
				box.setModel(boxModel);
				if(!selectableAnalogFunctions.contains(function)) boxModel.addElement(function);
				box.setSelectedItem(function);
				box.setEnabled(enabled);
				((JCheckBox) inversionCheckBoxFunctionBiMap.getKeyForValue(analogInput)).setEnabled(enabled);
				autoChange = false;
			}
		});
		
	}

	public void SelectedDigitalFunctionChanged(final DigitalInputTypes digitalInput, final DigitalFunctionTypes function, final boolean enabled) {
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				autoChange = true;
				JComboBox box = comboBoxDigitalInputBiMap.getKeyForValue(digitalInput);
				// RD3's combo keeps the model from the unsafe-button list, and only its selection
				// and enabled state change. Other combos are rebuilt as in the analog case, with
				// the function appended when it is missing from the stored list.
				if(box != comboBoxDigitalInputBiMap.getKeyForValue(DigitalInputTypes.RD3)){
					DefaultComboBoxModel boxModel = new DefaultComboBoxModel(selectableDigitalFunctions.toArray());
					box.setModel(boxModel);
					if(!selectableDigitalFunctions.contains(function)) boxModel.addElement(function);
				}
				box.setSelectedItem(function);
				box.setEnabled(enabled);
				autoChange = false;
			}
		});
		
	}

	/**
	 * Only selects the function in the shift box of the given digital input; the box's items come
	 * from SelectableShiftunctionsChanged.
	 */
	public void SelectedShiftFunctionsChanged(final DigitalInputTypes digitalInput, final AnalogFunctionTypes function) {
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				autoChange = true;
				System.err.println(digitalInput);
				comboBoxAnalogShiftInputBiMap.getKeyForValue(digitalInput).setSelectedItem(function);
				autoChange = false;
			}
		});
		
	}

	/**
	 * Maps index 0, 1, 2 and 3 to driver 1, driver 2, driver 3 and shear; any other index leaves
	 * the selection as it is. setSelected fires no ActionEvent, so nothing is sent back to the
	 * controller.
	 */
	public void SelectedUserChanged(final int userIndex) {
		EventQueue.invokeLater(new Runnable() {	
			public void run() {
				autoChange = true;
				switch (userIndex) {
				case 0:
					mappingDriver1Btn.setSelected(true);
					break;
				case 1:
					mappingDriver2Btn.setSelected(true);
					break;
				case 2:
					mappingDriver3Btn.setSelected(true);
					break;
				case 3:
					mappingDriverShearBtn.setSelected(true);
					break;
				default:
					break;
				}
				autoChange = false;
			}
		});
	}

	/**
	 * Disables both extra driver buttons first, then re-enables by count. 2 falls through and
	 * enables D3 and D2, 1 enables D2 only, and 0 or any other value leaves both disabled. Driver
	 * 1 is never touched here, and the shear button is governed by setDoublefeederEnabled.
	 */
	public void numberOfUsersChanged(final int numberOfUsers) {
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				mappingDriver2Btn.setEnabled(false);
				mappingDriver3Btn.setEnabled(false);
				switch (numberOfUsers) {
				case 2:
					mappingDriver3Btn.setEnabled(true);
				case 1:
					mappingDriver2Btn.setEnabled(true);
					break;
				default:
					break;
				}
			}
		});
		
	}

	/**
	 * Always loads image set DEFAULT_IMAGE_INDEX, which is 7.
	 */
	public void SelectedJoystickTypeChanged(final int joystickIndex) {
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				loadMappingImages(DEFAULT_IMAGE_INDEX);
			}
		});
		
	}

	/**
	 * Here "enabled" controls visibility, not the check box's enabled state. setSelected fires no
	 * ActionEvent, so setting the tick does not reach the controller.
	 */
	public void enableAnalogInversionBox(final AnalogInputTypes input, final boolean enabled, final boolean isSelected) {	
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JCheckBox box = (JCheckBox) inversionCheckBoxFunctionBiMap.getKeyForValue(input);
				box.setVisible(enabled);
				box.setSelected(isSelected);
			}
		});
			
	}

	/**
	 * Same as the analog variant, for a digital input's check box.
	 */
	public void enableDigitalInversionBox(final DigitalInputTypes input, final boolean enabled, final boolean isSelected) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JCheckBox box = (JCheckBox) inversionCheckBoxFunctionBiMap.getKeyForValue(input);
				box.setVisible(enabled);
				box.setSelected(isSelected);
			}
		});
		
	}

	/**
	 * Shows or hides the shift box under a digital input.
	 */
	public void enableShiftBox(final DigitalInputTypes input, final boolean enabled) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JComboBox comboBox = comboBoxAnalogShiftInputBiMap.getKeyForValue(input);
				comboBox.setVisible(enabled);
			}
		});
		
	}

	/**
	 * Sets the tick only; as with the other setSelected calls, no ActionEvent is fired.
	 */
	public void analogInversionStateChanged(final AnalogInputTypes input, final boolean state) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JCheckBox checkBox = (JCheckBox) inversionCheckBoxFunctionBiMap.getKeyForValue(input);
				checkBox.setSelected(state);
			}
		});
		
	}

	/**
	 * Shows or hides a digital input's overlay on the joystick picture. The label keeps the icon
	 * from the last loadMappingImages call, which may be none.
	 */
	public void setDigitalVisualFeedback( final DigitalInputTypes input, final boolean state) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				mappingJoystickDigitalImageOverlays.get(input).setVisible(state);
			}
		});
		
	}

	/**
	 * Shows or hides an analog input's overlay on the joystick picture.
	 */
	public void setAnalogVisualFeedback( final AnalogInputTypes input, final boolean state) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				mappingJoystickAnalogImageOverlays.get(input).setVisible(state);
			}
		});
	}
	
	
	
	/**
	 * Each event not suppressed by autoChange first clamps joystickSet to 1..7, tells the
	 * controller the selected set and reloads the images, and only then does the command decide
	 * what else is sent. For example, picking a function in LA2's combo sends selectJoystick with
	 * the current set, then setAnalogFunction(LA2, the chosen function).
	 */
	public void actionPerformed(final ActionEvent event) {
		// Drops events fired while a controller update is changing the widgets.
		if (autoChange)
			return;
		if ("PREV".equals(event.getActionCommand())) {
			joystickSet--;
		} else if ("NEXT".equals(event.getActionCommand())) {
			joystickSet++;
		}
		// The clamp range 1..NUM_JOYSTICKS + 1 matches the range loadMappingImages accepts.
		if (joystickSet < 1)
			joystickSet = 1;
		else if (joystickSet > NUM_JOYSTICKS + 1)
			joystickSet = NUM_JOYSTICKS + 1;
		this.controller.selectJoystick(joystickSet);
		loadMappingImages(joystickSet);
		// Driver radio buttons: the commands D1 to SH become user indices 0 to 3.
		if ("D1".equals(event.getActionCommand())) {
			System.out.println("InputMapingView.actionPerformed() d1");
			this.controller.setSelectedUser(0);
		}else if ("D2".equals(event.getActionCommand())){
			this.controller.setSelectedUser(1);
		}else if ("D3".equals(event.getActionCommand())){
			this.controller.setSelectedUser(2);
		}else if ("SH".equals(event.getActionCommand())){
			this.controller.setSelectedUser(3);
		}
		// The source widget is resolved through the BiMap for its command; the cast holds because
		// these models are built only from AnalogFunctionTypes values.
		if ("AnalogInputSelection".equals(event.getActionCommand())) {
			JComboBox box = (JComboBox) event.getSource();
			AnalogFunctionTypes selectedFunction = (AnalogFunctionTypes) box.getSelectedItem();
			AnalogInputTypes input = analogInputComboBoxBiMap.getValueForKey(box);
			this.controller.setAnalogFunction(input, selectedFunction);
		}
		if ("DigitalInputSelection".equals(event.getActionCommand())) {
			JComboBox box = (JComboBox) event.getSource();
			DigitalFunctionTypes selectedFunction = (DigitalFunctionTypes) box.getSelectedItem();
			DigitalInputTypes input = comboBoxDigitalInputBiMap.getValueForKey(box);
			this.controller.setDigitalFunction(input, selectedFunction);
		}
		// Shift boxes report an analog function for the digital input they sit under.
		if ("AnalogShiftInputSelection".equals(event.getActionCommand())) {
			JComboBox box = (JComboBox) event.getSource();
			AnalogFunctionTypes selectedFunction = (AnalogFunctionTypes) box.getSelectedItem();
			DigitalInputTypes input = comboBoxAnalogShiftInputBiMap.getValueForKey(box);
			this.controller.setShiftFunction(input, selectedFunction);
		}
		// The input object stored for the check box decides whether an analog or a digital
		// inversion is sent, and the new state is the box's checked state after the click.
		if("Invert".equals(event.getActionCommand())) { 
			JCheckBox checkBox = (JCheckBox) event.getSource();
			Object invert = inversionCheckBoxFunctionBiMap.getValueForKey(checkBox);
			if (invert instanceof AnalogInputTypes) {
				System.out.println("InputMapingView.actionPerformed()  " + invert );
				this.controller.setAnalogInversion((AnalogInputTypes) invert, checkBox.isSelected());
			}
			if (invert instanceof DigitalInputTypes) {
				System.out.println("InputMapingView.actionPerformed()  " + invert );
				this.controller.setDigitalInversion((DigitalInputTypes) invert, checkBox.isSelected());
			}
			
		}
		
	}

	/**
	 * Runs on the caller's thread directly, not through invokeLater like the other controller
	 * callbacks.
	 */
	public void setDoublefeederEnabled(final boolean state) {
		mappingDriverShearBtn.setEnabled(state);
	}
	
	/**
	 * Shows function constants by their localized text, looked up by the constant's id in the
	 * current language on each paint. The lists therefore follow a language switch without their
	 * models being rebuilt.
	 */
	public static class ItemRenderer extends BasicComboBoxRenderer {

		private static final long serialVersionUID = 4979137756633780271L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,boolean isSelected, boolean cellHasFocus) {
			// The super call sets the colours, font and default text of the cell; values that are
			// not function constants keep that default text.
			super.getListCellRendererComponent(list, value, index, isSelected,cellHasFocus);
			if (value instanceof AnalogFunctionTypes) {
				AnalogFunctionTypes item = (AnalogFunctionTypes) value;
				setText(LanguageManager.getLanguage().getString(item.getId()));
			} else if (value instanceof DigitalFunctionTypes) {
				DigitalFunctionTypes item = (DigitalFunctionTypes) value;
				setText(LanguageManager.getLanguage().getString(item.getId()));
			}
			return this;
		}
	}

	public void showVolvoBoomLabel(final boolean state) {
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
			}
		});
		
	}
}
