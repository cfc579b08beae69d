/* Stand-in for DashBoard's named choice: a value with the name shown for it. */
package com.tallarix.common.util;

public class NamedChoice {

	private final Object value;
	private final String name;

	public NamedChoice(Object value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValueString() {
		return String.valueOf(value);
	}
}
