/* Stand-in for DashBoard's device table: a frame's devices by slot. */
package com.tallarix.gear.device;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

public class DeviceTable implements Iterable<Device> {

	private final ConcurrentSkipListMap<Integer, Device> devices = new ConcurrentSkipListMap<Integer, Device>();

	public Device get(int slot) {
		return devices.get(slot);
	}

	void put(Device device) {
		devices.put(device.getSlot(), device);
	}

	boolean remove(Device device) {
		return devices.remove(device.getSlot(), device);
	}

	public Iterator<Device> iterator() {
		return devices.values().iterator();
	}
}
