/* Stand-in for DashBoard's object ID: an int OID as "0x" and four upper-case hex digits, or a text OID. */
package com.tallarix.gear.param;

public final class ObjectID {

	private final String text;

	ObjectID(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ObjectID && ((ObjectID) other).text.equals(text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}
}
