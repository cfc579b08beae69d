/*
 * Stand-in for DashBoard's struct param: an array of elements whose fields are params built from the
 * maps written into them (a number gives a ParamInt, text a ParamString, an array of maps a nested
 * ParamStruct). A field's full OID is <struct oid>.<element index>.<field>; the field layout may give
 * a field an integer range ({"min": .., "max": ..}) or a nested layout ({"fields": {..}}).
 */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParamStruct extends Param<ISubParamParent> {

	private final Map<?, ?> layout;

	public ParamStruct(Device device, String name, ObjectID oid, int access, Map<?, ?> layout) {
		super(device, name, oid, "struct", ISubParamParent.class, access);
		this.layout = (layout != null) ? layout : Collections.emptyMap();
	}

	public int getElementCount() {
		return getValue().length;
	}

	/** Writes element index; index = count appends. */
	public void setValue(Object src, Map<String, Object> value, int index, boolean notify, UpdateType type) throws ParameterEncodingException {
		setValue(src, (Object) value, index, type);
	}

	@Override
	protected ISubParamParent convert(Object value, int index) throws ParameterEncodingException {
		if (value instanceof ISubParamParent) {
			return (ISubParamParent) value;
		}
		if (!(value instanceof Map)) {
			throw new ParameterEncodingException(getOid() + " takes no " + value);
		}
		Element element = new Element();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
			String field = entry.getKey().toString();
			element.fields.put(field, createField(field, OIDUtils.getFrom(getOid() + "." + index + "." + field), entry.getValue()));
		}
		return element;
	}

	@Override
	protected Param<ISubParamParent> blankCopy(Device device, ObjectID oid) {
		return new ParamStruct(device, getName(), oid, getAccess(), layout);
	}

	private Param<?> createField(String field, ObjectID fullOid, Object value) throws ParameterEncodingException {
		Map<?, ?> fieldLayout = (layout.get(field) instanceof Map) ? (Map<?, ?>) layout.get(field) : Collections.emptyMap();
		if (value instanceof Number) {
			ParamInt p = new ParamInt(getDevice(), field, fullOid, getAccess(), 4, 0, new Number[] {(Number) value}, 0);
			if (fieldLayout.get("min") instanceof Number && fieldLayout.get("max") instanceof Number) {
				int min = ((Number) fieldLayout.get("min")).intValue();
				int max = ((Number) fieldLayout.get("max")).intValue();
				p.setConstraint(new ConstraintIntRange(min, max, min, max, 1));
			}
			return p;
		}
		if (value instanceof String) {
			return new ParamString(getDevice(), field, fullOid, getAccess(), (String) value);
		}
		if (value instanceof Object[]) {
			ParamStruct nested = new ParamStruct(getDevice(), field, fullOid, getAccess(), (Map<?, ?>) fieldLayout.get("fields"));
			nested.setValue(null, value, UpdateType.Init);
			return nested;
		}
		throw new ParameterEncodingException(fullOid + " takes no " + value);
	}

	/** Every field of every element, nested ones included. */
	public List<Param<?>> getFields() {
		List<Param<?>> all = new ArrayList<Param<?>>();
		for (ISubParamParent element : getValue()) {
			for (Param<?> field : ((Element) element).fields.values()) {
				all.add(field);
				if (field instanceof ParamStruct) {
					all.addAll(((ParamStruct) field).getFields());
				}
			}
		}
		return all;
	}

	public Param<?> findField(ObjectID fullOid) {
		for (Param<?> field : getFields()) {
			if (field.getOid().equals(fullOid)) {
				return field;
			}
		}
		return null;
	}

	/** The elements as maps of their field values, as setValue takes them back. */
	public Object[] toMaps(ISubParamParent[] elements) {
		Object[] maps = new Object[elements.length];
		for (int i = 0; i < elements.length; i++) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Param<?>> field : ((Element) elements[i]).fields.entrySet()) {
				Param<?> p = field.getValue();
				map.put(field.getKey(), (p instanceof ParamStruct) ? ((ParamStruct) p).toMaps(((ParamStruct) p).getValue()) : p.getValue(0));
			}
			maps[i] = map;
		}
		return maps;
	}

	private static class Element implements ISubParamParent {

		private final Map<String, Param<?>> fields = new LinkedHashMap<String, Param<?>>();

		public ISubParam getSubParam(String name) {
			final Param<?> field = fields.get(name);
			if (field == null) {
				return null;
			}
			return new ISubParam() {
				public Param<?> getParam() {
					return field;
				}

				public ObjectID getFullOid() {
					return field.getOid();
				}
			};
		}
	}
}
