/*
 * Lets control mappings ask their device to register them, to create or release the parameters
 * behind axis and button mappings, and to return the device itself.
 */
package com.tallarix.joystick.rice.device;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Param;

public interface IControlMapping {
	public void registerMapping(String objectID, AbstractJSControlMapping mapping);
	public void destroyMapping(Param<?> oldMapped);
	public Param<?> createAxisMapping(AxisJSControlMapping axis, String mapping);
	public Param<?> createButtonMapping(ButtonJSControlMapping button, String mapping);
	public Device getDevice();
}
