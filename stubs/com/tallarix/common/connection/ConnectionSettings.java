/* Stand-in for DashBoard's connection settings: the persistent and temporary key/value settings of one connection. */
package com.tallarix.common.connection;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionSettings {

	private final String origin;
	private final Map<String, String> persistent = new LinkedHashMap<String, String>();
	private final Map<String, String> temporary = new LinkedHashMap<String, String>();

	public ConnectionSettings(String origin) {
		this.origin = origin;
	}

	/** Persistent settings from {key, value} pairs. */
	public ConnectionSettings(String[][] settings) {
		this("MANUAL");
		for (String[] pair : settings) {
			persistent.put(pair[0], pair[1]);
		}
	}

	public String getOrigin() {
		return origin;
	}

	public Map<String, String> getPersistentSettings() {
		return persistent;
	}

	public String getPersistentSetting(String key) {
		return persistent.get(key);
	}

	public void setPersistentSetting(String key, String value) {
		persistent.put(key, value);
	}

	public void setTemporarySetting(String key, String value) {
		temporary.put(key, value);
	}

	/** The persistent setting, else the temporary one. */
	public String getSetting(String key) {
		String value = persistent.get(key);
		return value != null ? value : temporary.get(key);
	}
}
