// Stand-in for WTP's faceted project framework (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.project.facet.core.util.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Zip archive helpers. */
public final class ZipUtil {

	private ZipUtil() {
	}

	/** Packs the folder's files into the archive, with paths relative to the folder. */
	public static void zip(File folder, File archive) throws IOException {
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(archive))) {
			addFolder(out, folder, "");
		}
	}

	private static void addFolder(java.util.zip.ZipOutputStream out, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				addFolder(out, file, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				try (InputStream in = new java.io.FileInputStream(file)) {
					in.transferTo(out);
				}
				out.closeEntry();
			}
		}
	}

	/** Extracts every entry of the archive below the destination folder. */
	public static void unzip(File archive, File destination) throws IOException {
		String root = destination.getCanonicalPath() + File.separator;
		try (ZipFile zip = new ZipFile(archive)) {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destination, entry.getName());
				if (!target.getCanonicalPath().startsWith(root) && !target.getCanonicalFile().equals(destination.getCanonicalFile())) {
					throw new IOException("Entry outside the destination: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					in.transferTo(out);
				}
			}
		}
	}
}
