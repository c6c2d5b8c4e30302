// Stand-in for the Windows native-access library's volume calls (com.jniwrapper, not on Maven
// Central). A volume serial number exists only on Windows; elsewhere the call fails.
package com.jniwrapper.win32.io;

import java.io.File;

public class FileSystem {
	public static long getSerialNumber(File root) {
		throw new UnsupportedOperationException("No volume serial number outside Windows: " + root);
	}
}
