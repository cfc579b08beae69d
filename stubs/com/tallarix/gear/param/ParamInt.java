/* Stand-in for DashBoard's integer param: whole numbers that fit in its width. */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamInt extends ParamNumber {

	private final int widthBytes;

	public ParamInt(Device device, String name, ObjectID oid, int access, int widthBytes, int precision, Number[] value, int flags) {
		super(device, name, oid, "int", access);
		this.widthBytes = widthBytes;
		setInitialValue(value);
	}

	@Override
	protected Number convert(Object value, int index) throws ParameterEncodingException {
		long number;
		try {
			number = (value instanceof Number) ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			throw new ParameterEncodingException(getOid() + " takes no " + value);
		}
		long limit = 1L << (8 * widthBytes - 1);
		if (number < -limit || number >= limit) {
			throw new ParameterEncodingException(getOid() + " cannot hold " + value);
		}
		return (int) number;
	}

	@Override
	protected Param<Number> blankCopy(Device device, ObjectID oid) {
		return new ParamInt(device, getName(), oid, getAccess(), widthBytes, 0, new Number[0], 0);
	}
}
