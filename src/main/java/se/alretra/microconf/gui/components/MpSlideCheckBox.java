/*
 * The same model-bound check box as MpCheckBox, drawn as a switch. Each constructor sets up the
 * binding first and then replaces the icons.
 */
package se.alretra.microconf.gui.components;

import javax.swing.ImageIcon;

import se.alretra.microconf.system.util.SubParameter;

public class MpSlideCheckBox extends MpCheckBox {

	public MpSlideCheckBox(String langText, SubParameter subParameter) {
		super(langText, subParameter);
		initImgs();
	}

	public MpSlideCheckBox(String langText, SubParameter subParameter, boolean translateString) {
		super(langText, subParameter, translateString);
		initImgs();
	}

	public MpSlideCheckBox(String langText, SubParameter subParameter, boolean translateString, boolean inverted) {
		super(langText, subParameter, translateString, inverted);
		initImgs();
	}

	/**
	 * The off image is also used as the disabled icon, and the images are loaded through
	 * SlideCheckBox's class resources.
	 */
	private void initImgs() {
		setIcon(new ImageIcon(SlideCheckBox.class.getResource("/se/alretra/microconf/images/SwitchOffIcon.png")));
		setSelectedIcon(new ImageIcon(SlideCheckBox.class.getResource("/se/alretra/microconf/images/SwitchOnIcon.png")));
		setDisabledIcon(new ImageIcon(SlideCheckBox.class
				.getResource("/se/alretra/microconf/images/SwitchOffIcon.png")));
	}

}
