/*
 * Lists CAN control projects, each pairing a numeric type code with the display name that toString
 * returns.
 */
package se.alretra.microconf.system.model;

public enum CanControlProject {

	AGW_DOOSAN(0,"EAI"),
	AGW_VOLVO(1,"Volvo Smart Connect");

	private final int type;
	private final String projectName;

	CanControlProject(int type, String projectName) {
		this.type = type;
		this.projectName = projectName;
	}

	@Override
	public String toString() {
		return projectName;
	}

	public int getType() {
		return type;
	}

}
