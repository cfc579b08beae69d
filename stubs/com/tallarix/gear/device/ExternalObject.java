/* Stand-in for DashBoard's external object: a device's file-like object (its type and bytes). */
package com.tallarix.gear.device;

public class ExternalObject {

	private final String type;
	private final byte[] data;
	private boolean showStatus;

	public ExternalObject(int oid, String type, byte[] data) {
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
