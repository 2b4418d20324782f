/*
 * Checks parameter files and languages. A saved file must load back with the same values. A file
 * that fails part-way through loading must leave the model usable. Missing translations fall back
 * to English, and a key missing everywhere gives a fixed message.
 */
package se.alretra.model.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import se.alretra.microconf.gui.lang.ELanguage;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.ModelImp;

public class ParameterFileTest {

	@Test
	public void savedParameterFileLoadsBack() throws Exception {
		ModelImp model = new ModelImp();
		model.setParameter(12, 300, false);
		model.setParameter(98, 2, false);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// saveTo writes into memory, so the round trip needs no file on disk.
		model.saveTo(file);

		ModelImp loaded = new ModelImp();
		loaded.loadFrom(new ByteArrayInputStream(file.toByteArray()), false, false);
		assertEquals(300, loaded.getParameter(12));
		assertEquals(2, loaded.getParameter(98));
	}

	@Test
	public void aFileThatFailsToLoadLeavesTheModelWritable() throws Exception {
		ModelImp model = new ModelImp();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		model.saveTo(file);
		// The empty tools element may be written as <tools/> or <tools />. Both become an open and
		// close pair, so a tool whose absolutindex is not a number can be put inside.
		String text = file.toString("UTF-8").replaceFirst("<tools ?/>", "<tools></tools>")
				.replaceFirst("<tools>", "<tools><tool><absolutindex>x</absolutindex></tool>");
		try {
			model.loadFrom(new ByteArrayInputStream(text.getBytes("UTF-8")), false, false);
		} catch (NumberFormatException e) {
			// the tool index is not a number
		}
		// The model must still accept and return a write after the failed load.
		model.setParameter(12, 300, false);
		assertEquals(300, model.getParameter(12));
	}

	@Test
	public void languageFallsBackToEnglish() {
		StringManager strings = new StringManager();
		strings.reload(ELanguage.FRENCH);
		assertEquals("Fichier", strings.getString("common.file"));
		// the French file has no emptyString: the English (empty) text is used
		assertEquals("", strings.getString("emptyString"));
		// A key missing in every language gives this fixed text instead of null or an exception.
		assertEquals("Default translation for 'no.such.key' not found!", strings.getString("no.such.key"));
	}
}
