package se.alretra.microconf.system.communication;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.Sdo;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Parameter class which will read all of the system parameters from the CM.
 * Updates the parameter values depending on the event data.
 */
public class ParameterInitializer implements IUpdateEventListener, IListener{
	private static final int STANDARD_TIMEOUT = 1000;
	private int[] parameterValues;
	private ICommunicationHandler communicationHandler;
	private boolean connectionError = false;
	private boolean messageAcked;
	private final Map<Integer,String> systemInfoMap = new HashMap<Integer,String>();
	private final int[][] toolParameters;


	Object parameterLock = new Object();
	private final RawDataAdapter rawDataAdapter;


	public ParameterInitializer(ICommunicationHandler communicationHandler) {
		toolParameters = new int[20][];
		for (int i = 0; i < 20; i++) {
			toolParameters[i] = new int[27];
		}
		rawDataAdapter = new RawDataAdapter(communicationHandler, this);
		this.communicationHandler = communicationHandler;
		communicationHandler.addConnectionLostEventListener(new IListener() {
			@Override
			public void eventOccured(Object event) {
				connectionError = true;
			}
		});
		this.communicationHandler = communicationHandler;
		communicationHandler.addMessageLostEventListener(this);
	}

	/**
	 * Tries to read out all of the parameters of the selected system.
	 * @param numbersOfParametersInCM : The number of parameters in the CM.
	 * @return true if all parameters were read
	 */
	public boolean initParameters(int numbersOfParametersInCM) {
		// The array is replaced under the lock because parameter events can arrive on another
		// thread while this runs; a size of 205 triggers a query for the real count in
		// resetParameterValues.
		synchronized (parameterLock) {
			parameterValues = new int[numbersOfParametersInCM]; 
		}
		//sets the time interval between sending of parameters for the CM. 
		communicationHandler.sendMessage(new CommandMessage(true, 3, STANDARD_TIMEOUT, 67, 225, true));
		// Must run after the array is sized and before any request, since -1 marks every slot as
		// not yet received and the checks below rely on it.
		resetParameterValues();
		// A bulk request is tried first; only slots still at -1 are then asked for one by one.
		if(askAllParameters()){
			return true; //All parameters read and set
		}
		if(askMissingParameters()){
			return true;
		}
		return false;
	}
	
	/**
	 * Init and read all tool parameters
	 * @return true if all tools were read
	 */
	public boolean initToolParameters(){
		int  numberOfToolparameters = communicationHandler.sendAndWaitForAck(new CommandMessage(true, 3, STANDARD_TIMEOUT, 65, 0, true));
		if(numberOfToolparameters < 0){
			return false;
		}
		//init values to 65535
		for (int i = 0; i < 20; i++) {		
			// Only the first numberOfToolparameters slots of each 27-slot row are marked 65535; a
			// count above 27 throws ArrayIndexOutOfBoundsException here.
			for(int j = 0; j < numberOfToolparameters;j++){
				toolParameters[i][j] = 65535;
			}
		}
		for (int i = 0; i < 20; i++) {			
			if(!readTool(i, numberOfToolparameters)){
				return false;
			}
			
		}
		printTools();
		return true;
	}
	
	/**
	 * Read tool parameters for specific tool
	 * @param toolNumber
	 * @param numberOfToolParameters
	 * @return true if all parameters of the tool were read
	 */
   private boolean readTool(final int toolNumber, final int numberOfToolParameters) {
            boolean status = false;
            int retries = 0;
	        do {
               communicationHandler.sendAndWaitForAck(new AskAllToolParameterMessage(toolNumber, numberOfToolParameters - 1));
            }
           while(!(status = checkTool(toolNumber)) && retries++ < 10);
		   return status;
   }
   
   private boolean checkTool(final int toolNumber) {
	      // Scans the full row of 27, so slots beyond the reported parameter count must already
	      // hold something other than 65535 or the tool never passes.
	      for (int i = 0; i < toolParameters[toolNumber].length; i++) {    	   
	        	if(toolParameters[toolNumber][i]  ==  65535) {
	        		return false;
	        	}	       		       		       	
	        }
	      return true;
   }

   /**
    * Sets the alarm mode
    */
	public void initAlarms() {
		communicationHandler.sendMessage(new CommandMessage(true, 3, STANDARD_TIMEOUT, 25, 2, true));	
	}

	public boolean initSystemInfo() {

		if(!askSingleSystemInfo(12,45)) return false;//Cabin SW id
		if(!askSingleSystemInfo(10,42)) return false;//Tiltrotator SW id
		if(!askSingleSystemInfo(11,43)) return false;//Tiltrotator SW revision
		if(!askSingleSystemInfo(2,44)) return false;//Cabin serial number
		if(!askSingleSystemInfo(3,391)) return false;//Cabin part number 1
		if(!askSingleSystemInfo(5,393)) return false;//Cabin sales part number
		if(!askSingleSystemInfo(17,55)) return false;//Cabin sales part revision
		if(!askSingleSystemInfo(6,394)) return false;//Cabin product name
		if(!askSingleSystemInfo(4,392)) return false;//Cabin part revision
		if(!askSingleSystemInfo(7,395)) return false;//Cabin production date
		if(!askSingleSystemInfo(8,396)) return false;//Cabin production line id
		if(!askSingleSystemInfo(9,33)) return false;//Cabin SW id
		if(!askSingleSystemInfo(15,51)) return false;//ATLAS article number
		if(!askSingleSystemInfo(16,52)) return false;//ATLAS revision
		if(!askMultiSystemInfo(0,".", 35,36,37)) return false;//ATLAS BS version

		if(!askMultiSystemInfo(1,".", 38,39,40)) return false;//ATLAS SW version
		if(!askSingleSystemInfo(20,59)) return false;//ATLAS serial number
		if(!askSingleSystemInfo(19,58)) return false;//ATLAS factory


		if(!askSingleSystemInfo(21,62)) return false;//Tiltrotator part number 1
		if(!askSingleSystemInfo(22,61)) return false;//Tiltrotator serial number

		if(!askSingleSystemInfo(26,76)) return false;//Boot Flash Part Revision
		if(!askMultiSystemInfo(25,".", 73,74,75)) return false;//Boot Software Version
		if(!askSingleSystemInfo(27,77)) return false;//Boot Part Revision
		if(!askSingleSystemInfo(28,78)) return false;//Software Save Register Article Id

		String cabinHardwareArticleNumber="";
		String tiltrotatorHardwareArticleNumber="";

		try
		{
			// Builds "25" + part number + "-" + a revision letter, where revision 1 gives 'A' (64
			// + 1). A missing or non-numeric revision leaves the empty string.
			cabinHardwareArticleNumber="25"+systemInfoMap.get(3) + "-" + (char)(64+Integer.parseInt(systemInfoMap.get(4)));
		}catch(NumberFormatException ex){
		}

		try
		{
			tiltrotatorHardwareArticleNumber="25"+systemInfoMap.get(10) + "-" + (char)(64+Integer.parseInt(systemInfoMap.get(11)));
		}catch(NumberFormatException ex){
		}

		// Any result that is not exactly 8 characters, including the empty string from a parse
		// failure, is stored as "-".
		if(cabinHardwareArticleNumber.length() !=8) cabinHardwareArticleNumber="-";
		if(tiltrotatorHardwareArticleNumber.length() !=8) tiltrotatorHardwareArticleNumber="-";

		// Keys 13 and 14 are derived here from keys 3, 4, 10 and 11, so those must be read first.
		systemInfoMap.put(13,"" + tiltrotatorHardwareArticleNumber); 
		systemInfoMap.put(14,"" + cabinHardwareArticleNumber); 

		if(!askSingleSystemInfo(18,56)) return false;//Min compatible SW save register

		return true;
	}

	private boolean askSingleSystemInfo(int systemInfoIndex, int commandIndex) {
		int response;
		response=communicationHandler.sendAndWaitForAck(new CommandMessage(true, 3, STANDARD_TIMEOUT, commandIndex, 1, true));
		if(response < 0){
			return false;
		}
		systemInfoMap.put(systemInfoIndex, ""+response); 
		return true;
	}

	private boolean askMultiSystemInfo(int systemInfoIndex, String separator, int ... commandIndex) {
		int response;
		//reads all values twice and repeats until both readings match

			StringBuilder[] sb= new StringBuilder[2];
			// Each pass reads every index twice; a mismatch repeats with no retry limit, and any
			// negative reply aborts with false.
			do {
			sb[0] = new StringBuilder();
			sb[1] = new StringBuilder();

			for (int i = 0; i < 2; i++) {
				boolean first = true;

				for(int idx:commandIndex) {
					response = communicationHandler.sendAndWaitForAck(new CommandMessage(true, 3, STANDARD_TIMEOUT, idx, 1, true));
					if (response < 0) {
						return false;
					}
					if(!first) {
						sb[i].append(separator);
					}
					first=false;
					sb[i].append(response);
				}		
			}	
		 } while(!sb[0].toString().equals(sb[1].toString()));
		systemInfoMap.put(systemInfoIndex, sb[0].toString()); 
		return true; 
	}


	/**
	 * Sets the values of all parameters stored in the parameterValues array to non recognizable -1.
	 * If the array has 205 entries, the number of parameters is first asked from the system
	 * and the array is resized to it.
	 */
	private void resetParameterValues() {
		// Only an array of exactly 205 entries is resized; a reply of 1 or less, or a failed
		// query, keeps the 205-entry array.
		if(parameterValues.length == 205){
			CommandMessage mesage = new CommandMessage(true, 3, STANDARD_TIMEOUT, 68, 1, true);
			int numberOfParametersInSystem = communicationHandler.sendAndWaitForAck(mesage);
			if(numberOfParametersInSystem > 1){
				synchronized (parameterLock) {
					parameterValues = new int[numberOfParametersInSystem];
				}
			}
		}
		for (int i = 0; i < parameterValues.length; i++) {
			setParameterValue(i, -1);
		}
	}







	/**
	 * Get the value for specific parameter.
	 * @param index : The index of the parameter in the CM.
	 * @return The value of the parameter. The returnvalue is -1 if the parameter has not been read yet.
	 */
	private int getParameterValue(int index) {

		synchronized (parameterLock) {
			return parameterValues[index];
		}

	}


	/**
	 * Sets a new parameter value.
	 * @param index : Index of the parameter in the CM
	 * @param value : value of the parameter
	 */
	private void setParameterValue(int index, int value){
		synchronized (parameterLock) {
			try {
				parameterValues[index] = value;
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("ParameterInitializer.setParameterValue()  parameterValues.length " + parameterValues.length + " index " + index);
				e.printStackTrace();
			}
			
		}
	}



	/**
	 * Ask missing parameters given that the designated number of parameters in the CM has been set correctly.
	 * @return All parameters was successfully read out from the CM and saved in the parameters array.
	 */
	private boolean askMissingParameters() {
		messageAcked = false;
		if (sendGetParameterMessages() == null) {
			return checkParameters();
		}

		int retires = 0;
		// The last single request's ack is awaited, then parameter replies get about ten 100 ms
		// sleeps to arrive. If nothing was missing, it returns without waiting.
		waitForAck();
		while(!checkParameters()&& retires++ <10){
			MicroLogger.getLogger().log(Level.INFO, "waiting for parameter Response");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		return checkParameters();
	}

	private IMessage sendGetParameterMessages() {
		IMessage message = null;
		for (int i = 0; i < parameterValues.length; i++) {
			if (getParameterValue(i) == -1) {
				if (message != null) {
					communicationHandler.sendMessage(message);
				}
				message = new AskParameterMessage(true, 3, STANDARD_TIMEOUT, i);
				System.out.println("ParameterInitializer.sendGetParameterMessages( ) " +i);

			}
		}
		if (message != null) {
			message.addMessageAckedListener(new IListener() {
				
				@Override
				public void eventOccured(Object event) {
					messageAcked = true;
					
				}
			});
			communicationHandler.sendMessage(message);
		}
		return message;
	}






	/**
	 * Sending message to CM to send all parameters and waiting the time it will take for all parameters to be read out.
	 * @return all parameters read successfully or not
	 */
	private boolean askAllParameters(){
		this.messageAcked = false;
		// Sent with 0 retries and a 2000 timeout; the wait below ends on the ack or on connection
		// or message loss.
		IMessage askAllMessage = new CommandMessage(true, 0, 2000, 32, 1,true);
		askAllMessage.addMessageAckedListener(new IListener() {
			
			@Override
			public void eventOccured(Object event) {
				messageAcked = true;
				
			}

			

		});
		communicationHandler.sendMessage(askAllMessage);
		waitForAck();
		// After the ack the values still stream in, so 1500 ms is allowed before checking.
		try {
			//Waits for all parameters to go out
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}
		return checkParameters();
	}



	private boolean checkParameters() {
		synchronized (parameterLock) {
			for (int i = 0; i < parameterValues.length; i++) {
				if(parameterValues[i] == -1){
					return false;
				}
			}
			return true;
		}
	}


	private void waitForAck() {
		// Loops until the ack flag or the error flag is set; a lost connection or lost message
		// ends every later wait at once, since connectionError is never reset.
		while(!messageAcked && !connectionError){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

	}



	/**
	 * Parameter event listener function. Stores the received parameter value.
	 */
	@Override
	public void parameterEventOccured(int index, int value) {
		// Events before initParameters has sized the array are dropped; out-of-range indices are
		// logged by setParameterValue.
		if(parameterValues != null){
			setParameterValue(index, value);
		}

	}

	@Override
	public void valueEventOccured(int index, int value) {

	}

	public int[] getParameterArray() {
		synchronized (parameterLock) {
			// A copy is returned so callers cannot change the array filled by events.
			return parameterValues.clone();
		}
		
	}

	public Map<Integer, String> getSystemInfoMap() {
		// The live map is returned, not a copy.
		return systemInfoMap;
	}

	@Override
	public void alarmEventoccured(Alarm alarm) {

	}

	@Override
	public void toolParameterEventOccured(int toolIndex,
			int toolParameterIndex, int toolParameterValue) {
		try {			
			// Out-of-range tool or parameter indices are caught and printed, not thrown.
			toolParameters[toolIndex][toolParameterIndex] = toolParameterValue;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printTools() {
	}
	
	public int[][] getToolParameters() {
		// The live array is returned, and it is still written by incoming tool events.
		return toolParameters;
	}

	public void destroy() {
		rawDataAdapter.destory();
		communicationHandler.removeMessageLostEventListener(this);
	}

	@Override
	public void eventOccured(Object event) {
		connectionError = true;
		
	}

	@Override
	public void sdoEventOccured(Sdo sdo) {
		
	}
}
