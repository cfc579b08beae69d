/* Stand-in for DashBoard's OID parsing. */
package com.tallarix.gear.param;

public class OIDUtils {

	public static ObjectID getFrom(int oid) {
		return new ObjectID(String.format("0x%04X", oid));
	}

	/** "0x" and hex digits give an int OID, a dotted name a text OID; other text gives null. */
	public static ObjectID getFrom(String oid) {
		if (oid == null) {
			return null;
		}
		if (oid.matches("0[xX][0-9a-fA-F]{1,4}")) {
			return getFrom(Integer.parseInt(oid.substring(2), 16));
		}
		return oid.matches("[A-Za-z_][\\w.]*") ? new ObjectID(oid) : null;
	}
}
