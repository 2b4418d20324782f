package se.alretra.microconf.system.model;

/**
 * The listener interface for receiving toolParameterChanged events.
 * The class that is interested in processing a toolParameterChanged
 * event implements this interface, and the object created with that
 * class is registered with a component using the component's
 * addToolPArameterListener method. When
 * the toolParameterChanged event occurs, that object's appropriate
 * method is invoked.
 */
public interface IToolParameterChangedListener {
    
    /**
	 * This is called when tool parameters are updated.
	 * 
	 * @param tool number of the tool
	 * @param parIndex
	 *            index of parameter that was changed
	 * @param value
	 *            value of the new parameter
	 */
    public void toolParameterChanged(int tool, int parIndex, int value);
}
