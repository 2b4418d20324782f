package se.alretra.microconf.system.model.tool;

import javax.swing.JComponent;

import se.alretra.microconf.gui.tool.tiltrotor.view.IToolViewEventListener;

/**
 * A settings view for one tool model; update binds the model, and setListener connects the view's
 * events.
 */
public interface IToolSettings {
    /**
     * Set the target model.
     */
    void update(toolToolModel model);
    
    /**
     * Connect the settings view to the listener that needs to respond to events.
     */
    void setListener(IToolViewEventListener listener);
    
    /**
     * Returns true if this object holds tiltrotator tool settings.
     */
    boolean isTiltrotatorToolSettings();
    
    /**
     * Get the JComponent view of this settings object.
     * @return Jpanel with all of the gui components collected to be displayed
     */
    JComponent getComponent();
    
    /**
     * Get the title string of this settings object
     * @return The title of the settings object
     */
    String getTitle();
    
    /**
     * Get the id of this object.
     * @return Null if the setitngs object is not bound to a certain id.
     */
    String getId();
	/**
	 * The enabled flag is a boxed Boolean, so callers may pass null.
	 */
	void setEnabled(Boolean enabled);
	void setLimit(int limit);
}
