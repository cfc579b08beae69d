/*
 * Stand-in for DashBoard's param: a device value under an OID, held as an array of values, with
 * access and an optional constraint. A linked copy shows its source's values and constraint.
 */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Param<T> {

	public enum UpdateType { Init, Report, SetResponse }

	private final Device device;
	private final String name;
	private final ObjectID oid;
	private final Class<T> valueClass;
	private String type;
	private volatile List<T> values = new CopyOnWriteArrayList<T>();
	private int access;
	private Constraint constraint;
	private Param<T> source = this;
	private boolean closed;

	protected Param(Device device, String name, ObjectID oid, String type, Class<T> valueClass, int access) {
		this.device = device;
		this.name = name;
		this.oid = oid;
		this.type = type;
		this.valueClass = valueClass;
		this.access = access;
	}

	/** One value for this param's type, at the given index; throws what the type cannot hold. */
	protected abstract T convert(Object value, int index) throws ParameterEncodingException;

	/** An empty param of the same kind under another OID. */
	protected abstract Param<T> blankCopy(Device device, ObjectID oid);

	public Device getDevice() {
		return device;
	}

	public String getName() {
		return name;
	}

	public ObjectID getOid() {
		return oid;
	}

	public String getType() {
		return type;
	}

	@SuppressWarnings("unchecked")
	public T[] getValue() {
		return source.values.toArray((T[]) Array.newInstance(valueClass, 0));
	}

	public T getValue(int index) {
		List<T> current = source.values;
		return index < current.size() ? current.get(index) : null;
	}

	public String getValueAsString() {
		T[] value = getValue();
		return value.length == 0 ? "" : value.length == 1 ? String.valueOf(value[0]) : Arrays.toString(value);
	}

	/** Sets the whole value: an array, or one item. */
	public void setValue(Object src, Object value, UpdateType type) throws ParameterEncodingException {
		Object[] items = (value instanceof Object[]) ? (Object[]) value : new Object[] {value};
		List<T> converted = new CopyOnWriteArrayList<T>();
		for (int i = 0; i < items.length; i++) {
			converted.add(convert(items[i], i));
		}
		// Replaced whole, so a reader on another thread never sees the value half written.
		values = converted;
	}

	/** Sets a new param's first value, which its constructor's caller vouches for. */
	protected void setInitialValue(Object[] value) {
		try {
			setValue(null, value, UpdateType.Init);
		} catch (ParameterEncodingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** Sets the value at index; index = count appends. */
	public void setValue(Object src, Object value, int index, UpdateType type) throws ParameterEncodingException {
		T item = convert(value, index);
		if (index == values.size()) {
			values.add(item);
		} else {
			values.set(index, item);
		}
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public Constraint getConstraint() {
		return source.constraint;
	}

	public void setConstraint(Constraint constraint) {
		this.constraint = constraint;
	}

	public void replaceConstraint(Constraint old, Constraint replacement) {
		if (constraint == old) {
			constraint = replacement;
		}
	}

	/** A param under the new OID that shows this one's value and constraint as they change. */
	public Param<?> createLinkedCopy(Device device, ObjectID newOid, String type, boolean readOnly) {
		Param<T> copy = blankCopy(device, newOid);
		copy.source = this;
		copy.type = type;
		copy.access = readOnly ? 0 : access;
		return copy;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}
}
