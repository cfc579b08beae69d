/*
 * Writes to the virtual pad file through TestSupport and waits for the poll to carry each change
 * into the connected device: the params that describe each button and axis, and mapped outputs
 * such as ptzjoystick.vel.x and ptzjoystick.button1. One test calls the axis curve directly
 * instead. Each test starts from a fresh user folder with all three controllers plugged in and the
 * pad connected at slot 1, and closes the Game Controllers node afterwards so the next test builds
 * its own.
 */
package com.tallarix.joystick.rice.device;

import static com.tallarix.joystick.rice.TestSupport.PAD;
import static com.tallarix.joystick.rice.TestSupport.await;
import static com.tallarix.joystick.rice.TestSupport.connect;
import static com.tallarix.joystick.rice.TestSupport.pad;
import static com.tallarix.joystick.rice.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.common.oglml.smartgpi.GPIService;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.joystick.rice.TestSupport;
import com.tallarix.joystick.rice.tree.GameControllerTreeObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The virtual pad is polled into the device's params and mapped outputs. */
class DeviceGCMTest {

	/**
	 * OID prefixes of the first mapping of button 1 and of axis 0, which drives ptzjoystick.vel.x
	 * in these tests; setting names such as action or min are appended to them.
	 */
	private static final String BUTTON = "params.joy.button.1.mappings.0.";
	private static final String X = "params.joy.axis.0.mappings.0.";

	private GameControllerDevice device;

	@BeforeEach
	void plugAndConnect() throws Exception {
		TestSupport.reset();
		TestSupport.plugAll();
		device = connect("Pad", 1, PAD);
		// The button1 output exists only once a poll has seen the pad, so each test starts after
		// that first poll.
		await(() -> device.locateParam("ptzjoystick.button1") != null);
	}

	@AfterEach
	void removeNode() {
		GameControllerTreeObject.getDefault().close();
	}

	private void change(String oid, Object value) throws ParameterEncodingException {
		TestSupport.change(device, oid, value);
	}

	private void awaitValue(String oid, Object expected) {
		await(() -> expected.equals(value(device, oid)));
	}

	/**
	 * A press returns at once and callers wait for its effect. A release waits until the button
	 * param reads 0, so the next press is seen as a new press and not merged with the last one.
	 */
	private void press(boolean pressed) throws Exception {
		pad("1 = " + (pressed ? 1 : 0));
		if (!pressed) {
			awaitValue(BUTTON + "value", 0);
		}
	}

	@Test
	void polledControlsReachTheParamsAndUnpluggingTakesTheDeviceOffline() throws Exception {
		GameControllerDevice keys = connect("Keys", 2, TestSupport.KEYS);
		// The test expects the default mapping to turn 0.5 on x into 64, and 0.25 on the pov into
		// 255 on pov.y and 0 on pov.x.
		pad("x = 0.5", "pov = 0.25", "1 = 1");
		awaitValue("ptzjoystick.vel.x", 64);
		assertTrue(device.isOnline());
		assertEquals("Ok", GameControllerTreeObject.getDefault().getGameControllerFrame().getStatusText());
		assertEquals("1", value(device, "params.joy.button.1.id"));
		assertEquals(1, value(device, "params.joy.button.1.value"));
		assertEquals("ptzjoystick.button1", value(device, BUTTON + "mapping"));
		assertEquals("pov.y", value(device, "params.joy.axis.3.id"));
		assertEquals(255, value(device, "ptzjoystick.vel.pov.y"));
		assertEquals(0, value(device, "ptzjoystick.vel.pov.x"));
		// The keyboard's file is present and connected at slot 2, yet its device is expected to
		// stay offline.
		assertFalse(keys.isOnline());

		// Deleting the pad's file takes its device offline and leaves the frame with no online
		// controller, which gives the status text checked below.
		TestSupport.unplugPad();
		await(() -> !device.isOnline());
		assertEquals("No connected controllers", GameControllerTreeObject.getDefault().getGameControllerFrame().getStatusText());
	}

	@Test
	void axisOutputFollowsInvertMinMaxSensitivitySpeedAndTheCurve() throws Exception {
		// Each step changes settings and then moves the axis to a new position, so the await
		// cannot pass on an output left from the step before. Inverted, 0.5 gives -64; with min 0,
		// -0.5 gives 96 and the output's range becomes 0 to 255; sensitivity 4 with speed 50 makes
		// 0.6 give 80; max 100 caps full deflection at 50 and becomes the top of the range.
		change(X + "invert", 1);
		pad("x = 0.5");
		awaitValue("ptzjoystick.vel.x", -64);

		change(X + "invert", 0);
		change(X + "min", 0);
		pad("x = -0.5");
		awaitValue("ptzjoystick.vel.x", 96);
		ConstraintNumberRange range = (ConstraintNumberRange) device.locateParam("ptzjoystick.vel.x").getConstraint();
		assertEquals(0, range.getMinval());
		assertEquals(255, range.getMaxval());

		change(X + "sensitivity", 4);
		change(X + "speed", 50);
		pad("x = 0.6");
		awaitValue("ptzjoystick.vel.x", 80);

		change(X + "max", 100);
		pad("x = 1");
		awaitValue("ptzjoystick.vel.x", 50);
		assertEquals(100, ((ConstraintNumberRange) device.locateParam("ptzjoystick.vel.x").getConstraint()).getMaxval());
	}

	@Test
	void axisCurveFallsBackOnOutOfRangeSettings() {
		// The arguments are taken by position. The expected results are 128 for half deflection,
		// 255 for an input past 1, 0 when the fourth argument is 0, and 2 when min and max are
		// both 0.
		assertEquals(128, AxisJSControlMapping.getAxisValueInPercentage(0.5f, -255, 255, 255, 0, true));
		assertEquals(255, AxisJSControlMapping.getAxisValueInPercentage(2f, -255, 255, 255, 1, false));
		assertEquals(0, AxisJSControlMapping.getAxisValueInPercentage(0.4f, -255, 255, 0, 1, true));
		assertEquals(2, AxisJSControlMapping.getAxisValueInPercentage(0.5f, 0, 0, 255, 1, true));
	}

	@Test
	void buttonActionsDriveTheMappedOutput() throws Exception {
		String out = "ptzjoystick.button1";
		// Simple sends value_on on press and value_off on release.
		change(BUTTON + "action", ButtonJSControlMapping.ACTION_SIMPLE);
		change(BUTTON + "value_on", 7);
		change(BUTTON + "value_off", 2);
		press(true);
		awaitValue(out, 7);
		press(false);
		awaitValue(out, 2);

		// Set value sends value_on on press; what a release does to the output is not checked.
		change(BUTTON + "action", ButtonJSControlMapping.ACTION_SET_VALUE);
		change(BUTTON + "value_on", 9);
		press(true);
		awaitValue(out, 9);
		press(false);

		// Toggle switches between value_on and value_off on each press: the first press gives 1
		// and the second gives 0.
		change(BUTTON + "action", ButtonJSControlMapping.ACTION_TOGGLE);
		change(BUTTON + "value_on", 1);
		change(BUTTON + "value_off", 0);
		press(true);
		awaitValue(out, 1);
		press(false);
		press(true);
		awaitValue(out, 0);
		press(false);

		// Increment adds value_on to the output on each press and clamps at max. From 0, the first
		// press gives 3, and the second gives 3 + 3 = 6, held at 5.
		change(BUTTON + "action", ButtonJSControlMapping.ACTION_INCREMENT);
		change(BUTTON + "value_on", 3);
		change(BUTTON + "max", 5);
		press(true);
		awaitValue(out, 3);
		press(false);
		press(true);
		awaitValue(out, 5);
		press(false);

		// The listener is added only now, so the earlier presses do not count, and the await
		// requires exactly one event whose text is the value_on, 4.
		List<String> events = new CopyOnWriteArrayList<String>();
		GPIService.getGlobalService().addListener(event -> events.add(event.getText()));
		change(BUTTON + "action", ButtonJSControlMapping.ACTION_GPI);
		change(BUTTON + "value_on", 4);
		press(true);
		await(() -> events.equals(List.of("4")));
		press(false);

		// With hold on, the -1 step is expected to repeat while the button stays down until the
		// output reaches min, 0, with no release in between.
		change(BUTTON + "action", ButtonJSControlMapping.ACTION_INCREMENT);
		change(BUTTON + "value_on", -1);
		change(BUTTON + "min", 0);
		change(BUTTON + "hold", 1);
		press(true);
		awaitValue(out, 0);
	}
}
