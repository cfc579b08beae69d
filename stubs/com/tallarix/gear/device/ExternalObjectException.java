/* Stand-in for DashBoard's external object failure. */
package com.tallarix.gear.device;

public class ExternalObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExternalObjectException(String message) {
		super(message);
	}
}
