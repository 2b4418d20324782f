package se.alretra.microconf.gui.info.view.nodeInfo;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Used as information panel for an MI. 
 * Displays SW version, serial number etc. 
 */
public class NodeInfoPanel extends JPanel {

	private static final long serialVersionUID = 7367057762909428825L;
	
	/**
	 * The fields are protected so that subclasses can reach the labels and fields directly, for
	 * example to add their own text.
	 */
	protected final String nodeName;
	protected final JLabel lblSwVersion;
	protected final JTextField textFieldSwVersion;
	protected final JLabel lblSerialNr;
	protected final JTextField textFieldSerialNr;
	protected final JTextField textFieldErrorRegister;
	protected final JLabel lblErrorRegister;
	protected final JLabel lblHWrevision;
	protected final JTextField textFieldHwRevision;

	/**
	 * Constructor
	 * @param nodeName Name of the node for which the info is displayed
	 */
	public NodeInfoPanel(String nodeName) {
		this.nodeName = nodeName;
		setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Eight rows are declared, but this class fills only rows 0 to 3. Column 1 holds the
		// values and column 0 holds their labels.
		setLayout(new MigLayout("", "[][]", "[][][][][][][][]"));
		
		((TitledBorder)getBorder()).setTitle(nodeName.toUpperCase());
		
		lblSwVersion = new JLabel();
		add(lblSwVersion, "cell 0 0,alignx right");
		
		textFieldSwVersion = new JTextField();
		// The value fields are read-only for the user. Their content changes only through the
		// setters below.
		textFieldSwVersion.setEditable(false);
		add(textFieldSwVersion, "cell 1 0,growx");
		textFieldSwVersion.setColumns(10);

		lblHWrevision = new JLabel();
		add(lblHWrevision, "cell 0 1,alignx trailing");

		textFieldHwRevision = new JTextField();
		textFieldHwRevision.setEditable(false);
		textFieldHwRevision.setColumns(10);
		add(textFieldHwRevision, "cell 1 1,growx");
		
		lblSerialNr = new JLabel();
		add(lblSerialNr, "flowx,cell 0 2,alignx trailing");

		textFieldSerialNr = new JTextField();
		textFieldSerialNr.setEditable(false);
		add(textFieldSerialNr, "cell 1 2,growx");
		textFieldSerialNr.setColumns(10);

		lblErrorRegister = new JLabel();
		add(lblErrorRegister, "cell 0 3,alignx trailing");

		textFieldErrorRegister = new JTextField();
		textFieldErrorRegister.setEditable(false);
		textFieldErrorRegister.setColumns(10);
		add(textFieldErrorRegister, "cell 1 3,growx");
	}

	/**
	 * Hide or show all info. The info can instead be individually hidden or shown to get
	 * another layout.
	 * 
	 * @param visible  If true, it is shown.
	 */
	public void setInfoVisible(boolean visible)
	{
		// Each call switches a label together with its field, so a value never shows without its
		// label.
		setSwVersionVisible(visible);
		setHwRevisionVisible(visible);
		setSerialNumberVisible(visible);
		setErrorRegisterVisible(visible);
	}
	
	/**
	 * Hide or show software version. 
	 * 
	 * @param visible If true, it is shown.
	 */
	public void setSwVersionVisible(boolean visible)
	{
		lblSwVersion.setVisible(visible);
		textFieldSwVersion.setVisible(visible);
	}
	
	/**
	 * Hide or show hardware revision. 
	 * 
	 * @param visible If true, it is shown.
	 */
	public void setHwRevisionVisible(boolean visible)
	{
		lblHWrevision.setVisible(visible);
		textFieldHwRevision.setVisible(visible);
	}
	
	/**
	 * Hide or show serial number. 
	 * 
	 * @param visible If true, it is shown.
	 */
	public void setSerialNumberVisible(boolean visible)
	{
		lblSerialNr.setVisible(visible);
		textFieldSerialNr.setVisible(visible);
	}
	
	/**
	 * Hide or show error register. 
	 * 
	 * @param visible If true, it is shown.
	 */
	public void setErrorRegisterVisible(boolean visible)
	{
		lblErrorRegister.setVisible(visible);
		textFieldErrorRegister.setVisible(visible);		
	}

	/**
	 * Setter for the SW version
	 * @param version  New SW version
	 */
	public void setSwVersion(String version)
	{
		// Passing null or an empty string leaves the field blank.
		textFieldSwVersion.setText(version);
	}

	/**
	 * Setter for the HW revision
	 * @param hwRevision  New HW revision
	 */
	public void setHwRevision(String hwRevision)
	{
		textFieldHwRevision.setText(hwRevision);
	}
	
	/**
	 * Setter for the serial number
	 * @param serialNumber The serial number
	 */
	public void setSerialNumber(String serialNumber)
	{
		textFieldSerialNr.setText(serialNumber);
	}

	/**
	 * Setter for the error register
	 * @param errorRegister The new error register content
	 */
	public void setErrorRegister(String errorRegister)
	{
		textFieldErrorRegister.setText(errorRegister);
	}
	
}
