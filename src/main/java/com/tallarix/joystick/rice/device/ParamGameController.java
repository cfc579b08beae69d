/*
 * Keeps a game controller's axis and button state in step with a device's parameter structs, and
 * builds one control object per control id. The constructor looks up the device's axis and button
 * structs. init then reads their existing entries into the two id-keyed maps. Later, updateAxis
 * and updateButton first record the change in the base class, then pass it to the matching
 * control, creating that control the first time its id is seen. The firstAxis and firstButton
 * flags start true and turn false once any control of that kind is found or created, and their
 * current value is handed to each newly made control.
 */
package com.tallarix.joystick.rice.device;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.ISubParamParent;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.joystick.rice.model.GameController;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParamGameController extends GameController {

	/**
	 * Insertion-ordered, so getAllAxisSettings lists axes in the order they were scanned or first
	 * reported; a repeated id replaces the value but keeps its first position.
	 */
	private Map<String, AxisJSControl> axisMapping = new LinkedHashMap<String, AxisJSControl>();
	private Map<String, ButtonJSControl> buttonMapping = new LinkedHashMap<String, ButtonJSControl>();
	private ParamStruct axis;
	private ParamStruct buttons;

	private boolean firstButton = true;
	private boolean firstAxis = true;

	private IControlMapping controllerDevice;

	public ParamGameController(String name, String id, IControlMapping controllerDevice) {
		super(name, id);
		this.controllerDevice = controllerDevice;
		// Either struct may come back null; scanForControls then skips that kind, but the null
		// struct is still passed to newly created controls in the update methods.
		axis = (ParamStruct)controllerDevice.getDevice().locateParam("params.joy.axis");
		buttons = (ParamStruct)controllerDevice.getDevice().locateParam("params.joy.button");
	}

	public void updateConnectionState(boolean online)
	{
		if (controllerDevice != null)
		{
			Device d = controllerDevice.getDevice();
			// setOnline is only called when the device's state actually differs from the requested
			// one.
			if (d != null && d.isOnline() != online)
			{
				d.setOnline(online);
			}
		}
	}

	public void init() {
		// Axes are scanned before buttons, and each call fills only its own map.
		scanForControls(true);
		scanForControls(false);
	}

	public Collection<AxisJSControl> getAllAxisSettings() {
		return axisMapping.values();
	}

	public Collection<ButtonJSControl> getAllButtonSettings() {
		return buttonMapping.values();
	}

	private void scanForControls(boolean isAxis) {
		ParamStruct struct = null;
		if (isAxis) {
			struct = this.axis;
		}
		else {
			struct = buttons;
		}

		if (struct == null) {
			return;
		}

		ISubParamParent[] values = struct.getValue();
		if (values == null) {
			return;
		}

		for (ISubParamParent p : values) {
			if (p != null) {
				// An entry without a non-empty id subparameter is skipped rather than mapped.
				ISubParam subP = p.getSubParam(AbstractJSControl.SOID_ID);
				if (subP == null) {
					continue;
				}

				Param<?> idParam = subP.getParam();
				if (idParam == null) {
					continue;
				}

				String idVal = idParam.getValueAsString();
				if (idVal == null || idVal.isEmpty()) {
					continue;
				}

				if (isAxis) {
					this.firstAxis = false;
					AxisJSControl cp = new AxisJSControl(idVal, this.controllerDevice, p);
					axisMapping.put(idVal, cp);
				}
				else {
					this.firstButton = false;
					ButtonJSControl cp = new ButtonJSControl(idVal, this.controllerDevice, p);
					buttonMapping.put(idVal, cp);
				}
			}
		}
	}

	public boolean hasMapping(String oid) {
		if (oid == null || oid.isEmpty()) {
			return false;
		}
		// Buttons are searched before axes and the first control reporting the oid wins; a null or
		// empty oid never matches.
		for (ButtonJSControl buttonControl : buttonMapping.values()) {
			if (buttonControl.hasMapping(oid)) {
				return true;
			}
		}

		for (AxisJSControl axisControl : axisMapping.values()) {
			if (axisControl.hasMapping(oid)) {
				return true;
			}
		}

		return false;
	}

	public boolean updateButton(String name, String id, boolean selected) {
		// When the base class reports no change, a release is dropped but a press is still passed
		// on, so a held button is resent to its control on every update.
		if (!super.updateButton(name, id, selected)) {
			if(!selected){
				return false;
			}
		}

		ButtonJSControl button = this.buttonMapping.get(id);

		//First time this button is seen, create its mapping control.
		if (button == null) {
			try{
				button = new ButtonJSControl(id, this.buttons, this.controllerDevice, firstButton);
				this.firstButton = false;
				this.buttonMapping.put(id, button);
			}
			catch(ParameterEncodingException pex) {
				// Nothing is stored on failure, so the next update for this id tries to create the
				// control again.
				return false;
			}
		}

		return button.updateButton(name, id, selected);
	}

	public boolean updateAxis(String name, String id, float value) {
		// Unlike buttons, an axis update that changes nothing in the base class stops here.
		if (!super.updateAxis(name, id, value)) {
			return false;
		}

		AxisJSControl axis = this.axisMapping.get(id);

		if (axis == null) {
			try{
				axis = new AxisJSControl(id, this.axis, this.controllerDevice, firstAxis);
				this.firstAxis = false;
				this.axisMapping.put(id, axis);
			}
			catch(ParameterEncodingException pex) {
				return false;
			}
		}

		return axis.updateAxis(name, id, value);
	}

}
