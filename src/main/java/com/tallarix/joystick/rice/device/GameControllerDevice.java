/*
 * Presents one game controller as a device in a GearFrame and serves as the callback target for
 * that controller's axis and button mappings. Its parameters are first built from a bundled JSON
 * mappings resource. Per-controller settings, namely the axis, button and 0xFF16 parameters, are
 * then restored from a user plugin file named after the slot and controller ID, and a new
 * ParamGameController is created over them. Incoming parameter changes are routed by OID suffix,
 * checked where needed and saved back to that file. The initFinished flag makes getController
 * return null while the controller is being rebuilt.
 */
package com.tallarix.joystick.rice.device;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.util.IQueueThread;
import com.tallarix.common.connection.util.QueueThread;
import com.tallarix.common.util.json.JsonParserUtils;
import com.tallarix.gear.dashlight.DashboardSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.IAlwaysRemovableDevice;
import com.tallarix.gear.device.json.JsonDeviceLink;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.util.ExternalObjectCreator;
import com.tallarix.joystick.rice.Activator;
import com.tallarix.joystick.rice.model.GameAxis;
import com.tallarix.joystick.rice.model.GameButton;
import com.tallarix.joystick.rice.model.IGameController;
import com.tallarix.rice.fileaccess.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

@SuppressWarnings("nls")
public class GameControllerDevice extends Device implements IAlwaysRemovableDevice, IControlMapping {

	/**
	 * Cleared at the start of every rebuild and set only after a successful attemptRestore. Being
	 * volatile, a cleared value is visible to other threads straight away.
	 */
	private volatile boolean initFinished = false;
	
	/**
	 * Looked up by the OID string of a changed '.mapping' parameter, so that mapping's
	 * updateMapping can run. It is cleared in attemptRestore before the new controller is built.
	 */
	private Map<String, AbstractJSControlMapping> controlMappings = new HashMap<String, AbstractJSControlMapping>();
	
	/**
	 * Replaced on every attemptRestore. The old instance is closed first, and it is also closed
	 * when the device closes.
	 */
	private ParamGameController controller = null;
	
	/**
	 * Set of OIDs of the parameters created for button mappings
	 */
	private Collection<String> mappedOids = new HashSet<String>();
	
	/**
	 * Static, so every controller device shares one update-notification queue.
	 */
	private static IQueueThread threads = new QueueThread("Joystick Param Changer", 1, true, 30000);
	
	/**
	 * Taken from the "node-id" persistent setting. It also forms the settings file name, after
	 * fixControllerID, and serves as the primary identifier.
	 */
	private String controllerID;
	
	private ConnectionSettings connectionSettings;
	
	
	/**
	 * Parameters are built and saved settings restored (initDevice(null)) before the device is
	 * added to the frame and registered, so neither of those sees it without parameters.
	 */
	public GameControllerDevice(int slotIndex, GearFrame parentFrame, ConnectionSettings connSettings) {
		super(slotIndex, parentFrame);
		
		controllerID = connSettings.getPersistentSetting("node-id");
		connectionSettings = connSettings;
		setOnline(false);
		
		initDevice(null);
		parentFrame.addDevice(this);
		
		DashboardSettings.getFrameConnectionManager().registerDevice(this);
	}
	
	public String getControllerID() {
		return controllerID;
	}
	
	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}
	
	/**
	 * Returns null until a restore has completed, and while a restore is in progress.
	 */
	public IGameController getController() {
		if (initFinished) {
			return controller;
		}
		return null;
	}

	// -------------- Management for initializing and restoring from config files ------------- //
	
	private void saveParameterToMap(Map<String, Object> map, int oid) {
		// The int and String overloads only convert to an ObjectID via OIDUtils and delegate.
		saveParameterToMap(map, OIDUtils.getFrom(oid));
	}
	
	private void saveParameterToMap(Map<String, Object> map, String oid) {
		saveParameterToMap(map, OIDUtils.getFrom(oid));
	}
	
	/**
	 * Serializes the parameter's current value with JsonDeviceLink and stores that map under the
	 * OID's string form. A missing parameter, a null serialization or an encoding error leaves the
	 * map unchanged; an encoding error is only printed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void saveParameterToMap(Map<String, Object> serializedSettings, ObjectID oid) {
		Param<?> toSave = locateParam(oid);
		if (toSave == null) {
			return;
		}
		
		try {
			Map<String, Object> value = (Map<String, Object>) JsonDeviceLink.getDefault().serializeParamValue((Param) toSave, toSave.getValue());
			if (value != null) {
				serializedSettings.put(oid.toString(), value);
			}
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private Param<?> restoreParameterFromMap(Map<String, Object> serializedSettings, String oid, String[] ids) {
		return restoreParameterFromMap(serializedSettings, OIDUtils.getFrom(oid), ids);
	}
	
	private Param<?> restoreParameterFromMap(Map<String, Object> serializedSettings, int oid, String[] ids) {
		return restoreParameterFromMap(serializedSettings, OIDUtils.getFrom(oid), ids);
	}
	
	/**
	 * Applies the entry stored under the OID's string, using its "value" field with
	 * UpdateType.Init. With ids null the whole value is applied. With ids given, the value must be
	 * an array of maps, and only items whose AbstractJSControl.SOID_ID matches an id are kept.
	 * Returns the located parameter, or null if the settings or the parameter are missing.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Param<?> restoreParameterFromMap(Map<String, Object> serializedSettings, ObjectID oid, String[] ids) {
		if (serializedSettings == null) {
			return null;
		}
		
		Param<?> toRestore = locateParam(oid);
		if (toRestore == null) {
			return null;
		}
		
		if (ids != null) {
			// binarySearch below needs a sorted array. This sorts the caller's array in place,
			// e.g. {"b","a"} becomes {"a","b"}; an item with id "a" is then kept and one with id
			// "c" dropped.
			Arrays.sort(ids);
		}
		
		try {
			Map<String, Object> value = (Map<String, Object>) serializedSettings.get(oid.toString());
			if (value != null) {
				Object values = value.get("value");
				
				if (values != null) {
					if (ids != null) {
						// When ids are given but the stored value is not an array, nothing is
						// applied.
						if (values instanceof Object[]) {
							Collection<Object> toInclude = new LinkedList<Object>();
							
							for (Object item : (Object[])values) {
								if (item instanceof Map) {
									Object id = ((Map<?, ?>)item).get(AbstractJSControl.SOID_ID);
									if (id != null) {
										String idStr = id.toString();
										if (Arrays.binarySearch(ids, idStr) >= 0) {
											toInclude.add(item);
										}
									}
								}
							}
							
							// An empty selection leaves the parameter's current value as it is
							// rather than clearing it.
							if (toInclude.size() > 0) {
								toRestore.setValue(this, toInclude.toArray(), UpdateType.Init);
							}
							return toRestore;
						}
						
					} else {
						((Param) toRestore).setValue(this, values, UpdateType.Init);
					}
				}
			}
		} catch (ParameterEncodingException e) {
			e.printStackTrace();
		}
		return toRestore;
	}
	
	/**
	 * Prepares the ID for the settings file name, e.g. "a:b" becomes "a_b".
	 */
	private String fixControllerID(String controllerID) {
		return controllerID.replace(':', '_');
	}
	
	/**
	 * Writes the axis, button and 0xFF16 parameters as JSON to "js-<slot>-<id>.joystick".
	 * attemptRestore reads the same three-entry layout back. A null stream skips the write, and IO
	 * errors are printed, not thrown.
	 */
	public void updateSavedControllers() {

		OutputStream fos = null;
		try {
			Map<String, Object> serializedSettings = new LinkedHashMap<String, Object>();
			
			saveParameterToMap(serializedSettings, "params.joy.axis");
			saveParameterToMap(serializedSettings, "params.joy.button");
			saveParameterToMap(serializedSettings, 0xFF16);
			
			String fileContent = JsonParserUtils.getDefault().serializeJSON(serializedSettings, true);
			
			fos = IOUtils.openOutputStreamSafeUserPlugin("js-" + getSlot() + "-" + fixControllerID(controllerID) + ".joystick", Activator.getDefault());
			if (fos != null) {
				fos.write(fileContent.getBytes("UTF-8"));
				fos.close();
			}
			
			// Nulled after the explicit close so the finally block does not close it again. If
			// write throws, fos stays set and finally closes it.
			fos = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * For the structure stored under structOid, sets subSubOid to value in every map of each
	 * element's subOid array. A missing structure or a non-array entry is skipped.
	 */
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private void defaultValues(Map<String, Object> serializedSettings, String structOid, String subOid, String subSubOid, Object value) {
		Map<?, ?> joystickSettings = (Map<?, ?>)serializedSettings.get(structOid);
		
		if (joystickSettings == null) {
			return;
		}
		
		
		if (joystickSettings != null) {
			Object valueObj = joystickSettings.get("value");
			if (valueObj instanceof Object[]) {
				for (Object joystick : (Object[])valueObj) {
					Object axisSettings = ((Map<?, ?>)joystick).get(subOid);
					if (axisSettings instanceof Object[]) {
						for (Object axis : (Object[]) axisSettings) {
							((Map)axis).put(subSubOid, value);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void registerMapping(String objectID, AbstractJSControlMapping mapping) {
		controlMappings.put(objectID, mapping);
	}

	@Override
	public Device getDevice() {
		return this;
	}
	
	/**
	 * Reads the saved file fully into memory and passes it to attemptRestore; when no stream is
	 * returned, defaults are restored. Any exception, including one from attemptRestore, is
	 * printed and leaves initFinished false rather than propagating.
	 */
	public void restoreSavedController() {
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			is = IOUtils.openInputStreamSafeUserPlugin("js-" + getSlot() + "-" + fixControllerID(controllerID) + ".joystick", Activator.getDefault());
			
			if (is == null) {
				attemptRestore(null, null, null);
				return;
			}
			
			// Copies in 1024-byte chunks until read returns -1.
			byte[] inBytes = new byte[1024];
			int read = is.read(inBytes);
			while (read >= 0) {
				baos.write(inBytes, 0, read);
				read = is.read(inBytes);
			}
			is.close();
			is = null;
			
			String jsonString = new String(baos.toByteArray(), "UTF-8");
			attemptRestore(jsonString, null, null);
			
		} catch (Exception ex) {
			initFinished = false;
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Drops the old controller and the mapping bookkeeping, then creates a fresh
	 * ParamGameController. Null or empty JSON means defaults, so only init runs. Otherwise 0xFF16
	 * is restored, then axes and buttons filtered by the given IDs, and init runs only after all
	 * three hold their restored values. Runtime exceptions leave initFinished false and are
	 * rethrown.
	 */
	public void attemptRestore(String jsonString, String[] axisIDs, String[] buttonIDs) {
		initFinished = false;
		
		if (controller != null) {
			controller.close();
			controller = null;
		}
		
		mappedOids.clear();
		controlMappings.clear();
		
		controller = new ParamGameController(controllerID, controllerID, this);
		
		if (jsonString == null || jsonString.isEmpty()) {
			controller.init();
			initFinished = true;
			return;
		}
		
		try {
			Map<String, Object> retMap = JsonParserUtils.getDefault().jsonToMap(jsonString);
	
			restoreParameterFromMap(retMap, 0xFF16, null);
			restoreParameterFromMap(retMap, "params.joy.axis", axisIDs);
			restoreParameterFromMap(retMap, "params.joy.button", buttonIDs);
			
			controller.init();
			
			initFinished = true;
		} catch (RuntimeException ex) {
			initFinished = false;
			ex.printStackTrace();
			throw ex;
		}
	}
	
	@Override
	public void close() {
		DashboardSettings.getFrameConnectionManager().unregisterDevice(this);
		
		super.close();
		if (controller != null) {
			controller.close();
		}
	}
	
	/**
	 * Rebuilds the whole device. It records the current controller's axis and button IDs and
	 * closes it, then re-creates all parameters from the bundled mappings payload and copies the
	 * node-name setting into the parameter at 0xFF01 if present. Finally it picks the settings
	 * source: "default" means defaults, null means the saved file, and anything else is JSON to
	 * import. A closed device returns without notifying status listeners.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void initDevice(String settings) {
		initFinished = false;
		
		if (isClosed()) {
			return;
		}
		
		// These stay null when there is no controller yet, as on the call from the constructor; an
		// import then applies all stored entries unfiltered.
		String[] axisIDs = null;
		String[] buttonIDs = null;
		
		if (controller != null) {
			GameAxis[] ga = controller.getAllAxis();
			if (ga != null) {
				axisIDs = new String[ga.length];
				for (int i = 0; i < axisIDs.length; i ++) {
					axisIDs[i] = ga[i].getId();
				}
			}
			
			GameButton[] gb = controller.getAllButtons();
			if (gb != null) {
				buttonIDs = new String[gb.length];
				for (int i = 0; i < buttonIDs.length; i ++) {
					buttonIDs[i] = gb[i].getId();
				}
			}
		}
		
		// Cleared before the parameter table is rebuilt, because the mapped parameters are
		// re-created from the restored mappings.
		mappedOids.clear();
		if (controller != null) {
			controller.close();
			controller = null;
		}
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The path is resolved relative to this class's package.
			InputStream is = GameControllerDevice.class.getResourceAsStream("files/device-advanced-mappings.ogjson");
			byte[] inBytes = new byte[1024];
			int read = is.read(inBytes);
			while (read >= 0) {
				baos.write(inBytes, 0, read);
				read = is.read(inBytes);
			}
			is.close();
			
			String jsonString = new String(baos.toByteArray(), "UTF-8");
			
			Map<?, ?> retMap = JsonParserUtils.getDefault().jsonToMap(jsonString);
			
			Object payload = retMap.get("payload");
			if (payload instanceof Map) {
				JsonDeviceLink.getDefault().initDevice(this, (Map)payload);
			}
			
			Param<?> nodeNameParam = locateParam(0xFF01);
			if (nodeNameParam != null) {
				nodeNameParam.setValue(this, connectionSettings.getSetting("node-name"), 0, UpdateType.Init);
			}
			
			if ("default".equals(settings)) {
				attemptRestore(null, null, null);
			} else if (settings == null) {
				restoreSavedController();
			} else {
				// Imported JSON only restores entries whose IDs match the axes and buttons of the
				// controller that was just closed.
				attemptRestore(settings, axisIDs, buttonIDs);
			}
			
			doInitDevice();
		}
		catch (Exception ex) {
			// The device stays uninitialised. A failed import is passed on, so requestParamChange
			// can fall back to the saved settings; other errors still notify status listeners.
			initFinished = false;
			if (settings != null && ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			}
		}
		notifyStatusChanged();
	}
	
	/**
	 * Reuses any parameter already at this OID, so controls that share a mapping share one
	 * parameter. Otherwise a new ParamInt is added to the table and its OID is recorded in
	 * mappedOids. That record lets requestParamChange accept numeric writes to it and lets
	 * checkMappedParamNeeded remove it later. An unparseable mapping gives null.
	 */
	@Override
	public Param<?> createButtonMapping(ButtonJSControlMapping button, String mapping) {
		Param<?> existing = locateParam(mapping);
		if (existing != null) {
			// No need to create it again
			return existing;
		}
		
		ObjectID newOID = OIDUtils.getFrom(mapping);
		if (newOID == null) {
			return null;
		} else {
			Param<?> newParam = new ParamInt(this, "Mapped: " + newOID, newOID, 1, 4, 0, new Number[]{0}, 0);
			getParams().put(newParam);
			mappedOids.add(mapping);
			notifyDeviceChanged();
			return newParam;
		}
	}
	
	/**
	 * Unlike a button mapping, the new parameter is a linked copy of the axis's current-value
	 * parameter, taken after checkConstraint, and it is not added to mappedOids.
	 * requestParamChange therefore never takes the mapped-OID branch for it.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Param<?> createAxisMapping(AxisJSControlMapping axis, String mapping) {
		Param<?> existing = locateParam(mapping);
		if (existing != null) {
			// No need to create it again
			return existing;
		}
		
		ObjectID newOID = OIDUtils.getFrom(mapping);
		if (newOID == null) {
			return null;
		} else {
			axis.checkConstraint();
			Param<?> valueParam = axis.getParam(AbstractJSControlMapping.SOID_CURRENT_VALUE);
			Param<?> newParam = valueParam.createLinkedCopy(this, newOID, valueParam.getType(), true);
			getParams().put(newParam);
			notifyDeviceChanged();
			return newParam;
		}
		
	}

	/**
	 * The parameter is only removed if the controller no longer uses that mapping anywhere (see
	 * checkMappedParamNeeded).
	 */
	@Override
	public void destroyMapping(Param<?> oldMapped) {
		if (oldMapped == null) {
			return;
		}
		
		checkMappedParamNeeded(oldMapped.getOid().toString());
	}
	
	/**
	 * Routes a change by OID. 0xFF16 is set directly. String parameters handle the
	 * settings-restore command, names and mappings. Int parameters handle per-control settings by
	 * suffix. A change that is refused or not persisted ends by re-sending the parameter's current
	 * value as a SetResponse, so the requester gets the value actually in force.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void requestParamChange(Param<?> param, Object newValue) throws ParameterEncodingException {
		String strOid = param.getOid().toString();
		if (strOid.equals("0xFF16")) {
			// Joystick-wide setting: apply and persist immediately
			((Param) param).setValue(this, newValue, UpdateType.SetResponse);
			updateSavedControllers();
			notifyDeviceChanged();
			return;
		} else {
			if (param instanceof ParamString) {
				String string = null;
				if (newValue instanceof Object[]) {
					// Only the first element of an array value is used.
					newValue = ((Object[])newValue)[0];
				} else if (newValue instanceof String[]) {
					newValue = ((String[])newValue)[0];
				}
				string = newValue.toString();
				
				boolean changed = false;
				// "default" resets and saves. Text wrapped in braces is imported and saved only
				// after the import succeeds, so on failure initDevice(null) reloads a file that is
				// still intact. Any other text clears the parameter to an empty string.
				if (strOid.equals("params.settings_restore")) {
					String valueStr = newValue.toString().trim();
					if ("default".equals(valueStr)) {
						initDevice("default");
						updateSavedControllers();
						return;
					} else if (valueStr.startsWith("{") && valueStr.endsWith("}")) {
						try {
							initDevice(valueStr);
							updateSavedControllers();
						} catch (RuntimeException ex) {
							 initDevice(null);
						}
						return;
					} else {
						param.setValue(this, "", UpdateType.SetResponse);
					}
				} else if (strOid.endsWith(".name")) {
					// A name change is applied but not written to the settings file; the final
					// setValue re-sends the new name.
					param.setValue(this, string, 0, UpdateType.SetResponse);
				} else if (strOid.endsWith(".mapping")) {
					// The mapping string is stored first so the registered mapping object reads
					// the new value in updateMapping, and the settings are saved afterwards.
					param.setValue(this, string, 0, UpdateType.SetResponse);
					AbstractJSControlMapping mapping = controlMappings.get(strOid);
					if (mapping != null) {
						mapping.updateMapping();
					}
					
					updateSavedControllers();
					return;
				}
				
				if (changed) {
					updateSavedControllers();
					return;
				}
			}
			else {
				if (param instanceof ParamInt) {
					// Only a Number, or a one-element array holding one, is accepted; anything
					// else falls through to the final re-send.
					Number numeric = null;
					if (newValue instanceof Object[]) {
						newValue = ((Object[])newValue)[0];
					}
					if (newValue instanceof Number) {
						numeric = (Number)newValue;
					}
					
					if (numeric != null) {
						boolean changed = false;
						if (strOid.endsWith(".sensitivity")) {
							changed = true;
							param.setValue(this, numeric, 0, UpdateType.SetResponse);
						} else if (strOid.endsWith(".speed")) {
							changed = true;
							param.setValue(this, numeric, 0, UpdateType.SetResponse);
						} else
						if (strOid.endsWith(".min")) {
							// A min is accepted only if it is strictly below the current value of
							// the matching ".max" parameter, found by swapping the suffix. With
							// max 100, min 99 is saved, while min 100 is refused and re-sent
							// unchanged. Without an int ".max" parameter the change is refused.
							Param<?> maxParam = locateParam(strOid.replace(".min", ".max"));
							if (maxParam != null && maxParam instanceof ParamInt) {
								int maxVal = ((Number)((ParamInt)maxParam).getValue(0)).intValue() ;
								if (maxVal > numeric.intValue()) {
									changed = true;
									param.setValue(this, numeric, 0, UpdateType.SetResponse);
								}
							}
						} else
						if (strOid.endsWith(".max")) {
							// Mirrors the min rule: with min 0, max 1 is saved and max 0 is
							// refused.
							Param<?> minParam = locateParam(strOid.replace(".max", ".min"));
							if (minParam != null && minParam instanceof ParamInt) {
								int minVal = ((Number)((ParamInt)minParam).getValue(0)).intValue() ;
								if (minVal < numeric.intValue()) {
									changed = true;
									param.setValue(this, numeric, 0, UpdateType.SetResponse);
								}
							}
						} else
						if (strOid.endsWith(".invert")) {
							changed = true;
							param.setValue(this, numeric, 0, UpdateType.SetResponse);
						} else
						if (strOid.endsWith(".action")) {
							changed = true;
							param.setValue(this, numeric, 0, UpdateType.SetResponse);
						} else
						if (strOid.endsWith(".hold")) {
							changed = true;
							param.setValue(this, numeric, 0, UpdateType.SetResponse);
						} else 
						if (strOid.endsWith(".value_on") || strOid.endsWith(".value_off")) {
							changed = true;
							param.setValue(this, numeric, 0, UpdateType.SetResponse);
						} else {
							// Other int OIDs are accepted only for parameters created by
							// createButtonMapping. They change live but are not saved.
							if (mappedOids.contains(param.getOid().toString())) {
								param.setValue(this, numeric, 0, UpdateType.SetResponse);
								return;
							}
						}
						
						if (changed) {
							updateSavedControllers();
							return;
						}
					}
				}
			}
		}
		
		param.setValue(this, param.getValue(), UpdateType.SetResponse);
	}
	
	/**
	 * Removes a mapped parameter once no control of the current controller uses it. The table
	 * entry is removed only if it still holds this exact object, and then the parameter is closed.
	 * Blank OIDs, a null controller and a mapping still in use leave everything as it is.
	 */
	private void checkMappedParamNeeded(String oldMapping) {
		if (oldMapping == null || oldMapping.trim().isEmpty()) {
			return;
		}
		
		if (controller != null && !controller.hasMapping(oldMapping)) {
			mappedOids.remove(oldMapping);
			
			Param<?> p = locateParam(oldMapping);
			if (p != null) {
				if (getParams().get(p.getOid()) == p) {
					getParams().remove(p.getOid());
				}
				
				p.close();
				notifyDeviceChanged();
			}
		}
	}
	
	/**
	 * Only 0xFF16 uses the index. Every other OID drops it and goes through the two-argument
	 * routing.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
		String strOid = param.getOid().toString();
		if (strOid.equals("0xFF16")) {
			// Joystick-wide setting: apply and persist immediately
			((Param) param).setValue(this, newValue, index, UpdateType.SetResponse);
			updateSavedControllers();
			notifyDeviceChanged();
		} else {
			requestParamChange(param, newValue);
		}
	}

	@Override
	public boolean rebuildParameter(ObjectID oid) {
		// No rebuild needed
		return false;
	}

	@Override
	public String getPrimaryIdentifier() {
		return controllerID;
	}

	@Override
	public String[] getSecondaryIdentifiers() {
		return null;
	}

	/**
	 * 0x2 and 0xF1 return bundled resources, with status display turned on for 0xF1. 0xF3
	 * serializes the same three parameters as updateSavedControllers into an in-memory file, so
	 * exported settings have the saved format. Other OIDs and IO errors give null, and the cache
	 * flags are not used.
	 */
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
		try {
			switch (oid) {
			case 0x2:
				return ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GameControllerDevice.class.getResource("files/device_ui.grid"));
				
			case 0xF1:
				ExternalObject iconObject = ExternalObjectCreator.getDefault().createExternalObject(oid, "image-data", GameControllerDevice.class.getResource("files/ui_icon.png"));
				ExternalObjectCreator.getDefault().setShowStatus(iconObject, true);
				return iconObject;
				
			case 0xF3:
				Map<String, Object> serializedSettings = new LinkedHashMap<String, Object>();
				
				saveParameterToMap(serializedSettings, "params.joy.axis");
				saveParameterToMap(serializedSettings, "params.joy.button");
				saveParameterToMap(serializedSettings, 0xFF16);
				
				String fileContent = JsonParserUtils.getDefault().serializeJSON(serializedSettings, true);
				
				return ExternalObjectCreator.getDefault().createExternalObject(oid, "file", new ByteArrayInputStream(fileContent.getBytes("UTF-8")));
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
		return getExternalObject(oid, false);
	}
	
	@Override
	public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException {
		return getExternalObject(oid, storeInCache, false);
	}

	/**
	 * Writes straight into the parameter table when one exists; the superclass is used only when
	 * getParams returns null.
	 */
	@Override
	public boolean putParam(Param<?> p) {
		ParamTable pTable = getParams();
		if (pTable != null) {
			pTable.put(p);
			return true;
		}
		return super.putParam(p);
	}
	
	@Override
	public void reboot() throws IOException {
	}
	
	/**
	 * Same full rebuild from the saved settings file as at construction.
	 */
	public void refreshAll() {
		initDevice(null);
	}
	
	public boolean isInitialized() {
		return initFinished;
	}

	@Override
	public IQueueThread getUpdateNotificationThread() {
		return threads;
	}
	
}
