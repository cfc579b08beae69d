package com.tallarix.joystick.rice.device;

import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.structs.ISubParamParent;

import java.util.Map;
import java.util.Properties;

/**
 * Control mapping for a joystick axis. Converts the raw axis value using the mapping's
 * min, max, sensitivity, speed, inversion and linearity settings.
 */
public class AxisJSControlMapping extends AbstractJSControlMapping {

	/**
	 * Sub-fields that only axis mappings carry.
	 */
	public static final String SOID_INVERT = "invert";
	public static final String SOID_SENSITIVITY = "sensitivity";
	public static final String SOID_SPEED = "speed";

    /** Joystick axis are normally exponential. This boolean is set to show if their behavior should be linear. */
	private boolean linear = false;
	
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
		// Static methods are hidden, not overridden, so the base defaults have to be filled in by
		// this explicit call.
		AbstractJSControlMapping.createFirstParamValue(controlID, retMap);
		// Defaults: not inverted, 255 sensitivity steps, and speed 100, which becomes a maxPercent
		// of 1.0 in updateState.
		retMap.put(SOID_INVERT, 0);
		retMap.put(SOID_SENSITIVITY, 255);
		retMap.put(SOID_SPEED, 100);
		// This replaces the empty mapping set by the base; the key keeps its original position in
		// the LinkedHashMap.
		retMap.put(SOID_MAPPING, "ptzjoystick.vel." + controlID);
	}

	/**
	 * Creates and initializes a control mapping for the given control, using the given parents. 
	 * @param control The axis control.
	 * @param struct The parents to use for the control mapping.
	 */
	public AxisJSControlMapping(AxisJSControl control, ISubParamParent struct) {
		super(control, struct);
		// Written with the ignore update source, and only if the stored value is not already 0.
		setCurrentValue(0);
		// Builds the device param for the stored mapping now instead of waiting for the first
		// getMappedParam.
		updateMapping();
	}

	@Override
	protected Param<?> createMapping(String mapping) {
		return getDevice().createAxisMapping(this, mapping);
	}

	@Override
	public Map<String, Object> createParamValue() {
		Map<String, Object> pValue = super.createParamValue();
		
		// Inversion is stored as 1 or 0.
		pValue.put(SOID_INVERT, isInverted() ? 1 : 0);
		pValue.put(SOID_MIN, getMin());
		pValue.put(SOID_MAX, getMax());
		pValue.put(SOID_SENSITIVITY, getSensitivity());
		pValue.put(SOID_SPEED, getSpeed());
		
		return pValue;
	}

	/**
	 * Sets if the axis behavior should be linear or not.
	 * 
	 * @param linear True if the axis control should be linear. False if it should not.
	 */
	public void setLinear(boolean linear) {
		this.linear = linear;
	}

	/**
	 * Gets if the axis mapping behavior must be linear or not.
	 * 
	 * @return boolean True if linear, false if not.
	 */
	public boolean getLinear() {
		return linear;
	}

	/**
	 * Sets if the axis should be inverted or not.
	 * 
	 * @param inverted (boolean) True if this axis mapping value should be inverted, false if it should be kept on its current representation.
	 */
	public void setInverted(boolean inverted) {
		setBoolean(SOID_INVERT, inverted);
	}

	/**
	 * Gets if the axis is inverted or not.
	 * 
	 * @return boolean True if the axis is inverted, false if it is not.
	 */
	public boolean isInverted() {
		// This unboxes, so a missing invert field throws NullPointerException.
		return getBoolean(SOID_INVERT);
	}

	/**
	 * Sets the sensitivity of the axis control.
	 * 
	 * @param sensitivity The device's sensitivity for this axis.
	 */
	public void setSensitivity(int sensitivity) {
		setInt(SOID_SENSITIVITY, sensitivity, true);
	}

	public int getSensitivity() {
		return getInt(SOID_SENSITIVITY);
	}

	/**
	 * Sets the speed of the axis control.
	 * 
	 * @param speed The device's speed for this axis.
	 */
	public void setSpeed(int speed) {
		setInt(SOID_SPEED, speed, true);
	}

	public int getSpeed() {
		return getInt(SOID_SPEED);
	}

    /**
     * Gets the value of a joystick axis expressed in percentage value, giving its value plus a minimum and maximum.
     *
     * @param axisValue Value represented from -1 to 0 to +1
     * @param min Minimum value returned by the gamepad
     * @param max Maximum value returned by the gamepad
     * @param sensitivityValue Number of steps the axis value is rounded to
     * @param maxPercent Maximum needed percentage value in range of 0 to +1
     * @param linear Is this axis a linear one or an exponential one.
     * @return int The gamepad axis value, expressed as a value in range between min and max.
     */
    public static int getAxisValueInPercentage(float axisValue, double min, double max, double sensitivityValue, double maxPercent, boolean linear)
    {
        // check the given value
        if (maxPercent > 1) {
        	// A maxPercent outside the range (0, 1] falls back to 1, so a speed of 0 gives full
        	// scale, not zero.
        	maxPercent = 1;
        } else if (maxPercent <= 0) {
        	maxPercent = 1;
        }

        // check the given value
        if (axisValue < -1) {
        	// Clamping to -1..1 happens before shaping, so squaring can never exceed 1.
        	axisValue = -1;
        }
        if (axisValue > 1) {
        	axisValue = 1;
        }
        // if needed, make the value exponential
        if (!linear) {
            // The exponential response squares the magnitude and keeps the sign: 0.5 becomes 0.25
            // and -0.5 becomes -0.25.
            if (axisValue < 0) {
            	axisValue = axisValue * axisValue * -1;
            } else {
            	axisValue = axisValue * axisValue;
            }
        }
        
        // This is half the range. An empty or reversed range falls back to 1 so the formula stays
        // defined.
        double speedValue = (max - min) / 2;
        if (speedValue <= 0) {
        	speedValue = 1;
        }
        
        // Zero or negative step counts fall back to 1, which snaps the axis to -1, 0 or 1.
        if (sensitivityValue <= 0) {
        	sensitivityValue = 1;
        }
 
        // adjust the axisValue with the sensitivity, rounding it to a whole number of sensitivity steps.
        double position = Math.round((axisValue * sensitivityValue));

        // With the defaults (-255 to 255, 255 steps, maxPercent 1, exponential), axis 0.5 becomes
        // 0.25, then position 64, then 64. maxPercent also scales min, so with a range of 0 to 100
        // at 50% a centred axis gives 25, not 50.
        return (int) Math.round(((((position/sensitivityValue)*speedValue) + speedValue + min) * maxPercent));
    }

    /**
     * Gets the original axis value back from a value computed by
     * {@link #getAxisValueInPercentage(float, double, double, double, double, boolean)}.
     *
     * @param adjustedPosition Position of the axis on the terms it enters the system, with the speed, sensitivity and min and max values applied to it.
     * @param min Minimum value returned by the gamepad
     * @param max Maximum value returned by the gamepad
     * @param sensitivityValue Number of steps the axis value was rounded to
     * @param maxPercent Maximum needed percentage value in range of 0 to +1
     * @param linear Is this axis a linear one or an exponential one.
     * @return float The value of the axis from -1 to +1.
     */
    public static float getValueFromAxisValue(int adjustedPosition, double min, double max, double sensitivityValue, double maxPercent, boolean linear)
    {
        // check the given value
        if (maxPercent > 1) {
        	maxPercent = 1;
        } else if (maxPercent <= 0) {
        	maxPercent = 1;
        }

        // check the given values so that no possible adjusted value is outside its range.
        if (adjustedPosition < min) {
        	// The value is clamped to min..max before maxPercent is divided back out.
        	adjustedPosition = (int) min;
        }
        if (adjustedPosition > max) {
        	adjustedPosition = (int) max;
        }

        double speedValue = (max - min) / 2;
        if (speedValue <= 0) {
        	speedValue = 1;
        }
        
        if (sensitivityValue <= 0) {
        	sensitivityValue = 1;
        }
 
        // calculate the axisValue using the sensitivity.
        double position = (((((adjustedPosition / maxPercent) - min - speedValue) / speedValue) * sensitivityValue));

        // calculate original position.
        float axisValue = (float)(position / sensitivityValue);
        
        // if control is exponential need to square root the found value.
        if (!linear) {
            // This is the inverse of the squaring. With the defaults, 64 gives 64/255 ≈ 0.251,
            // whose root is about 0.501. Because the forward direction rounds, the original value
            // is only recovered approximately.
            if (axisValue < 0) {
            	axisValue = (float)Math.sqrt(axisValue * -1) * -1;
            } else {
            	axisValue = (float)Math.sqrt(axisValue);
            }
        }
        return axisValue;
    }

    /**
     * Checks the control current value constraint. If it should be changed, then updates to it.
     */
    public void checkConstraint() {
    	Param<?> currentValue = getParam(SOID_CURRENT_VALUE);
    	if (currentValue == null) {
    		return;
    	}
    	Constraint c = currentValue.getConstraint();
    	// Only integer range constraints are kept in step with min and max; other constraints are
    	// left alone.
    	if (!(c instanceof ConstraintIntRange)) {
    		return;
    	}
		int min = getMin();
		int max = getMax();
    	// An empty or reversed range leaves the existing constraint in place.
    	if (min >= max || max <= min) {
    		return;
    	}
    	ConstraintNumberRange cn = (ConstraintNumberRange) c;
    	// The constraint is replaced only when a bound differs, so repeated calls with unchanged
    	// limits do nothing.
    	if (min != cn.getMinval().intValue() || max != cn.getMaxval().intValue()) {
    		ConstraintIntRange cir = new ConstraintIntRange(min, max, min, max, 1);
    		currentValue.replaceConstraint(c, cir);
    	}
	}

    /**
     * Updates the Axis state. If the new value is 0 and the current value is 0 as well, then it changes nothing.
     * Otherwise it updates the current state and the mapping.
     * 
     * @param value The new axis state as a float value.
     */
	public void updateState(float value) {

        // Invert if needed
        if (isInverted()) {
        	// Inversion applies to the raw value, before shaping and scaling.
        	value *= -1;
        }
        
		// handle possible min/max changes in the current value constraint.
		checkConstraint();
    	// checkConstraint has already run, so the value field's range matches the current min and
    	// max before the new value is written. Speed is a percentage, so 100 becomes 1.0.
    	int newValue = AxisJSControlMapping.getAxisValueInPercentage(value, getMin(), getMax(), getSensitivity(), getSpeed()/100.0, getLinear());
    	// An axis that already reads 0 and stays at 0 is skipped entirely. Other values still
    	// reach updateMapping, even when unchanged.
    	if (newValue == 0 && newValue == getCurrentValue()) {
    		return;
    	}
		// fromDevice is true here, so the write carries a null update source, unlike
		// setCurrentValue.
		setInt(SOID_CURRENT_VALUE, newValue, true);
		updateMapping();
	}
	
	/**
	 * Gets the state of the axis. Takes into account the control linearity.
	 */
	public float getState() {
		// This mirrors updateState in reverse: undo the scaling first, then undo the inversion.
		float value = AxisJSControlMapping.getValueFromAxisValue(getCurrentValue(), getMin(), getMax(), getSensitivity(), getSpeed()/100.0, getLinear());
		// needed invert
        if (isInverted()) {
        	value *= -1;
        }
		return value;
	}

}
