/*
 * Lets the user pick a license file in a Swing chooser that opens in the home directory, then
 * parses the file as a LicenseBackendModel. The result is returned as a BackendResult holding an
 * Optional and a message. Cancelling, a read failure and a parse failure each give an empty
 * Optional with their own message.
 */
package se.alretra.microconf.gui.machine.eps.controller;

import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Optional;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileSystemView;

public class LicenseFileService {
	
	public BackendResult getLicenseDataFromFileDialog(JFrame dialogParentFrame) {
		
		 try {
			 
	            JFileChooser jfc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory()); 
	            
	            int returnValue = jfc.showOpenDialog(dialogParentFrame);         
	            
	            // Cancelling or a dialog error both end in the "No license choosen" result.
	            if (returnValue == JFileChooser.APPROVE_OPTION) {  
	                File selectedFile = jfc.getSelectedFile();  
	                
	                BufferedReader br = new BufferedReader(new FileReader(selectedFile));
	                
	                LicenseBackendModel parsedLicenseData = LicenseBackendModel.parseLicence(br);
	                
	                // The parse-failure message is attached even on success; the Optional is empty
	                // only when Gson returned null, as it does for an empty file.
	                return new BackendResult(Optional.ofNullable(parsedLicenseData), "Failed to interperet data from license file.");
	                
	                
	             } else {
	            	 return new BackendResult(Optional.ofNullable(null), "No license choosen");
	             }
	            
	            
		 } catch (IOException e) {
	         e.printStackTrace();
	         
	         return new BackendResult(Optional.ofNullable(null), "File read exception");
		 } catch (JsonParseException e) {
			 e.printStackTrace();
			 return new BackendResult(Optional.ofNullable(null), "Could not parse data from file");
		 }
	}

	
}
