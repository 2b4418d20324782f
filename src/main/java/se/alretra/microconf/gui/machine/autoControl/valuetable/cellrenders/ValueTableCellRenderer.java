/*
 * Renders a table whose row i is described by entry i of a settings list. The constructor builds
 * one dedicated component for each row of type "RollerRaw" or "Boolean". Every call sets an HTML
 * tooltip from that row's settings. It then returns the dedicated component for a non-null column
 * 0 value, and otherwise the renderer's own label.
 */
package se.alretra.microconf.gui.machine.autoControl.valuetable.cellrenders;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import se.alretra.microconf.gui.machine.autoControl.valuetable.ValueAdapterSettings;

public class ValueTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private final List<ValueAdapterSettings> valueAdapterSettings;
	private final Map<Integer, ISetValue> rowToRenderMap = new HashMap<Integer, ISetValue>();
	public ValueTableCellRenderer(List<ValueAdapterSettings> valueAdapterSettings) {


		this.setOpaque(true);
		this.valueAdapterSettings = valueAdapterSettings;

		// Rows of any other type get no map entry and fall back to plain text. Each dedicated
		// component is reused on every repaint of its row.
		for (int i =0;i<valueAdapterSettings.size();i++ ){
			if("RollerRaw".equals(valueAdapterSettings.get(i).getType())){
				rowToRenderMap.put(i, new RenderTumbWheel());
			} else if ("Boolean".equals(valueAdapterSettings.get(i).getType())){
				rowToRenderMap.put(i, new RenderBoolean());
			}
		}

	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value,
			boolean isSelected, boolean hasFocus,
			int row,
			int column) {


		// Create nice tooltip with help text
		String description = valueAdapterSettings.get(row).getDescription();

		// The row index is used directly on the settings list, so the table's rows must match the
		// list one-to-one.
		String tooltip = "<html>" + valueAdapterSettings.get(row).getPgName().toUpperCase()+"<br>" 
				+ "<b>Byte: </b>"; 
		tooltip += valueAdapterSettings.get(row).getByteIndex();
		tooltip += "<br>"
				+ "<b>Start bit</b>: "+ valueAdapterSettings.get(row).getStartBit();
		tooltip += "<br>"
				+"<b>Number of bits: </b>"+valueAdapterSettings.get(row).getNumberOfBits() + "<br><p width=\"500\">";

		tooltip += description == null || description.length() == 0 ? "No info available": description;
		tooltip += "</html></p></html>";

		setToolTipText(tooltip);

		// setValue is called before the component is returned, so the shared per-row component
		// shows this cell's value.
		if(column == 0 && value != null){
			ISetValue renderer = rowToRenderMap.get(row);
			if(renderer != null){
				renderer.setValue(value);
				return (Component) renderer;
			}
		}
		
		// Reached for other columns, for null values and for rows without a dedicated component;
		// null shows as empty text.
		if(column == 0){			
			setHorizontalAlignment(SwingConstants.CENTER);	
		} else {
			setHorizontalAlignment(SwingConstants.LEFT);	
		}
		setText(value != null ? value.toString() : "");


		return this;
	}

}
