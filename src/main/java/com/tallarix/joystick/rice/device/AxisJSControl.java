package com.tallarix.joystick.rice.device;

import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class representing a joystick axis struct in the Parameter value.
 */
public class AxisJSControl extends AbstractJSControl<AxisJSControlMapping> {

    /**
     * Creates a control using the structure represented by ISubParamParent as the control's structure.
     * 
	 * @param id The control's id.
     * @param controllerDevice The {@link IControlMapping} device holding the controls.
	 * @param struct The structure of the joystick axis.
	 */
	public AxisJSControl(String id, IControlMapping controllerDevice, ISubParamParent struct) {
		super(id, controllerDevice, struct);
	}
   
    /**
     * Creates a control using a ParamStruct representing the control. A new element is written into
     * the ParamStruct and used as the control's structure.
     * 
	 * @param id The control's id.
	 * @param structParam Joystick control struct param. It holds all of the control's parameters.
     * @param controllerDevice The {@link IControlMapping} device holding the controls.
     * @param first True to insert the new element at index 0, false to append it.
	 * @throws ParameterEncodingException If there are any problems with the desired data.
	 */
	public AxisJSControl(String id, ParamStruct structParam, IControlMapping controllerDevice, boolean first) throws ParameterEncodingException {
		super(id, structParam, controllerDevice, first);
    }
	
	/**
	 * Creates an axis mapping.
	 */
	@Override
	protected AxisJSControlMapping createMapping(ISubParamParent struct) {
		return new AxisJSControlMapping(this, struct);
	}
	
	/**
	 * Creates the first param value for this axis control.
	 */
	@Override
	public Map<String, Object> createFirstParamValue(String id){
		// Start from the base fields, then add a mappings array holding one default axis mapping.
		Map<String, Object> map = super.createFirstParamValue(id);
		
		Map<String, Object> mapping = new LinkedHashMap<String, Object>();
		// The default mapping OID is "ptzjoystick.vel." followed by this control's id.
		AxisJSControlMapping.createFirstParamValue(id, mapping);

		// An array is used because the mappings field is a list of struct elements.
		Object[] o = {mapping};
		map.put(SOID_MAPPINGS, o);
		
		return map;
	}

    /**
     * Updates the value of the control and passes the new state to all of its mappings.
     *
     * @param name The name of the axis to update.
     * @param id The axis id.
     * @param value The new State of the Axis.
     * @return boolean Always true.
     */
	public boolean updateAxis(String name, String id, float value) {
        // Set the device state with this one
		setInt(SOID_VALUE, AxisJSControlMapping.getAxisValueInPercentage(value, -255, 255, 255, 1, true));

		// The control value written above uses a fixed linear -255 to 255 scale, for example 0.5
		// gives 128 and -1 gives -255. Each mapping gets the raw float and applies its own
		// settings.
		for (AxisJSControlMapping mapping : getMappings()) {
			mapping.updateState(value);
		}

		return true;
	}

}
