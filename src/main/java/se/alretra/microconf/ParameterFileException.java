package se.alretra.microconf;

import java.io.IOException;

/**
 * An IOException subtype with no extra state, so handlers catching IOException also catch it.
 */
public class ParameterFileException  extends IOException {

	private static final long serialVersionUID = 1294789110505108788L;

	public ParameterFileException() {
		super();
	}
	
	public ParameterFileException(String msg) {
		super(msg);
	}
	
}
