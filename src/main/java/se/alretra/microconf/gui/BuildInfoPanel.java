package se.alretra.microconf.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The build's number, reason and source branch, as the build wrote them into buildinfo.properties;
 * plain defaults when the file is absent.
 */
public class BuildInfoPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Loaded once when the class loads; the static getters read it, so they work without any panel
	 * being built.
	 */
	private static final Properties buildInfo = new Properties();
	static {
		try (InputStream in = BuildInfoPanel.class.getResourceAsStream("buildinfo.properties")) {
			// The name is resolved next to this class's package. A missing file gives null, and
			// then every getter returns its default.
			if (in != null) {
				buildInfo.load(in);
			}
		} catch (IOException e) {
			// the defaults below are used
		}
	}

	public BuildInfoPanel() {
		// Label column and value column, with one row per build property.
		setLayout(new MigLayout("", "[][]", "[][][]"));
		add(new JLabel("Build"), "cell 0 0");
		add(new JLabel(getBuildNumber()), "cell 1 0");
		add(new JLabel("Reason"), "cell 0 1");
		add(new JLabel(getBuildBuildReason()), "cell 1 1");
		add(new JLabel("Branch"), "cell 0 2");
		add(new JLabel(getBuildSourceBranch()), "cell 1 2");
	}

	public static String getBuildNumber() {
		return buildInfo.getProperty("build.number", "0");
	}

	public static String getBuildSourceBranch() {
		return buildInfo.getProperty("build.sourceBranch", "refs/heads/master");
	}

	public static String getBuildBuildReason() {
		return buildInfo.getProperty("build.reason", "Manual");
	}
}
