/*
 * Loads the master and slave hex files from two input streams into lists of lines, which the
 * bootloader sends row by row. readFiles must run before the getters, which otherwise return null.
 */
package se.alretra.microconf.system.communication.bootloader.cabin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CabinHexFileReader {

	ArrayList<String> masterHexFile;
	ArrayList<String> slaveHexFile;
	private final InputStream masterPath;
	private final InputStream slavePath;


	public CabinHexFileReader(InputStream masterhexPath, InputStream slavehexPath){
		this.masterPath = masterhexPath;
		this.slavePath = slavehexPath;
	}

	/**
	 * Master is read first; a read failure propagates as IOException and leaves the slave list
	 * unset.
	 */
	public void readFiles() throws IOException{
		System.err.println(masterPath);
		masterHexFile = getFile(masterPath);
		slaveHexFile = getFile(slavePath);	
	}

	public ArrayList<String> getMasterHexFile(){
		return this.masterHexFile;
	}

	public ArrayList<String> getSlaveHexFile(){
		return this.slaveHexFile;
	}
	
	/**
	 * Lines are read until the end of the stream is reached.
	 */
	private ArrayList<String> getFile(InputStream is) throws IOException{
		
		// Lines are kept without their terminators and decoded with the platform default charset.
		ArrayList<String> hex = new ArrayList<String>();

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		while((line = br.readLine()) != null) {
			hex.add(line);
		}
		return hex;
	}	
}
