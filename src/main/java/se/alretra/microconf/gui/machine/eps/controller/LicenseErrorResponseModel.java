/*
 * Gson model for an error reply: a title, a detail text, and errors mapping each key to its list
 * of messages.
 */
package se.alretra.microconf.gui.machine.eps.controller;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Reader;
import java.util.List;
import java.util.Map;

public class LicenseErrorResponseModel {
	public String title;
	public String detail;
	public Map<String, List<String>> errors;
	
	public static LicenseErrorResponseModel parseLicence(Reader jsonData) throws JsonParseException {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, LicenseErrorResponseModel.class);
	}
}
