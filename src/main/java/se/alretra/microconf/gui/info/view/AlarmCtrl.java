/*
 * Builds a Swing panel that lists device alarms in a sortable table, shows the details of the
 * selected alarm in an HTML text pane, and offers one button to clear all alarms and another to
 * show a safe-state error report. A model registered through registerModel feeds alarms in through
 * alarmChanged and init. setCommunication supplies the link that sends commands to the device.
 * Both must be set before init, a clear or a focus change, because those use them directly. Labels
 * and column names are refreshed on the Swing thread whenever the language listener fires, and the
 * constructor triggers this once itself. The clearingAlarms flag is shared between the clearing
 * worker thread and alarmChanged, so alarms that arrive during a clear are dropped.
 */
package se.alretra.microconf.gui.info.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultRowSorter;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.controller.IFocusChangedListener;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.AlarmStringManager;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Acts as both view and controller: getComponent returns the panel itself, while setView and reset
 * do nothing and getRegistrationValues returns null.
 */
public class AlarmCtrl extends JPanel implements LanguageManager.ILanguageListener , IModelListener , IView , IViewController , IFocusChangedListener {

	private static final long serialVersionUID = -7832318168858071120L;
	
	
	/**
	 * Holds the alarm rows. The table shows them through a TableRowSorter, so a selected view row
	 * must be converted to a model row before it is used here.
	 */
	private final AlarmTableModel tableModel;

	/**
	 * Reference to the model
	 */
	private IModel model;	
	
	/**
	 * Reference to the communication
	 */
	private ICommunication communication;
	
	/**
	 * Counts how many times the system has entered safe state.
	 */
	private int safestateCounter;
	
	/**
	 * Button mentioning if the system has been in safe state or not.
	 */
	private final JButton btnSystemError;
	
	/**
	 * Table showing all the alarms.
	 */
	private final JTable table;
	
	/**
	 * Button used for clearing all the alarms. Shows a warning dialog for the operator.
	 */
	private final JButton btnClearAlarms;
	
	/**
	 * Scroll pane containing the table of alarms.
	 */
	private final JScrollPane scrollPane;
	
	/**
	 * Status showing if alarms are being cleared or not.
	 */
	private boolean clearingAlarms;
	
	/**
	 * Status showing if I am currently visible.
	 */
	private boolean showMe;
	
	/**
	 * The unique id of this view.
	 */
	private final String id;
	
	/**
	 * Area where the information about the selected alarm is shown.
	 */
	private final JTextPane textArea;
	
	/**
	 * A scroll pane for making the text area scrollable.
	 */
	private final JScrollPane scrollPane_1;
	
	/**
	 * Create the panel.
	 */
	public AlarmCtrl( ) {
		id="alarm";
		// Three layout rows: the alarm table, the growing detail pane, and a row holding both
		// buttons.
		setLayout(new MigLayout("", "[grow]", "[197.00px][100px,grow,fill][]"));
		
		tableModel = new AlarmTableModel();
		// This sorter wraps the same tableModel and is captured by the selection listener below to
		// map view rows back to model rows.
		final RowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);

		table = new JTable();
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				try{
					// With nothing selected, getSelectedRow gives -1, which convertRowIndexToModel
					// rejects with an exception; the catch then restores the prompt text.
					int index = tableModel.getAlarmIndex(sorter.convertRowIndexToModel(table.getSelectedRow()));
					String tmp = AlarmStringManager.getInstance().getAlarmInfo(index);
					System.out.println("AlarmCtrl.AlarmCtrl().new ListSelectionListener() {...}.valueChanged() " +tmp.length());
					textArea.setText(tmp);
					// Moving the caret to 0 scrolls the pane back to the top of long info text.
					textArea.setCaretPosition(0);
				}
				catch(Exception ex){
					textArea.setText(LanguageManager.getLanguage().getString("alarm.info.select"));
				}
			}
		});
		

		
		// The column order fixes the indexes used as sort keys elsewhere: 0 is the active column
		// and 4 is the count column.
		tableModel.setColumnNames(LanguageManager.getLanguage().getString("alarmTable.active"),
								  LanguageManager.getLanguage().getString("alarmTable.firstOccurrence"),
								  LanguageManager.getLanguage().getString("alarmTable.latestOccurrence"), 
								  LanguageManager.getLanguage().getString("alarmTable.description"),
								  LanguageManager.getLanguage().getString("alarmTable.count"),
								  LanguageManager.getLanguage().getString("alarmTable.alarmNumber"));
		
		table.setModel(tableModel);
		table.setRowSorter(sorter);
		table.setFillsViewportHeight(true);
		
		scrollPane = new JScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		add(scrollPane, "growx,cell 0 0,alignx left,growy");
		
		// Runs after setModel so that the columns already exist when widths and renderers are set.
		resizeColWidth(table);
		
		scrollPane_1 = new JScrollPane();
		scrollPane_1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(scrollPane_1, "cell 0 1,grow");
		
		textArea = new JTextPane();
		// With the HTML content type, alarm info text is rendered as HTML rather than shown as
		// plain text.
		textArea.setContentType("text/html");
		textArea.setEditable(false);
		textArea.setText(LanguageManager.getLanguage().getString("alarm.info.select"));
		scrollPane_1.setViewportView(textArea);
		
		btnClearAlarms = new JButton();
		add(btnClearAlarms, "flowx,cell 0 2");
		btnClearAlarms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int n =  JOptionPane.showConfirmDialog(
					    null,
					    LanguageManager.getLanguage().getString("alarm.clearAlarmsWarning"),
					    "",
					    JOptionPane.OK_CANCEL_OPTION);
				if (n==JOptionPane.OK_OPTION){
					// The command, both model clears and the 3 second wait run on this worker
					// thread, so the event thread is not blocked while they run.
					Thread myThread = new Thread(new Runnable() {
						public void run() {
							// Set first so that alarmChanged discards alarms arriving while the
							// device clears. It is reset only after the second model clear.
							clearingAlarms=true;
							// ask the device to clear its alarms
							communication.sendCommand(34, 180);
							model.clearAlarms();
							// This runs on a plain thread, not the event thread, so the table
							// model is changed on the Swing thread through invokeLater.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									tableModel.clear(); 
									table.invalidate();
								}
							});
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Clearing the model again after the wait also drops alarms that
							// reached the model during those 3 seconds. Only after that are
							// updates accepted again.
							model.clearAlarms();
							clearingAlarms=false;
						}
					});
					myThread.start();
				}
			}
		});
		
		btnSystemError = new JButton();
		btnSystemError.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Builds the report at click time from the model's current code and the counter
				// cached by the last checkSystemErrorState.
				JOptionPane.showMessageDialog( getParent(),
						parseErrorCodes(),
						LanguageManager.getLanguage().getString("alarm.safeStateDialogName"),
						JOptionPane.WARNING_MESSAGE);
			}
		});
		// Stays disabled until checkSystemErrorState finds a counter above zero.
		btnSystemError.setEnabled(false);
		add(btnSystemError, "cell 0 2");
		// Sets the initial texts later on the Swing thread. If no model is registered by then, the
		// counter read fails and falls back to 0.
		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	/**
	 * Reads the safe-state counter and updates the button. For example, "3" gives a label ending
	 * in "(3)" and enables the button. Any failure, such as a missing model or non-numeric text,
	 * yields 0 and disables it.
	 */
	private void checkSystemErrorState(){

		// 16 = safe state counter
		try{safestateCounter = Integer.parseInt(model.getSystemInfo(16));}
		catch(Exception ex){
			MicroLogger.getLogger().severe("Could not read SystemInfo.SAFE_STATE_COUNTER, setting value to 0");
			safestateCounter = 0;
		}
		if(safestateCounter>0){
			btnSystemError.setText(LanguageManager.getLanguage().getString("alarm.safestate.showSafestate")+"("+safestateCounter+")");
			btnSystemError.setEnabled(true);
		}
		else{
			btnSystemError.setText(LanguageManager.getLanguage().getString("alarm.safestate.showSafestate")+"("+"0"+")");
			btnSystemError.setEnabled(false);
		}
	}
	
	/**
	 * Lists one description line for each set bit of the code. For example, code 5 (binary 101)
	 * lists descriptions 0 and 2. Only a NumberFormatException is caught here.
	 */
	private String parseErrorCodes(){
		int safestateCode;
		// 15 = safe state code, one bit per error
		try{safestateCode = Integer.parseInt(model.getSystemInfo(15));}
		catch(NumberFormatException ex){
			MicroLogger.getLogger().severe("Could not read SystemInfo.SAFE_STATE_CODE, setting value to 0");
			safestateCode = 0;
		}
	
		String errorString = new String();
		
		String[] errorDescription = new String[16];
		errorDescription[0] = LanguageManager.getLanguage().getString("alarm.safestateBit0");
		errorDescription[1] = LanguageManager.getLanguage().getString("alarm.safestateBit1");
		errorDescription[2] = LanguageManager.getLanguage().getString("alarm.safestateBit2");
		errorDescription[3] = LanguageManager.getLanguage().getString("alarm.safestateBit3");
		errorDescription[4] = LanguageManager.getLanguage().getString("alarm.safestateBit4");
		errorDescription[5] = LanguageManager.getLanguage().getString("alarm.safestateBit5");
		errorDescription[6] = LanguageManager.getLanguage().getString("alarm.safestateBit6");
		errorDescription[7] = LanguageManager.getLanguage().getString("alarm.safestateBit7");
		errorDescription[8] = LanguageManager.getLanguage().getString("alarm.safestateBit8");
		errorDescription[9] = LanguageManager.getLanguage().getString("alarm.safestateBit9");
		errorDescription[10] = LanguageManager.getLanguage().getString("alarm.safestateBit10");
		errorDescription[11] = LanguageManager.getLanguage().getString("alarm.safestateBit11");
		errorDescription[12] = LanguageManager.getLanguage().getString("alarm.safestateBit12");
		
		for(int i=0;i< 16;i++){
			// Shift binds tighter than &, so this tests bit i of the code.
			if((safestateCode >>i & 1) == 1) errorString+="- "+errorDescription[i]+"\n";
		}
		
		// The counter shown is the value cached by checkSystemErrorState; it is not read again
		// here.
		return LanguageManager.getLanguage().getString("alarm.totalOccurrenceOfSafeState")+": "+safestateCounter+"\n"+
		   	   LanguageManager.getLanguage().getString("alarm.errors")+":\n"+
		   	   errorString;
	}
	
	
	/**
	 * alarmChanged callbacks start arriving once this panel is added as a listener.
	 */
	public void registerModel(IModel newModel) {
		model = newModel;
		newModel.addListener(this);

	}

	public void parameterChanged(int index, int value) {		
	}

	public void valueChanged(int index, int value) {		
	}

	/**
	 * May be called from outside the Swing thread, so the table update is deferred with
	 * invokeLater. Alarms are ignored while a clear is running. The sort keys are applied again
	 * each time: active column descending, then count descending.
	 */
	public void alarmChanged(final Alarm alarm) {
		if(clearingAlarms) return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run( ) {
				DefaultRowSorter<?, ?> sorter = ((DefaultRowSorter<?, ?>)table.getRowSorter());
				ArrayList<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>();
				list.add(new RowSorter.SortKey( 0, SortOrder.DESCENDING  ));
				list.add(new RowSorter.SortKey(4, SortOrder.DESCENDING));
				sorter.setSortKeys(list);
				sorter.sort();
				
				tableModel.addAlarm(alarm);
			}
		});
	}

	/**
	 * Deferred to the Swing thread. It also refreshes the safe-state button, because that label
	 * contains translated text.
	 */
	public void languageChanged(final StringManager StringMgr) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run( ) {
				checkSystemErrorState();
				btnClearAlarms.setText(StringMgr.getString("alarm.clearAlarms"));

				tableModel.setColumnNames(StringMgr.getString("alarmTable.active"), StringMgr.getString("alarmTable.firstOccurrence"),StringMgr.getString("alarmTable.latestOccurrence"), StringMgr.getString("alarmTable.description"),StringMgr.getString("alarmTable.count"),StringMgr.getString("alarmTable.alarmNumber"));
				// Widths and left alignment are set again after the column names change.
				resizeColWidth(table);
				AlarmCtrl.this.invalidate();
			}
		});
	}

	
	public void setCommunication(ICommunication comm){
		communication = comm;
	}
	
	/**
	 * Sets preferred widths by column index from the array. Every column but the first gets a new
	 * left-aligned renderer, and so does the header. Column dragging is turned off, so the
	 * index-based widths and sort keys keep matching the columns shown.
	 */
	private void resizeColWidth(JTable table) {
		int[] width = {90,450,110,110,110};
		for (int i = 0; i < table.getColumnCount(); i++) {
			DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
			TableColumn col = colModel.getColumn(i);
			col.setPreferredWidth(width[i]);
			if(i>0) {
				DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
				rightRenderer.setHorizontalAlignment(SwingConstants.LEFT);
				table.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
			}
		}


		((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		table.getTableHeader().setReorderingAllowed(false);
	}
	
	/**
	 * Rebuilds the table from all the model's alarms, sorts active rows first and then by count,
	 * and then refreshes the safe-state button. It needs a registered model.
	 */
	public void init() {
		Collection<Alarm> c = model.getAllAlarms();
		tableModel.clear();
		Iterator<Alarm> iterator = c.iterator();
		while(iterator.hasNext()){
			tableModel.addAlarm(iterator.next());
		}
		DefaultRowSorter<?, ?> sorter = ((DefaultRowSorter<?, ?>)table.getRowSorter());
		ArrayList<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>();
		list.add(new RowSorter.SortKey( 0, SortOrder.DESCENDING  ));
		list.add(new RowSorter.SortKey(4, SortOrder.DESCENDING));
		sorter.setSortKeys(list);
		sorter.sort();
		checkSystemErrorState();
	}

	public void setView(IView view) {
	}

	
	
	/**
	 * Returns a language key rather than translated text.
	 */
	public String getTitle() {
		return "info.tabs.alarms";
	}

	public void reset() {
	}

	/**
	 * Needs communication to be set. It sends 1 when focus is gained and 0 when it is lost.
	 */
	public void focusChanged(boolean hasFocus) {
		// tell the device whether this view has focus
		communication.sendCommand(25, hasFocus? 1:0  );
	}

	@Override
	public int[] getRegistrationValues() {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getId() {
		return id;
	}

}
