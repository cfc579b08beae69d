/* Stand-in for DashBoard's frame: holds devices by slot and tells its listeners of their coming and going. */
package com.tallarix.gear.device;

import com.tallarix.common.connection.ConnectionSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GearFrame {

	private final ConnectionSettings settings;
	private final DeviceTable devices = new DeviceTable();
	private final List<GearFrameListener> listeners = new CopyOnWriteArrayList<GearFrameListener>();

	public GearFrame(ConnectionSettings settings) {
		this.settings = settings;
	}

	public ConnectionSettings getConnectionSettings() {
		return settings;
	}

	public String getName() {
		return settings.getSetting("node-name");
	}

	public DeviceTable getDevices() {
		return devices;
	}

	public void addGearFrameListener(GearFrameListener listener) {
		listeners.add(listener);
	}

	public void addDevice(Device device) {
		devices.put(device);
		for (GearFrameListener listener : listeners) {
			listener.deviceAdded(this, device);
		}
	}

	void removeDevice(Device device) {
		if (devices.remove(device)) {
			for (GearFrameListener listener : listeners) {
				listener.deviceRemoved(this, device);
			}
		}
	}

	void fireStatusChanged() {
		for (GearFrameListener listener : listeners) {
			listener.statusChanged(this, getStatus(), getStatusText());
		}
	}

	public void closeAllDevices() {
		for (Device device : devices) {
			device.close();
		}
	}

	public abstract int getStatus();

	public abstract String getStatusText();

	public abstract boolean isOnline();

	public abstract String getPrimaryIdentifier();

	public abstract String[] getSecondaryIdentifiers();

	public abstract String getHardwareIdentifier();
}
