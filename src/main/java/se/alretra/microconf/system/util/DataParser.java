/*
 * Wraps one received text line, classifies it by its leading letter and colon, and pulls numbers
 * out of it. Most messages read letter, colon, index, '=', value. isMessage checks the prefix and
 * that getIndex and getValue both parse. The tool forms "T:" and "t:" carry "tool,parameter=value"
 * and are read through getIntBetweenSymbols. Several getters call substring on data without a null
 * check, so the matching is-check should pass first.
 */
package se.alretra.microconf.system.util;

import se.alretra.microconf.system.model.Alarm;

public class DataParser {

	private final String data;

	public DataParser(String data) {
		this.data = data;
	}
	
	//Responses
	public boolean isCommandResponse(){
		return isMessage('C');
	}
	public boolean isSetParameterResponse(){
		return isMessage('P');
	}
	public boolean isSetParameterWriteResponse(){
		return isMessage('p');
	}
	public boolean isAskToolParameterResponse(){
		return isAskToolMessage();
	}
	public boolean isValueResponse(){
		return isMessage('V');
	}
	
	/**
	 * 
	 * @return null if not an alarm
	 */
	public Alarm getAlarm() {
		if (data == null){
			return null;
		}
		
		if (!data.startsWith("A")){
			return null;
		}
		
		String[] s = data.substring(2).split(":|;|=");
		
		if (s.length != 5) {
			return null;			
		}		
		
		try {
			return new Alarm(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3])==1, Integer.parseInt(s[4]));
		} catch (NumberFormatException e) {
			return null;
		}
		
	}
	
	//Remote commands
	public boolean isRemoteCommand() {
		if (data == null){
			return false;
		}
		
		if (data.startsWith("R:")){
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isError() {
		if (data == null){
			return false;
		}
		
		if (data.startsWith("E:")){
			return true;
		} else {
			return false;
		}
	}
	
	
	public int getRemoteCommandIndex() {
		try {
			// Reads the digits between "R:" and the last '=', so "R:12=on" gives 12.
			return Integer.parseInt(data.substring(2, data.lastIndexOf("=")));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	public Object getRemoteCommandValue() {
		return data.substring(data.lastIndexOf("=")+1);
	}
	
	public int getErrorCode() {
		try {
			return Integer.parseInt(data.substring(2));
		} catch (NumberFormatException e) {
			// 1 is the same value as IErrors.UNKNOWN.
			return 1;
		}
	}
	
	private boolean isMessage(char identifier) {
		if (data == null){
			return false;
		}
		
		// The shortest text that can pass, such as "C:1=2", has five characters.
		if (data.length() < 5){
			return false;
		}
		
		if (!data.startsWith(identifier + ":")){
			return false;
		}
		
		if (getIndex() < 0){
			return false;
		}
		if (getValue() < 0){
			return false;
		}				
		return true;	
	}	

	private boolean isAskToolMessage() {
		if (data == null){
			return false;
		}
		
		if (data.length() < 5){
			return false;
		}
		
		if (!data.startsWith("T:")){
			return false;
		}
		
		if (getToolIndex() < 0){
			return false;
		}
		if (getToolParameterIndex() < 0){
			return false;
		}
		if (getValue() < 0){
			return false;
		}				
		return true;	
	}	
	
	public int getIndex() {		
		try {
			return Integer.parseInt(data.substring(2, data.lastIndexOf("=")));
		} catch (Exception e) {
			return -1;
		} 
	}
	
	/**
	 * Returns an unsigned 16-bit number: narrowing to short and then masking maps "-1" to 65535
	 * and "70000" to 4464. A result of -1 therefore only means parsing failed.
	 */
	public int getValue() {
		String valueAsString = data.substring(data.lastIndexOf("=")+1);		
		
		//"-0" is mapped to 0x8000
		if (valueAsString.equals("-0")) {
			return 32768;
		}
		
		try { 
			return (short)Integer.parseInt(valueAsString)& 0xFFFF;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * Uses the first occurrence of each symbol, so "T:3,5=10" gives 3 and 5. Either symbol
	 * missing, or text that is not a number, gives -1.
	 */
	int getIntBetweenSymbols(String begin, String end) {
		int s = data.indexOf(begin);
		int e = data.indexOf(end);
		
		try {
			return (short)Integer.parseInt(data.substring(s+1, e)) & 0xFFFF;
		} catch (Exception e1) {
			return -1;
		}			
	}
	
	public int getToolIndex() {
		return getIntBetweenSymbols(":", ",");				
	}
	
	public int getToolParameterIndex() {
		return getIntBetweenSymbols(",", "=");
	}

	public boolean isSetToolParameterMessage() {
		return isMessage('T');
	}
	public boolean isSetToolParamerterAck() {
		if (data == null){
			return false;
		}
		
		if (data.length() < 5){
			return false;
		}
		
		if (!data.startsWith("t:")){
			return false;
		}
		
		if (getToolIndex() < 0){
			return false;
		}
		if (getToolParameterIndex() < 0){
			return false;
		}
		if (getValue() < 0){
			return false;
		}				
		return true;	
	}

}
