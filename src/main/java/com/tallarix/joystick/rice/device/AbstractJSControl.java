package com.tallarix.joystick.rice.device;

import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * General abstract class handling joystick controls (Axis plus buttons) struct parameter value handling.
 * @param <E> Should be AbstractJSControlMapping.
 */
public abstract class AbstractJSControl<E extends AbstractJSControlMapping> {
	
	/**
	 * Sub-field names shared by every control struct element. The "mappings" field holds an array
	 * of mapping struct elements, and initMappings turns each one into a mapping object.
	 */
	public static final String SOID_ID = "id";
	public static final String SOID_NAME = "name";
	public static final String SOID_VALUE = "value";
	public static final String SOID_MAPPINGS = "mappings";

    /** Control id. */
	private String id;
	/** Control's struct (it parents all the struct parameter fields). */
	private ISubParamParent structure;
    /** The underlying device. */
	private IControlMapping device;
	/** The control mappings list. */
	private Collection<E> controlMappings = new LinkedList<E>();
	
    /**
     * Creates a control using a ParamStruct representing the control. A new element built from
     * {@link #createFirstParamValue(String)} is written into the ParamStruct and used as the control's structure.
     * 
	 * @param id The control's id.
	 * @param structParam Joystick control struct parameter. It holds all of the control's parameters.
     * @param controllerDevice The {@link IControlMapping} device holding the controls.
     * @param first True to insert the new element at index 0, false to append it.
	 * @throws ParameterEncodingException If there are any problems with the desired data.
	 */
	@SuppressWarnings("unchecked")
	public AbstractJSControl(String id, ParamStruct structParam, IControlMapping controllerDevice, boolean first) throws ParameterEncodingException {
		// device and id are set first because the mappings built in initMappings reach the device
		// through this control.
		device = controllerDevice;
		this.id = id;
		// This may be overridden, and it runs inside the superclass constructor before subclass
		// fields are initialised, so overrides must not depend on them.
		Map<String, Object> newValue = createFirstParamValue(id);
		// An index equal to the element count appends after the last existing element.
		int index = (first) ? 0 : structParam.getElementCount();
    	structParam.setValue(null ,newValue, index, true, Param.UpdateType.Init);
    	// The element is read back at the same index, so the control wraps the struct held by
    	// structParam rather than the map passed in.
    	structure = structParam.getValue(index);
    	// This must run after structure is set, since it reads the mappings sub-field from it.
    	initMappings();
    }
	
	/** 
	 * Gets the device associated to this control.
	 * @return IControlMapping The controller/joystick device.
	 */
	protected IControlMapping getDevice() {
		return device;
	}
	
	public Map<String, Object> createFirstParamValue(String id){
		// These are the base fields of a new control element: name empty and value 0. Subclasses
		// add the mappings array.
		Map<String, Object> retMap = new LinkedHashMap<String, Object>();
		
		retMap.put(SOID_ID, id);
		retMap.put(SOID_NAME, "");
		retMap.put(SOID_VALUE, 0);
		
		return retMap;
	}
    
    /**
     * Creates a control using the structure represented by ISubParamParent as the control's structure.
     * 
	 * @param id The control's id.
     * @param controllerDevice The {@link IControlMapping} device holding the controls.
	 * @param struct The structure of the joystick control.
	 */
	public AbstractJSControl(String id, IControlMapping controllerDevice, ISubParamParent struct) {
		device = controllerDevice;
		this.id = id;
		structure = struct;
		initMappings();
	}
	
	/**
	 * Adds a mapping to the control.
	 * 
	 * @param e The mapping to add.
	 */
	public void addMapping(E e) {
		// Null mappings are dropped, so createMapping may return null to skip an element.
		if (e == null) {
			return;
		}
		controlMappings.add(e);
	}
	
	/**
	 * Adds mapping objects from struct parents list.
	 */
	protected void initMappings() {
		// remove the existing mappings
		controlMappings.clear();
		// add the new existing mappings.
		ISubParam subP = structure.getSubParam(SOID_MAPPINGS);
		// The mappings sub-field must exist. If its param is null, the control simply ends up with
		// no mappings.
		ParamStruct ps = (ParamStruct) subP.getParam();

		if (ps != null) {
			// Mappings are kept in struct element order, which decides which one getMapping
			// returns.
			for (ISubParamParent subPP : ps.getValue()) {
				E mapping = createMapping(subPP);
				if (mapping != null) {
					addMapping(mapping);
				}
			}
		}
	}

	/**
	 * Creates a control mapping object using the mapping struct parents.
	 * 
	 * @param struct The mapping struct parents.
	 * @return E The new control mapping object.
	 */
	protected abstract E createMapping(ISubParamParent struct);
	
    /**
     * Gets if this control has a mapping to the given OID.
     * 
     * @param oid The mapping's OID as a string value.
     * @return boolean True if there is a mapping for this OID, false otherwise.
     */
	public boolean hasMapping(String oid) {
		// A null or empty OID never matches.
		if (oid == null || oid.isEmpty()) {
			return false;
		}
		for (E e : controlMappings) {
			if (e.hasMapping(oid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets a mapping to the given OID.
	 * 
	 * @param oid The mapping's OID as a string.
	 * @return {@link AbstractJSControlMapping} Mapping included in this control. <code>Null</code> if no
	 * 		   such mapping exists in this control.
	 */
	public AbstractJSControlMapping getMapping(String oid) {
		if (oid == null || oid.isEmpty()) {
			return null;
		}
		// The first match in insertion order wins, so later mappings with the same OID are never
		// returned.
		for (E e : controlMappings) {
			if (e.hasMapping(oid)) {
				return e;
			}
		}
		return null;
	}
	
    /**
     * Get a parameter value sub parameter.
     * @param subOid The sub parameter name.
     * @return {@link Param} Sub parameter.
     */
	protected Param<?> getParam(String subOid) {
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
    			// String writes accept any param type. On an encoding failure the field keeps its
    			// old value and the caller is not told.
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
	 */
	protected void setInt(String subOid, int value) {
		Param<?> p = getParam(subOid);
		// The number and boolean setters only write ParamNumber fields. Other param types are left
		// unchanged.
		if (p instanceof ParamNumber) {
    		try {
    			p.setValue(null, value, 0, Param.UpdateType.Report);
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
    			// Booleans are stored as 1 or 0.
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
				// Only exactly 1 reads as true. Any other number, such as 2 or -1, reads as false.
				return (n.intValue() == 1) ? true : false;
			}
		}
		return null;
	}
	
	/**
	 * Gets an unmodifiable view of all of this control's mappings.
	 * 
	 * @return {@link Collection}<E> Control mappings.
	 */
	protected Collection<E> getMappings() {
		// This is a read-only live view, so later addMapping or initMappings calls show through
		// it.
		return Collections.unmodifiableCollection(controlMappings);
	}
}
