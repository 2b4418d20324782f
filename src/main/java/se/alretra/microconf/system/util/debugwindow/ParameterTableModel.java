/*
 * Keeps 225 parameter rows (index, value, 16-bit binary, name, change count) for a JTable and
 * mirrors a device model into them. setColumnNames creates the rows and must run before
 * registerModel, which subscribes to the model, builds the value editor and pulls every current
 * value through parameterChanged. Each change updates one row, recomputes the sum of all values
 * and schedules a table refresh on the Swing event thread. Edits in the value column go back to
 * the model through the inner cell editor.
 */
package se.alretra.microconf.system.util.debugwindow;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.SystemParameters;

public class ParameterTableModel extends AbstractTableModel implements
	IModelListener {

    private String[] columnNames;
    private final ArrayList<param> parameterList = new ArrayList<param>();
    private IModel model;
    private MyTableCellEditor celleditor;
    private int sum;

    /**
     * The arguments arrive in a different order from the stored columns. Row data is laid out as
     * index, value, binary, name, count, so bin goes to slot 2 and the counter name to slot 4.
     */
    public void setColumnNames(String index, String value, String name,
	    String counter, String bin) {
	columnNames = new String[5];
	columnNames[0] = index;
	columnNames[1] = value;
	columnNames[2] = bin;
	columnNames[3] = name;
	columnNames[4] = counter;

	for (int i = 0; i < 225; i++) {
	    parameterList.add(new param(i, SystemParameters
		    .getName(i)));
	}
	fireTableStructureChanged();
    }

    /**
     * Writes the low 16 bits, most significant first, with a space after every bit whose position
     * divides by groupSize, then drops the final space. For 5 with groupSize 4 the result is 0000
     * 0000 0000 0101. A groupSize of 0 throws ArithmeticException.
     */
    public String intToString(int number, int groupSize) {
	StringBuilder result = new StringBuilder();

	for (int i = 15; i >= 0; i--) {
	    int mask = 1 << i;
	    result.append((number & mask) != 0 ? "1" : "0");

	    if (i % groupSize == 0)
		result.append(" ");
	}
	result.replace(result.length() - 1, result.length(), "");

	return result.toString();
    }

    public MyTableCellEditor getCellEditor() {
	return celleditor;
    }

    public boolean isCellEditable(int row, int column) {
	if (column == 1)
	    return true;
	else
	    return false;
    }

    public int getColumnCount() {
	return columnNames.length;
    }

    public String getColumnName(int col) {
	return columnNames[col];
    }

    public int getRowCount() {
	return parameterList.size();
    }

    public Object getValueAt(int row, int col) {
	if (row == -1)
	    return null;
	return parameterList.get(row).getData()[col];
    }

    /**
     * Column types are taken from the first row's data, so they change once that row has been
     * updated.
     */
    public Class getColumnClass(int c) {
	if (parameterList.size() == 0)
	    return "".getClass();
	return parameterList.get(0).getData()[c].getClass();
    }

    @Override
    public void parameterChanged(int index, int value) {
	// Indexes from 225 up are dropped; a negative index would throw from the list.
	if (index >= 225) {
	    return;
	}

	parameterList.get(index).update(value);

	// The sum is rebuilt from every row on each change, so it matches the stored values after this
	// call.
	sum = 0;
	for (int i = 0; i < parameterList.size(); i++) {
	    sum += parameterList.get(i).value;
	}

	// Posted through invokeLater so that the table refreshes on the Swing event thread, whichever
	// thread delivers the notification.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		ParameterTableModel.this.fireTableDataChanged();
	    }
	});

    }

    public int getSum() {
	return sum;
    }

    @Override
    public void valueChanged(int index, int value) {

    }

    @Override
    public void alarmChanged(Alarm alarm) {

    }

    @Override
    public void registerModel(IModel model) {
	this.model = model;
	model.addListener(this);
	celleditor = new MyTableCellEditor(model);

	// Requires setColumnNames to have built the rows; otherwise the first parameterChanged call
	// fails on an empty list.
	init();
    }

    private void init() {
	for (int i = 0; i < 225; i++) {
	    parameterChanged(i, model.getParameter(i));
	}
    }

    /**
     * One table row, whose data array holds the cell values by column. Until the first update the
     * slots follow a different layout and slot 4 is null.
     */
    class param {
	protected int timer;

	public int index;
	public String name;
	public long timestamp;
	public int value = 0;
	private int counter = 0;
	private int lastTimer;
	private Color color;
	int timerLimit = 70;
	Object[] data = new Object[5];

	public param(int index, String name) {
	    this.index = index;
	    this.name = name;
	    data[0] = index;
	    data[1] = value;
	    data[2] = "    "+name;
	    data[3] = counter;
	}

	public Object[] getData() {
	    return data;
	}

	/**
	 * Raises timer by 7 per call until it reaches timerLimit; starting from 0, it takes ten calls
	 * to get to 70.
	 */
	public void tick() {
	    if (timer < timerLimit) {
		timer += 7;
	    }
	}

	/**
	 * Resets timer, counts the change and rewrites all five cells in column order.
	 */
	public void update(int value) {
	    this.value = value;
	    timestamp = System.currentTimeMillis();
	    timer = 0;
	    counter++;
	    
	    data[0] = index;
	    data[1] = value;
	    data[2] = intToString(value, 4);
	    data[3] = "    "+name;
	    data[4] = counter;
	}

	public Color getColor() {
	    return color;
	}

	public String toString() {
	    // Counter and value are zero-padded to four digits.
	    return String.format("%04d %04d %s", counter, value, name);
	}
    }

    public class MyTableCellEditor extends AbstractCellEditor implements
	    TableCellEditor {
	JComponent component = new JTextField();
	int currentSelction = 0;
	private final IModel model;

	public MyTableCellEditor(IModel model) {
	    super();
	    this.model = model;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
		boolean isSelected, int rowIndex, int vColIndex) {

	    ((JTextField) component).setText("" + value);
	    ((JTextField) component).selectAll();

	    // Stored as a model row because the row sorter can reorder view rows.
	    currentSelction = table.convertRowIndexToModel(rowIndex);

	    return component;
	}

	@Override
	public Object getCellEditorValue() {
	    // Text that is not an integer leaves 0 to be returned and sends nothing to the model; a
	    // parsed value is written to the parameter at the remembered row.
	    int value = 0;

	    try {
		value = new Integer(((JTextField) component).getText());
		this.model.setParameter(currentSelction, value, true);
	    } catch (Throwable e) {
	    }
	    return value;

	}

    }

}
