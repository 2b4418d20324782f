/*
 * A plain check box drawn as a switch. It loads the off image from the classpath for the
 * unselected and disabled icons, and the on image for the selected icon.
 */
package se.alretra.microconf.gui.components;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class SlideCheckBox extends JCheckBox {

	private static final long serialVersionUID = 2308008877399776861L;

	public SlideCheckBox() {
		this.setIcon(new ImageIcon(SlideCheckBox.class
				.getResource("/se/alretra/microconf/images/SwitchOffIcon.png")));
		this.setSelectedIcon(new ImageIcon(SlideCheckBox.class
				.getResource("/se/alretra/microconf/images/SwitchOnIcon.png")));
		this.setDisabledIcon(new ImageIcon(SlideCheckBox.class
				.getResource("/se/alretra/microconf/images/SwitchOffIcon.png")));
	}

}
