package se.alretra.microconf.system.model;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import se.alretra.microconf.ParameterFileException;
import se.alretra.microconf.system.util.SubParameter;

/**
 * Parameter and value store shared by the GUI and the CAN layer; listeners are notified when the
 * store changes.
 */
public interface IModel
{
   void saveTo(OutputStream os) throws ParameterFileException;

   /**
    *  Reads the saved parameters from an inputstream
    * @param applyToModules Should the parameters be set to the modules  
    * @throws ParameterFileException
    */
   int loadFrom(InputStream is, boolean applyToModules, boolean dryRun) throws ParameterFileException;

   void addListener(IModelListener listener);

   void removeListener(IModelListener listener);

   boolean isLocallyModified();

   void setLocallyChanged(boolean isLocallyModified);

   /**
    * Notify other listeners than sender.
    * Also set the value into the model.
    * @param communicateOverCan  should the value be sent to the system
    */
   boolean setParameter(int parameterIndex, int value,
         boolean communicateOverCan, IModelListener sender);
   

   /**
    * Notify all listeners. 
    * @param communicateOverCan  should the value be sent to the system. 
    */
   boolean setParameter(int parameterIndex, int value, boolean communicateOverCan);

   void setValue(int valueIndex, int value);

   int getParameter(int parameterIndex);

   void setSystemInfoMap(Map<Integer,String> systemInfoMap);

   String getSystemInfo(int baseSystemInfoIndex);
   
   /**
    * @return whether the password was validated or not
    */
   boolean validateUnlock( UnlockFunction unlockFunction, String password );

   /**
    * Adds an alarm to the alarms.
    */
   void addAlarm(Alarm alarm);
   
   Alarm getAlarm(int index);
   
   Collection<Alarm> getAllAlarms();
      
   /**
    * This method removes all alarms from the alarm map
    */
   void clearAlarms();

   void initializeModel(Map<Integer,Integer> parameters);

   void resetCalibration(int calibrationIndex);

   void registerSystemInfoListener(ISystemInfoListener listener);

   interface ISystemInfoListener {
      void onSystemInfoChanged();
   }

   void setOffline();
   
   String getPreference(String key); 
   
   /**
    * Links a slave parameter to a master parameter; remove must be called with the same pair.
    */
   void addSlaveParameter(int slaveParameterIndex,int masterParameterIndex);
   
   void removeSlaveParameter(int slaveParameterIndex,int masterParameterIndex);
   
   boolean hasSlaveParameter(int parameterIndex);
   
   void setSubParameter(SubParameter subParameter, int value);

   void setSubParameter(SubParameter subParameter, int value, IModelListener sender);   
   
   void setSubParameter(SubParameter subParameter, boolean value);

   void setSubParameter(SubParameter subParameter, boolean value, IModelListener sender);   
   
   int getSubParameter(SubParameter subParameter);
   
   boolean getSubParameterBoolean(SubParameter subParameter);
   
   boolean subParameterBooleanHasValidValue(SubParameter subParameter);

   String getOsInfo(int baseOsInfoIndex);

   Map<Integer,String> getSystemInfoMap();
   
   Map<Integer,Alarm> getAlarmMap();

   Map<Integer,Integer> getParameters();
   
   int[] getUserChangeStats();

   void setToolParameterArray(int[][] parameterArray);

   int getToolParameter(int toolIndex, int parameterIndex);
   /**
    * Throws IllegalArgumentException for an index or value out of range.
    */
   int setToolParameter(int toolIndex, int parameterIndex, int value) throws IllegalArgumentException;
   int setToolParameter(int toolIndex, int parameterIndex, int value, boolean debug) throws IllegalArgumentException;

   void addToolParameterListener(IToolParameterChangedListener listener);
   void removeToolParameterListener(IToolParameterChangedListener listener);
   
   /**
    * Registers the listener only for the listed indexes, unlike addListener(IModelListener), which
    * covers all of them.
    */
   void addListener(IModelListener listener, int ... parameterIndexes );
   
   void addListener(IModelListener listener, Set<Integer> parameterIndexes );
   
   int getValue(int valueIndex);
   
   void addInvertedParameter(int invertedParameterIndex, int correspondingParameterIndex );
   
   void setSdo(Sdo sdo);
   
   Sdo getSdo(int index);

	public void addSdoListener(ISdoChangedListener listener);
	public void removeSdoListener(ISdoChangedListener listener);

}
