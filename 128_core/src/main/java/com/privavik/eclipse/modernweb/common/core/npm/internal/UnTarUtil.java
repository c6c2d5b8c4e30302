/*
 * Extracts a gzip-compressed tar archive into a destination folder, optionally stripping a leading
 * path prefix from each entry name. unTar reads the file through buffered, gzip and tar streams.
 * It maps each entry name through getDestName and then resolveEntry, and either creates a
 * directory or copies the entry's bytes into a new file. Any I/O failure, including an entry that
 * resolves outside the destination, is wrapped in a PrivavikCoreException.
 */
package com.privavik.eclipse.modernweb.common.core.npm.internal;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;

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
	 * Chunk size used both for the read buffer and for the buffered file output.
	 */
	static final int BUFFER = 2048;
	
	public static void unTar(String fileName, String srcFolderPath, String destFolderPath) throws PrivavikCoreException {

		File destFolder = new File(destFolderPath);
		// untar the file
		try {
			try (FileInputStream is = new FileInputStream(fileName);
					BufferedInputStream in=new BufferedInputStream(is);
					GzipCompressorInputStream gzIn = new GzipCompressorInputStream(in)) {

				try (TarArchiveInputStream tarIn = new TarArchiveInputStream(gzIn)){
					TarArchiveEntry entry = null;
					/** if the entry in the tar is a directory, it needs to be created, only files can be extracted */
					while ((entry = tarIn.getNextEntry()) != null) {
						if (entry.isDirectory()) {
							// Directory entries carry no data, so they are only created; mkdirs
							// returns false for a folder that already exists, and that result is
							// ignored.
							File dir = resolveEntry(destFolder, getDestName(entry.getName(), srcFolderPath));
							dir.mkdirs();
							continue;
						}
						int count;
						byte data[] = new byte[BUFFER];
		
						File dest = resolveEntry(destFolder, getDestName(entry.getName(), srcFolderPath));
						// Parent folders are created here because the archive need not hold a
						// directory entry before, or at all, for a file's folder.
						if(!dest.getParentFile().exists()) {
							dest.getParentFile().mkdirs();
						}
		
						try (FileOutputStream fos = new FileOutputStream(dest);
								BufferedOutputStream dest1 = new BufferedOutputStream(fos, BUFFER);){
							// TarArchiveInputStream.read returns -1 at the end of the current
							// entry, not of the whole archive, so this loop copies exactly one
							// entry.
							while ((count = tarIn.read(data, 0, BUFFER)) != -1) {
								dest1.write(data, 0, count);
							}
						} catch (IOException e) {
							throw new PrivavikCoreException(ModernWebCorePlugin.getDefault(), e);
						}
					}
				}
				
			}
		} catch (IOException e) {
			throw new PrivavikCoreException(ModernWebCorePlugin.getDefault(), e);
		}
	}
	
	/**
	 * Canonicalizes both the target and the destination folder, which resolves .. segments, and
	 * throws if the target is neither the folder itself nor below it. A separator is appended to
	 * the base before the prefix test so that a sibling such as /out2 does not pass as being under
	 * /out.
	 */
	private static File resolveEntry(File destFolder, String name) throws IOException {
		File target = new File(destFolder, name);
		String base = new File(destFolder, "").getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Archive entry is outside of the target folder: " + name);
		}
		return target;
	}
	
	/**
	 * Strips srcFolderPath from the front of an entry name, so package/lib/a.js with srcFolderPath
	 * package/ becomes lib/a.js; a null prefix, or a name that does not start with it, is returned
	 * unchanged.
	 */
	private static String getDestName(String name,String srcFolderPath) {
		if(srcFolderPath != null && name.startsWith(srcFolderPath)) {
			//just remove the folder path
			name = name.substring(srcFolderPath.length());
		}
		return name;
	}

}
