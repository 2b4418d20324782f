/*
 * A check box made into a read-only indicator: it shows a check mark when selected and a cross
 * when not, also while disabled, and it stays disabled and unfocusable so the user cannot toggle
 * it.
 */
package se.alretra.microconf.gui.components;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class CheckmarkIndicator extends JCheckBox {
	private static final long serialVersionUID = -6646262233058539240L;

	public CheckmarkIndicator() {
		Icon selectedIcon = new ImageIcon(CheckmarkIndicator.class.getResource("/se/alretra/microconf/images/indicator-checkmark.png"));
		Icon unselectedIcon = new ImageIcon(CheckmarkIndicator.class.getResource("/se/alretra/microconf/images/indicator-cross.png"));
		setIcon(unselectedIcon);
		setSelectedIcon(selectedIcon);
		setDisabledIcon(unselectedIcon);
		setDisabledSelectedIcon(selectedIcon);

		setEnabled(false);
		setFocusable(false);
	}
}
