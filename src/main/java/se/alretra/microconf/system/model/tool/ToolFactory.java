/*
 * Fills an empty toolToolModel slot with starting values for a new tiltrotator or shear tool and
 * gives it a name no other tool in its group has. The values go through the tool's setParameter,
 * which passes them on to the model once the tool is initialised.
 */
package se.alretra.microconf.system.model.tool;

import java.util.List;

import se.alretra.microconf.system.model.IModel;

public class ToolFactory {
    
    /**
     * Parameters 15-18 start at 100 and 19-26 are copied from model parameters. The true flag
     * forces the write to the model even when the slot already held the same value.
     */
    static void initTiltrotatorTool(toolToolModel toolModel, IModel model, List<String> otherToolNames){
        //EC specific parameters
        toolModel.setParameter(15, 100, true);
        toolModel.setParameter(19,  model.getParameter(147), true);
        toolModel.setParameter(23, model.getParameter(145) , true);
        
        toolModel.setParameter(16, 100,  true);
        toolModel.setParameter(20,  model.getParameter(150), true);
        toolModel.setParameter(24,  model.getParameter(148), true);  
                
        toolModel.setParameter(17,  100, true);
        toolModel.setParameter(21,  model.getParameter(157), true);
        toolModel.setParameter(25,  model.getParameter(158), true);

        toolModel.setParameter(18,  100, true);
        toolModel.setParameter(22,  model.getParameter(159), true);
        toolModel.setParameter(26,  model.getParameter(160), true);

        toolModel.setParameter(1,  0, true);
        toolModel.setName(addToolNameSuffix("EC TOOL", otherToolNames));        
    }
    
    static void initShearTool(toolToolModel toolModel, IModel model, List<String> otherToolNames){
        toolModel.setParameter(15,60, true);
        toolModel.setParameter(16, 60, true);
        toolModel.setParameter(18, 0, true);
        toolModel.setParameter(17, 0, true);
        toolModel.setParameter(19,60, true);
        toolModel.setParameter(20,60, true);
        // Without the force flag, this write happens only if parameter 22 was absent or held a
        // different value.
        toolModel.setParameter(22,0);
        toolModel.setParameter(21, 0, true);
        toolModel.setName(addToolNameSuffix("SHEAR TOOL", otherToolNames));
        toolModel.setParameter(1, 0, true);
    }
    
    /**
     * Tries suffixes 1, 2, 3 and so on until the name is free: with EC TOOL 1 and EC TOOL 2 taken,
     * the result is EC TOOL 3. A gap is filled first, so EC TOOL 2 alone gives EC TOOL 1.
     */
    private static String addToolNameSuffix(String name, List<String> otherToolNames) {
        int i = 1;
        String newName = name + " "+ i++;
        while (!checkName(newName,otherToolNames)) {
            newName = name + " "+ i++;
        }
        
        return newName;
        
    }

    /**
     * Exact, case-sensitive comparison; true means no existing name matches.
     */
    private static boolean checkName(String newName, List<String> otherToolNames) {
        for (String string : otherToolNames) {
            if (string.equals(newName)) {
                return false;
            }
        }
        return true;
    }
}
