/*
 * Keeps ten tiltrotator tool slots (absolute indices 0-9) and ten shear tool slots (absolute
 * indices 10-19). Each slot is a toolToolModel whose tool program index is 0xFF while the slot is
 * empty. The selected tool of each group lives in model parameter 174 (tiltrotator) or 175
 * (shear): the getters read it from the model, while the setters write it and keep a cached copy
 * to skip repeats. init must run before any method that reaches the model, and it subscribes to
 * model parameter changes so an outside change of 174 or 175 moves the selection. Tool edits come
 * back through toolChanged and are passed on as ToolCollectionListener events.
 */
package se.alretra.microconf.system.model.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

/**
 * Represents a container for tools. Its possible to select tool for
 * both tilt rotator and shear.
 * 
 *
 */
public class ToolCollection implements toolToolModel.ToolModelListener, IModelListener {

    ArrayList<toolToolModel> tiltrotatorToolModels;
    ArrayList<toolToolModel> shearToolModels;
    IModel model;
    ToolCollectionListener listener;
    /**
     * Cached absolute index of the selected tiltrotator tool, 0xFF for none;
     * setSelectedTiltrotatorTool compares against it, so reselecting the same tool sends nothing.
     */
    private int selectedTiltrotatorTool = 0xFF;
    private int selectedShearTool = 0xFF;

    /**
     * All slots are created up front and never added or removed; a tool is created by filling an
     * empty slot. The collection listens to every slot, so tool edits reach toolChanged.
     */
    public ToolCollection(ToolCollectionListener listener) {
        this.listener = listener;
        tiltrotatorToolModels = new ArrayList<toolToolModel>();
        shearToolModels = new ArrayList<toolToolModel>();
        for (int i = 0; i < 10; i++) {
            toolToolModel model = new toolToolModel(i);
            tiltrotatorToolModels.add(model);
            model.addListener(this);
            toolToolModel shearToolModel = new toolToolModel(i + 10);
            shearToolModels.add(shearToolModel);
            shearToolModel.addListener(this);
        }
    }

    public toolToolModel getSelectedTiltrotatorTool() {
        // The selection comes from model parameter 174, not from the cached field; a value outside
        // 0-9, such as 0xFF, or no model yet gives null.
        if (model != null && model.getParameter(174) <= 9 && model.getParameter(174) >= 0) {
            return tiltrotatorToolModels.get(model.getParameter(174));
        } else {
            return null;
        }
    }

    public toolToolModel getSelectedsShearTool() {
        // Parameter 175 holds an absolute index, so 10-19 maps to list positions 0-9; for example,
        // 13 gives the fourth shear slot.
        if (model != null && model.getParameter(175) <= 19 && model.getParameter(175) >= 10) {
            return shearToolModels.get(model.getParameter(175) - 10);
        } else {
            return null;
        }
    }

    /**
     * Returns a new list of occupied slots only, sorted by tool program index through compareTo,
     * so the order follows the program identifiers rather than slot positions.
     */
    public List<toolToolModel> getAllTiltrotatorTools() {
        ArrayList<toolToolModel> tools = new ArrayList<toolToolModel>();
        for (toolToolModel tiltrotatorToolModel : tiltrotatorToolModels) {
            if (tiltrotatorToolModel.getToolProgramIndex() != 0xFF) {
                tools.add(tiltrotatorToolModel);
            }
        }
        Collections.sort(tools);
        return tools;
    }

    public List<toolToolModel> getAllShearTools() {
        ArrayList<toolToolModel> tools = new ArrayList<toolToolModel>();
        for (toolToolModel tool : shearToolModels) {
            if (tool.getToolProgramIndex() != 0xFF) {
                tools.add(tool);
            }
        }
        Collections.sort(tools);
        return tools;
    }

    /**
     * Toolindex is absolute: 0-9 is tiltrotator and 10-19 is shear; other values and already empty
     * slots do nothing. The selection check still works after the slot is emptied, because it
     * reads model parameter 174 or 175 rather than the program index.
     */
    public void removeTool(int Toolindex) {
        if (Toolindex < 10 && Toolindex >= 0) {
            if (tiltrotatorToolModels.get(Toolindex).getToolProgramIndex() != 0xFF) {
                tiltrotatorToolModels.get(Toolindex).setToolProgramIndex(0xFF);
                if (getSelectedTiltrotatorTool() == tiltrotatorToolModels.get(Toolindex)) {
                    setSelectedTiltrotatorTool(0xFF);
                }
                listener.tiltrotatorToolCollectionChanged();
            }
        } else if (Toolindex < 20 && Toolindex >= 10) {
            if (shearToolModels.get(Toolindex - 10).getToolProgramIndex() != 0xFF) {
                shearToolModels.get(Toolindex - 10).setToolProgramIndex(0xFF);
                if (getSelectedsShearTool() == shearToolModels.get(Toolindex - 10)) {
                    setSelectedShearTool(0xFF);
                }
                listener.shearToolCollectionChanged();
            }
        }

    }

    public void setSelectedTiltrotatorTool(int absolutToolIndex) {
        // Any index above 9, such as 0xFF, clears the selection and notifies, even when nothing
        // was selected.
        if (absolutToolIndex > 9) {
            model.setParameter(174, 0xFF, true, this);
            listener.tiltrotatorSelectedToolChanged();
            selectedTiltrotatorTool = 0xFF;
        } else if (tiltrotatorToolModels.get(absolutToolIndex).getToolProgramIndex() != 0xFF && selectedTiltrotatorTool != absolutToolIndex) {
            // The cache is updated before the model write, so if the write comes back through
            // parameterChanged with the same value, the guard above ends it.
            selectedTiltrotatorTool = absolutToolIndex;
            model.setParameter(174, absolutToolIndex, true, this);
            listener.tiltrotatorSelectedToolChanged();
        }
    }

    /**
     * Must be called before the selection and creation methods, which use model. Each slot loads
     * its stored state from the model before this collection starts listening for parameter
     * changes.
     */
    public void init(IModel model) {
        this.model = model;
        for (toolToolModel tiltrotatorToolModel : tiltrotatorToolModels) {
            tiltrotatorToolModel.init(model);
        }
        for (toolToolModel tool : shearToolModels) {
            tool.init(model);
        }
        this.model.addListener(this);
    }

    public toolToolModel createTiltrotatorTool() {

        // Slot position and program identifier are chosen separately: with programs 3 and 5 in
        // slots 1 and 2 and slot 0 empty, the new tool takes slot 0 with identifier 6.
        int toolIndex = getFirstFreeTiltrotatorTool();
        int toolIdentifier = getFirstFreeTiltrotatorIdentifier();
        // getFirstFreeTiltrotatorTool returns 0xFF when all ten slots are occupied.
        if (toolIndex > 9) {
            System.out.println("FULLT tr");
            return null;
        }
        toolToolModel newTool = tiltrotatorToolModels.get(toolIndex);
        // Names are gathered while the new slot still has program index 0xFF, so its old name is
        // not counted against the new suffix.
        ToolFactory.initTiltrotatorTool(newTool, model, getAllToolNames(tiltrotatorToolModels));
        // Setting the identifier marks the slot occupied; it has to come before
        // setSelectedTiltrotatorTool, which refuses empty slots.
        newTool.setToolProgramIndex(toolIdentifier);
        listener.tiltrotatorToolCollectionChanged();
        setSelectedTiltrotatorTool(toolIndex);
        return newTool;
    }

    public toolToolModel createShearTool() {
        int toolIndex = getFirstFreeShearTool();
        int toolIdentifier = getFirstFreeShearIdentifier();
        if (toolIndex > 9) {
            System.out.println("FULLT sear");
            return null;
        }
        toolToolModel newTool = shearToolModels.get(toolIndex);
        ToolFactory.initShearTool(newTool, model, getAllToolNames(shearToolModels));
        newTool.setToolProgramIndex(toolIdentifier);
        listener.shearToolCollectionChanged();
        // toolIndex is a list position 0-9, while selection takes an absolute index, hence the
        // +10.
        setSelectedShearTool(toolIndex + 10);
        return newTool;
    }

    /**
     * Returns one more than the highest identifier in use among the tiltrotator slots, or 1 when
     * all are empty, so gaps are not reused. Shear identifiers are counted separately.
     */
    private int getFirstFreeTiltrotatorIdentifier() {
        int i = 0;
        for (toolToolModel tool : tiltrotatorToolModels) {
            if (tool.getToolProgramIndex() != 0xFF && tool.getToolProgramIndex() > i) {
                i = tool.getToolProgramIndex();
            }
        }
        return i + 1;
    }

    private int getFirstFreeShearIdentifier() {
        int i = 0;
        for (toolToolModel tool : shearToolModels) {
            if (tool.getToolProgramIndex() != 0xFF && tool.getToolProgramIndex() > i) {
                i = tool.getToolProgramIndex();
            }
        }
        return i + 1;
    }

    /**
     * Names of occupied slots only, handed to ToolFactory so a new name gets a suffix none of them
     * has.
     */
    private List<String> getAllToolNames(ArrayList<toolToolModel> toolMap) {
        List<String> names = new ArrayList<String>();
        for (toolToolModel toolModel : toolMap) {
            if (toolModel.getToolProgramIndex() != 0xFF) {
                names.add(toolModel.getName());
            }
        }
        return names;
    }

    /**
     * Returns the list position of the first empty slot, or 0xFF when none is free.
     */
    private int getFirstFreeTiltrotatorTool() {
        int i = 0;
        for (toolToolModel tool : tiltrotatorToolModels) {
            if (tool.getToolProgramIndex() == 0xFF) {
                return i;
            } else {
                i++;
            }
        }
        return 0xFF;

    }

    private int getFirstFreeShearTool() {
        int i = 0;
        for (toolToolModel tool : shearToolModels) {
            System.out.println("ToolCollection.getFirstFreeShearTool() " + tool.getToolProgramIndex() + " " + tool.getAbsolutIndex());
            if (tool.getToolProgramIndex() == 0xFF) {
                return i;
            } else {
                i++;
            }
        }
        return 0xFF;
    }

    @Override
    public void toolChanged(toolToolModel src) {
        // Every edit of any tool in a group is reported as a selected-tool change for that group,
        // whether or not that tool is selected.
        if (tiltrotatorToolModels.contains(src)) {
            listener.tiltrotatorSelectedToolChanged();
        } else if (shearToolModels.contains(src)) {
            listener.shearSelectedToolChanged();
        }

    }

    /**
     * toolIndex is absolute: below 10 names a tiltrotator slot, 10-19 a shear slot, and 20 or more
     * is ignored.
     */
    public void setToolName(int toolIndex, String name) {
        if (toolIndex < 10) {
            tiltrotatorToolModels.get(toolIndex).setName(name);
        } else if (toolIndex < 20) {
            shearToolModels.get(toolIndex - 10).setName(name);
        }

    }

    /**
     * Swaps the program identifiers of two slots in the same group, not the slot contents; because
     * the lists are sorted by identifier, this exchanges their order. Pairs spanning both groups
     * are ignored.
     */
    public void swap(int index1, int index2) {
        
        if (index1 < 10 && index2 < 10) {
            toolToolModel model1 = tiltrotatorToolModels.get(index1);
            toolToolModel model2 = tiltrotatorToolModels.get(index2);
            
            int tmp = model1.getToolProgramIndex();
            model1.setToolProgramIndex(model2.getToolProgramIndex());
            
            model2.setToolProgramIndex(tmp);
            
            listener.tiltrotatorToolCollectionChanged();
            listener.tiltrotatorSelectedToolChanged();
            
        } else if (index1 < 20 && index2 < 20 && index1 > 9 && index2 > 9) {
            toolToolModel model1 = shearToolModels.get(index1-10);
            toolToolModel model2 = shearToolModels.get(index2-10);
            
            int tmp = model1.getToolProgramIndex();
            model1.setToolProgramIndex(model2.getToolProgramIndex());
            
            model2.setToolProgramIndex(tmp);
            
            listener.shearToolCollectionChanged();
            listener.shearSelectedToolChanged();
        }
        
    }

    /**
     * The absolute index is passed on unchanged because toolParameterChanged ignores calls whose
     * index doesn't match the tool's own absolute index.
     */
    public void setToolParameter(int toolIndex, int parameterIndex, int value) {
        if (toolIndex < 10 && toolIndex >= 0) {
            toolToolModel tool = tiltrotatorToolModels.get(toolIndex);
            tool.toolParameterChanged(toolIndex, parameterIndex, value);
        } else if (toolIndex < 20 && toolIndex >= 0) {
            toolToolModel tool = shearToolModels.get(toolIndex-10);
            tool.toolParameterChanged(toolIndex, parameterIndex, value);
        }
    }

    @Override
    public void parameterChanged(int index, int value) {
        // Changes of 174 or 175 arriving from the model drive the selection through the same
        // checks as a local selection.
        if (index == 174) {
            setSelectedTiltrotatorTool(value);
        } else if (index == 175) {
            setSelectedShearTool(value);
        }
    }

    @Override
    public void valueChanged(int index, int value) {
        
    }

    @Override
    public void alarmChanged(Alarm alarm) {
        
    }

    public void setSelectedShearTool(int absolutToolIndex) {
        // Anything outside 10-19, including 0xFF, clears the shear selection and notifies.
        if (absolutToolIndex > 19 || absolutToolIndex < 10) {
            model.setParameter(175, 0xFF, true);
            listener.shearSelectedToolChanged();
            selectedShearTool = 0xFF;
        } else if (shearToolModels.get(absolutToolIndex-10).getToolProgramIndex() != 0xFF && selectedShearTool != absolutToolIndex) {
            selectedShearTool = absolutToolIndex;
            model.setParameter(175, absolutToolIndex, true);
            listener.shearSelectedToolChanged();
        }
    }

    @Override
    public void registerModel(IModel model) {
         
    }

    /**
     * Two kinds of event per group: the set or order of occupied slots changed, or the selected
     * tool or a tool's data changed.
     */
    public interface ToolCollectionListener {

        void tiltrotatorToolCollectionChanged();

        void shearToolCollectionChanged();

        void tiltrotatorSelectedToolChanged();

        void shearSelectedToolChanged();
    }
}
