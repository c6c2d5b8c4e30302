package com.privavik.eclipse.code.livechat.core;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Platform;

/**
 * Shows a file in the operating system's file manager: selected in Explorer on Windows, revealed in
 * the Finder on macOS, and its folder opened with xdg-open elsewhere.
 */
public class OpenFileSystemExplorer {

	private OpenFileSystemExplorer() {
	}

	public static void open(File file) {
		try {
			new ProcessBuilder(command(Platform.getOS(), file)).start();
		} catch (IOException e) {
			LiveChatCorePlugin.log("Unable to show " + file + " in the file manager", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	static String[] command(String os, File file) {
		String path = file.getAbsolutePath();
		if (Platform.OS_WIN32.equals(os)) {
			return new String[] { "explorer", "/select," + path }; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (Platform.OS_MACOSX.equals(os)) {
			return new String[] { "open", "-R", path }; //$NON-NLS-1$ //$NON-NLS-2$
		}
		File folder = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
		return new String[] { "xdg-open", folder.getAbsolutePath() }; //$NON-NLS-1$
	}
}
