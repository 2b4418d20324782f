/*
 * Holds a dotted three-part version as integers and orders versions numerically by major, then
 * minor, then bugfix part, so "4.10.0" sorts after "4.9.0" where a string comparison would not.
 */
package se.alretra.microconf.system.util;

public class VersionComparable implements Comparable<VersionComparable> {

	private int systemMain;
	private int systemMinor;
	private int systemBugfix;

	public VersionComparable(String systemVersion) {
		try {
			String[] parts = systemVersion.split("\\.");

			systemMain = Integer.parseInt(parts[0]);
			systemMinor = Integer.parseInt(parts[1]);
			systemBugfix = Integer.parseInt(parts[2]);
		} catch (Exception e) {
			systemMain = 0;
			systemMinor = 0;
			systemBugfix = 0;
		}
	}

	/**
	 * Returns only -1, 0 or 1, which the olderThan, newerThan and sameAs helpers rely on by
	 * testing with ==.
	 */
	@Override
	public int compareTo(VersionComparable o) {
		// first check systemMain
		if (systemMain > o.systemMain) {
			return 1;
		} else if (systemMain < o.systemMain) {
			return -1;
		}

		// then check system minor
		if (systemMinor > o.systemMinor) {
			return 1;
		} else if (systemMinor < o.systemMinor) {
			return -1;
		}

		// then check system bugfix
		if (systemBugfix > o.systemBugfix) {
			return 1;
		} else if (systemBugfix < o.systemBugfix) {
			return -1;
		}

		// if all three are equal the versions are equal
		return 0;
	}

	/**
	 * A demonstration: 4.1.9 against 3.1.9 differs in the main part, so only "cm is newer" is
	 * printed.
	 */
	public static void main(String[] args) {
		VersionComparable cm = new VersionComparable("4.1.9");
		VersionComparable tm = new VersionComparable("3.1.9");

		if (cm.olderThan(tm)) {
			System.out.println("cm is older");
		} if (cm.newerThan(tm)) {
			System.out.println("cm is newer");
		} if (cm.sameAs(tm)) {
			System.out.println("cm is same");
		}
	}

	public boolean olderThan(VersionComparable o) {
		return compareTo(o) == -1;
	}

	public boolean newerThan(VersionComparable o) {
		return compareTo(o) == 1;
	}

	public boolean sameAs(VersionComparable o) {
		return compareTo(o) == 0;
	}

	public boolean isSameOrNewerThan(VersionComparable o) {
		return compareTo(o) == 0 || compareTo(o) == 1;
	}
}
