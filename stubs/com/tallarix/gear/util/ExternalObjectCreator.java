/* Stand-in for DashBoard's external object factory: reads the object's bytes from a URL or stream. */
package com.tallarix.gear.util;

import com.tallarix.gear.device.ExternalObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ExternalObjectCreator {

	private static final ExternalObjectCreator DEFAULT = new ExternalObjectCreator();

	public static ExternalObjectCreator getDefault() {
		return DEFAULT;
	}

	public ExternalObject createExternalObject(int oid, String type, URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return createExternalObject(oid, type, in);
		}
	}

	public ExternalObject createExternalObject(int oid, String type, InputStream in) throws IOException {
		return new ExternalObject(oid, type, in.readAllBytes());
	}

	public void setShowStatus(ExternalObject object, boolean showStatus) {
		object.setShowStatus(showStatus);
	}
}
