/*
 * Swing table model that shows one row per alarm, in arrival order, with column headers set from
 * text passed in by the caller.
 */
package se.alretra.microconf.gui.info.view;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import se.alretra.microconf.system.model.Alarm;

public class AlarmTableModel extends AbstractTableModel {
	private String[] columnNames;
	private final ArrayList<Alarm> alarms = new ArrayList<Alarm>();

	/**
	 * Columns are active, description, count, first and latest occurrence, and getValueAt assumes
	 * each Alarm's data array uses the same order. This must run before the table asks for its
	 * column count, since the header array starts out null.
	 */
	public void setColumnNames(String active, String firstOccurance, String latestOccurance, String description,
			String count, String alarmNumber) {
		columnNames = new String[5];
		columnNames[0] = active;
		columnNames[1] = description;
		columnNames[2] = count;
		columnNames[3] = firstOccurance;
		columnNames[4] = latestOccurance;
		
				fireTableStructureChanged();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public int getRowCount() {
		return this.alarms.size();
	}

	public int getAlarmIndex(int row){
		return this.alarms.get(row).index;
	}

	@Override
	public Object getValueAt(int row, int col) {
		return this.alarms.get(row).getData()[col];
	}

	@Override
	public Class getColumnClass(int c) {
		if (this.alarms.size() == 0)
			return "".getClass();
		// The first alarm's data decides each column's class for all rows; an empty table reports
		// String.
		return this.alarms.get(0).getData()[c].getClass();
	}
	
	/**
	 * An equal alarm is removed and added again, so an update moves it to the last row instead of
	 * duplicating it.
	 */
	public void addAlarm(Alarm alarm){
		if(this.alarms.contains(alarm))
			this.alarms.remove(alarm);
		this.alarms.add(alarm);
		this.fireTableDataChanged();
	}

	public void clear() {
		if(this.alarms.size()>0){
			final int j = this.alarms.size();
			// Removes rows from the last one down, so each fired index still refers to the row
			// just removed.
			for(int i=j; i>0;i--){
				this.alarms.remove(i-1);
				this.fireTableRowsDeleted(i-1, i-1);
			}
		}
	}
	
}
