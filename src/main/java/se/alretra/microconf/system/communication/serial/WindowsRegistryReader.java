/*
 * Lists Windows serial ports by running reg query on the SERIALCOMM registry key and parsing its
 * text output. readRegistry captures that output through a StreamReader thread. scanPorts splits
 * it into lines, taking the device name before REG_SZ as the key and the COM name as the value.
 */
package se.alretra.microconf.system.communication.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindowsRegistryReader 
{
	public static List<String> getAllPorts() 
	{
		// Passes a single space, not an empty string, so only keys containing a space match and
		// bare COM names are returned.
		return scanPorts(" ");
	}

	public static List<String> getFtdiPorts() 
	{
		return scanPorts("VCP");
	}
	
	public static List<String> getBtPorts() 
	{
		return scanPorts("Bt");
	}

	/**
	 * An empty exp returns "value key" for every entry; otherwise only the values whose key
	 * contains exp. For the line "\Device\VCP0 REG_SZ COM5" and exp "VCP" the result holds "COM5".
	 * Returns null if the registry could not be read.
	 */
	public static List<String> scanPorts(String exp) 
	{
		String s = readRegistry("HKEY_LOCAL_MACHINE\\HARDWARE\\DEVICEMAP\\SERIALCOMM");
		List<String> matchingPorts = new ArrayList<String>();
		if (s == null) {
			return null;
		}
		String[] temp = s.split("\r\n");
		System.out.println("WindowsRegistryReader.scanPorts() " + s);
		for (int i = 0; i < temp.length; i++) 
		{
			String key = getKey(temp[i]);
			if (key != null) {
				if (exp.length() == 0) {
					matchingPorts.add(getValue(temp[i]) + " " + key);
				} else {
					if (key.contains(exp)) {
						matchingPorts.add(getValue(temp[i]));
					}
				}

			}
		}
		return matchingPorts;
	}

	public static void print(List<String> s) {
		for (String string : s) {
			System.out.println(string);
		}
	}

	private static String getKey(String s) {
		Pattern pattern = Pattern
				.compile("Device\\\\(.+?)REG_SZ");
		Matcher matcher = pattern.matcher(s);
		if (matcher.find()) {
			return matcher.group(1).trim();
		}
		return null;
	}

	private static String getValue(String s)
	{
		// The line must contain "COM"; the value runs from its last occurrence to the end of the
		// line.
		return s.substring(s.lastIndexOf("COM")).trim();
	}

	private static String readRegistry(String location) {
		try {
			// Run reg query, then read output with StreamReader (internal class)
			Process process = Runtime.getRuntime().exec("reg query \"" + location + "\" /s");
			StreamReader reader = new StreamReader(process.getInputStream());
			// The output is drained on this thread while the process runs, and join makes sure all
			// of it is in before the result is read.
			reader.start();
			process.waitFor();
			reader.join();
			String output = reader.getResult();

			return output;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			return null;
		}
	}

	/*
	 * Private inner class to help read resulting data
	 */
	private static class StreamReader extends Thread {
		private final InputStream stream;
		private final StringWriter sw = new StringWriter();

		public StreamReader(InputStream is) {
			this.stream = is;
		}

		@Override
		public void run() {
			try {
				int c;
				// Each byte becomes one char; a read error ends the loop silently, keeping what
				// was read so far.
				while ((c = stream.read()) != -1) {
					sw.write(c);
				}
			} catch (IOException e) {
			}
		}

		public String getResult() {
			return sw.toString();
		}
	}
}
