package se.alretra.microconf.gui.machine.autoControl.valuetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.machine.autoControl.valuetable.cellrenders.ValueTableCellRenderer;

/**
 * A table of signal values, one row per ValueAdapterSettings: the value (drawn by its type's
 * renderer) and the signal name. No signal list is handed to it yet, so it starts empty.
 */
public class ValueTableViewPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * This list is handed to the renderer. It stays empty here, and the table model starts with
	 * zero rows.
	 */
	private final List<ValueAdapterSettings> settings = new ArrayList<ValueAdapterSettings>();

	public ValueTableViewPanel() {
		// No insets, so the scroll pane fills the whole panel.
		setLayout(new MigLayout("ins 0", "[grow,fill]", "[grow,fill]"));
		JTable table = new JTable(new DefaultTableModel(new Object[] { "Value", "Signal" }, 0));
		// Registered for Object, which is the class DefaultTableModel reports for every column, so
		// one renderer draws both columns.
		table.setDefaultRenderer(Object.class, new ValueTableCellRenderer(settings));
		add(new JScrollPane(table), "cell 0 0");
	}
}
