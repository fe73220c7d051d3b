package com.stericson.RootTools;

import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for RootTools on a rooted device (stubs/): its file system is the folder in the system property
 * device.root (default target/device), rooted when it holds system/xbin/su. Mounts stay ro until remounted rw.
 */
public class RootTools {
	private static final Map<String, String> mounts = new HashMap<String, String>();

	public static File device(String path) {
		return new File(System.getProperty("device.root", "target/device"), path);
	}

	public static boolean isRootAvailable() {
		return device("system/xbin/su").isFile();
	}

	public static boolean remount(String path, String mountType) {
		if (!device(path).isDirectory()) {
			return false;
		}
		mounts.put(path, mountType.toLowerCase());
		return true;
	}

	public static boolean copyFile(String source, String destination, boolean remountAsRw, boolean preserveFileAttributes) {
		File from = new File(source);
		String mount = destination.substring(0, destination.indexOf('/', 1));
		if (!from.isFile() || !"rw".equals(mounts.get(mount))) {
			return false;
		}
		try {
			Files.copy(from.toPath(), new File(device(destination), from.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static Shell getShell(boolean root) {
		return new Shell();
	}
}
