/*
 * Swing panel that lists the configured tools and lets the user add, remove, rename, reorder, pick
 * an image for and select a tool, sending each request to an IToolViewEventListener controller.
 * The controller answers through the IToolCtrlEventListener callbacks (setSelectableTool,
 * selectedToolChanged, setSpeedMaxLimit), which queue their UI work on the event dispatch thread.
 * abstractToolModel holds the tools in list order, and each list row's position maps to a model,
 * except the final "NO TOOL" row. The autoChange flag is raised during these programmatic updates
 * so the list selection listener does not echo them back to the controller. Tool-specific fields
 * live in the injected IToolSettings panel, which also reports straight to the controller.
 */
package se.alretra.microconf.gui.tool.tiltrotor.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.controller.IFocusChangedListener;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.tool.shear.view.ShearToolSettingsPanel;
import se.alretra.microconf.gui.tool.tiltrotor.controller.IToolCtrlEventListener;
import se.alretra.microconf.system.model.tool.IToolSettings;
import se.alretra.microconf.system.model.tool.toolToolModel;
import se.alretra.microconf.system.util.ImageHandler;
import se.alretra.microconf.system.util.Version;

/**
 * Acts as the view (IView), the target of controller events, a focus listener and a language
 * listener, so one instance is both updated by and reports to the same controller.
 */
public class ToolView extends JPanel implements IView, IToolCtrlEventListener, IFocusChangedListener, LanguageManager.ILanguageListener {
	/**
	 * Tools in the same order as the list rows; getSelectedAbsoluteIndex and the selection
	 * listener turn a row position into a tool's absolute index through this list. It is replaced
	 * whole by setSelectableTool.
	 */
	List<toolToolModel> abstractToolModel;
	IToolViewEventListener controller;
	JList list;
	private final JTextField nameTextField;
	/**
	 * True only while selectedToolChanged or setSelectableTool changes the list from code; the
	 * selection listener ignores events while it is set.
	 */
	private boolean autoChange = false;
	private final IToolSettings toolSettingsPanel;
	private final JButton moveDownButton;
	private final JButton moveUpButton;
	private final JButton removeButton;
	private final JButton btnNewButton;
	private final JButton btnSelectImage;
	private final JCheckBox chckbxLimit;
	private final JTextField textFieldLimit;
	private final JPanel limitPanel;
	private final JPanel toolPanel;
	

	public ToolView(final IToolViewEventListener controller, IToolSettings toolSettingsPanel) {
		this.controller = controller;
		this.toolSettingsPanel = toolSettingsPanel;
		// Hands the controller to the settings panel so its edits bypass this view.
		toolSettingsPanel.setListener(controller);
		// Column 0 holds the tool list, column 1 the name field and action buttons, column 2 the
		// tool settings panel; the list and settings panel span all eight rows.
		setLayout(new MigLayout("", "[180px,shrink 0][99.00][grow]", "[][][][][][28.00][329.00,fill][36.00]"));

		list = new JList();
		add(list, "cell 0 0 1 8,grow");
		list.setCellRenderer(new ImageRenderer());
		list.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate drag events, cleared selections and selection changes made by
				// code.
				if (!e.getValueIsAdjusting() && list.getSelectedIndex() != -1 && !autoChange) {
					try {
						// Selecting the trailing "NO TOOL" row (position equal to the tool count)
						// has no model, so get throws and the catch below reports 255 instead.
						controller.setSelectedTool(abstractToolModel.get(list.getSelectedIndex()).getAbsolutIndex(),toolSettingsPanel.isTiltrotatorToolSettings());
					} catch (Exception ex) {
						controller.setSelectedTool(255, toolSettingsPanel.isTiltrotatorToolSettings());
					}
				}
			}
		});
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		toolPanel = new JPanel();
		add(toolPanel, "cell 2 0 1 8,grow");
		toolPanel.setLayout(new MigLayout("", "[grow][grow]", "[grow][][][][][][][]"));

		toolPanel.add(toolSettingsPanel.getComponent(), "cell 0 0 0 7,grow");

		btnNewButton = new JButton("");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The new tool's name is then selected in the name field so the user can type over
				// it; 12 matches the field's character limit.
				controller.createNewTool("NEW TOOL",toolSettingsPanel.isTiltrotatorToolSettings());
				nameTextField.requestFocusInWindow();
				nameTextField.select(0, 12);
			}
		});

		btnSelectImage = new JButton();
		btnSelectImage.setIcon(ImageHandler.getInstance().getToolImage(0, 64));
		btnSelectImage.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Opens a separate picker window; the main frame is disabled until an image is
				// chosen.
				final JFrame frame = new JFrame("Select image");
				frame.setLocationRelativeTo(Main.getFrame());
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

				// calculate layout
				int width = (int) Math.round(Math.sqrt(ImageHandler.getInstance().getToolImageSize()));
				int height = (int) Math.round(Math.sqrt(ImageHandler.getInstance().getToolImageSize()));
				// The grid is fixed at 6 columns by 4 rows, so at most 24 images appear even if
				// more exist.
				width=6;
				height=4;
				String xlayout = "";
				String ylayout = "";
				for (int i = 0; i < width; i++)
					xlayout += "[]";
				for (int i = 0; i < height; i++)
					ylayout += "[]";
				frame.getContentPane().setLayout(new MigLayout("", xlayout, ylayout));

				for (int i = 0; i < width; i++) {
					for (int j = 0; j < height; j++) {
						// Images fill column by column: column i holds indexes 4i to 4i+3, e.g.
						// i=1, j=2 gives 6.
						int imageIndex = height * i + j;
						if (imageIndex < ImageHandler.getInstance().getToolImageSize()) {
							JButton button = new JButton();
							// The image index travels in the action command and is parsed back in
							// the click handler.
							button.setActionCommand("" + imageIndex);
							System.out.println("ToolTiltrotatorview  "+ i+" "+j+"  "+imageIndex);
							if (ImageHandler.getInstance().getToolImage(imageIndex, 64) != null) {
								button.setIcon(ImageHandler.getInstance().getToolImage(imageIndex, 64));
								button.addActionListener(new ActionListener() {

									@Override
									public void actionPerformed(ActionEvent event) {
										// Picking an image closes the picker and undoes what
										// opening it did: the main frame is enabled again and the
										// select button re-enabled.
										frame.setVisible(false);
										frame.dispose();
										// Close everything
										Main.getFrame().setEnabled(true);
										// Switching always-on-top on and off brings the main frame
										// back in front of other windows.
										Main.getFrame().setAlwaysOnTop(true);
										Main.getFrame().setAlwaysOnTop(false);
										btnSelectImage.setEnabled(true);
										int imageIndex = Integer.parseInt(((JButton) event.getSource()).getActionCommand());
										// The index is sent as tool parameter 1 for the currently
										// selected tool.
										if (imageIndex < ImageHandler.getInstance().getToolImageSize())
											controller.setToolParameter(getSelectedAbsoluteIndex(), 1, imageIndex);
									}

								});
								frame.getContentPane().add(button, "cell "+i+" "+j);
							}
						}
					}
				}
				frame.pack();
				// Disables the main frame while the picker is open; the select button also stays
				// disabled until a pick re-enables it.
				Main.getFrame().setEnabled(false);
				frame.setAlwaysOnTop(true);
				frame.setVisible(true);
				btnSelectImage.setEnabled(false);
			}
		});
		
		add(btnSelectImage, "cell 1 1,grow");
	

		btnNewButton.setIcon(new ImageIcon(ToolView.class.getResource("/se/alretra/microconf/images/tool/add.png")));
		add(btnNewButton, "cell 1 2,grow");

		removeButton = new JButton("");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Sends -1 when no row is selected.
				controller.removeTool(getSelectedAbsoluteIndex());
			}
		});
		removeButton.setIcon(new ImageIcon(ToolView.class.getResource("/se/alretra/microconf/images/tool/del.png")));
		add(removeButton, "cell 1 3,grow");

		moveUpButton = new JButton("");
		moveUpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asks for the tool one row above; -1 means there is none, and no swap is sent.
				int otherIndex = getSelectedAbsoluteIndexOffset(-1);
				if (otherIndex != -1)
					controller.swapPlaces(getSelectedAbsoluteIndex(), otherIndex);
			}
		});
		moveUpButton.setIcon(new ImageIcon(ToolView.class.getResource("/se/alretra/microconf/images/tool/up.png")));
		add(moveUpButton, "cell 1 4,grow");

		nameTextField = new JTextField();
		// The document rejects any insertion that would push the name past 12 characters.
		nameTextField.setDocument(new JTextFieldLimit(12));
		add(nameTextField, "cell 1 0,growx");
		nameTextField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Empty names are ignored; the text is passed on exactly as typed.
				if (validateName().length()>0)
				controller.setToolName(getSelectedAbsoluteIndex(), validateName());
			}
		});
		nameTextField.setColumns(10);

		moveDownButton = new JButton("");
		moveDownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asks for the tool one row below; the last real tool cannot move down because the
				// row below it is "NO TOOL".
				int otherIndex = getSelectedAbsoluteIndexOffset(1);
				if (otherIndex != -1)
					controller.swapPlaces(getSelectedAbsoluteIndex(), otherIndex);
			}
		});

		moveDownButton.setIcon(new ImageIcon(ToolView.class.getResource("/se/alretra/microconf/images/tool/down.png")));
		add(moveDownButton, "cell 1 5,grow");

		// The speed limit panel is only shown for tiltrotator tools and not in nanoconf
		limitPanel = new JPanel();
		limitPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		if (toolSettingsPanel.isTiltrotatorToolSettings() && !Config.IS_NANOCONF) {
			add(limitPanel, "cell 1 7,grow");
		}

		limitPanel.setLayout(new MigLayout("", "[25.00][]", "[346.00]"));

		chckbxLimit = new JCheckBox("");

		limitPanel.add(chckbxLimit, "cell 0 0,alignx left,aligny bottom");

		textFieldLimit = new JTextField();
		// Size is set three ways so MigLayout does not stretch the field wider than a short
		// percentage.
		textFieldLimit.setSize(new Dimension(15, 20));
		textFieldLimit.setPreferredSize(new Dimension(15, 20));
		textFieldLimit.setMinimumSize(new Dimension(15, 20));
		limitPanel.add(textFieldLimit, "cell 1 0,growx,aligny bottom");
		textFieldLimit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setPercentageLimit(textFieldLimit.getText());

			}
		});
		textFieldLimit.setColumns(10);

		// Bindings and the language title need the limit widgets, so they come last; the current
		// language is applied at once rather than waiting for a change.
		initDataBindings();
		LanguageManager.registerListener(this);
		languageChanged(LanguageManager.getLanguage());
	}

	/**
	 * Document that drops a whole insertion rather than truncating it: with 10 characters present,
	 * pasting 3 more inserts nothing.
	 */
	public class JTextFieldLimit extends PlainDocument {
		private final int limit;
		private boolean toUppercase = false;

		JTextFieldLimit(int limit) {
			super();
			this.limit = limit;
		}

		/**
		 * Only this constructor turns on upper-casing of inserted text.
		 */
		JTextFieldLimit(int limit, boolean upper) {
			super();
			this.limit = limit;
			toUppercase = upper;
		}

		public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
			if (str == null)
				return;

			if ((getLength() + str.length()) <= limit) {
				if (toUppercase)
					str = str.toUpperCase();
				super.insertString(offset, str, attr);
			}
		}

	}

	/**
	 * Clamps the typed value to 100 to 150 before sending it, so 170 becomes 150 and 80 becomes
	 * 100, and the field shows the clamped value. Non-numeric text turns the field red and sends
	 * nothing.
	 */
	private void setPercentageLimit(String text) {
		try {
			int value = Integer.parseInt(textFieldLimit.getText());
			value = Math.max(100, Math.min(value, 150));
			textFieldLimit.setText("" + value);
			controller.setPercentageLimit(value);
			toolSettingsPanel.setLimit(value);
			textFieldLimit.setBackground(Color.white);
		} catch (NumberFormatException e) {
			textFieldLimit.setBackground(Color.red);
		}

	}

	/**
	 * Maps the selected row to its tool's absolute index, or -1 when nothing is selected.
	 */
	private int getSelectedAbsoluteIndex() {
		if (list.getSelectedIndex() >= 0) {
			return abstractToolModel.get(list.getSelectedIndex()).getAbsolutIndex();
		}
		return -1;
	}

	/**
	 * Returns the absolute index of the tool offset rows from the selection, or -1 when that row
	 * is outside the real tools. The upper bound size minus 1 excludes the "NO TOOL" row: with 3
	 * tools the list has 4 rows, so from row 2 an offset of +1 gives 3, which is not below 3, and
	 * the result is -1.
	 */
	private int getSelectedAbsoluteIndexOffset(int offset) {
		if (list.getSelectedIndex() + offset < list.getModel().getSize() - 1
				&& list.getSelectedIndex() + offset >= 0 && list.getModel().getSize() != 0) {
			return abstractToolModel.get(list.getSelectedIndex() + offset).getAbsolutIndex();
		}
		return -1;
	}

	/**
	 * Returns the raw field text with no checks.
	 */
	public String validateName() {
		return nameTextField.getText();
	}

	/**
	 * Each list value is an Object array built by setSelectableTool: element 0 is the label text
	 * and element 1 the image index.
	 */
	class ImageRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			int imageIndex = (int) ((Object[]) value)[1];
			// The icon is only replaced when the index is below the number of tool images;
			// otherwise the default renderer's icon is kept.
			if (imageIndex < ImageHandler.getInstance().getToolImageSize())
				((JLabel) c).setIcon(ImageHandler.getInstance().getToolImage(imageIndex, 42));
			((JLabel) c).setText((String) ((Object[]) value)[0]);
			return c;
		}
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return toolSettingsPanel.getTitle();
	}

	@Override
	public String getId() {
		return toolSettingsPanel.getId();
	}

	@Override
	public void reset() {

	}

	@Override
	public void selectedToolChanged(final toolToolModel toolModel) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				boolean viewState = true;
				// Prevents the list selection listener from reacting to this update
				autoChange = true;
				if (toolModel != null) {
					list.setSelectedIndex(indexOf(toolModel));
					nameTextField.setText(toolModel.getName());
					// Image 0 and indexes past the available images both fall back to image 0.
					if (toolModel.getImage() < ImageHandler.getInstance().getToolImageSize()
							&& toolModel.getImage() != 0) {
						btnSelectImage.setIcon(ImageHandler.getInstance().getToolImage(toolModel.getImage(), 64));
					} else {
						btnSelectImage.setIcon(ImageHandler.getInstance().getToolImage(0, 64));
					}
				} else {
					nameTextField.setText("");
					btnSelectImage.setIcon(ImageHandler.getInstance().getToolImage(0, 64));
					viewState = false;
				}
				btnSelectImage.setEnabled(viewState);
				// Removing is allowed only while more than one tool exists, whatever the
				// selection.
				removeButton.setEnabled(abstractToolModel.size() > 1);
				moveUpButton.setEnabled(viewState);
				moveDownButton.setEnabled(viewState);
				nameTextField.setEnabled(viewState);
				toolSettingsPanel.setEnabled(viewState);
				toolSettingsPanel.update(toolModel);

				autoChange = false;
			}

			// Finds the row whose tool has the same absolute index, keeping the last match; -1
			// when absent, which clears the list selection.
			private int indexOf(final toolToolModel toolModel) {
				int index = -1;
				int i = 0;
				for (toolToolModel tool : abstractToolModel) {
					if (tool.getAbsolutIndex() == toolModel.getAbsolutIndex())
						index = i;
					i++;
				}
				return index;
			}
		});
	}

	@Override
	public void setSelectableTool(List<toolToolModel> tools) {
		final List<toolToolModel> fTools = tools;
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				autoChange = true;
				// The list data is built from tools, which refers to the same list as fTools.
				abstractToolModel = fTools;

				// One extra row is added for "NO TOOL", with image index -1; the third column is
				// left empty.
				Object listData[][] = new Object[tools.size() + 1][3];
				for (int i = 0; i < listData.length - 1; i++) {
					listData[i][0] = tools.get(i).toString();
					listData[i][1] = tools.get(i).getImage();
				}
				listData[tools.size()][0] = "NO TOOL";
				listData[tools.size()][1] = -1;
				list.setListData(listData);
				autoChange = false;
				
				// New tools can be added only while there are at most 9, so the list tops out at
				// 10 tools.
				btnNewButton.setEnabled(tools.size() <=9);
				removeButton.setEnabled(tools.size() > 1);
			}
		});
	}
	/**
	 * One-way binding: checking the box enables the percentage field and unchecking disables it;
	 * changes to the field do not reach the checkbox.
	 */
	protected void initDataBindings() {
		BeanProperty<JCheckBox, Boolean> jCheckBoxBeanProperty = BeanProperty.create("selected");
		BeanProperty<JTextField, Boolean> jTextFieldBeanProperty = BeanProperty.create("enabled");
		AutoBinding<JCheckBox, Boolean, JTextField, Boolean> autoBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, chckbxLimit, jCheckBoxBeanProperty, textFieldLimit, jTextFieldBeanProperty);
		autoBinding.bind();
	}

	/**
	 * Retitles the limit panel border in the new language, with a percent sign appended.
	 */
	public void languageChanged(StringManager stringMgr) {
		((TitledBorder) limitPanel.getBorder()).setTitle(stringMgr.getString("tool.tabs.limitspeed") + " %");
	}

	@Override
	public void focusChanged(boolean hasFocus) {
		// Only gaining focus is handled; losing focus changes nothing.
		if (hasFocus) {
			// Notify the controller that this view received focus
			controller.focusReceived(toolSettingsPanel.isTiltrotatorToolSettings());
			if (toolSettingsPanel.isTiltrotatorToolSettings()) {
				// Tiltrotator tools work only when the version allows tool programs; otherwise the
				// user is told why and every control is disabled.
				if (Version.isEnabledTiltrotatorToolProgram()) {
					setAllEnabled(true);
				} else {
					JOptionPane.showMessageDialog(
							this, 
							LanguageManager
							.getLanguage()
							.getString("tool.tabs.tmold"));
					setAllEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Sets all editing controls and the list at once; the limit field and checkbox are not
	 * included.
	 */
	private void setAllEnabled(boolean enabled){
		btnSelectImage.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		moveUpButton.setEnabled(enabled);
		moveDownButton.setEnabled(enabled);
		nameTextField.setEnabled(enabled);
		toolSettingsPanel.setEnabled(enabled);
		list.setEnabled(enabled);
		btnNewButton.setEnabled(enabled);
	}

	@Override
	public void setSpeedMaxLimit(final int value) {
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				// Values from 100 to 150 are shown as-is, values above 150 become 150, and values
				// below 50 become 100. Values from 50 to 99 leave the field and panel unchanged.
				if (value < 151 && value > 99) {
					toolSettingsPanel.setLimit(value);
					textFieldLimit.setText(""+value);
				}else if (value > 150) {
					toolSettingsPanel.setLimit(150);
					textFieldLimit.setText("150");
				}else if (value< 50) {
					toolSettingsPanel.setLimit(100);
					textFieldLimit.setText("100");
				}
				
			}
		});
	}

	@Override
	public void setShearEnabled(boolean enabled) {
		// Only shear settings panels take this flag; other panels ignore it.
		if(toolSettingsPanel instanceof ShearToolSettingsPanel){
			((ShearToolSettingsPanel)toolSettingsPanel).setShearEnabled(enabled);
		}
	}
}
