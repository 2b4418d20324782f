/*
 * A ValueSlider for current values labelled in mA, which also listens for language changes.
 */
package se.alretra.microconf.gui.components;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public class CurrentSlider extends ValueSlider implements LanguageManager.ILanguageListener {
	private static final long serialVersionUID = 7045469962300494368L;

	public CurrentSlider(String title, int maxLimit) {
		// The value 150 is fixed here, while maxLimit comes from the caller.
		super(title, 150, maxLimit, "mA");
	}

	@Override
	public void languageChanged(StringManager mgr) {
		// The override only delegates, so this slider relabels exactly as ValueSlider does.
		super.languageChanged(mgr);
	}
}
