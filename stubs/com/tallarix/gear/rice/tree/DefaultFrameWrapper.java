/* Stand-in for DashBoard's tree node of a frame, with a device wrapper child for each device of the frame. */
package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.GearFrameListener;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

public class DefaultFrameWrapper extends TreeParent {

	private final GearFrame frame;

	public DefaultFrameWrapper(GearFrame frame, boolean autoExpand) {
		this.frame = frame;
		for (Device device : frame.getDevices()) {
			addChild(createDeviceWrapper(device));
		}
		frame.addGearFrameListener(new GearFrameListener() {
			public void statusChanged(GearFrame f, int status, String message) {
			}

			public void frameClosed(GearFrame f, int closeReason) {
			}

			public void deviceAdded(GearFrame f, Device device) {
				addChild(createDeviceWrapper(device));
			}

			public void deviceRemoved(GearFrame f, Device device) {
				for (TreeObject child : getChildren()) {
					if (child instanceof DefaultDeviceWrapper && ((DefaultDeviceWrapper) child).getDevice() == device) {
						removeChild(child);
					}
				}
			}
		});
	}

	public GearFrame getFrame() {
		return frame;
	}

	/** Makes the tree node of one device; a subclass may make its own kind. */
	protected DefaultDeviceWrapper createDeviceWrapper(Device device) {
		return new DefaultDeviceWrapper(this, device);
	}

	public String getDisplayName() {
		return frame.getName();
	}

	@Override
	public String getStatusText() {
		return frame.getStatusText();
	}
}
