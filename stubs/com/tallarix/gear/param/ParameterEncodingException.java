/* Stand-in for DashBoard's failure to encode a value that a param's type cannot hold. */
package com.tallarix.gear.param;

public class ParameterEncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterEncodingException(String message) {
		super(message);
	}
}
