/*
 * Keeps a hex file path alongside a CabinHexFileReader given at construction, plus fields for hex
 * lines, counters and status flags.
 */
package se.alretra.microconf.system.communication.bootloader.cabin;

import java.util.ArrayList;

public class HexFile {
	CabinHexFileReader cabinHexFileReader;

	String path;
	String InitString;
	
	ArrayList<String> hex;
	int rowCount;
	int ackCount;
	boolean hexSyncErr;
	boolean hexCrcErr;
	boolean bootReady;
	boolean bootCrcErr;
	boolean bootDone;

	

	public HexFile(CabinHexFileReader hex) 
	{
		cabinHexFileReader = hex;
	}
	public ArrayList<String> getHex() { return hex; }
	public String getInitString() { return InitString; }
	/**
	 * Stores the path only, so getHex and getInitString still return null afterwards.
	 */
	public void load(String path)
	{
		this.path = path;
	
	}
	


}
