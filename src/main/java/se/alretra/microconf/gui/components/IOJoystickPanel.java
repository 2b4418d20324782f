/*
 * Shows a read-only view of joystick inputs: twelve analog readings as volts and ten digital
 * inputs as LED-style indicators. They sit in a MigLayout grid split into three left groups and
 * three right groups. Values arrive through valueChanged once registerModel has added the panel as
 * a listener on the model. Each index updates one text field, except index 8, a bit mask that sets
 * every indicator at once. languageChanged fills the title and unit texts, first from the
 * constructor and then on each language switch via LanguageManager.
 */
package se.alretra.microconf.gui.components;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

/**
 * Acts both as a language listener and as a model listener, so the same instance handles
 * relabelling and live value updates.
 */
public class IOJoystickPanel extends JPanel implements LanguageManager.ILanguageListener, IModelListener
{
    private final static long serialVersionUID = 5662032642567175238L;   

	/**
	 * Kept as a field so languageChanged can replace the title after construction; the border is
	 * created with an empty title.
	 */
	private final TitledBorder titleBorder;

	/**
	 * Display fields for analog inputs 1 to 12. They are not editable and are written only by
	 * valueChanged, with text from joystickToVoltage.
	 */
	private final JTextField ai1Value;
	private final JTextField ai2Value;
	private final JTextField ai3Value;
	private final JTextField ai4Value;
	private final JTextField ai5Value;
	private final JTextField ai6Value;
	private final JTextField ai7Value;
	private final JTextField ai8Value;
	private final JTextField ai9Value;
	private final JTextField ai10Value;
	private final JTextField ai11Value;
	private final JTextField ai12Value;
	
	/**
	 * Group captions for the three left and three right groups. Each one spans two grid rows
	 * beside the pair of inputs it heads. Their text is fixed in languageChanged and is not looked
	 * up in the string manager.
	 */
	private final JLabel la1Label;
	private final JLabel ld1Label;
	private final JLabel la2Label;
	private final JLabel ld2Label;
	private final JLabel la3Label;
	private final JLabel ld3Label;
	private final JLabel ra1Label;
	private final JLabel rd1Label;
	private final JLabel ra2Label;
	private final JLabel rd2Label;
	private final JLabel ra3Label;
	private final JLabel rd3Label;


	/**
	 * Each analog input has a pin label, a value field and a unit label. The unit text comes from
	 * the "common.voltage.unit" string.
	 */
	private final JLabel ai1Label;
	private final JLabel ai1Unit;
	private final JLabel ai2Label;
	private final JLabel ai2Unit;

	/**
	 * The indicators are LedRadioButton instances with shared off/on icons. Their selected state
	 * comes only from the mask at index 8.
	 */
	private final JLabel di1Label;
	private final JRadioButton di1Indicator;
	private final JLabel di2Label;
	private final JRadioButton di2Indicator;

	private final JLabel ai3Label;
	private final JLabel ai3Unit;
	private final JLabel ai4Label;
	private final JLabel ai4Unit;

	private final JLabel di3Label;
	private final JRadioButton di3Indicator;
	private final JLabel di4Label;
	private final JRadioButton di4Indicator;

	private final JLabel ai5Label;
	private final JLabel ai5Unit;
	private final JLabel ai6Label;
	private final JLabel ai6Unit;

	/**
	 * The third group on each side has a single digital input, so di5 and di10 each span two rows
	 * instead of pairing with a second input.
	 */
	private final JLabel di5Label;
	private final JRadioButton di5Indicator;

	private final JLabel ai7Label;
	private final JLabel ai7Unit;
	private final JLabel ai8Label;
	private final JLabel ai8Unit;

	private final JLabel di6Label;
	private final JRadioButton di6Indicator;
	private final JLabel di7Label;
	private final JRadioButton di7Indicator;

	private final JLabel ai9Label;
	private final JLabel ai9Unit;
	private final JLabel ai10Label;
	private final JLabel ai10Unit;

	private final JLabel di8Label;
	private final JRadioButton di8Indicator;
	private final JLabel di9Label;
	private final JRadioButton di9Indicator;

	private final JLabel ai11Label;
	private final JLabel ai11Unit;
	private final JLabel ai12Label;
	private final JLabel ai12Unit;

	private final JLabel di10Label;
	private final JRadioButton di10Indicator;


    /**
     * Create the panel.
     */
    public IOJoystickPanel()
    {
        // Both icons are loaded once and shared by all ten indicators.
        ImageIcon unselectedIcon = new ImageIcon(IOJoystickPanel.class.getResource("/se/alretra/microconf/images/digital-off.png"));
        ImageIcon selectedIcon = new ImageIcon(IOJoystickPanel.class.getResource("/se/alretra/microconf/images/digital-on.png"));

        // There are eight columns: group caption, pin label, value field (at least 40px), unit, an
        // 18px separator column, digital group caption, digital pin label and indicator. The 17
        // rows come in pairs with 5px spacer rows at 2, 5, 8, 11 and 14. Spacer row 8 carries the
        // horizontal separator between the left and right halves.
        setLayout(new MigLayout("", "[][][40px:n][][18.00px][][][]", "[][][5px][][][5px][][][5px][][][5px][][][5px][][]"));
        
        // The empty title is only a placeholder; languageChanged sets the real one.
        titleBorder = new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
        this.setBorder(titleBorder);
        
        la1Label = new JLabel();
        // "cell 0 0 1 2" means column 0, row 0, spanning one column and two rows, so the caption
        // sits level with both inputs of its group.
        add(la1Label, "cell 0 0 1 2");
        
        ai1Label = new JLabel();
        add(ai1Label, "cell 1 0");
        
        ai1Value = new JTextField();
        add(ai1Value, "cell 2 0");
        // Four columns is only a width hint for the preferred size. The field is display-only
        // because the value comes from the model.
        ai1Value.setColumns(4);
        ai1Value.setEditable(false);
        
        ai1Unit = new JLabel();
        add(ai1Unit, "cell 3 0");
        
        ai2Label = new JLabel();
        add(ai2Label, "cell 1 1");
        
        ai2Value = new JTextField();
        add(ai2Value, "cell 2 1");
        ai2Value.setColumns(4);
        ai2Value.setEditable(false);
        
        ai2Unit = new JLabel();
        add(ai2Unit, "cell 3 1");
        
        JSeparator separator = new JSeparator();
        separator.setOrientation(SwingConstants.VERTICAL);
        // The separator spans all 17 rows of column 4. It divides the analog block from the
        // digital block through both halves and crosses the horizontal separator at row 8.
        add(separator, "cell 4 0 1 17,alignx center,growy");
        
        ld1Label = new JLabel();
        add(ld1Label, "cell 5 0 1 2");
        
        di1Label = new JLabel();
        add(di1Label, "cell 6 0");
        
        // The explicit setIcon makes the indicator show the off image before any mask value has
        // arrived.
        di1Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di1Indicator.setIcon(unselectedIcon);
        add(di1Indicator, "cell 7 0");
        
        di2Label = new JLabel();
        add(di2Label, "cell 6 1");
        
        di2Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di2Indicator.setIcon(unselectedIcon);
        add(di2Indicator, "cell 7 1");
        
        la2Label = new JLabel();
        add(la2Label, "cell 0 3 1 2");
        
        ai3Label = new JLabel();
        add(ai3Label, "cell 1 3");
        
        ai3Value = new JTextField();
        add(ai3Value, "cell 2 3");
        ai3Value.setColumns(4);
        ai3Value.setEditable(false);
        
        ai3Unit = new JLabel();
        add(ai3Unit, "cell 3 3");
        
        ai4Label = new JLabel();
        add(ai4Label, "cell 1 4");
        
        ai4Value = new JTextField();
        add(ai4Value, "cell 2 4");
        ai4Value.setColumns(4);
        ai4Value.setEditable(false);
        
        ai4Unit = new JLabel();
        add(ai4Unit, "cell 3 4");
        
        ld2Label = new JLabel();
        add(ld2Label, "cell 5 3 1 2");
        
        di3Label = new JLabel();
        add(di3Label, "cell 6 3");
        
        di3Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di3Indicator.setIcon(unselectedIcon);
        add(di3Indicator, "cell 7 3");
        
        di4Label = new JLabel();
        add(di4Label, "cell 6 4");
        
        di4Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di4Indicator.setIcon(unselectedIcon);
        add(di4Indicator, "cell 7 4");
        
        la3Label = new JLabel();
        add(la3Label, "cell 0 6 1 2");
        
        ai5Label = new JLabel();
        add(ai5Label, "cell 1 6");
        
        ai5Value = new JTextField();
        add(ai5Value, "cell 2 6");
        ai5Value.setColumns(4);
        ai5Value.setEditable(false);
        
        ai5Unit = new JLabel();
        add(ai5Unit, "cell 3 6");
        
        ai6Label = new JLabel();
        add(ai6Label, "cell 1 7");
        
        ai6Value = new JTextField();
        add(ai6Value, "cell 2 7");
        ai6Value.setColumns(4);
        ai6Value.setEditable(false);
        
        ai6Unit = new JLabel();
        add(ai6Unit, "cell 3 7");
        
        ld3Label = new JLabel();
        add(ld3Label, "cell 5 6 1 2");
        
        di5Label = new JLabel();
        // The caption and indicator span rows 6 and 7 so they stay centred against the two analog
        // inputs of this group.
        add(di5Label, "cell 6 6 1 2");
        
        di5Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di5Indicator.setIcon(unselectedIcon);
        add(di5Indicator, "cell 7 6 1 2");
        
        // Reuses the separator variable for a horizontal line across all eight columns in spacer
        // row 8.
        separator = new JSeparator();
        add(separator, "cell 0 8 8 1,growx,aligny center");
        
        ra1Label = new JLabel();
        add(ra1Label, "cell 0 9 1 2");
        
        ai7Label = new JLabel();
        add(ai7Label, "cell 1 9");
        
        ai7Value = new JTextField();
        add(ai7Value, "cell 2 9");
        ai7Value.setColumns(4);
        ai7Value.setEditable(false);
        
        ai7Unit = new JLabel();
        add(ai7Unit, "cell 3 9");
        
        ai8Label = new JLabel();
        add(ai8Label, "cell 1 10");
        
        ai8Value = new JTextField();
        add(ai8Value, "cell 2 10");
        ai8Value.setColumns(4);
        ai8Value.setEditable(false);
        
        ai8Unit = new JLabel();
        add(ai8Unit, "cell 3 10");
        
        rd1Label = new JLabel();
        add(rd1Label, "cell 5 9 1 2");
        
        di6Label = new JLabel();
        add(di6Label, "cell 6 9");
        
        di6Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di6Indicator.setIcon(unselectedIcon);
        add(di6Indicator, "cell 7 9");
        
        di7Label = new JLabel();
        add(di7Label, "cell 6 10");
        
        di7Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di7Indicator.setIcon(unselectedIcon);
        add(di7Indicator, "cell 7 10");
        
        ra2Label = new JLabel();
        add(ra2Label, "cell 0 12 1 2");
        
        ai9Label = new JLabel();
        add(ai9Label, "cell 1 12");
        
        ai9Value = new JTextField();
        add(ai9Value, "cell 2 12");
        ai9Value.setColumns(4);
        ai9Value.setEditable(false);
        
        ai9Unit = new JLabel();
        add(ai9Unit, "cell 3 12");
        
        ai10Label = new JLabel();
        add(ai10Label, "cell 1 13");
        
        ai10Value = new JTextField();
        add(ai10Value, "cell 2 13");
        ai10Value.setColumns(4);
        ai10Value.setEditable(false);
        
        ai10Unit = new JLabel();
        add(ai10Unit, "cell 3 13");
        
        rd2Label = new JLabel();
        add(rd2Label, "cell 5 12 1 2");
        
        di8Label = new JLabel();
        add(di8Label, "cell 6 12");
        
        di8Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di8Indicator.setIcon(unselectedIcon);
        add(di8Indicator, "cell 7 12");
        
        di9Label = new JLabel();
        add(di9Label, "cell 6 13");
        
        di9Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di9Indicator.setIcon(unselectedIcon);
        add(di9Indicator, "cell 7 13");
        
        ra3Label = new JLabel();
        add(ra3Label, "cell 0 15 1 2");
        
        ai11Label = new JLabel();
        add(ai11Label, "cell 1 15");
        
        ai11Value = new JTextField();
        add(ai11Value, "cell 2 15");
        ai11Value.setColumns(4);
        ai11Value.setEditable(false);
        
        ai11Unit = new JLabel();
        add(ai11Unit, "cell 3 15");
        
        ai12Label = new JLabel();
        add(ai12Label, "cell 1 16");
        
        ai12Value = new JTextField();
        add(ai12Value, "cell 2 16");
        ai12Value.setColumns(4);
        ai12Value.setEditable(false);
        
        ai12Unit = new JLabel();
        add(ai12Unit, "cell 3 16");
        
        rd3Label = new JLabel();
        add(rd3Label, "cell 5 15 1 2");
        
        di10Label = new JLabel();
        add(di10Label, "cell 6 15 1 2");
        
        di10Indicator = new LedRadioButton("",unselectedIcon, selectedIcon);
        di10Indicator.setIcon(unselectedIcon);
        add(di10Indicator, "cell 7 15 1 2");
        
        // Called once here so every label has text as soon as the panel is built. Registering
        // afterwards makes later language switches refresh the same components.
        languageChanged(LanguageManager.getLanguage());
        
        LanguageManager.registerListener(this);
    }

	@Override
	public void registerModel(IModel model) 
	{
		// Subscribes this panel to the model's callbacks. From then on valueChanged,
		// parameterChanged and alarmChanged receive its updates.
		model.addListener(this);
	}

	// Value indexes of the analog inputs ai1..ai12, followed by the switch mask
	public int[] getRegistrationValues() 
	{
		// The entries are the same set of indexes that valueChanged handles, in the order ai1 to
		// ai12 and then the mask. If the two lists drift apart, a field either never updates or
		// receives nothing.
		return new int[] 
		{
			2,
			6,
			48,
			44,
			50,
			46,
			5,
			7,
			49,
			45,
			51,
			47,
			8
		};
	}
	
    @Override
    public void languageChanged(StringManager stringMgr) 
    {
        // Only the title and the unit labels go through the string manager. The group captions and
        // pin labels are literal text and stay the same in every language.
        titleBorder.setTitle(stringMgr.getString("io.joystick"));       
        
        la1Label.setText("LA1");
        ld1Label.setText("LD1");
        la2Label.setText("LA2");
        ld2Label.setText("LD2");
        la3Label.setText("LA3");
        ld3Label.setText("LD3");

        ra1Label.setText("RA1");
        rd1Label.setText("RD1");
        ra2Label.setText("RA2");
        rd2Label.setText("RD2");
        ra3Label.setText("RA3");
        rd3Label.setText("RD3");

        ai1Label.setText("X2:1");
		ai1Unit.setText(stringMgr.getString("common.voltage.unit"));
        ai2Label.setText("X2:2");
		ai2Unit.setText(stringMgr.getString("common.voltage.unit"));
        di1Label.setText("X2:14");
        di2Label.setText("X2:15");
        ai3Label.setText("X2:3");
		ai3Unit.setText(stringMgr.getString("common.voltage.unit"));
        ai4Label.setText("X2:4");
		ai4Unit.setText(stringMgr.getString("common.voltage.unit"));
        di3Label.setText("X2:16");
        di4Label.setText("X2:17");
        ai5Label.setText("X2:5");
		ai5Unit.setText(stringMgr.getString("common.voltage.unit"));
        ai6Label.setText("X2:6");
		ai6Unit.setText(stringMgr.getString("common.voltage.unit"));
        di5Label.setText("X2:18");
        ai7Label.setText("X2:8");
		ai7Unit.setText(stringMgr.getString("common.voltage.unit"));
        ai8Label.setText("X2:9");
		ai8Unit.setText(stringMgr.getString("common.voltage.unit"));
        di6Label.setText("X2:21");
        di7Label.setText("X2:22");
        ai9Label.setText("X2:10");
		ai9Unit.setText(stringMgr.getString("common.voltage.unit"));
        ai10Label.setText("X2:11");
		ai10Unit.setText(stringMgr.getString("common.voltage.unit"));
        di8Label.setText("X2:23");
        di9Label.setText("X2:24");
        ai11Label.setText("X2:12");
		ai11Unit.setText(stringMgr.getString("common.voltage.unit"));
        ai12Label.setText("X2:13");
		ai12Unit.setText(stringMgr.getString("common.voltage.unit"));
        di10Label.setText("X2:25");
    }

	/**
	 * Parameter updates do not affect this panel, so the callback does nothing.
	 */
	@Override
	public void parameterChanged(int index, int value) 
	{
	}

	@Override
	public void valueChanged(int index, int value) 
	{
		// Each analog index maps to exactly one field, matching the order in
		// getRegistrationValues. Index 8 fans out to all ten indicators. Any other index matches
		// no case and is ignored.
		switch (index)
		{
		case 2:
		{
			ai1Value.setText(joystickToVoltage(value));
			break;	
		}
		case 6:
		{
			ai2Value.setText(joystickToVoltage(value));
			break;	
		}
		case 48:
		{
			ai3Value.setText(joystickToVoltage(value));
			break;	
		}
		case 44:
		{
			ai4Value.setText(joystickToVoltage(value));
			break;	
		}
		case 50:
		{
			ai5Value.setText(joystickToVoltage(value));
			break;	
		}
		case 46:
		{
			ai6Value.setText(joystickToVoltage(value));
			break;	
		}
		case 8:
		{
			// Bits 0 to 5 drive the first digital input of each group (di1, di6, di3, di8, di5,
			// di10), alternating left and right. Bits 6 to 9 drive the second inputs (di2, di7,
			// di4, di9). All ten are set on every call, so a cleared bit turns its indicator off.
			// For example, value 0x45 has bits 0, 2 and 6 set, which lights di1, di3 and di2 and
			// switches the other seven off.
			di1Indicator.setSelected((value & 0x01) != 0);
			di3Indicator.setSelected((value & 0x04) != 0);
			di5Indicator.setSelected((value & 0x10) != 0);
			di6Indicator.setSelected((value & 0x02) != 0);
			di8Indicator.setSelected((value & 0x08) != 0);
			di10Indicator.setSelected((value & 0x20) != 0);
			di2Indicator.setSelected((value & 0x40) != 0);
			di4Indicator.setSelected((value & 0x100) != 0);
			di7Indicator.setSelected((value & 0x80) != 0);
			di9Indicator.setSelected((value & 0x200) != 0);
			break;
		}
		case 5:
		{
			ai7Value.setText(joystickToVoltage(value));
			break;	
		}
		case 7:
		{
			ai8Value.setText(joystickToVoltage(value));
			break;	
		}
		case 49:
		{
			ai9Value.setText(joystickToVoltage(value));
			break;	
		}
		case 45:
		{
			ai10Value.setText(joystickToVoltage(value));
			break;	
		}
		case 51:
		{
			ai11Value.setText(joystickToVoltage(value));
			break;	
		}
		case 47:
		{
			ai12Value.setText(joystickToVoltage(value));
			break;	
		}
		}
	}
	
	private String joystickToVoltage(int value)
	{
		// Scales a raw count onto 0 to 5 volts as 5 × value / 1024 in float, shown with two
		// decimals. For example, 0 gives "0.00", 512 gives "2.50", and 1023 gives 4.995117… which
		// rounds to "5.00". String.format uses the default locale, so the decimal separator can be
		// a comma.
		return String.format("%.2f", 5f*value/1024f); 	
	}
	
	/**
	 * Alarms are not shown on this panel, so the callback does nothing.
	 */
	@Override
	public void alarmChanged(Alarm alarm)
	{
	}
}
