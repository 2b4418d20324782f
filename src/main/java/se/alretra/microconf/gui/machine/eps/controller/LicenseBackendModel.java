/*
 * Gson data class for license JSON. Gson maps JSON keys to fields of the same name and nested
 * objects to the inner classes. Keys missing from the JSON leave fields null, 0 or false.
 */
package se.alretra.microconf.gui.machine.eps.controller;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Reader;

public class LicenseBackendModel {

	public class LicenseType {
		public String partNumber;
		public String name;
		public String description;
	}
	public class Manufacturer {
		public int saeId;
		public String name;
	}
	
	public class Generator {
		public String id;
		public String givenName;
		public String surname;
		public String email;
	}
	
	public String activationKey;
	public LicenseType licenseType;
	public Manufacturer manufacturer;
	public String orderNumber;
	public String dateCreated;
	public Generator generator;
	
	public int hardwareSerialNumber;
	public String licenseKey;
	public String activatorEmail;
	public String status;
	public boolean revoked;
	
	/**
	 * Both overloads parse the same way; Gson returns null for empty input and throws a
	 * JsonParseException subtype for malformed JSON.
	 */
	public static LicenseBackendModel parseLicence(Reader jsonData) throws JsonParseException {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, LicenseBackendModel.class);
	}
	
	public static LicenseBackendModel parseLicence(String jsonData) throws JsonParseException {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, LicenseBackendModel.class);
	}
	
	
}
