package se.alretra.microconf.system.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages two IModels to be able to compare their parameters. 
 *
 */
public final class DifferenceManager {
	
	/**
	 * This interface listens to events from the DifferenceManager. Listeners must 
	 * be registered as a listener through the DifferenceManager.addListener method.
	 */
	public interface IDifferenceListener {
		
		void onDiffChanged();
		
	}
	
	/**
	 * The fields are static, so every DifferenceManager instance shares the same base, diff and
	 * listeners.
	 */
	private static IModel base;
	private static IModel diff;
	
	private static Set<IDifferenceListener> listeners = new HashSet<DifferenceManager.IDifferenceListener>();
	
	/**
	 * Sets the one model to be the base model.
	 * @param model IModel to be set as the base
	 */
	public void setBase(IModel model){
		// Not synchronized, unlike setDiff, and it does not notify listeners. Listeners only hear
		// about a diff change.
		base = model;
	}

	/**
	 * Sets the one model to be the diff model and notifies all listeners.
	 * @param model IModel to be set as the diff
	 */
	public synchronized void setDiff(IModel model){
		diff = model;
		// Listeners run on the calling thread while the lock is held. A listener that adds or
		// removes a listener from another thread blocks until this loop ends.
		for(IDifferenceListener l : listeners) l.onDiffChanged(); 
	}
	
	/**
	 * Adds listener to the difference manager. 
	 * @param listener IDifferenceListener
	 */
	public static synchronized void addListener(IDifferenceListener listener){
		// Backed by a HashSet, so adding the same listener twice registers it only once.
		listeners.add(listener);
	}
	
	/**
	 * Removes the listener from the difference manager. 
	 * @param listener IDifferenceListener
	 */
	public static synchronized void removeListener(IDifferenceListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Returns the base IModel.
	 * @return base IModel
	 */
	public static IModel getBase(){
		return base;
	}
	
	/**
	 * Returns the diff IModel.
	 * @return diff IModel
	 */
	public static IModel getDiff(){
		return diff;
	}
}
