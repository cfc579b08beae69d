/*
 * Exercises a device whose controller has no file behind it, so its controls come from direct
 * updateAxis and updateButton calls that make X, Y and button 0 as a poll would. The tests edit
 * settings through params and read them back from the params and from the user's saved JSON file.
 * They also restore settings from JSON text, read the exported objects, and check that saved
 * settings return after a refresh and after the connection is made again. Each test starts from an
 * empty user folder and closes the node afterwards.
 */
package com.tallarix.joystick.rice.device;

import static com.tallarix.joystick.rice.TestSupport.connect;
import static com.tallarix.joystick.rice.TestSupport.savedFile;
import static com.tallarix.joystick.rice.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.joystick.rice.TestSupport;
import com.tallarix.joystick.rice.tree.GameControllerTreeObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Settings edits, restore, export and saved settings, with controls made as polling makes them. */
class GameControllerDeviceTest {

	private static final String ID = "com.tallarix.joystick.USB port:7:Bench Stick";
	private static final String X_MIN = "params.joy.axis.0.mappings.0.min";
	private static final String X_MAX = "params.joy.axis.0.mappings.0.max";

	private GameControllerDevice device;

	@BeforeEach
	void connectWithControls() throws Exception {
		TestSupport.reset();
		device = connect("Bench", 1, ID);
		// Makes the axis and button controls that the tests' OIDs point to.
		pollControls();
	}

	@AfterEach
	void removeNode() {
		GameControllerTreeObject.getDefault().close();
	}

	private void pollControls() {
		device.getController().updateAxis("X Axis", "x", 0f);
		device.getController().updateAxis("Y Axis", "y", 0f);
		device.getController().updateButton("Trigger", "0", false);
	}

	private void change(String oid, Object value) throws ParameterEncodingException {
		TestSupport.change(device, oid, value);
	}

	private String savedText() throws Exception {
		return Files.readString(savedFile(device));
	}

	/** A setting by its OID in a settings JSON, as the file and export hold them. */
	private static Object setting(String json, String oid) {
		// Walks the parsed JSON. For params.joy.axis.0.mappings.0.min, top is params.joy.axis and
		// its value is an array. The rest, .0.mappings.0.min, splits into a leading empty part
		// that is skipped, then index 0, key mappings, index 0 and key min. An OID starting with
		// 0x is used whole as the top key, and element 0 of its value is returned. The parser must
		// return arrays as Object[] for the casts to hold.
		Map<String, Object> settings = JsonParserUtils.getDefault().jsonToMap(json);
		String top = oid.startsWith("0x") ? oid : oid.replaceAll("^(params\\.joy\\.[a-z]+).*", "$1");
		Object node = ((Map<?, ?>) settings.get(top)).get("value");
		for (String part : (oid.startsWith("0x") ? "0" : oid.substring(top.length())).split("\\.")) {
			if (!part.isEmpty()) {
				node = part.matches("[0-9]+") ? ((Object[]) node)[Integer.parseInt(part)] : ((Map<?, ?>) node).get(part);
			}
		}
		return node;
	}

	@Test
	void settingsEditsAreAppliedAndAllButNamesAndOutputsSaved() throws Exception {
		// Each edit must show at once in the param and in the saved file. The mapping edit also
		// creates a new output param, cam.pan, which is checked after the loop.
		Object[][] edits = {
				{X_MIN, 0}, {X_MAX, 200}, {"params.joy.axis.0.mappings.0.sensitivity", 100},
				{"params.joy.axis.0.mappings.0.speed", 50}, {"params.joy.axis.0.mappings.0.invert", 1},
				{"params.joy.axis.0.mappings.0.mapping", "cam.pan"}, {"params.joy.button.0.mappings.0.action", 5},
				{"params.joy.button.0.mappings.0.hold", 1}, {"params.joy.button.0.mappings.0.value_on", 3},
				{"params.joy.button.0.mappings.0.value_off", 2}, {"0xFF16", 7}};
		for (Object[] edit : edits) {
			change((String) edit[0], edit[1]);
			assertEquals(edit[1], value(device, (String) edit[0]), (String) edit[0]);
			assertEquals(edit[1], setting(savedText(), (String) edit[0]), (String) edit[0]);
		}
		assertNotNull(device.locateParam("cam.pan"));

		// Changing a name or an output value changes the params but not the saved text, which is
		// compared as a whole.
		String saved = savedText();
		change("params.joy.axis.0.name", "Pan");
		change("ptzjoystick.button0", 5);
		assertEquals("Pan", value(device, "params.joy.axis.0.name"));
		assertEquals(5, value(device, "ptzjoystick.button0"));
		assertEquals(saved, savedText());
	}

	@Test
	void minMustStayBelowMax() throws Exception {
		// Min must stay strictly below max. Min 255 is refused because max is still 255, then max
		// -255 is refused because min is still -255, while 254 is accepted because it is below
		// 255.
		change(X_MIN, 255);
		change(X_MAX, -255);
		assertEquals(-255, value(device, X_MIN));
		assertEquals(255, value(device, X_MAX));
		change(X_MIN, 254);
		change(X_MAX, 255);
		assertEquals(254, value(device, X_MIN));
	}

	@Test
	void aMappingChangeDropsOnlyTheOutputThatNoControlUses() throws Exception {
		Param<?> velX = device.locateParam("ptzjoystick.vel.x");
		// Axis 0 was the only user of ptzjoystick.vel.x, so moving it to vel.y removes and closes
		// that param. vel.y then survives when axis 1 moves to cam.tilt, because axis 0 now uses
		// it.
		change("params.joy.axis.0.mappings.0.mapping", "ptzjoystick.vel.y");
		assertNull(device.locateParam("ptzjoystick.vel.x"));
		assertTrue(velX.isClosed());

		change("params.joy.axis.1.mappings.0.mapping", "cam.tilt");
		assertNotNull(device.locateParam("ptzjoystick.vel.y"));
		assertNotNull(device.locateParam("cam.tilt"));
	}

	@Test
	void settingsRestoreImportsKeepsResetsAndClears() throws Exception {
		// Template for one saved axis with min 10, max 200 and output cam.<name>. It is filled in
		// for x, which the controller has, and for z, which it has not.
		String axis = "{\"id\": \"%s\", \"name\": \"\", \"value\": 0, \"mappings\": [{\"shift_state\": \"\", \"type\": 1, \"state_id\": \"\", \"value\": 0,"
				+ " \"min\": 10, \"max\": 200, \"mapping\": \"cam.%s\", \"invert\": 0, \"sensitivity\": 255, \"speed\": 100}]}";
		change("params.settings_restore", "{\"params.joy.axis\": {\"value\": [" + String.format(axis, "x", "pan") + ", " + String.format(axis, "z", "zoom") + "]}}");
		ParamStruct axes = (ParamStruct) device.locateParam("params.joy.axis");
		// Only the x entry is kept, as one element, and the unmatched z entry creates no cam.zoom
		// output.
		assertEquals(1, axes.getElementCount());
		assertEquals(10, value(device, X_MIN));
		assertNull(device.locateParam("cam.zoom"));
		assertEquals(10, setting(savedText(), X_MIN));

		// Text that fails to parse leaves the params and the saved file unchanged, and the
		// restored mapping still works: full x deflection gives the restored max, 200, on cam.pan.
		change("params.settings_restore", "{bad}");
		assertEquals(10, value(device, X_MIN));
		assertEquals(10, setting(savedText(), X_MIN));
		device.getController().updateAxis("X Axis", "x", 1f);
		assertEquals(200, value(device, "cam.pan"));

		change("params.settings_restore", "not json");
		// The restore param reads back empty after the request.
		assertEquals("", value(device, "params.settings_restore"));
		assertEquals(10, value(device, X_MIN));

		// Restoring default clears the axis settings. Once the controls are polled again, x has
		// the default min of -255, and the saved file holds no buttons.
		change("params.settings_restore", "default");
		assertEquals(0, ((ParamStruct) device.locateParam("params.joy.axis")).getElementCount());
		pollControls();
		assertEquals(-255, value(device, X_MIN));
		assertEquals(0, ((Object[]) setting(savedText(), "params.joy.button")).length);
	}

	@Test
	void exportsTheSettingsTheGridAndTheIcon() throws Exception {
		change(X_MIN, 0);
		// Object 0xF3 carries the same bytes as the saved settings file.
		assertEquals(savedText(), new String(device.getExternalObject(0xF3).getData(), StandardCharsets.UTF_8));
		assertEquals(0, setting(savedText(), X_MIN));

		String grid = new String(device.getExternalObject(0x2).getData(), StandardCharsets.UTF_8);
		assertTrue(grid.contains("params.joy.axis") && grid.contains("params.joy.button"));
		ExternalObject icon = device.getExternalObject(0xF1);
		// The icon starts with the PNG signature. An id the device does not export gives null.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(icon.getData(), 4));
		assertTrue(icon.isShowStatus());
		assertNull(device.getExternalObject(0x99));
	}

	@Test
	void savedSettingsComeBackOnRefreshAndWhenTheDeviceIsMadeAgain() throws Exception {
		change(X_MIN, 0);
		change("params.joy.axis.0.name", "Pan");
		// refreshAll reloads from the saved file: min keeps 0, but the name, which is not saved,
		// goes back to empty.
		device.refreshAll();
		assertEquals(0, value(device, X_MIN));
		assertEquals("", value(device, "params.joy.axis.0.name"));
		assertTrue(device.isInitialized());

		// Closing the node closes the device. Connecting the same id at the same slot gives a new
		// device that already reads min 0 from the file before any control is polled, and its
		// controller is open.
		GameControllerTreeObject.getDefault().close();
		assertTrue(device.isClosed());
		device = connect("Bench", 1, ID);
		assertEquals(0, value(device, X_MIN));
		assertTrue(device.locateParam(X_MAX) instanceof ParamInt);
		assertFalse(device.getController().isClosed());
	}
}
