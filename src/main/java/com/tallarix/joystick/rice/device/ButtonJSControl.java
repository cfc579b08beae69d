package com.tallarix.joystick.rice.device;

import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class representing a joystick button struct in the Parameter value.
 */
public class ButtonJSControl extends AbstractJSControl<ButtonJSControlMapping> {

    /**
     * Creates a control using the structure represented by ISubParamParent as the control's structure.
     * 
	 * @param id The control's id.
     * @param controllerDevice The {@link IControlMapping} device holding the controls.
	 * @param struct The structure of the joystick button.
	 */
	public ButtonJSControl(String id, IControlMapping controllerDevice, ISubParamParent struct) {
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
	public ButtonJSControl(String id, ParamStruct structParam, IControlMapping controllerDevice, boolean first) throws ParameterEncodingException {
		super(id, structParam, controllerDevice, first);
    }
	
	/**
	 * Creates a button mapping.
	 */
	@Override
	protected ButtonJSControlMapping createMapping(ISubParamParent struct) {
		return new ButtonJSControlMapping(this, struct);
	}
	
	/**
	 * Creates the first param value for this button.
	 */
	@Override
	public Map<String, Object> createFirstParamValue(String id) {
		// Base fields plus a mappings array holding one default button mapping.
		Map<String, Object> map = super.createFirstParamValue(id);
		
		Map<String, Object> mapping = new LinkedHashMap<String, Object>();
		// The defaults come from the static createFirstParamValue of ButtonJSControlMapping, which
		// hides the base version.
		ButtonJSControlMapping.createFirstParamValue(id, mapping);

		// An array is used because the mappings field is a list of struct elements.
		Object[] o = {mapping};
		map.put(SOID_MAPPINGS, o);

		return map;
	}

    /**
     * Updates the value of this button and notifies all mappings.
     * 
     * @param name The name of the button to update.
     * @param id The button id.
     * @param selected Button newly selected state.
     * @return boolean Always true.
     */
    public boolean updateButton(String name, String id, boolean selected) {
		// Set the device state with this one
		setBoolean(SOID_VALUE, selected);

		// The control's value field was just set to 1 or 0. Each mapping then receives the
		// selected state.
		for (ButtonJSControlMapping mapping : getMappings()) {
			mapping.updateState(selected);
		}
		return true;
	}

}
