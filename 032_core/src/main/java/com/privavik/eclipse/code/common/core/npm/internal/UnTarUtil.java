/*
 * Extracts a gzip-compressed tar file into a destination folder. An optional leading prefix is
 * removed from each entry name, and any entry whose canonical path would fall outside the folder
 * is refused. Directory entries are created; file entries are streamed out in BUFFER-sized chunks.
 * Every IOException, including a refused entry, is rethrown as PrivavikCoreException.
 */
package com.privavik.eclipse.code.common.core.npm.internal;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class UnTarUtil {

	/**
	 * Sets both the read chunk size and the output buffer size.
	 */
	final static int BUFFER = 2048;

	public static void unTar(String fileName, String srcFolderPath,
			String destFolderPath) throws PrivavikCoreException {
		File destFolder = new File(destFolderPath);
		try (FileInputStream fin = new FileInputStream(fileName);
				BufferedInputStream in = new BufferedInputStream(fin);
				GzipCompressorInputStream gzIn = new GzipCompressorInputStream(
						in);
				TarArchiveInputStream tarIn = new TarArchiveInputStream(gzIn);) {
			TarArchiveEntry entry = null;
			while ((entry = tarIn.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					File dir = resolveEntry(destFolder,
							getDestName(entry.getName(), srcFolderPath));
					dir.mkdirs();
				} else {
					int count;
					byte data[] = new byte[BUFFER];
					File dest = resolveEntry(destFolder,
							getDestName(entry.getName(), srcFolderPath));
					// Parents are created here because a file entry may come before, or without,
					// an entry for its directory.
					dest.getParentFile().mkdirs();
					try (FileOutputStream fos = new FileOutputStream(dest);
							BufferedOutputStream destBuffer = new BufferedOutputStream(
									fos, BUFFER);) {
						// read returns -1 at the end of the current entry, so this loop copies
						// that entry only.
						while ((count = tarIn.read(data, 0, BUFFER)) != -1) {
							destBuffer.write(data, 0, count);
						}
					} catch (IOException e) {
						throw new PrivavikCoreException(
								CodeCommonCore.getDefault(), e);
					}
				}
			}
		} catch (IOException e) {
			throw new PrivavikCoreException(CodeCommonCore.getDefault(), e);
		}
	}

	/**
	 * Compares canonical paths. The separator is added to the prefix so that a sibling such as
	 * /dest/npm2 does not pass as inside /dest/npm. For example, with base /tmp/npm/6.4.1, the
	 * entry "../x" resolves to /tmp/npm/x and throws.
	 */
	private static File resolveEntry(File destFolder, String name)
			throws IOException {
		File dest = new File(destFolder, name);
		String base = destFolder.getCanonicalPath();
		String path = dest.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base
				: base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException(
					"Archive entry is outside of the target folder: " + name);
		}
		return dest;
	}

	/**
	 * This is a plain prefix match. With the prefix "package", "package/lib/a.js" becomes
	 * "/lib/a.js". Names that lack the prefix, or any name when the prefix is null, are returned
	 * unchanged.
	 */
	private static String getDestName(String name, String srcFolderPath) {
		if (srcFolderPath != null && name.startsWith(srcFolderPath)) {
			name = name.substring(srcFolderPath.length());
		}
		return name;
	}
}
