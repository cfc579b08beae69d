package com.tallarix.joystick.rice;

import static org.junit.jupiter.api.Assertions.fail;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.joystick.rice.device.GameControllerDevice;
import com.tallarix.joystick.rice.tree.GameControllerFrameFactory;
import com.tallarix.joystick.rice.tree.GameControllerTreeObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Shared set-up of the tests: a clean user folder, the plug-in's activator, the virtual controller
 * files (pad, stick and keys, as the pom names them) and waiting for a poll.
 */
public final class TestSupport {

	public static final String PAD = "com.tallarix.joystick.USB port:0:Test Pad";
	public static final String STICK = "com.tallarix.joystick.USB port:1:Test Stick";
	public static final String KEYS = "com.tallarix.joystick.USB port:2:Test Keys";
	private static final String[] FILES = System.getProperty("virtual.controllers").split(File.pathSeparator);

	private TestSupport() {
	}

	/** Empties the user folder, unplugs every controller and creates the plug-in's activator. */
	public static void reset() throws IOException {
		Path user = Path.of(System.getProperty("dashboard.user.dir"));
		if (Files.exists(user)) {
			try (Stream<Path> files = Files.walk(user)) {
				for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(p);
				}
			}
		}
		for (String file : FILES) {
			Files.deleteIfExists(Path.of(file));
		}
		new Activator();
	}

	/** Plugs in the pad, the stick and the keyboard, the pad with its components set as given. */
	public static void plugAll(String... padComponents) throws IOException {
		pad(padComponents);
		write(1, "name = Test Stick", "type = stick", "port = 1", "x = 0", "0 = 0");
		write(2, "name = Test Keys", "type = keyboard", "port = 2", "x = 0", "0 = 0");
	}

	/** Writes the pad's file: x, y, pov, 0 and 1, each at rest unless given as "key = value". */
	public static void pad(String... components) throws IOException {
		List<String> lines = new ArrayList<String>(Arrays.asList("name = Test Pad", "type = gamepad"));
		for (String key : new String[] {"x", "y", "pov", "0", "1"}) {
			String line = key + " = 0";
			for (String given : components) {
				line = given.startsWith(key + " ") ? given : line;
			}
			lines.add(line);
		}
		write(0, lines.toArray(new String[0]));
	}

	public static void unplugPad() throws IOException {
		Files.delete(Path.of(FILES[0]));
	}

	private static void write(int index, String... lines) throws IOException {
		Path file = Path.of(FILES[index]);
		Files.createDirectories(file.getParent());
		Path next = file.resolveSibling(file.getFileName() + ".next");
		Files.write(next, Arrays.asList(lines));
		Files.move(next, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				fail(e);
			}
		}
	}

	public static ConnectionSettings settings(String name, int slot, String controllerID) {
		ConnectionSettings cs = new ConnectionSettings("MANUAL");
		cs.setPersistentSetting("node-name", name);
		cs.setPersistentSetting("slot", Integer.toString(slot));
		cs.setPersistentSetting("node-id", controllerID);
		return cs;
	}

	/** Adds a connection as the host does, and returns its device. */
	public static GameControllerDevice connect(String name, int slot, String controllerID) {
		GameControllerTreeObject node = (GameControllerTreeObject) GameControllerFrameFactory.getDefault().getTreeObject(settings(name, slot, controllerID));
		for (Device d : node.getGameControllerFrame().getDevices()) {
			if (((GameControllerDevice) d).getControllerID().equals(controllerID)) {
				return (GameControllerDevice) d;
			}
		}
		return null;
	}

	/** Asks the device for a change, as DashBoard's editors do. */
	public static void change(Device device, String oid, Object value) throws ParameterEncodingException {
		device.requestParamChange(device.locateParam(oid), 0, value);
	}

	public static Object value(Device device, String oid) {
		return device.locateParam(oid) == null ? null : device.locateParam(oid).getValue(0);
	}

	/** The user's file of saved settings for a device. */
	public static Path savedFile(Device device) {
		return Path.of(System.getProperty("dashboard.user.dir"), "com.tallarix.joystick.rice",
				"js-" + device.getSlot() + "-" + device.getPrimaryIdentifier().replace(':', '_') + ".joystick");
	}
}
