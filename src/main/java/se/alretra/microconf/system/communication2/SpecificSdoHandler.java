/*
 * Polls a list of SDO reads for one node and sends one-shot queued reads and writes, passing the
 * responses to a node-info controller on the Swing event thread. The constructor fills sdoList for
 * the chosen node and starts two endless threads. One walks sdoList while runThreads is true; the
 * other sleeps on sdoQueue until addSdoToQueue signals it and then runs sendSdosInQueue.
 * onSdoResponse, called by the base class, stores read values in matching sdoList entries and
 * drops answered entries from sdoQueue. sdoResponseTimeout is set at the start of each poll cycle
 * and queue pass and cleared by each GUI update; if it is still set after the pause, the
 * controller is given null.
 */
package se.alretra.microconf.system.communication2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import se.alretra.microconf.gui.info.view.nodeInfo.INodeInfoCtrl;
import se.alretra.microconf.gui.machine.eml.C2cAgwCommonSdos;
import se.alretra.microconf.gui.machine.eps.controller.Eps1ODIndexInfo;
import se.alretra.microconf.gui.machine.eps.controller.Eps2ODIndexInfo;
import se.alretra.microconf.gui.qsafe.viewandcontroller.QcmSdos;
import se.alretra.microconf.gui.sensatasensors.general.SensataSensorODIndex;

public class SpecificSdoHandler extends SdoHandler  {
    /**
     * Entries read again on every poll cycle; the whole list is rebuilt by initSdoReadRequestList
     * and setEpsMode.
     */
    private final CopyOnWriteArrayList<SdoData> sdoList;
    /**
     * One-shot requests. An entry leaves when a response for its main/sub index arrives or when a
     * later queue pass finds it already sent.
     */
    private final CopyOnWriteArrayList<SdoData> sdoQueue;
    // Guarded by the monitor of sdoQueue; set when an SDO is added and cleared by the queue thread.
    private boolean sdoQueuePending = false;

    public final int c2c_nodeId = 12;
    /**
     * Selects between the two EPS request lists for the C2C node; only 1 and 2 produce a list.
     */
    private int c2cEpsMode = 1;
    public final int agw_nodeId = 27;
    public final int qcm_nodeId = 15;
    public final int tiltSensor_nodeId    = 0x20;
    public final int rotationSensor_nodeId = 0x7E;

    public final int mainIndex_storeParameterField = 0x1010;
    public final int subIndex_saveAllParameters = 1;
    public final int subIndex_saveSingleParameter = 2;

    /**
     * When true, inChargeOfSensors narrows the AGW request list choice.
     */
    public boolean c2cAndAgwExist = false;

    /**
     * Node used by writeSdo and by saveAllParameters(); the constructor overwrites this initial
     * value.
     */
    public int specificNode = c2c_nodeId;

    public final int saveCommand = 0x65766173; // Command 'save'
    public final int saveCommandAlternative = 0x53415645;

    private int sdoListIndex;
    /**
     * Milliseconds the poll thread waits after each full pass over sdoList; it is read again every
     * cycle.
     */
    private int listLoopPause = 3000;

    private final INodeInfoCtrl infoSensorCtrl;

    private boolean runThreads = false;
    /**
     * Still true after the pause means no polled value reached the GUI during that cycle.
     */
    private boolean sdoResponseTimeout = false;

    public SpecificSdoHandler(INodeInfoCtrl infoSensorCtrl, int specificNode) {
        this.infoSensorCtrl = infoSensorCtrl;
        this.specificNode = specificNode;
        sdoList = new CopyOnWriteArrayList<>();
        sdoQueue = new CopyOnWriteArrayList<>();
        // The list is filled before either thread starts, so the first poll cycle already sees it.
        initSdoReadRequestList(this.specificNode);

        //Threads
        Thread specificThread = new Thread() { 
            // Idles in 500 ms steps while runThreads is false. While it is true, it sends every
            // sdoList entry as a read with 100 ms between them and then waits listLoopPause. An
            // interrupt only prints the trace, and the loop carries on.
            @Override 
           public void run() { 
                while (true) {
                    try {                       
                        while(runThreads) {
                            sdoResponseTimeout = true;
                            for (SdoData sdoData : sdoList) {
                                // Marked sent and time-stamped before the read goes out;
                                // onSdoResponse marks it unsent again when the value arrives.
                                sdoData.setIsSent(true);
                                sdoData.setLastSent(System.currentTimeMillis());
                                sendSdo(sdoData);
                                Thread.sleep(100);
                            }
                            // Repeat sdo read requests after a pause.
                            Thread.sleep(listLoopPause);  
                            // Example: with the default 3000 ms pause and no response during the
                            // cycle, updateGui(null) is called once per cycle.
                            if (sdoResponseTimeout == true) {
                                infoSensorCtrl.updateGui(null);
                                sdoResponseTimeout = false;
                            }              
                        }
                        Thread.sleep(500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
           } 
        }; 
        specificThread.start();

        // Thread to listen when new SDO is added
        Thread genericSdoThread = new Thread(){ 
            @Override 
           public void run() { 
                while (true) {
                    try {                       
                        // wait needs the monitor of sdoQueue; addSdoToQueue notifies under the
                        // same monitor. A notify that comes while this thread is still sending is
                        // kept in sdoQueuePending, so those entries are sent on the next pass.
                        synchronized(sdoQueue) {
                            // wait on sdoQueue
                            while (!sdoQueuePending) {
                                sdoQueue.wait();
                            }
                            sdoQueuePending = false;
                        }
                        // send Sdos in queue when notified
                        sendSdosInQueue();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
           } 
        }; 
        genericSdoThread.start();
    }

    /**
     * Chooses the request list by node id: AGW, C2C by EPS mode, QCM, or either sensor. Any other
     * node id, or a C2C EPS mode other than 1 or 2, leaves sdoList empty, so the poll thread sends
     * nothing.
     */
    public void initSdoReadRequestList(int nodeId) {
        sdoList.clear();
        sdoListIndex = 0;
        ArrayList<SdoData> sdosToRequest = null;

        if (nodeId == agw_nodeId) {
            // For AGW, inChargeOfSensors is true only when c2cAndAgwExist is false.
            sdosToRequest = C2cAgwCommonSdos.getSdoRequestList(nodeId, inChargeOfSensors(nodeId));
        } else if(nodeId == c2c_nodeId) {
            if(c2cEpsMode == 1) {
                sdosToRequest = Eps1ODIndexInfo.getSdoRequestList(true);
            } else if(c2cEpsMode == 2) {
                sdosToRequest = Eps2ODIndexInfo.getSdoRequestList(true);
            }
        } else if(nodeId == qcm_nodeId) {
            sdosToRequest = QcmSdos.getSdoRequestList(nodeId);
        } else if (nodeId == tiltSensor_nodeId || nodeId == rotationSensor_nodeId) {
            sdosToRequest = SensataSensorODIndex.getSdoRequestList();
        }

        if (sdoList != null && sdosToRequest != null) {
            for (SdoData sdo : sdosToRequest) {
                sdoList.add(sdo);
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it stores the mode and rebuilds sdoList
     * from an EPS list, whatever node this handler targets: below 2 gives the EPS1 list, 2 the
     * EPS2 list and above 2 an empty list.
     */
    public void setEpsMode(int ePsMajorVersion) {
        if (ePsMajorVersion != c2cEpsMode) {
            c2cEpsMode = ePsMajorVersion;
            ArrayList<SdoData> sdosToRequest = null;

            sdoList.clear();
            sdoListIndex = 0;
            
            if(ePsMajorVersion < 2) {
                sdosToRequest = Eps1ODIndexInfo.getSdoRequestList(true);
            } else if(ePsMajorVersion == 2) {
                sdosToRequest = Eps2ODIndexInfo.getSdoRequestList(true);
            } 

            if (sdoList != null && sdosToRequest != null) {
                for (SdoData sdo : sdosToRequest) {
                    sdoList.add(sdo);
                }
            }
        }
    }

    /**
     * forEach on a CopyOnWriteArrayList walks a snapshot, so removing entries inside the loop is
     * allowed, and entries added meanwhile wait for the next pass. Entries already sent are
     * removed. The others are sent once, writes through sendSdoWriteRequest followed by a 500 ms
     * pause and reads through sendSdo.
     */
    public void sendSdosInQueue() {
        sdoResponseTimeout = true;
        sdoQueue.forEach(sdo -> {
            if (sdo.getIsSent())
                sdoQueue.remove(sdo);
            else
            {
                if (sdo.getIsWriteParameter()) {
                    sendSdoWriteRequest(sdo);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else sendSdo(sdo);
                // Marked sent whether or not a connection was up, so the next pass drops it.
                sdo.setIsSent(true);
            }
        });
    }

    /**
     * A read response updates every sdoList entry whose COB id (matched with 0x580 as base) and
     * main/sub index match. The value is stored, the update time is stamped and the entry is
     * marked unsent, while the GUI update and the timeout reset run on the Swing event thread.
     * Write responses leave sdoList untouched.
     */
    @Override
    public void onSdoResponse(int cobId, int mainIndex, int subIndex, long value, boolean isWriteResponse) { 
        for (SdoData sdoData : sdoList) {
            if (sdoData.isCobIdMatch(cobId, 0x580, mainIndex, subIndex) && isWriteResponse == false) {
                sdoData.setIsSent(false);
                sdoData.setLastUpdate(System.currentTimeMillis());
                sdoData.setValue(value);

                SwingUtilities.invokeLater(new Runnable() { // Put GUI update on EDT
                    @Override
                    public void run()
                    {
                        infoSensorCtrl.updateGui(sdoData);
                        sdoResponseTimeout = false;
                    }
                });
            }
        }        

        // Queue entries are matched on main and sub index only, so every entry at that index is
        // removed, reads and writes alike. An entry named "sendCustomSdo" also has the value,
        // narrowed to int, handed to the controller.
        sdoQueue.forEach(sdo -> {
            if (mainIndex == sdo.getMainIndex() && subIndex == sdo.getSubIndex()) {
                if ("sendCustomSdo".equals(sdo.getName())) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run()
                        {
                            infoSensorCtrl.returnCustomSdoDataResponse((int) value);
                        }
                    });
                }
                sdoQueue.remove(sdo);
            }
        });
    }

    public void addToSdoList(SdoData sdo) {
        sdoList.add(sdo);
    }

    public boolean removeFromSdoList(SdoData sdo) {
        return sdoList.remove(sdo);
    }

    /**
     * Returns the first entry that matches the main and sub index, or null.
     */
    public SdoData getDataFromSdoList(int mainIndex, int subIndex) {
        SdoData sdoD = null;
        for (SdoData sdoData : sdoList) {
            if(sdoData.isMatch(mainIndex, subIndex)) {
                sdoD = sdoData;
                break;
            }
        }
        return sdoD;
    }

    public long getValueFromList(int mainIndex, int subIndex) { 
        SdoData sdoD = getDataFromSdoList(mainIndex, subIndex);
        // Gives -1 when no entry matches.
        return sdoD != null ? sdoD.getValue() : -1; 
    }

    public void runThreads(boolean val) { runThreads = val; }

    /**
     * Always writes to specificNode; the base class skips the write silently when neither
     * connection is up.
     */
    public void writeSdo(int mainIndex, int subIndex, int length, int value) {
        sendSdoWriteRequest(specificNode, mainIndex, subIndex, length, value);
    }

    /**
     * Duplicates are found through contains, which relies on SdoData equality. If contains throws
     * ArrayIndexOutOfBoundsException, the entry counts as absent and is added. The add happens
     * outside the monitor; the flag and notify are then set under it so that the queue thread
     * wakes.
     */
    public void addSdoToQueue(SdoData sdo) {
        boolean sdoExistsInQueue = false;
        try {
            sdoExistsInQueue = sdoQueue.contains(sdo);
        } catch (ArrayIndexOutOfBoundsException e) {}
        if (sdoExistsInQueue) {
            System.out.println(sdo.getName() + " already exists in queue!");
        } else {
            sdoQueue.add(sdo);
            synchronized(sdoQueue) {
                sdoQueuePending = true;
                sdoQueue.notify();
            }
        }
    }

    /**
     * Saves on the handler's node and on both sensor nodes, whichever node the handler targets.
     */
    public void saveAllParameters() { 
        saveAllParameters(specificNode);
        saveAllParameters(tiltSensor_nodeId);
        saveAllParameters(rotationSensor_nodeId);
    }

    /**
     * Ignores any node id other than the five known nodes. Each node gets two four-byte writes to
     * the store-parameter index at sub-index 1: saveCommand first, then saveCommandAlternative.
     */
    public void saveAllParameters(int nodeId) {
        if (nodeId != c2c_nodeId && nodeId != agw_nodeId  && 
              nodeId != tiltSensor_nodeId && nodeId != rotationSensor_nodeId
              && nodeId != qcm_nodeId)
            return;
        sendSdoWriteRequest(nodeId, mainIndex_storeParameterField, subIndex_saveAllParameters, 4, saveCommand);
        sendSdoWriteRequest(nodeId, mainIndex_storeParameterField, subIndex_saveAllParameters, 4, saveCommandAlternative); // some nodes use this command instead
    }

    /**
     * True when c2cAndAgwExist is false; when it is true, true only for the C2C node.
     */
    private boolean inChargeOfSensors(int nodeId) {
        if (!c2cAndAgwExist) return true;
        else if (c2cAndAgwExist && (nodeId == c2c_nodeId)) return true;
        return false;
    }

    /**
     * Takes effect from the poll thread's next pause.
     */
    public void setListLoopPauseMs(int listLoopPauseMs) {
        listLoopPause = listLoopPauseMs;
    }
}
