/*
 * Stand-in for DashBoard itself, the host that loads the plug-in: it creates the plug-in's activator
 * (Bundle-Activator of its META-INF/MANIFEST.MF), finds its new-connection wizard and element factory
 * in its plugin.xml, restores the saved workspace into the product tree, then takes one command a line
 * from standard input (see HELP).
 */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.common.oglml.smartgpi.GPIService;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.structs.ParamStruct;
import com.tallarix.gear.rice.tree.DefaultDeviceWrapper;
import com.tallarix.gear.rice.tree.DefaultFrameWrapper;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.fileaccess.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.XMLMemento;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DashBoardStandIn {

	static final String PLUGIN = "com.tallarix.joystick.rice";
	static final String HELP = "commands: new | tree | params SLOT | set SLOT OID VALUE | export SLOT OID | refresh SLOT | remove | quit";

	private String wizardClass;
	private final Map<String, String> factoryClasses = new HashMap<String, String>();
	private final TreeParent root = Activator.getDefault().getProductTreeManager().getProductTreeRoot();

	public static void main(String[] args) throws Exception {
		DashBoardStandIn host = new DashBoardStandIn();
		host.loadPlugin();
		host.restoreWorkspace();
		GPIService.getGlobalService().addListener(event -> System.out.println("GPI " + event.getText()));
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				host.run(line.trim().split("\\s+", 4));
			} catch (Exception e) {
				System.out.println("failed: " + e);
			}
		}
		System.exit(0);
	}

	/** Creates the activator and reads the extensions, as the platform does for the bundle. */
	void loadPlugin() throws Exception {
		for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
			try (InputStream in = url.openStream()) {
				java.util.jar.Attributes attributes = new Manifest(in).getMainAttributes();
				if (String.valueOf(attributes.getValue("Bundle-SymbolicName")).split(";")[0].trim().equals(PLUGIN)) {
					Class.forName(attributes.getValue("Bundle-Activator")).getConstructor().newInstance();
					readExtensions(new URL(url, "../plugin.xml"));
					return;
				}
			}
		}
		throw new IllegalStateException("plug-in " + PLUGIN + " not found");
	}

	private void readExtensions(URL pluginXml) throws Exception {
		try (InputStream in = pluginXml.openStream()) {
			NodeList extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("extension");
			for (int i = 0; i < extensions.getLength(); i++) {
				Element extension = (Element) extensions.item(i);
				String point = extension.getAttribute("point");
				NodeList wizards = extension.getElementsByTagName("wizard");
				if (point.equals("org.eclipse.ui.newWizards") && wizards.getLength() > 0) {
					// Only the first wizard element of a newWizards extension is kept, and each
					// later such extension overwrites it, while the Eclipse extension registry
					// offers every contributed wizard.
					wizardClass = ((Element) wizards.item(0)).getAttribute("class");
				}
				NodeList factories = extension.getElementsByTagName("factory");
				for (int j = 0; point.equals("org.eclipse.ui.elementFactories") && j < factories.getLength(); j++) {
					Element factory = (Element) factories.item(j);
					factoryClasses.put(factory.getAttribute("id"), factory.getAttribute("class"));
				}
			}
		}
	}

	static File workspaceFile() {
		return new File(IOUtils.getBaseFolder(), "workspace.xml");
	}

	/** Each saved element goes to the factory named by its id; what it returns joins the tree. */
	void restoreWorkspace() throws Exception {
		if (!workspaceFile().isFile()) {
			return;
		}
		try (FileReader reader = new FileReader(workspaceFile(), StandardCharsets.UTF_8)) {
			for (IMemento element : XMLMemento.createReadRoot(reader).getChildren("element")) {
				String factoryClass = factoryClasses.get(element.getString("factoryID"));
				if (factoryClass != null) {
					Object restored = ((IElementFactory) Class.forName(factoryClass).getConstructor().newInstance()).createElement(element);
					if (restored instanceof TreeObject) {
						root.addChild((TreeObject) restored);
					}
				}
			}
		}
	}

	void saveWorkspace() throws Exception {
		XMLMemento workspace = XMLMemento.createWriteRoot("workspace");
		for (TreeObject node : root.getChildren()) {
			if (node instanceof IPersistableElement) {
				IMemento element = workspace.createChild("element");
				element.putString("factoryID", ((IPersistableElement) node).getFactoryId());
				((IPersistableElement) node).saveState(element);
			}
		}
		workspaceFile().getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(workspaceFile(), StandardCharsets.UTF_8)) {
			workspace.save(writer);
		}
	}

	void run(String[] words) throws Exception {
		switch (words[0]) {
		case "new":
			Display.getDefault();
			INewWizard wizard = (INewWizard) Class.forName(wizardClass).getConstructor().newInstance();
			wizard.init(null, StructuredSelection.EMPTY);
			System.out.println(new WizardDialog(null, wizard).open() == WizardDialog.OK ? "finished" : "cancelled");
			return;
		case "tree":
			for (TreeObject node : root.getChildren()) {
				System.out.println(node.getDisplayName() + " [" + node.getCategory() + "] " + node.getStatusText());
				for (TreeObject child : (node instanceof TreeParent) ? ((TreeParent) node).getChildren() : new TreeObject[0]) {
					Device device = ((DefaultDeviceWrapper) child).getDevice();
					System.out.println("  slot " + device.getSlot() + ": " + ((DefaultDeviceWrapper) child).getConnectionSettings().getSetting("node-name")
							+ " " + device.getPrimaryIdentifier() + (device.isOnline() ? " online" : " offline"));
				}
			}
			return;
		case "remove":
			for (TreeObject node : root.getChildren()) {
				if (node instanceof IRemovableTreeObject && ((IRemovableTreeObject) node).isRemoveEnabled()) {
					((IRemovableTreeObject) node).close();
					System.out.println("removed " + node.getDisplayName());
				}
			}
			return;
		case "quit":
			saveWorkspace();
			System.exit(0);
			return;
		case "":
			return;
		}
		Device device = (words.length > 1) ? findDevice(words[1]) : null;
		if (device == null) {
			System.out.println(words.length > 1 ? "no device in slot " + words[1] : "unknown command; " + HELP);
			return;
		}
		switch (words[0]) {
		case "params":
			for (Param<?> param : device.getParams()) {
				List<Param<?>> shown = new ArrayList<Param<?>>(List.of(param));
				if (param instanceof ParamStruct) {
					shown = ((ParamStruct) param).getFields();
				}
				for (Param<?> p : shown) {
					if (!(p instanceof ParamStruct)) {
						System.out.println(p.getOid() + " = " + p.getValueAsString() + ((p.getConstraint() instanceof ConstraintNumberRange)
								? " [" + ((ConstraintNumberRange) p.getConstraint()).getMinval() + ".." + ((ConstraintNumberRange) p.getConstraint()).getMaxval() + "]" : ""));
					}
				}
			}
			return;
		case "set":
			Param<?> param = (words.length > 3) ? device.locateParam(words[2]) : null;
			if (param == null) {
				System.out.println("no such param");
				return;
			}
			device.requestParamChange(param, 0, words[3].matches("-?[0-9]+") ? (Object) Integer.valueOf(words[3]) : words[3]);
			System.out.println(param.getOid() + " = " + param.getValueAsString());
			return;
		case "export":
			ExternalObject object = (words.length > 2) ? device.getExternalObject(Integer.decode(words[2])) : null;
			String text = (object != null) ? new String(object.getData(), StandardCharsets.UTF_8) : "";
			System.out.println(object == null ? "no such object" : (text.indexOf(0) < 0 && text.indexOf('\uFFFD') < 0) ? text : object.getType() + ", " + object.getData().length + " bytes");
			return;
		case "refresh":
			device.refreshAll();
			System.out.println("refreshed slot " + device.getSlot());
			return;
		default:
			System.out.println("unknown command; " + HELP);
		}
	}

	private Device findDevice(String slot) {
		for (TreeObject node : root.getChildren()) {
			if (node instanceof DefaultFrameWrapper && slot.matches("[0-9]+")) {
				Device device = ((DefaultFrameWrapper) node).getFrame().getDevices().get(Integer.parseInt(slot));
				if (device != null) {
					return device;
				}
			}
		}
		return null;
	}
}
