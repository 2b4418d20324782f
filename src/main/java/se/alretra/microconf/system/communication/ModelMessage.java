/*
 * Sends a whole parameter model as one line. The constructor serializes the model to bytes through
 * saveTo. getData puts those bytes in a JSON object after "#", together with the user's name,
 * company, telephone and email read from Java preferences. The message needs no ack and recognizes
 * none; a null model gives just "#".
 */
package se.alretra.microconf.system.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.prefs.Preferences;

import javax.xml.bind.DatatypeConverter;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

import se.alretra.microconf.ParameterFileException;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * This message is send to a module to overwrite the value of all parameters configuration
 */
public class ModelMessage extends AbstractMessage {

	private byte[] modelXml;

	public ModelMessage(IModel sendModel) throws ParameterFileException {
		super(false, 0, 5000, false);
		if (sendModel != null) {
			// Transform to xml
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			sendModel.saveTo(os);
			modelXml = os.toByteArray();
		}
	}

	@Override
	public boolean isAck(String data) {
		return false;
	}

	@Override
	public boolean isNack(String data) {
		return false;
	}

	@Override
	public String getData() {
		if (modelXml != null) {
			StringWriter w = new StringWriter();
			JsonGenerator g = null;
			// Preference values are stored Base64-encoded, so the fallback is encoded too; a
			// missing key decodes back to "unknown".
			String unknown = DatatypeConverter.printBase64Binary(String.valueOf(
					"unknown").getBytes());
			Preferences prefs = Preferences.userRoot().node(
					"se/alretra/microconf/info");
			try {
				g = new JsonFactory().createJsonGenerator(w);
				g.writeStartObject();
				g.writeStringField(
						"name",
						new String(DatatypeConverter.parseBase64Binary(prefs
								.get("name", unknown))));
				g.writeStringField(
						"company",
						new String(DatatypeConverter.parseBase64Binary(prefs
								.get("company", unknown))));
				g.writeStringField(
						"telephone",
						new String(DatatypeConverter.parseBase64Binary(prefs
								.get("telephone", unknown))));
				g.writeStringField(
						"email",
						new String(DatatypeConverter.parseBase64Binary(prefs
								.get("email", unknown))));
				g.writeFieldName("model");
				// Jackson writes the bytes as a Base64 string.
				g.writeBinary(modelXml);
				g.writeEndObject();
				g.close();
			} catch (IOException e) {
				// After a write failure the partly written JSON is still returned after "#".
				MicroLogger.getLogger().exception(e);
			}
			return "#" + w.toString();
		} else {
			return "#";
		}
	}

}
