package se.alretra.microconf.gui.components;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * Shows whether a corresponding setting is selected (lit) or not (unlit).
 */
public class LedRadioButton extends JRadioButton {
	
	private static final long serialVersionUID = -6153840619748389034L;

	/**
	 * Create an LED Radio Button with icon for Selected and Unselected state.
	 * @param legend			Text shown next to the LED.
	 * @param unselectedIcon	Icon for the unlit state.
	 * @param selectedIcon		Icon for the lit state.
	 */
	public LedRadioButton(String legend, Icon unselectedIcon, Icon selectedIcon) {
		super(legend);
		// The disabled icons match the normal ones, so a disabled LED still shows lit or unlit by
		// selection state instead of the look-and-feel grey.
		this.setIcon(unselectedIcon);
        this.setSelectedIcon(selectedIcon);
        this.setDisabledIcon(unselectedIcon);
        this.setDisabledSelectedIcon(selectedIcon);
        // Disabled and unfocusable, so it only shows state and ignores user clicks.
        this.setEnabled(false);
        this.setFocusable(false);
	}
	
	@Override
	public void setText(String text) {
		super.setText(text);
	}	
}
