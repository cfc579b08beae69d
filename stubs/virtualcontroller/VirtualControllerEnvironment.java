/*
 * Stand-in for a USB game controller: a JInput controller environment, loaded through JInput's
 * jinput.plugins system property, that offers one virtual controller per file named in the
 * virtual.controllers system property (a path-separator list). A file holds "key = value" lines:
 * name, type (a Controller.Type name: stick, gamepad, wheel, fingerstick, keyboard, ...), an optional
 * port number, and one line per component with its current value: digits are buttons, pov is the
 * hat, other names are axes. Every poll reads the file again; while it is gone, poll fails, as an
 * unplugged controller does.
 */
package virtualcontroller;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

public class VirtualControllerEnvironment extends ControllerEnvironment {

	public Controller[] getControllers() {
		List<Controller> controllers = new ArrayList<Controller>();
		for (String file : System.getProperty("virtual.controllers", "").split(File.pathSeparator)) {
			try {
				controllers.add(VirtualController.open(Path.of(file)));
			} catch (Exception e) {
				// no controller is plugged in there
			}
		}
		return controllers.toArray(new Controller[0]);
	}

	public boolean isSupported() {
		return true;
	}

	static Map<String, String> read(Path file) throws IOException {
		Map<String, String> lines = new LinkedHashMap<String, String>();
		for (String line : Files.readAllLines(file)) {
			String[] keyValue = line.split("=", 2);
			if (keyValue.length == 2) {
				lines.put(keyValue[0].trim(), keyValue[1].trim());
			}
		}
		return lines;
	}

	private static class VirtualController extends AbstractController {

		private final Path file;
		private final Type type;
		private final int port;
		private final Map<String, Float> values;

		static VirtualController open(Path file) throws Exception {
			Map<String, String> lines = read(file);
			Type type = (Type) Type.class.getField(lines.remove("type").toUpperCase()).get(null);
			String name = lines.remove("name");
			int port = Integer.parseInt(Objects.requireNonNullElse(lines.remove("port"), "0"));
			Map<String, Float> values = new LinkedHashMap<String, Float>();
			List<Component> components = new ArrayList<Component>();
			for (String key : lines.keySet()) {
				values.put(key, Float.parseFloat(lines.get(key)));
				components.add(new VirtualComponent(key, values));
			}
			return new VirtualController(file, name, type, port, components.toArray(new Component[0]), values);
		}

		private VirtualController(Path file, String name, Type type, int port, Component[] components, Map<String, Float> values) {
			super(name, components, new Controller[0], new Rumbler[0]);
			this.file = file;
			this.type = type;
			this.port = port;
			this.values = values;
		}

		@Override
		protected void pollDevice() throws IOException {
			for (Map.Entry<String, String> line : read(file).entrySet()) {
				if (values.containsKey(line.getKey())) {
					values.put(line.getKey(), Float.parseFloat(line.getValue()));
				}
			}
		}

		@Override
		protected boolean getNextDeviceEvent(Event event) {
			return false;
		}

		@Override
		public Type getType() {
			return type;
		}

		@Override
		public PortType getPortType() {
			return PortType.USB;
		}

		@Override
		public int getPortNumber() {
			return port;
		}
	}

	private static class VirtualComponent extends AbstractComponent {

		private final Map<String, Float> values;

		VirtualComponent(String key, Map<String, Float> values) {
			super(key, key.equals("pov") ? Component.Identifier.Axis.POV
					: key.matches("[0-9]+") ? new Component.Identifier.Button(key) {} : new Component.Identifier.Axis(key) {});
			this.values = values;
		}

		@Override
		public boolean isAnalog() {
			return getIdentifier() instanceof Component.Identifier.Axis && getIdentifier() != Component.Identifier.Axis.POV;
		}

		public boolean isRelative() {
			return false;
		}

		@Override
		protected float poll() {
			return values.get(getName());
		}
	}
}
