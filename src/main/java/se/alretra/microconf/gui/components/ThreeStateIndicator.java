/*
 * An image label that shows one of three digital indicator icons, chosen by an integer state and
 * starting in the off state.
 */
package se.alretra.microconf.gui.components;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ThreeStateIndicator extends JLabel {
	/*
	 * Constructor
	 */
	ThreeStateIndicator() {
		setState(0);
	}
	

	/*
	 * Methods.
	 */
	public void setState(int state) {
		setIcon(getImageFromState(state));
	}
	

	/*
	 * Methods
	 */
	private ImageIcon getImageFromState(int state) {
		// Each call loads a new ImageIcon from the classpath; 0 and any value outside 0 to 2 give
		// the off image, 1 gives the yellow image and 2 the on image.
		switch (state) {
		case 0:
			return new ImageIcon(ThreeStateIndicator.class
					.getResource("/se/alretra/microconf/images/digital-off.png"));
		case 1:
			return new ImageIcon(ThreeStateIndicator.class
					.getResource("/se/alretra/microconf/images/digital-off-yellow.png"));
		case 2:
			return new ImageIcon(ThreeStateIndicator.class
					.getResource("/se/alretra/microconf/images/digital-on.png"));
		default:
			return new ImageIcon(ThreeStateIndicator.class
					.getResource("/se/alretra/microconf/images/digital-off.png"));
		}
	}

}
