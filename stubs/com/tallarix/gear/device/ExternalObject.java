/* Stand-in for DashBoard's external object: a device's file-like object (OID, type and bytes). */
package com.tallarix.gear.device;

public class ExternalObject {

	private final int oid;
	private final String type;
	private final byte[] data;
	private boolean showStatus;

	public ExternalObject(int oid, String type, byte[] data) {
		this.oid = oid;
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public boolean isShowStatus() {
		return showStatus;
	}

	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}
}
