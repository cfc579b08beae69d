package com.tallarix.joystick.rice.device;

import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.rice.selector.autowire.AutowireIgnoreUpdateSource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The Control mapping is used to map controls (buttons, joystick's axis) to parameters.
 *
 * It uses the mapping OID to create the mapped parameter through the device.
 * When an integer value is set that does not come from the device, a {@link AutowireIgnoreUpdateSource}
 * is used as the update source.
 */
public abstract class AbstractJSControlMapping {

	/**
	 * Values of the type field. New mappings start as TYPE_DEVICE_CLASS.
	 */
	public static final int TYPE_DISABLED 		= 0;
	public static final int TYPE_DEVICE_CLASS 	= 1;
	public static final int TYPE_HARDWIRE 		= 2;

	/**
	 * Sub-field names of a mapping struct element. "value" has the same name as the control's own
	 * value field but lives in the mapping's struct.
	 */
	public static final String SOID_SHIFT 		= "shift_state";
	public static final String SOID_TYPE 		= "type";
	public static final String SOID_STATE_ID 	= "state_id";
	public static final String SOID_CURRENT_VALUE = "value";
	public static final String SOID_MAPPING 	= "mapping";
	public static final String SOID_MIN 		= "min";
	public static final String SOID_MAX 		= "max";

    /** The control that this mapping is a part of. */
	private AbstractJSControl control;
    /** The mappings struct parameter. */
	private ISubParamParent structure;
    /** Parameter that acts as the value for this control mapping. */
	private Param<?> mappedParam;
    /** The value of the current mapping's value as of the last time it was checked */
	private String mappingChecked = null;
	
	/**
	 * Used for first time creation of the {@link AbstractJSControlMapping}.
	 * Hook for adding first time param values taken from properties.
	 * 
	 * @param prop The list of properties.
	 * @param index The index of the current first time mapping being created.
	 * @param retMap The {@link Map} to add the first time param values found in the properties.
	 */
	public static void paramValuesFromProperties(Properties prop, int index, Map<String, Object> retMap) {
		// has no abstract values to add.
	}
	
	/**
	 * Used for first time creation of the {@link AbstractJSControlMapping}.
	 * Sets up first param values list.
	 * 
	 * @param controlID The control's id.
	 * @param retMap The {@link Map} to fill with the first time param values.
	 */
	public static void createFirstParamValue(String controlID, Map<String, Object> retMap) {
		// Defaults for a new mapping element: an axis range of -255 to 255 and an empty mapping
		// OID, which hasMapping and updateMapping treat as unmapped.
		retMap.put(SOID_SHIFT, "");
		retMap.put(SOID_TYPE, TYPE_DEVICE_CLASS);
		retMap.put(SOID_STATE_ID, "");
		retMap.put(SOID_CURRENT_VALUE, 0);
		retMap.put(SOID_MIN, -255);
		retMap.put(SOID_MAX, 255);
		retMap.put(SOID_MAPPING, "");
	}

    /**
     * Creates a control mapping for the given control.
     * 
     * @param control The control that owns this mapping.
     */
	public AbstractJSControlMapping(AbstractJSControl control) {
		// structure stays null here, so every getter returns null, and the int getters throw on
		// unboxing until setStructure is called.
		this.control = control;
		// no mapping structure creation done.
	}

	/**
	 * Creates and initializes a control mapping for the given control, using the given parents. 
	 * @param control The control that owns this mapping.
	 * @param struct The parents to use for the control mapping.
	 */
	public AbstractJSControlMapping(AbstractJSControl control, ISubParamParent struct) {
		this(control);
		// setStructure needs the owning control already set, because it reaches the device through
		// it.
		setStructure(struct);
	}
	
	/**
	 * Sets the given structures to this control mapping and registers it with the device.
	 *
	 * @param struct The mapping struct.
	 */
	public void setStructure(ISubParamParent struct) {
    	structure = struct;
    	// The struct must contain a mapping sub-field. The device registers this mapping under
    	// that sub-field's full OID, not under the mapping text it holds.
    	getDevice().registerMapping(struct.getSubParam(SOID_MAPPING).getFullOid().toString(), this);
	}

    /**
     * Get a parameter value sub parameter.
     * @param subOid The sub parameter name.
     * @return {@link Param} Sub parameter.
     */
	public Param<?> getParam(String subOid) {
		if (structure != null) {
			ISubParam subP = structure.getSubParam(subOid);
			if (subP != null) {
	        	return subP.getParam();
			}
		}
        return null;
    }

	/**
	 * Gets a Parameter Value field and gets value as String.
	 * 
	 * @param subOid (String) The OID of the desired field.
	 * @return (String) The sub parameter's value.
	 */
	protected String getString(String subOid) {
		Param<?> p = getParam(subOid);
		if (p != null) {
			return p.getValueAsString();
		}
		return null;
	}

	/**
	 * Gets a Parameter Value field and sets its value as String.
	 * 
	 * @param subOid (String) The OID of the desired field.
	 * @param value (String) Value to be set.
	 */
	protected void setString(String subOid, String value) {
		Param<?> p = getParam(subOid);
		if (p != null) {
    		try {
    			p.setValue(null, value, 0, Param.UpdateType.Report);
			} catch (ParameterEncodingException e) {
			}
		}
	}

	/**
	 * Gets a Parameter Value field and sets its value as Integer.
	 * 
	 * @param subOid (String) The OID of the desired field.
	 * @param value (int) Value to be set.
	 * @param fromDevice (boolean) True if value comes from device. False otherwise.
	 */
	protected void setInt(String subOid, int value, boolean fromDevice) {
		Param<?> p = getParam(subOid);
		if (p instanceof ParamNumber) {
    		try {
    			// only need to save if it's a different value
    			if (!p.getValue(0).equals(value)) {
	    			// Values from the device are written with a null source. All others are tagged
	    			// with the AutowireIgnoreUpdateSource ignore source.
	    			p.setValue((fromDevice) ? null : AutowireIgnoreUpdateSource.getIgnoreSource(), value, 0, Param.UpdateType.Report);
    			}
			} catch (ParameterEncodingException e) {
			}
		}
	}

	/**
	 * Gets a Parameter Value field and gets its value as an Integer.
	 * 
	 * @param subOid (String) The OID of the desired field.
	 * @return (Integer) The sub parameter's value. <code>Null</code> if there is an issue.
	 */
	protected Integer getInt(String subOid) {
		Param<?> p = getParam(subOid);
		if (p instanceof ParamNumber) {
			@SuppressWarnings("unchecked")
			Number n = ((Param<Number>) p).getValue(0);
			if (n != null) {
				return n.intValue();
			}
		}
		return null;
	}

	/**
	 * Gets a Parameter Value field and sets its value as a Boolean.
	 * 
	 * @param subOid (String) The OID of the desired field.
	 * @param value (boolean) Value to be set.
	 */
	protected void setBoolean(String subOid, boolean value) {
		Param<?> p = getParam(subOid);
		if (p instanceof ParamNumber) {
    		try {
    			// Stored as 1 or 0; getBoolean treats only 1 as true.
    			p.setValue(null, (value) ? 1 : 0, 0, Param.UpdateType.Report);
			} catch (ParameterEncodingException e) {
			}
		}
	}

	/**
	 * Gets a Parameter Value field and gets its value as a Boolean.
	 * 
	 * @param subOid (String) The OID of the desired field.
	 * @return (Boolean) The sub parameter's value. <code>Null</code> if there is an issue.
	 */
	protected Boolean getBoolean(String subOid) {
		Param<?> p = getParam(subOid);
		if (p instanceof ParamNumber) {
			@SuppressWarnings("unchecked")
			Number n = ((Param<Number>) p).getValue(0);
			if (n != null) {
				return (n.intValue() == 1) ? true : false;
			}
		}
		return null;
	}

	   /**
     * Creates the parameter value used to create the parents for a control mapping.
     * 
     * @return {@link Map}<String,Object> Parameter value map.
     */
	public Map<String, Object> createParamValue() {
		// min and max are not included here; AxisJSControlMapping adds them. The type and value
		// fields must exist and be numeric, since their getters unbox.
		Map<String, Object> retMap = new LinkedHashMap<String, Object>();

		retMap.put(SOID_SHIFT, this.getShiftState());
		retMap.put(SOID_TYPE, this.getType());
		retMap.put(SOID_STATE_ID, this.getStateID());
		retMap.put(SOID_CURRENT_VALUE, this.getCurrentValue());
		retMap.put(SOID_MAPPING, this.getMapping());

		return retMap;
	}
	
    /**
     * Gets if this mapping has a mapping to the given OID.
     * 
     * @param oid The name of the desired OID as a String.
     * @return boolean True if this mapping maps to the given OID, false otherwise.
     */
	public boolean hasMapping(String oid) {
		// A null or empty mapping never matches, not even an empty OID.
		String mapping = getMapping();
		if (mapping == null || mapping.isEmpty()) {
			return false;
		}
		return mapping.equals(oid);
	}
	
	/**
	 * Gets the device that the control/mapping is a part of.
	 * 
	 * @return {@link IControlMapping} The Joystick control device.
	 */
	protected IControlMapping getDevice() {
		return getControl().getDevice();
	}

	/**
	 * Gets the control that owns this mapping.
	 * @return {@link AbstractJSControl} The owning control.
	 */
	protected AbstractJSControl getControl() {
		return control;
	}

	/**
	 * Updates the mapping currently used.
	 * Checks if the mapping has changed.
	 * Removes old mapping.
	 * Creates new mapping.
	 */
	public void updateMapping() {
		// mappingChecked caches the last mapping text acted on. The device param is rebuilt only
		// when that text changes, so repeated calls do no device work.
		Param<?> oldMapping = mappedParam;
		String mapping = getMapping();
		if (mapping == null || mapping.isEmpty()) {
			// removes the old mapping.
			mappedParam = null;
			mappingChecked = null;
			// This is also called when nothing was mapped, in which case the device receives null.
			destroyMapping(oldMapping);
			return;
		}
		// else if there is a new mapping
		if (!mapping.equals(mappingChecked)) {
			// update the mapping
			mappingChecked = mapping;
			
			// remove old mapping
			destroyMapping(oldMapping);
			
			// remember new mapping
			mappedParam = createMapping(mapping);
		}
	}
	
	/**
	 * Removes the old mapping.
	 * 
	 * @param oldMapped The mapped param to remove as it is changing mappings.
	 */
	protected void destroyMapping(Param<?> oldMapped) {
		getDevice().destroyMapping(oldMapped);
	}

	/**
	 * Creates mapping.
	 * 
	 * @param mapping The OID of the desired mapping.
	 * @return {@link Param} New mapped param object.
	 */
	protected abstract Param<?> createMapping(String mapping);
	
	/**
	 * Gets the parameter which acts as the value for this control.
	 * Will check if the mapping needs to be updated.
	 * 
	 * @return {@link Param} The mapped param.
	 */
	public Param<?> getMappedParam() {
		// Every read first resyncs with the current mapping field, so edits made directly to the
		// struct take effect here.
		updateMapping();
		return mappedParam;
	}

	/**
	 * Gets the mapping OID as a string.
	 * 
	 * @return String The mapping OID.
	 */
	public String getMapping() {
		return getString(SOID_MAPPING);
	}

	/**
	 * Sets the string OID of the mapping to be used.
	 * 
	 * @param mapping The parameter mapping OID as a string.
	 */
	public void setMapping(String mapping) {
		setString(SOID_MAPPING, mapping);
	}
	
	/**
	 * Gets the shift state info.
	 * 
	 * @return String The shift state info.
	 */
	public String getShiftState() {
		return getString(SOID_SHIFT);
	}
	
	/**
	 * Sets the shift state info.
	 * 
	 * @param shiftState The shift state info as a string.
	 */
	public void setShiftState(String shiftState) {
		setString(SOID_SHIFT, shiftState);
	}
	
	/**
	 * Gets the control's mapping type.
	 * 
	 * @return int The control's mapping type.
	 * @see AbstractJSControlMapping#TYPE_DISABLED
	 * @see AbstractJSControlMapping#TYPE_DEVICE_CLASS
	 * @see AbstractJSControlMapping#TYPE_HARDWIRE
	 */
	public int getType() {
		// This unboxes getInt, so a missing or non-number type field throws NullPointerException.
		return getInt(SOID_TYPE);
	}

	/**
	 * Sets the control's mapping type.
	 * 
	 * @param type The control's mapping type.
	 * @see AbstractJSControlMapping#TYPE_DISABLED
	 * @see AbstractJSControlMapping#TYPE_DEVICE_CLASS
	 * @see AbstractJSControlMapping#TYPE_HARDWIRE
	 */
	public void setType(int type) {
		// Every setter except setCurrentValue passes fromDevice true, so those writes carry a null
		// update source.
		setInt(SOID_TYPE, type, true);
	}

	/**
	 * Gets the state ID as a string.
	 * 
	 * @return String The state ID.
	 */
	public String getStateID() {
		return getString(SOID_STATE_ID);
	}

	/**
	 * Sets the string used for the state ID.
	 * 
	 * @param stateID The state ID as a string.
	 */
	public void setStateID(String stateID) {
		setString(SOID_STATE_ID, stateID);
	}
	
	/**
	 * Gets the current value for this mapping.
	 * 
	 * @return int The current value.
	 */
	public int getCurrentValue() {
		// This also unboxes, so the value field must exist and hold a number.
		return getInt(SOID_CURRENT_VALUE);
	}
	
	/**
	 * Sets the current value for this mapping.
	 * 
	 * @param currentValue The mapping's current value.
	 */
	public void setCurrentValue(int currentValue) {
		// update device with current value.
		setInt(SOID_CURRENT_VALUE, currentValue, false);
	}

	/**
	 * Sets the minimum value of the joystick axis.
	 * 
	 * @param min The minimum value.
	 */
	public void setMin(int min) {
		setInt(SOID_MIN, min, true);
	}
	
	/**
	 * Gets the minimum value of the joystick axis.
	 * 
	 * @return int The minimum axis value.
	 */
	public int getMin() {
		return getInt(SOID_MIN);
	}
	
	/**
	 * Sets the maximum value of the joystick axis.
	 * 
	 * @param max The maximum value.
	 */
	public void setMax(int max) {
		setInt(SOID_MAX, max, true);
	}
	
	/**
	 * Gets the maximum value of the joystick axis.
	 * 
	 * @return int The maximum axis value.
	 */
	public int getMax() {
		return getInt(SOID_MAX);
	}

}
