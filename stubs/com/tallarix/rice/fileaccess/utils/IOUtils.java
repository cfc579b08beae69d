/*
 * Stand-in for DashBoard's user file access: files of a plug-in live in a folder named after it,
 * under one base folder (system property dashboard.user.dir, else ~/.dashboard).
 */
package com.tallarix.rice.fileaccess.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.Plugin;

public class IOUtils {

	public static File getBaseFolder() {
		return new File(System.getProperty("dashboard.user.dir", System.getProperty("user.home") + File.separator + ".dashboard"));
	}

	private static File userPluginFile(String name, Plugin plugin) {
		return new File(new File(getBaseFolder(), plugin.getClass().getPackageName()), name);
	}

	public static OutputStream openOutputStreamSafeUserPlugin(String name, Plugin plugin) throws IOException {
		File file = userPluginFile(name, plugin);
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	/** Null when there is no such file. */
	public static InputStream openInputStreamSafeUserPlugin(String name, Plugin plugin) throws IOException {
		File file = userPluginFile(name, plugin);
		return file.isFile() ? new FileInputStream(file) : null;
	}
}
