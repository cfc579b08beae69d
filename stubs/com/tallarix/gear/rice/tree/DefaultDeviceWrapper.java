/* Stand-in for DashBoard's tree node of a device; its settings are those of the device's frame. */
package com.tallarix.gear.rice.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

public class DefaultDeviceWrapper extends TreeObject {

	private final Device device;

	public DefaultDeviceWrapper(TreeParent parent, Device device) {
		this.device = device;
		setParent(parent);
	}

	public Device getDevice() {
		return device;
	}

	public ConnectionSettings getConnectionSettings() {
		return device.getFrame().getConnectionSettings();
	}

	public String getDisplayName() {
		return getConnectionSettings().getSetting("node-name");
	}
}
