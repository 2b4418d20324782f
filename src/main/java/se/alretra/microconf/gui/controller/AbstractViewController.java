/*
 * Base for view controllers that subscribe to a model for the indexes from getParameterIndexes and
 * redraw through updateUI. Every parameter change triggers a redraw, but a value change does so
 * only for indexes in getValueIndexes. Each redraw is queued on the Swing event thread, and init
 * queues the first one as a parameter change.
 */
package se.alretra.microconf.gui.controller;

import java.awt.EventQueue;
import java.util.Set;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public abstract class AbstractViewController implements IViewController, IModelListener
{
	public enum UpdateEventSource {PARAMETER_CHANGED, VALUE_CHANGED}
	
	protected IModel model;
	
	@Override
	public abstract int[] getRegistrationValues();

	@Override
	public void registerModel(IModel model)
	{
		model.addListener(this, getParameterIndexes());
		this.model = model;
	}

	@Override
	public void init()
	{
		updateUiFromUiThread(UpdateEventSource.PARAMETER_CHANGED);
		
	}
	
	private void updateUiFromUiThread(final UpdateEventSource src)
	{
		// The redraw is queued rather than run directly, so updateUI runs later on the event
		// dispatch thread even when this is called from it.
		EventQueue.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				updateUI(src);
			}
		});
	}

	@Override
	public void setView(IView view) {
		
	}

	protected abstract Set<Integer> getParameterIndexes();
	protected abstract void updateUI(UpdateEventSource src);

	@Override
	public void valueChanged(int index, int value) {
		// Changes to values outside this set are ignored.
		if(getValueIndexes().contains(index)){
			updateUiFromUiThread(UpdateEventSource.VALUE_CHANGED);
		}
	}

	protected abstract Set<Integer> getValueIndexes();

	@Override
	public void parameterChanged(int index, int value) {
		updateUiFromUiThread(UpdateEventSource.PARAMETER_CHANGED);
	}

	@Override
	public void alarmChanged(Alarm alarm) {
		
	}
	
}
