package se.alretra.microconf.gui.machine.viewandcontroller;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.util.SubParameter;

/**
 * This class trigger the registered panel to fully update itself when this
 * panel recive a parameter that it has registered for.
 * 
 */
public abstract class AbstractOffsetPanel extends JPanel implements IModelListener {

	
	/**
	 * Set only through registerModel; parameterChanged, init and setSubParameter all read it, so
	 * registerModel must run before any of them.
	 */
	private IModel model;

	@Override
	public void parameterChanged(int index, int value) {
		// Model callbacks may arrive off the event thread, so the refresh is queued onto it; the
		// index and value are ignored and the whole panel is re-read.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				updateFromModel(model);
			}
			
		});
		
	}

	@Override
	public void alarmChanged(Alarm alarm) {
		
	}

	@Override
	public void registerModel(IModel model) {
		this.model = model;
		// The panel is only told about the parameter indexes it returns, so an index left out of
		// that list never triggers a refresh.
		this.model.addListener(this,getRegistrationParameterIndex());
	}
	
	/**
	 * Initialize the panel sill all subparameters are initialized correctly.
	 * (will not be automatically initializes
	 */
	public void init(){
		// Queued rather than run directly, so it runs on the event thread and after any pending
		// work there.
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				updateFromModel(model);		
			}
			
		});
	}
	
	protected void setSubParameter(SubParameter index, int value){
		// Passes this panel as the origin of the change.
		model.setSubParameter(index, value,this);
	}
	
	/**
	 * Override in the inheriting panel, updating all fields in the panel
	 * @param model the model to fetch data from
	 */
	abstract void updateFromModel(IModel model);
	/**
	 * Should returns the parameters index that the panel needs to go trough to update its
	 * state.
	 * @return a not null int[] array with all the parameters indexes that the panel is looking in
	 * to trigger update to full state
	 */
	abstract int[] getRegistrationParameterIndex();


}
