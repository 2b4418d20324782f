/*
 * Writes one HTML alarm reference page per language. main sets the shared lang field and calls
 * generateAlarm for each language. generateAlarm switches the global language on a worker thread,
 * waits briefly, then has generateAlarmsHtmlFile look up each alarm name through LanguageManager
 * and write the page. generateAlarm joins the worker, so the four files are written one after
 * another and each lookup sees the language set just before it. The instance also listens for
 * language changes, and each change overwrites lang with the language now in force.
 */
package se.alretra.microconf.gui.info.view;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;

import se.alretra.microconf.gui.lang.ELanguage;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.util.AlarmStringManager;

public class AlarmGenerator implements LanguageManager.ILanguageListener {


	private  static boolean languageChangeHasBeenNotified = false;
	/**
	 * Language for the next page. It is read by the worker thread in generateAlarm and is replaced
	 * by languageChanged whenever a change is reported.
	 */
	public ELanguage lang;

	
	

	

	public AlarmGenerator() {
		LanguageManager.registerListener(this);
	}

	/**
	 * Builds the whole page in memory before writing it. Alarm names come from the current global
	 * language, not from the language argument, so the caller must switch the global language
	 * first.
	 */
	private void generateAlarmsHtmlFile(ELanguage language, String outFileName) {	
		EnumMap<ELanguage, String> searchText = new EnumMap<ELanguage, String>(ELanguage.class);
		searchText.put(ELanguage.ENGLISH,"Search alarm");
		searchText.put(ELanguage.SWEDISH,"Sök alarm");
		searchText.put(ELanguage.GERMAN,"Wecker suchen");
		searchText.put(ELanguage.FRENCH,"Recherche d'alarme");
		 try {		 			
		      Writer myWriter = null;  
		      BufferedWriter out = null;
		      // Written as UTF-8 so the Swedish, German and French characters are kept whatever
		      // the platform default encoding is.
		      myWriter = new OutputStreamWriter(new FileOutputStream(outFileName), 
		          StandardCharsets.UTF_8);
			String toWrite = "";
			// Probes alarm indexes 0 to 172 in order. Each kept index is wrapped by
			// surroundWithDetailsSummary and appended, so blocks appear in index order.
			for (int i = 0; i < 173; i++) {
				final String alarmName = LanguageManager.getLanguage().getString("alarmNames.alarmIndex." + i);
				if (!alarmName.contains("not found")&&!alarmName.contains("RESERVED")){// only print alarms that have a string in the language files, and a physical alarm index.
				toWrite += AlarmStringManager.getInstance().surroundWithDetailsSummary(i,
						LanguageManager.getLanguage().getString("alarmNames.alarmIndex." + i));				
				}
			}
			// The search label is the only text taken from the language argument rather than from
			// the global language.
			toWrite = AlarmStringManager.getInstance().surroundWithWebPageStuffs(toWrite, searchText.get(language));
		

				
				myWriter.write(toWrite);
						          
		      
		      myWriter.close();
		      System.out.println("Successfully wrote to the file.");
		    } catch (IOException e) {
		      System.out.println("An error occurred.");
		      e.printStackTrace();
		    }
	}





	public static void main(String[] args) {

				AlarmGenerator alarmgenerator = new AlarmGenerator();
				alarmgenerator.lang = ELanguage.ENGLISH;
				alarmgenerator.generateAlarm(alarmgenerator, "AlarmsEN.html");
				
				
				alarmgenerator.lang = ELanguage.SWEDISH;
				alarmgenerator.generateAlarm(alarmgenerator, "AlarmsSE.html");
				
				
				
				alarmgenerator.lang = ELanguage.GERMAN;
				alarmgenerator.generateAlarm(alarmgenerator, "AlarmsDE.html");
				
				
				alarmgenerator.lang = ELanguage.FRENCH;
				alarmgenerator.generateAlarm(alarmgenerator, "AlarmsFR.html");
	}

	/**
	 * Runs the language switch and the page write on a separate thread and blocks on join until it
	 * finishes, so successive calls from main never overlap.
	 */
	private void generateAlarm(AlarmGenerator alarmgenerator, String fileName) {
		Thread thread = new Thread() {
			public void run() {
				
				// Sets the global language that generateAlarmsHtmlFile reads names from; this must
				// happen before the sleep and the write.
				LanguageManager.setLanguage(alarmgenerator.lang);
				LanguageManager.forceLanguage(alarmgenerator.lang);
				LanguageManager.forceLanguage(alarmgenerator.lang);
				LanguageManager.forceLanguage(alarmgenerator.lang);
				LanguageManager.forceLanguage(alarmgenerator.lang);
				LanguageManager.forceLanguage(alarmgenerator.lang);
				
				LanguageManager.forceLanguage(alarmgenerator.lang);
				
				
				languageChangeHasBeenNotified = false;
			
		
				
				try {
					Thread.sleep(500); // wait to make sure language has changed, if not the alarm strings will be English
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				alarmgenerator.generateAlarmsHtmlFile(alarmgenerator.lang, fileName);
				
			}
		};

		thread.start();

		try {
			// Any exception while waiting is swallowed, so this method returns even if the wait is
			// interrupted.
			thread.join();
		} catch (Exception e) {
		}

	}


	/**
	 * Called by LanguageManager because the constructor registered this instance. It keeps lang in
	 * step with the language actually in force.
	 */
	@Override
	public void languageChanged(StringManager stringMgr) {
		languageChangeHasBeenNotified = true;
		lang = LanguageManager.getCurrentLanguage();
	}

}
