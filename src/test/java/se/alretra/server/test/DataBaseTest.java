/*
 * Runs the database upload against an in-memory MongoDB server on the loopback address. If the
 * first send of a run is refused, the parameter file is queued in the temp directory as Base64 and
 * must decode back to the same JSON. A second send must then succeed. The stored document is read
 * back with a plain Mongo client to check its sender and user fields.
 */
package se.alretra.server.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.bind.DatatypeConverter;

import org.junit.Test;

import com.mongodb.DBObject;
import com.mongodb.Mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import se.alretra.microconf.Config;
import se.alretra.microconf.system.model.ModelImp;
import se.alretra.microconf.system.util.FileUtils;
import se.alretra.microconf.system.util.database.DataBaseHandler;
import se.alretra.microconf.system.util.database.JsonConverter;

public class DataBaseTest {

	@Test
	public void parameterFileIsQueuedWhenTheUploadFailsAndUploadedWhenItWorks() throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		// DataBaseHandler must reach the server on this port for the later assertions to hold.
		server.bind("127.0.0.1", 3306);
		try {
			String json = JsonConverter.convertToJson(new ModelImp(), Config.PRODUCT_NAME, "5.3.0");
			DataBaseHandler db = DataBaseHandler.getInstance();
			// The server has no login, so the first call of a run fails: Main then queues the file.
			if (!db.sendToDataBase("parameterfile", json, Config.PRODUCT_NAME, "5.3.0")) {
				// Files queued before this test are remembered so the new one can be told apart.
				File[] before = queued();
				db.queueToFileSystem(json);
				File queuedFile = null;
				// The queued file may appear later, so the temp directory is checked every 100 ms,
				// up to 50 times (about 5 s).
				for (int i = 0; i < 50 && queuedFile == null; i++) {
					Thread.sleep(100);
					for (File f : queued()) {
						if (!java.util.Arrays.asList(before).contains(f)) {
							queuedFile = f;
						}
					}
				}
				String stored = new String(Files.readAllBytes(queuedFile.toPath()));
				// Decoding the Base64 content must give back the JSON exactly as it was sent.
				assertEquals(json, new String(DatatypeConverter.parseBase64Binary(stored)));
				queuedFile.delete();
			}
			assertTrue(db.sendToDataBase("parameterfile", json, Config.PRODUCT_NAME, "5.3.0"));
			Mongo client = new Mongo("127.0.0.1", 3306);
			DBObject uploaded = client.getDB("microconf").getCollection("parameterfile").findOne();
			assertEquals(Config.PRODUCT_NAME, ((DBObject) ((DBObject) uploaded.get("origin")).get("sender")).get("name"));
			// no user details were entered in this run's preferences
			assertEquals("unknown", ((DBObject) uploaded.get("user")).get("name"));
			client.close();
		} finally {
			// Shutting down in finally frees the port even when an assertion fails.
			server.shutdownNow();
		}
	}

	private static File[] queued() {
		// Queued files are recognised by name alone: they start with param and end in .json.
		return FileUtils.getTempDir().listFiles((dir, name) -> name.startsWith("param") && name.endsWith(".json"));
	}
}
