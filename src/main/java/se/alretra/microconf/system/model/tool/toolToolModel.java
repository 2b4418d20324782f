/*
 * Holds one tool slot's data as a mirror of the model's tool parameters at its absolute index.
 * Parameter 0 is the program index, 1 is the image, 2-14 hold the name one character each, and the
 * rest sit in a map. Local setters store the value, tell ToolModelListeners through toolChanged
 * and write to the model via setToolParameter, while model changes come back through
 * toolParameterChanged. init must run first to load the values and connect the model; before that,
 * setters only notify listeners. Each field has its own lock, and events are sent outside these
 * field locks.
 */
package se.alretra.microconf.system.model.tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IToolParameterChangedListener;

/**
 * Represents a tool and contains all information that is stored
 * for a tool. If one of the parameters in the tool chages it will
 * fire an event to the listeners.
 * 
 *
 */
public class toolToolModel implements IToolParameterChangedListener, Comparable<toolToolModel>, Cloneable {
    private String name;
    /**
     * 0xFF marks an empty slot for ToolCollection.
     */
    private int indexInToolProgram;
    /**
     * Position of this tool's zone in the model: 0-9 for tiltrotator, 10-19 for shear. It
     * identifies the tool in every model call.
     */
    private final int absolutIndex;
    private final Map<Integer, Integer> parameters;
    private int image;
    private IModel model;

    public int getAbsolutIndex() {
        return absolutIndex;
    }
    private final List<ToolModelListener> toolModelListenerList = new CopyOnWriteArrayList<ToolModelListener>();
    /**
     * Set while setNameToModel writes the name characters, so the changes to parameters 2-14 that
     * come back don't re-read a half-written name and start another write.
     */
    private boolean nameBlock;
    private final Object indexInToolProgramLock = new Object();
    private final Object imageLock = new Object();
    private final Object nameLock = new Object();

    /**
     * 
     * @param indexOnEeprom The location zone in EEPROM where the
     * tool keep its data. If absolutIndex < 10 its a tiltrotator
     * tool. If absolutIndex >= 10 its a shear tool.
     */
    public toolToolModel(int indexOnEeprom) {
        parameters = new HashMap<Integer, Integer>();
        absolutIndex = indexOnEeprom;
    }

    public void addListener(ToolModelListener listener) {
        synchronized (toolModelListenerList) {
            toolModelListenerList.add(listener);
        }
    }

    public void addRemove(ToolModelListener listener) {
        toolModelListenerList.remove(listener);
    }

    /**
     * Listeners hear toolChanged before the model write; without init, only the listeners are
     * told.
     */
    protected void sendParameterChangedEvent(int index, int value, boolean forceParameterChangedEvent) {
        for (ToolModelListener listener : toolModelListenerList) {
            listener.toolChanged(this);
        }
        if (model != null) {
            model.setToolParameter(absolutIndex, index, value, forceParameterChangedEvent);
        }
    }

    protected void sendNameChangedEvent() {
        for (ToolModelListener listener : toolModelListenerList) {
            listener.toolChanged(this);
        }
        if (model != null) {
            setNameToModel();
        }
    }

    /**
     * Writes 13 characters into parameters 2-14, uppercased and padded with 0xFF: "ec 1" becomes
     * 'E', 'C', ' ', '1' followed by nine 0xFF. The name is then re-read from the model, so it
     * holds what the model stored, such as the uppercase form and at most 13 characters.
     */
    private void setNameToModel() {

        String tmpName = name;
        if (nameBlock) {
            return;
        }
        nameBlock = true;

        for (int i = 0; i <= 12; i++) {
            char ch;
            if (i < tmpName.length()) {
                ch = getAscii(tmpName.charAt(i));
            } else {
                ch = 0xFF;
            }
            model.setToolParameter(absolutIndex, 2 + i, ch, true);
        }
        nameBlock = false;
        name = updateNameFromModel(model,absolutIndex);
    }

    private char getAscii(char ch) {
        return Character.toUpperCase(ch);
    }

    /**
     * Reads parameters 2-14 in order and stops at the first 0xFF, so the name is every character
     * before it, up to 13.
     */
    public static String updateNameFromModel(IModel model, int absolutIndex) {
        int nexByte = 0;
        String name = "";
        for (int i = 2; i <= 14 && nexByte != 0xFF; i++) {
            nexByte = model.getToolParameter(absolutIndex, i);
            if (nexByte != 0xFF) {
                name += (char) nexByte;
            }
        }
        return name;

    }

    public String getName() {
        return name;
    }

    /**
     * A null name is ignored. Longer names are cut to 14 characters here, and setNameToModel keeps
     * only the first 13.
     */
    public void setName(String name) {

        boolean state = false;
        synchronized (nameLock) {
            if (name != null) {
                int nameMaxLength = 14;
                this.name = name.substring(0, name.length() > nameMaxLength ? nameMaxLength : name.length());
                state = true;
            }
        }
        if (state) {
            sendNameChangedEvent();
        }

    }

    public int getToolProgramIndex() {
        int indexInToolProgram;
        synchronized (indexInToolProgramLock) {
            indexInToolProgram = this.indexInToolProgram;
        }
        return indexInToolProgram;
    }

    /**
     * Only a real change sends an event, reported to the model as parameter 0.
     */
    public void setToolProgramIndex(int index) {

        boolean state = false;
        synchronized (indexInToolProgramLock) {
            if (index != indexInToolProgram) {
                indexInToolProgram = index;
                state = true;
            }
        }
        if (state) {
            sendParameterChangedEvent(0, index, false);
        }
    }

    public int getImage() {
        int image;
        synchronized (imageLock) {
            image = this.image;
        }
        return image;
    }

    /**
     * Follows the same pattern as the program index, using parameter 1.
     */
    public synchronized void setImage(int image) {
        boolean state = false;
        synchronized (imageLock) {
            if (image != this.image) {
                this.image = image;
                state = true;
            }
        }
        if (state) {
            sendParameterChangedEvent(1, image, false);
        }
    }

    /**
     * Loads parameters 0-26 from the model and registers for later changes to any tool;
     * toolParameterChanged filters those by absolute index.
     */
    public void init(IModel model) {
        this.model = model;

        synchronized (indexInToolProgramLock) {
            indexInToolProgram = model.getToolParameter(absolutIndex, 0);
        }
        synchronized (imageLock) {
            image = model.getToolParameter(absolutIndex, 1);
        }
        model.addToolParameterListener(this);
        synchronized (nameLock) {
            name = updateNameFromModel(model, absolutIndex);
        }
        for (int i = 0; i < 27; i++) {
            synchronized (parameters) {
                parameters.put(i, model.getToolParameter(absolutIndex, i));
            }
        }

    }

    @Override
    public void toolParameterChanged(int indexOnEeprom, int index, int value) {

        // The model reports changes for every tool to every registered tool.
        if (indexOnEeprom != absolutIndex) {
            return;
        }
        boolean sendParameterChangedEvent = true;

        //chek if the zone contain a name change
        if (index >= 2 && index <= 14 && !nameBlock) {
            setName(updateNameFromModel(model,absolutIndex));
            sendNameChangedEvent();

            return;
        }

        switch (index) {
            case 0:
                setToolProgramIndex(value);
                break;
            case 1:
                image = value;
                break;

            // setParameter sends its own event only when the value changed, so the extra event
            // below is turned off.
            default:
                sendParameterChangedEvent = false;
                setParameter(index, value);
                break;
        }

        if (sendParameterChangedEvent) {
            sendParameterChangedEvent(index, value, false);
        }

    }

    /**
     * Ascending by program index, so empty slots holding 0xFF would sort after occupied ones.
     */
    @Override
    public int compareTo(toolToolModel other) {
        if (other.getToolProgramIndex() > getToolProgramIndex()) {
            return -1;
        }
        if (getToolProgramIndex() > other.getToolProgramIndex()) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        String name;
        synchronized (nameLock) {
            name = this.name;
        }
        return name;
    }

    /**
     * The copy has the same absolute index but no model or listeners, so its setters change only
     * its own fields. Locks are taken in a fixed order: name, parameters, image, program index.
     */
    @Override
    public toolToolModel clone() {
        toolToolModel newModel = new toolToolModel(getAbsolutIndex());
        synchronized (nameLock) {
            synchronized (parameters) {
                synchronized (imageLock) {
                    synchronized (indexInToolProgramLock) {
                        newModel.setName(getName());
                        newModel.setImage(getImage());
                        newModel.setToolProgramIndex(getToolProgramIndex());
                        for (Integer key : parameters.keySet()) {
                            newModel.setParameter(key, parameters.get(key));
                        }
                    }
                }
            }
        }
        return newModel;
    }

    /**
     * -1 means the parameter was never loaded or set.
     */
    public int getParameter(int index) {
        synchronized (parameters) {
            if (parameters.containsKey(index)) {
                return parameters.get(index);
            } else {
                return -1;
            }
        }
        
    }

    public void setParameter(int index, int value) {
        setParameter(index, value, false);
    }

    /**
     * Stores and reports the value when it is new or different; forceParameterChangedEvent sends
     * the event anyway and is passed on to the model.
     */
    public void setParameter(int index, int value, boolean forceParameterChangedEvent) {
        boolean state = false;
        synchronized (parameters) {
            if (!parameters.containsKey(index) || value != parameters.get(index)) {
                parameters.put(index, value);
                state = true;
            }
        }
        if (state || forceParameterChangedEvent) {
            sendParameterChangedEvent(index, value, forceParameterChangedEvent);
        }
    }

    public interface ToolModelListener {

        void toolChanged(toolToolModel tool);
    }
}
