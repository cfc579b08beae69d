/* Stand-in for DashBoard's text param. */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

import java.util.Map;

public class ParamString extends Param<String> {

	public ParamString(Device device, String name, ObjectID oid, int access, String... value) {
		super(device, name, oid, "string", String.class, access);
		setInitialValue(value);
	}

	@Override
	protected String convert(Object value, int index) throws ParameterEncodingException {
		if (value == null || value instanceof Map || value instanceof Object[]) {
			throw new ParameterEncodingException(getOid() + " takes no " + value);
		}
		return value.toString();
	}

	@Override
	protected Param<String> blankCopy(Device device, ObjectID oid) {
		return new ParamString(device, getName(), oid, getAccess());
	}
}
