/*
 * Declares a mail builder that takes text and files, each file labelled with a MIME type through
 * ContentType, then sends. Any step may throw MessagingException.
 */
package se.alretra.microconf.system.util;

import java.io.File;

import javax.mail.MessagingException;

public interface IMailer {

	public enum ContentType {
		PARAMETERFILE ("text/xml"), 
		LOGFILE ("text/plain");
		
		private final String cType;
		
		ContentType(String mimeType) {
			cType = mimeType;
		}
		
		@Override
		public String toString() {
			return cType;
		}
	}
	
	public void addString(String str) throws MessagingException;
	
	public void addFile(File file, String name, ContentType fileType) throws MessagingException;
	
	public void send() throws MessagingException;
	
}
