/*
 * Stand-in for DashBoard's JSON device link: builds a device's params from a payload
 * ({"params": [{"oid", "name", "type": int|string|struct, "value": [..], "fields": {..}}]}) and
 * serializes param values as {"value": ...}.
 */
package com.tallarix.gear.device.json;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonDeviceLink {

	private static final JsonDeviceLink DEFAULT = new JsonDeviceLink();

	public static JsonDeviceLink getDefault() {
		return DEFAULT;
	}

	/** Gives the device a fresh param table built from the payload. */
	public void initDevice(Device device, Map<?, ?> payload) throws ParameterEncodingException {
		ParamTable table = new ParamTable();
		for (Object item : (Object[]) payload.get("params")) {
			Map<?, ?> def = (Map<?, ?>) item;
			ObjectID oid = OIDUtils.getFrom(String.valueOf(def.get("oid")));
			String name = String.valueOf(def.get("name"));
			Object value = def.containsKey("value") ? def.get("value") : new Object[0];
			Param<?> param;
			switch (String.valueOf(def.get("type"))) {
			case "int":
				param = new ParamInt(device, name, oid, 1, 4, 0, new Number[0], 0);
				break;
			case "string":
				param = new ParamString(device, name, oid, 1);
				break;
			case "struct":
				param = new ParamStruct(device, name, oid, 1, (Map<?, ?>) def.get("fields"));
				break;
			default:
				throw new ParameterEncodingException(oid + " has no known type");
			}
			param.setValue(device, value, Param.UpdateType.Init);
			table.put(param);
		}
		device.setParams(table);
	}

	/** {"value": [...]}, struct elements as maps of their fields. */
	public Map<String, Object> serializeParamValue(Param<?> param, Object value) throws ParameterEncodingException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("value", (param instanceof ParamStruct) ? ((ParamStruct) param).toMaps((ISubParamParent[]) value) : value);
		return map;
	}
}
