/*
 * Panel with one hint label in a single centred cell, offered as a cell component. Its setValue
 * ignores the value it is given, so the panel looks the same for every row value.
 */
package se.alretra.microconf.gui.machine.autoControl.valuetable.cellrenders;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.UserHintTooltipLable;

@SuppressWarnings("serial")
public class RenderInfo extends JPanel implements ISetValue{

	private final UserHintTooltipLable userHintTooltipLable;

	public RenderInfo() {

		setLayout(new MigLayout("fill, debug,gapx 0,gapy 0,insets 0", "[center]", "[center]"));
		userHintTooltipLable = new UserHintTooltipLable("");
		add(userHintTooltipLable, "cell 0 0");
	}


	@Override
	public void setValue(Object value) {

	}
}
