/* Stand-in for DashBoard's numeric param. */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public abstract class ParamNumber extends Param<Number> {

	protected ParamNumber(Device device, String name, ObjectID oid, String type, int access) {
		super(device, name, oid, type, Number.class, access);
	}
}
