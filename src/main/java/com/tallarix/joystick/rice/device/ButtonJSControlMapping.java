/*
 * Maps one joystick button's pressed state onto a mapped parameter, using a stored action code.
 * The action, on/off values and hold flag are kept as sub-param values, read and written through
 * inherited getInt/setInt/getBoolean helpers keyed by the SOID strings; createFirstParamValue
 * seeds their defaults for a new mapping. updateState is the entry point for each new reading. It
 * records the state, then does one of three things: sends a GPI event, mirrors the state as the
 * on/off values, or, on a press (and again while held, if hold is on), computes a new value for a
 * numeric mapped param.
 */
package com.tallarix.joystick.rice.device;

import com.tallarix.common.oglml.smartgpi.GPIEvent;
import com.tallarix.common.oglml.smartgpi.GPIService;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ISubParamParent;

import java.util.Map;
import java.util.Properties;

/**
 * The ACTION_ codes are the values stored under SOID_ACTION, and each one selects a branch in
 * updateState.
 */
public class ButtonJSControlMapping extends AbstractJSControlMapping {

	public static final int ACTION_OFF = 0;
	public static final int ACTION_SIMPLE = 1;
	/** Just sends out a GPI event when pressed */
	public static final int ACTION_GPI = 2;
	public static final int ACTION_SET_VALUE = 3;
	/** Toggles between two numeric values */
	public static final int ACTION_TOGGLE = 4;
	/** Alters mapped param by x amount each time */
	public static final int ACTION_INCREMENT = 5;
	public static final int ACTION_SHIFT = 6;
	
	/** Action to be performed */
	public static final String SOID_ACTION = "action";
	/** OFF value for number params */
	public static final String SOID_VALUE_OFF = "value_off";
	/** ON value for number params */
	public static final String SOID_VALUE_ON = "value_on";
	/** For selecting if 'hold' functionality is enabled */
	public static final String SOID_HOLD = "hold";
	
	/** Time of last set, for hold */
	public long lastSet = 0;

	/**
	 * Starts true, so until setControlReadOnly(false) is called the SIMPLE action drops the mapped
	 * param's access from 1 to 0.
	 */
	private boolean controlReadOnly = true;

	public static void paramValuesFromProperties(Properties prop, int index, Map<String, Object> retMap) {
	    // Nothing is read from the properties.
	}

	/**
	 * Defaults leave a new button inert (action OFF), with off/on values 0 and 1 and hold off; for
	 * controlID "3" the mapping name is "ptzjoystick.button3".
	 */
	public static void createFirstParamValue(String controlID, Map<String, Object> retMap) {
		AbstractJSControlMapping.createFirstParamValue(controlID, retMap);
		retMap.put(SOID_ACTION, ACTION_OFF);
		retMap.put(SOID_VALUE_OFF, 0);
		retMap.put(SOID_VALUE_ON, 1);
		retMap.put(SOID_HOLD, 0);
		retMap.put(SOID_MAPPING, "ptzjoystick.button" + controlID);
	}

	public ButtonJSControlMapping(ButtonJSControl control, ISubParamParent struct) {
		super(control, struct);
		updateMapping();
	}

	/** creates a param value holding this mapping's action and values */
	@Override
	public Map<String, Object> createParamValue() {
		Map<String, Object> pValue = super.createParamValue();
		pValue.put(SOID_ACTION, getAction());
		pValue.put(SOID_VALUE_OFF, getValueOff());
		pValue.put(SOID_VALUE_ON, getValueOn());
		return pValue;
	}

	@Override
	protected Param<?> createMapping(String mapping) {
		// The owning device builds the mapped param for the given mapping name.
		return getDevice().createButtonMapping(this, mapping);
	}

	public void setAction(int action) {
		setInt(SOID_ACTION, action, true);
	}

	public int getAction() {
		return getInt(SOID_ACTION);
	}

	public void setValueOff(int valueOff) {
		setInt(SOID_VALUE_OFF, valueOff, true);
	}

	public int getValueOff() {
		return getInt(SOID_VALUE_OFF);
	}

	public void setValueOn(int valueOn) {
		setInt(SOID_VALUE_ON, valueOn, true);
	}

	public int getValueOn() {
		return getInt(SOID_VALUE_ON);
	}

	public void setHold(boolean hold) {
		setBoolean(SOID_HOLD, hold);
	}

	public boolean getHold() {
		return getBoolean(SOID_HOLD);
	}

	/**
	 * Returns true if control is read only
	 */
	public boolean getControlReadOnly() {
		return controlReadOnly;
	}

	public void setControlReadOnly(boolean controlReadOnly) {
		this.controlReadOnly = controlReadOnly;
	}

    public void updateState(boolean selected) {
		// The previous state is read before being overwritten, so the branches below can tell a
		// fresh press or release from a repeated reading.
		boolean oldValue = getBoolean(SOID_CURRENT_VALUE);
		setBoolean(SOID_CURRENT_VALUE, selected);
		int action = getAction();
		// With action OFF the current value is still recorded, but nothing else happens.
		if (action == ButtonJSControlMapping.ACTION_OFF) {
			return;
		}
		if (action == ButtonJSControlMapping.ACTION_GPI) {
			// Fires only on the press edge, using value_on as the event text; with value_on 5 the
			// event carries "5".
			if (selected && oldValue != selected) {
				int value = getValueOn();
				GPIService.getGlobalService().gpiNotify(new GPIEvent(Integer.toString(value)));
			}
			return;
		}

		if (action == ButtonJSControlMapping.ACTION_SIMPLE) {
			// SIMPLE acts on both edges: a press writes value_on, a release writes value_off.
			if (oldValue != selected) {
				Param<?> mapped = getMappedParam();
				if (mapped != null) {
					// access 1 is switched to 0 for read only controls, and back otherwise
					if (this.getControlReadOnly() && mapped.getAccess() == 1) {
						mapped.setAccess(0);
					}

					if (!this.getControlReadOnly() && mapped.getAccess() == 0) {
						mapped.setAccess(1);
					}

					if (mapped != null && mapped instanceof ParamNumber) {
						try {
							if (selected)
								mapped.setValue(null, this.getValueOn(), 0, Param.UpdateType.Report);
							else 
								mapped.setValue(null, this.getValueOff(), 0, Param.UpdateType.Report);
						} catch (ParameterEncodingException e) {
							e.printStackTrace();
						}						
					}
				}
			}

			return;
		}

		// The remaining actions run on the press edge, and with hold on, on every later pressed
		// reading once 300 ms have passed since the press. lastSet is not updated by those
		// repeats, so once past 300 ms each pressed call fires: with a press at 0, calls at 100
		// and 200 are skipped, while 350 and 383 both fire.
		if (selected && oldValue != selected) {
			//				the button has just been pressed so we record the time
			if (oldValue != selected) {
				lastSet = System.currentTimeMillis();
			}
		} else if (selected && this.getHold()) {
			//				wait until the button has been held for 300 ms
			if (System.currentTimeMillis() - lastSet < 300) 
				return;
		} else {
			//				button is released or hold is off
			return;
		}

		Param<?> mapped = getMappedParam();
		if (mapped != null) {
			if (mapped instanceof ParamNumber) {
				// Reads element 0 as an int; a fractional value is truncated by intValue.
				int currentValue = ((Number)((ParamNumber) mapped).getValue(0)).intValue();
				Integer mappedValue = null;
				switch (getAction()) {
				case ButtonJSControlMapping.ACTION_INCREMENT:
					// INCREMENT and TOGGLE raise access 0 to 1 whatever controlReadOnly says,
					// while SET_VALUE does so only when the control is not read only.
					if (mapped.getAccess() == 0) {
						mapped.setAccess(1);
					}
					// value_on is the step, and the result is clamped to getMin..getMax. With
					// current 8, step 5 and max 10 the write is 10; at 10 already, newValue equals
					// currentValue and nothing is written.
					int increment = getValueOn();
					int newValue = currentValue + increment;
					if (newValue < getMin()) 
						newValue = getMin();
					else if (newValue > getMax()) 
						newValue = getMax();
					if (newValue != currentValue) 
						mappedValue = newValue;
					break;
				case ButtonJSControlMapping.ACTION_SHIFT:
					break;
				case ButtonJSControlMapping.ACTION_SET_VALUE:
					if (!this.getControlReadOnly() && mapped.getAccess() == 0) {
						mapped.setAccess(1);
					}
					mappedValue = getValueOn();
					break;
				case ButtonJSControlMapping.ACTION_TOGGLE:
					if (mapped.getAccess() == 0) {
						mapped.setAccess(1);
					}
					// Any value other than value_on goes to value_on, otherwise to value_off; with
					// on 1 and off 0, current 3 becomes 1 and then 0.
					if (currentValue != this.getValueOn()) 
						mappedValue = getValueOn();
					else 
						mappedValue = getValueOff();
					break;
				default:
					break;
				}
				// Stays null for SHIFT, for an increment that changes nothing, and for unknown
				// codes, so no write happens.
				if (mappedValue != null) {
					try {
						// Encoding failures are printed and not thrown, so the caller keeps
						// running.
						mapped.setValue(null, mappedValue, 0, Param.UpdateType.Report);
					} catch (ParameterEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
