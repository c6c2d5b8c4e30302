package com.privavik.eclipse.code.common.core.node.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives, such as the Windows Node.js download.
 */
public class ZipUtils {

	public static void extract(File archive, File destFolder, String srcFolder) throws IOException {
		try (InputStream in = new FileInputStream(archive)) {
			extract(in, destFolder, srcFolder);
		}
	}

	/**
	 * Extracts the entries under srcFolder (e.g. "node-v8.9.4-win-x64") into destFolder, with that
	 * prefix removed; entries outside it are skipped. An empty srcFolder extracts everything. An
	 * entry that would land outside destFolder stops the extraction with an IOException.
	 */
	public static void extract(InputStream in, File destFolder, String srcFolder) throws IOException {
		String prefix = srcFolder == null || srcFolder.isEmpty() ? "" : srcFolder.endsWith("/") ? srcFolder : srcFolder + "/";
		String base = destFolder.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		byte[] buffer = new byte[8192];
		while ((entry = zip.getNextEntry()) != null) {
			String name = entry.getName().replace('\\', '/');
			if (!name.startsWith(prefix)) {
				continue;
			}
			name = name.substring(prefix.length());
			if (name.isEmpty()) {
				continue;
			}
			File dest = new File(destFolder, name);
			if (!(dest.getCanonicalPath() + File.separator).startsWith(base)) {
				throw new IOException("Zip entry outside the target folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				dest.mkdirs();
				continue;
			}
			dest.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(dest)) {
				int count;
				while ((count = zip.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
		}
	}
}
