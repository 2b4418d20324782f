/*
 * Shows a live table of device parameters in a resizable window, backed by a ParameterTableModel
 * that holds 225 parameter rows. registerModel hands the model to the table model first and only
 * then installs the value column's editor, because that editor is created during the table model's
 * registration. Each parameter change then sets the window title to the table model's running sum.
 * A static helper maps a wavelength in nanometres to an RGB triple.
 */
package se.alretra.microconf.system.util.debugwindow;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class ModelDebugWindow extends JFrame implements IModelListener {
    private final ArrayList<JLabel> labels = new ArrayList<JLabel>();

    /**
     * Exponent applied to each colour channel in waveLengthToRGB; a value below 1 lifts mid-range
     * intensities.
     */
    private static double Gamma = 0.80;

    /**
     * Channel value that a full-strength colour maps to.
     */
    private static double IntensityMax = 255;

    private final JTable table;
    private final ParameterTableModel tableModel;
    private int sum;

    public ModelDebugWindow() {
	getContentPane().setLayout(new MigLayout("", "[grow]", "[grow]"));

	tableModel = new ParameterTableModel();

	RowSorter<TableModel> sorter = new TableRowSorter<TableModel>(
		tableModel);

	table = new JTable();
	// Column names must be set before setModel, because JTable builds its columns from
	// getColumnCount, which reads the names array; this call also creates the parameter rows.
	tableModel.setColumnNames("index", "value", "name", "count", "binary");
	table.setModel(tableModel);
	table.setRowSorter(sorter);
	table.setFillsViewportHeight(true);

	JScrollPane scrollPane = new JScrollPane(table);

	scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

	getContentPane().add(scrollPane, "cell 0 0,grow");

	resizeColWidth(table);
    }

    public void parameterChanged(int index, int value) {
	// Reads the sum the table model keeps rather than recomputing it; index and value are not used
	// here.
	this.setTitle("" + tableModel.getSum());
    }

    public void valueChanged(int index, int value) {

    }

    public void alarmChanged(Alarm alarm) {

    }

    public void registerModel(IModel model) {
	tableModel.registerModel(model);
	model.addListener(this);
	// Column 1 is the editable value column. Its editor only exists after the table model's
	// registerModel, so this step must follow it. Because resizeColWidth disables column
	// reordering, view column 1 stays the value column.
	TableColumn col = table.getColumnModel().getColumn(1);
	col.setCellEditor(((ParameterTableModel) table.getModel())
		.getCellEditor());
    }

    /**
     * Splits the visible range into linear ramps between pure colours, then fades the ends and
     * applies Gamma. Example, 500 nm: this falls in 490 to 510, so red is 0, green is 1, blue is
     * -(500-510)/20 = 0.5 and the factor is 1. The result is {0, 255, round(255*0.5^0.8)} = {0,
     * 255, 146}. Anything below 380 or from 781 up gives {0, 0, 0}.
     */
    public static int[] waveLengthToRGB(double Wavelength) {

	double Red;
	double Green;
	double Blue;

	if ((Wavelength >= 380) && (Wavelength < 440)) {
	    Red = -(Wavelength - 440) / (440.0 - 380.0);
	    Green = 0.0;
	    Blue = 1.0;
	} else if ((Wavelength >= 440) && (Wavelength < 490)) {
	    Red = 0.0;
	    Green = (Wavelength - 440) / (490.0 - 440.0);
	    Blue = 1.0;
	} else if ((Wavelength >= 490) && (Wavelength < 510)) {
	    Red = 0.0;
	    Green = 1.0;
	    Blue = -(Wavelength - 510) / (510.0 - 490.0);
	} else if ((Wavelength >= 510) && (Wavelength < 580)) {
	    Red = (Wavelength - 510) / (580.0 - 510.0);
	    Green = 1.0;
	    Blue = 0.0;
	} else if ((Wavelength >= 580) && (Wavelength < 645)) {
	    Red = 1.0;
	    Green = -(Wavelength - 645) / (645.0 - 580.0);
	    Blue = 0.0;
	} else if ((Wavelength >= 645) && (Wavelength < 781)) {
	    Red = 1.0;
	    Green = 0.0;
	    Blue = 0.0;
	} else {
	    Red = 0.0;
	    Green = 0.0;
	    Blue = 0.0;
	}

	// Let the intensity fall off near the vision limits

	double factor;
	// Brightness ramps from 0.3 at the range edges to 1 inside 420 to 700; for 400 nm the factor
	// is 0.3 + 0.7*20/40 = 0.65.
	if ((Wavelength >= 380) && (Wavelength < 420)) {
	    factor = 0.3 + 0.7 * (Wavelength - 380) / (420 - 380);
	} else if ((Wavelength >= 420) && (Wavelength < 701)) {
	    factor = 1.0;
	} else if ((Wavelength >= 701) && (Wavelength < 781)) {
	    factor = 0.3 + 0.7 * (780 - Wavelength) / (780 - 700);
	} else {
	    factor = 0.0;
	}

	int[] rgb = new int[3];

	// Don't want 0^x = 1 for x <> 0

	rgb[0] = Red == 0.0 ? 0 : (int) Math.round(IntensityMax
		* Math.pow(Red * factor, Gamma));
	rgb[1] = Green == 0.0 ? 0 : (int) Math.round(IntensityMax
		* Math.pow(Green * factor, Gamma));
	rgb[2] = Blue == 0.0 ? 0 : (int) Math.round(IntensityMax
		* Math.pow(Blue * factor, Gamma));

	return rgb;
    }

    private void resizeColWidth(JTable table) {
	// One preferred width per column in model order; the table has five columns, matching this
	// array.
	int[] width = { 80, 80, 220, 390, 80 };
	for (int i = 0; i < table.getColumnCount(); i++) {
	    DefaultTableColumnModel colModel = (DefaultTableColumnModel) table
		    .getColumnModel();
	    TableColumn col = colModel.getColumn(i);
	    col.setPreferredWidth(width[i]);
	}

	((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer())
		.setHorizontalAlignment(SwingConstants.LEFT);
	table.getTableHeader().setReorderingAllowed(false);
    }
}
