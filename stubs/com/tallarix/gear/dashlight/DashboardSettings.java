/* Stand-in for DashBoard's settings: its frame connection manager keeps the set of live devices. */
package com.tallarix.gear.dashlight;

import com.tallarix.gear.device.Device;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DashboardSettings {

	private static final FrameConnectionManager MANAGER = new FrameConnectionManager();

	public static FrameConnectionManager getFrameConnectionManager() {
		return MANAGER;
	}

	public static class FrameConnectionManager {

		private final Set<Device> devices = ConcurrentHashMap.newKeySet();

		public void registerDevice(Device device) {
			devices.add(device);
		}

		public void unregisterDevice(Device device) {
			devices.remove(device);
		}

		public Set<Device> getDevices() {
			return devices;
		}
	}
}
