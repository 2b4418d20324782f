/*
 * Builds a Swing panel that lays out one stretching list between two buttons and exposes itself
 * through IView with fixed title and id keys.
 */
package se.alretra.microconf.gui.tool.shear.view;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.controller.IView;

public class ToolShearView extends JPanel implements IView {

	/**
	 * Create the panel.
	 */
	public ToolShearView() {
		// Only the middle column and the single row grow, so the list fills spare space while both
		// buttons keep their preferred size.
		setLayout(new MigLayout("", "[][grow][]", "[grow]"));

		
		JButton btnNewButton_1 = new JButton("New button");
		add(btnNewButton_1, "cell 0 0");
		
		JList list = new JList();
		add(list, "cell 1 0,grow");
		
		JButton btnNewButton = new JButton("New button");
		add(btnNewButton, "cell 2 0");

	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return "tool.tabs.shear";
	}

	@Override
	public String getId() {
		return "tool.shear";
	}

	@Override
	public void reset() {
	}

}
