/*
 * Shows an integer cell value as a single centred radio button that is selected when the value is
 * above zero.
 */
package se.alretra.microconf.gui.machine.autoControl.valuetable.cellrenders;

import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class RenderBoolean extends JPanel implements ISetValue{

	private final JRadioButton rdbtnNewRadioButton;

	public RenderBoolean() {

		setLayout(new MigLayout("fill, debug,gapx 0,gapy 0,insets 0", "[center]", "[center]"));
		

		rdbtnNewRadioButton = new JRadioButton("");
		rdbtnNewRadioButton.setMargin(new Insets(0, 0, 0, 0));
		rdbtnNewRadioButton.setVerticalAlignment(SwingConstants.TOP);
		rdbtnNewRadioButton.setHorizontalAlignment(SwingConstants.CENTER);
		add(rdbtnNewRadioButton, "cell 0 0");


	}

	@Override
	public void setValue(Object value) {
		// The value must be an Integer; null fails on unboxing and any other type fails the cast.
		// Example: 1 selects the button, while 0 or -3 clears it.
		rdbtnNewRadioButton.setSelected(((Integer)value)>0);
	}


}
