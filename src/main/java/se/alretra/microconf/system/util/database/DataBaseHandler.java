/*
 * Keeps one lazily opened MongoDB connection in a singleton and uses it to store parameter-file
 * JSON documents, read update settings from the "updateinfo" collection and move files in and out
 * of GridFS. Documents that cannot be sent at once can be written Base64 encoded to temp files by
 * queueToFileSystem, and dequeueFilesToServer later reads them back, decodes them and inserts
 * them. Methods that read or write collections call connect first, which opens and authenticates
 * only while db is null. loadFile and putFile use db directly, so a connect must have succeeded
 * before them.
 */
package se.alretra.microconf.system.util.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;
import com.mongodb.util.JSON;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.xml.bind.DatatypeConverter;

import se.alretra.microconf.ParameterFileException;
import se.alretra.microconf.system.util.FileUtils;
import se.alretra.microconf.system.util.log.MicroLogger;

public class DataBaseHandler {

	/**
	 * Null until connect reaches getDB; once it is set, connect neither opens nor authenticates
	 * again.
	 */
	DB db;
	/**
	 * Created when the class loads; the private constructor makes getInstance the only way to
	 * reach a handler.
	 */
	static DataBaseHandler dataBaseHandler = new DataBaseHandler();
	
	public static DataBaseHandler getInstance() {
		return dataBaseHandler;
	}

	private DataBaseHandler() {
	}
	
	/**
	 * Returns true at once when db is already set. Otherwise it opens the connection with SAFE
	 * write concern, so inserts wait for the server to acknowledge them, then selects the database
	 * and authenticates. A failed login or any exception is logged and gives false.
	 */
	public boolean connect() {
		if (db == null) {
			try {
				Mongo mongo = new Mongo("storage.db-host.example", 3306);
				mongo.setWriteConcern(WriteConcern.SAFE);
				db = mongo.getDB("microconf");
				boolean auth = db.authenticate("YOUR_DB_USER", new String("YOUR_DB_PASSWORD").toCharArray());
				if (!auth) {
					// not authenticated
					MicroLogger.getLogger().info("DB connection error: could not authenticate");
					return false;
				}
				
			} catch (Exception e) {
                MicroLogger.getLogger().info("DB connection error: ");
				return false;
			}
		}

		return true;
	}

	/**
	 *  For debugging. Prints the json string prettyfied.
	 **/
	public void print(String jsonString) {
		System.out.println("--DataBaseHandler.print()");
		try {
			// JSON.parse gives a BasicDBObject only for an object string; an array or other value
			// makes the cast fail, and that is caught and printed like a parse error.
			BasicDBObject data = (BasicDBObject) JSON.parse(jsonString);
			System.out.println(data.toString());
			// Prints the compact form first, then the same data pretty printed by Gson.
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			String prettyJson = gson.toJson(data);
			System.out.println(prettyJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("DataBaseHandler.print()--");
	}

	/**
	 * Returns true only when the insert gave a result with no error. A failed connection, an
	 * insert exception (result stays null) or a reported error gives false. A parse failure is not
	 * caught here and reaches the caller.
	 */
	public boolean sendToDataBase(String collection, String jsonData, String sender, String version) {
		WriteResult result = null;
		if (connect()) {

			DBCollection coll = db.getCollection(collection);

			// Create an object to store the parameterfile in.
			BasicDBObject data = (BasicDBObject) JSON.parse(jsonData);
			// The parsed document must already hold an "origin" object, such as the one
			// JsonConverter.saveCreatorInfo adds, or origin.put in saveSenderInfo throws a
			// NullPointerException.
			saveSenderInfo(data, sender, version);

			try {
				result = coll.insert(data);
				System.out.println("DataBaseHandler.sendToDataBase()" + result);
			} catch (Exception e) {
			}

			if (result != null && result.getError() == null) {
				return true;
			}
			System.out.println("\nDataBaseHandler.write()\n" + result + "\n--");
		} // db connected
		return false;
	}

	/**
	 * Adds origin.sender with name, version and the current time next to origin.creator, so the
	 * stored document records both who built it and who uploaded it.
	 */
	private void saveSenderInfo(BasicDBObject root, String sender, String version) {
		BasicDBObject origin = (BasicDBObject) root.get("origin");
		BasicDBObject info = new BasicDBObject();
		info.put("name", sender);
		info.put("version", version);
		info.put("time", new Date());
		origin.put("sender", info);
	}
	
	/**
	 *  Searches the DC2 temp directory of every user for queued parameter files.
	 *  Each file found is decoded and sent to the database, and deleted when sent.
	 *  Stops at the first file that could not be sent.
	 */
	public void dequeueFilesToServer(String sender, String version) {
		File usersDir = new File(File.separator + "Users");
		for (File userDir : usersDir.listFiles()) {
			if (userDir.isDirectory()) {
				FileFilter filter = new FileFilter() {
					public boolean accept (File file) {
						// Accepts only names that start with "param" and end in ".json", the
						// prefix and suffix that queueToFileSystem gives its temp files.
						return file.getName().startsWith("param") && file.getName().endsWith(".json");
					}
				};

				// For a user directory U this is U/AppData/Local/Temp plus a fixed subfolder;
				// users without that folder are skipped.
				File tempDir = new File(userDir.getAbsoluteFile() + File.separator + "AppData" + File.separator + "Local" + File.separator + "Temp" + File.separator + "DC2");
				if (tempDir.exists()) {
					System.out.println("Processing " + tempDir.getAbsolutePath());
					for (File f : tempDir.listFiles(filter)) {
						try {
							System.out.println("Found " + f.getAbsolutePath());
							BufferedReader reader = new BufferedReader(new FileReader(f));
							String line = "";
							String jsonData = "";
							// Lines are joined without separators, so the Base64 text is decoded
							// as one string.
							while ((line = reader.readLine()) != null) {
								jsonData += line;
							}
							System.out.println("DataBaseHandler.dequeueFilesToServer()" + jsonData);
							try {
								// Turns the joined text back into the JSON that queueToFileSystem
								// encoded. If the decode throws IllegalArgumentException, the
								// empty catch below leaves this file in place and the loop moves
								// on to the next file.
								jsonData = new String(DatatypeConverter.parseBase64Binary(jsonData));
								System.out.println("DataBaseHandler.dequeueFilesToServer()" + jsonData);
								// Closing here, ahead of the finally, releases the file before
								// f.delete below, because Windows does not delete an open file.
								// The second close in finally has no further effect.
								reader.close();
								// A sent file is deleted, but the delete result is only printed,
								// so a file that fails to delete is sent again on a later run. A
								// failed send ends the whole scan and leaves the remaining files
								// queued.
								if (sendToDataBase("parameterfile", jsonData, sender, version)) {
									System.out.println("DataBaseHandler delete " + f.delete() + " file: " + f.getAbsolutePath());
								}
								else {
									System.out.println("DataBaseHandler send error");								
									return;

								}
							} catch (IllegalArgumentException e) {
							} finally {
								reader.close();
							}
						} catch (FileNotFoundException e) {
							// A read error ends the whole scan, as a failed send does.
							MicroLogger.getLogger().exception(e);
							return;
						} catch (IOException e) {
							MicroLogger.getLogger().exception(e);
							return;
						}
					}
					try {
						// Pauses five seconds after each existing temp folder before moving on to
						// the next user directory.
						Thread.sleep(5000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 *  Writes the json data Base64 encoded to a new temp file on a background thread.
	 */
	public void queueToFileSystem(final String jsonData) {
		// Returns at once and writes the file on a new thread. Write errors are only logged, so
		// the caller never learns whether the data was queued.
		new Thread(new Runnable() {
			public void run () {
				File tempDir = FileUtils.getTempDir();
				File params;
				FileOutputStream fs;
				try {
					// createTempFile puts a unique part between "param" and ".json", so each call
					// makes a new file that matches the filter in dequeueFilesToServer.
					params = File.createTempFile("param", ".json", tempDir);
					fs = new FileOutputStream(params);
					// getBytes here and new String in dequeueFilesToServer both use the platform
					// default charset, so non-ASCII text survives only when both ends run with the
					// same charset.
					fs.write(DatatypeConverter.printBase64Binary(jsonData.getBytes()).getBytes());
					fs.close();
				} catch (ParameterFileException e) {
					MicroLogger.getLogger().exception(e);
				} catch (FileNotFoundException e) {
					MicroLogger.getLogger().exception(e);
				} catch (IOException e) {
					MicroLogger.getLogger().exception(e);}
			}
		}).start();
	}
	
	
	/**
	 * Prints the bucket names, lets the user pick a file from the "test" GridFS bucket in a
	 * dialog, writes it to a temp file and opens it with the desktop's default application.
	 */
	public void loadFile() {
		Set<String> colls = db.getCollectionNames();
		for (String s : colls) {
			if (s.endsWith(".chunks")) {
				// A bucket is a name X for which both X.chunks and X.files exist; for
				// "test.chunks" this gives "test", which counts only if "test.files" is also
				// present.
				String potentialBucketName = s.substring(0, s.indexOf(".chunks"));
				if (colls.contains(potentialBucketName + ".files")) {
					System.out.println(potentialBucketName + " is a bucket");
				}
			}
		}

		GridFS fs = new GridFS(db, "test");
		DBCursor cursor = fs.getFileList();

		// cursor.size() fixes the array length, so the loop calls next() exactly that many times.
		// With no files the method returns before any dialog is shown.
		String[] choices = new String[cursor.size()];
		if (choices.length < 1) {
			System.out.println("DataBaseHandler.loadFile() no files");
			return;

		} else {
			for (int i = 0; i < choices.length; i++) {
				DBObject file = cursor.next();
				choices[i] = (String) file.get("filename");
				System.out.println("DataBaseHandler.loadFile() " + file);
			}
		}

		// showInputDialog returns the chosen filename, or null when the dialog is cancelled.
		String choice = (String) JOptionPane.showInputDialog(null, "Choose now...", "The Choice of a Lifetime",
				JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]) // Initial
																			// choice
		;

		GridFSDBFile outFile = fs.findOne(choice);

		try {
			// The temp file always gets a .pdf suffix, so the desktop opens it as a PDF whatever
			// it holds. createTempFile needs a prefix of at least three characters; a shorter name
			// throws, and the catch below prints it.
			File temp = File.createTempFile(choice, ".pdf");
			outFile.writeTo(temp);

			if (Desktop.isDesktopSupported()) {
				Desktop.getDesktop().open(temp);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Stores the file under its plain name in the GridFS bucket named by namespace. Errors are
	 * only printed.
	 */
	public void putFile(File file, String namespace) {
		GridFS gfsPhoto = new GridFS(db, namespace);
		try {
			GridFSInputFile gfsFile = gfsPhoto.createFile(file);
			gfsFile.setFilename(file.getName());
			
			gfsFile.save();
			System.out.println("DataBaseHandler.putFile() " + file.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads "latest" from the first updateinfo document. It returns null when not connected, when
	 * the collection is empty (findOne gives null and the dereference throws), when the field is
	 * missing, or when the field is not a String.
	 */
	public String getLatestVersion() {
		DBCollection coll;
		if (connect()) {
			try {
				coll = db.getCollection("updateinfo");
				DBObject doc = coll.findOne();
				return (String) doc.get("latest");
			} catch (Exception e) {
				return null;
			}

		}
		return null;

	}

	/**
	 * Same lookup as getLatestVersion, but for the "url" field.
	 */
	public String getLatestVersionUrl() {
		DBCollection coll;
		if (connect()) {
			try {
				coll = db.getCollection("updateinfo");
				DBObject doc = coll.findOne();
				return (String) doc.get("url");
			} catch (Exception e) {
				return null;
			}

		}
		return null;
	}

	/**
	 * Finds the parameterfile documents for the module serial number and prints the "parameters"
	 * list of the newest one.
	 */
	public String getLatestParameterfile(String serial) {
		DBCollection coll;
		SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (connect()) {
			try {
				coll = db.getCollection("parameterfile");
				BasicDBObject query = new BasicDBObject();
				query.put("machine.MODULE_SERIAL_NUMBER", serial);

				BasicDBObject proj = new BasicDBObject();
				proj.put("user.time", 1);

				DBCursor c;
				System.out.println("DataBaseHandler.getLatestParameterfile() " + query);

				c = coll.find(query);
				// Sorting user.time descending puts the newest document first, so the first next()
				// returns it. With no match, next() throws, and the exception is caught below.
				c.sort(new BasicDBObject("user.time", -1));

				BasicDBList arr = (BasicDBList) ((BasicDBObject) c.next()).get("parameters");
				for (Object bo : arr) {
					System.out.println("DataBaseHandler.getLatestParameterfile() " + bo);
				}
				while (c.hasNext()) {
					BasicDBObject document = (BasicDBObject) c.next();
					BasicDBObject user = (BasicDBObject) document.get("user");
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
		return null;

	}

	/**
	 * Prints the first parameterfile document and its top-level keys. An empty collection makes
	 * obj null, and the exception is caught below.
	 */
	public String getParameterfile() {
		DBCollection coll;
		if (connect()) {
			try {
				coll = db.getCollection("parameterfile");
				System.out.println("DataBaseHandler.getParameterfile() " + coll.findOne());
				DBObject obj = coll.findOne();
				System.out.println("" + obj.keySet());
				for (String s : obj.keySet()) {
					System.out.println("DataBaseHandler.getParameterfile() " + s);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
		return null;

	}

	/**
	 * Same lookup as getLatestVersion, but for the "revision" field.
	 */
	public String getLatestRevision() {
		DBCollection coll;
		if (connect()) {
			try {
				coll = db.getCollection("updateinfo");
				DBObject doc = coll.findOne();
				return (String) doc.get("revision");
			} catch (Exception e) {
				return null;
			}

		}
		return null;

	}

	/**
	 * Gives the string "false" instead of null when not connected or on any exception. A missing
	 * field still gives null.
	 */
	public String getSwedishOnlyFlag() {
		DBCollection coll;
		if (connect()) {
			try {
				coll = db.getCollection("updateinfo");
				DBObject doc = coll.findOne();
				return (String) doc.get("swedishOnly");
			} catch (Exception e) {
				return "false";
			}
		}
		return "false";
	}
}
