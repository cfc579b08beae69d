/* Stand-in for DashBoard's frame listener. */
package com.tallarix.gear.device;

public interface GearFrameListener {
	public void statusChanged(GearFrame frame, int status, String message);
	public void frameClosed(GearFrame frame, int closeReason);
	public void deviceAdded(GearFrame frame, Device device);
	public void deviceRemoved(GearFrame frame, Device device);
}
