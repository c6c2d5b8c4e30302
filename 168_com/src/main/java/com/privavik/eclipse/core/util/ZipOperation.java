package com.privavik.eclipse.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Builds a zip archive from a set of file to path mappings. The archive is
 * first written to a temporary file which then replaces the destination.
 * An operation can be executed only once.
 */
public class ZipOperation {
	private Map<File, IPath> fileMap = new HashMap<File, IPath>();
	private File destination;
	private ZipOutputStream zip;
	private boolean executed = false;
	private Set<String> zipEntries = new HashSet<String>();

	/**
	 * Create a new zip creation operation. The archive will be created in the location
	 * specified. If the location specifies an existing file the content will be replaced.
	 * 
	 * @param destination file of the resulting archive
	 */
	public ZipOperation(File destination) {
		this.destination = destination;
	}
	
	/**
	 * Adds an entry to the resultant zip file. Every entry path is zipped at most once. If the
	 * file is a folder then the structure under the folder will be scanned and added as well.
	 * 
	 * @param file folder or file to be added. If folder is provided all the contents of that
	 * folder will be added to the location within the ZIP relative to the folder itself
	 * @param location location within the zipped file system. E.g. "/some/dir/"
	 * @return this object for proper chaining
	 */
	public ZipOperation addMapping(File file, String location) {
		checkExecuted();
		fileMap.put(file, new Path(location));
		return this;
	}
	
	/**
	 * Performs the zipping operation of the previously configured setup
	 * @throws IOException 
	 */
	public void execute() throws IOException {
		checkExecuted();
		
		executed = true;
		
		File temp = File.createTempFile(destination.getName(), null, destination.getParentFile());
		boolean done = false;
		try {
			FileOutputStream fos = new FileOutputStream(temp, false);
			zip = new ZipOutputStream(fos);
			
			try {
				for (Map.Entry<File, IPath> entry : fileMap.entrySet()) {
					scan(entry.getKey(), entry.getValue());
				}
				
			} finally {
				zip.close();
			}
			done = true;
		} finally {
			if (!done) {
				temp.delete();
			}
		}
		
		if (destination.exists()) {
			if (!destination.delete()) {
				throw new IOException(MessageFormat.format("Cannot replace file {0} with new zipped contents located under {1}", destination, temp));
			}
		}
		
		if (!temp.renameTo(destination)) {
			throw new IOException(MessageFormat.format("Cannot rename file {0} with new zipped contents located to {1}", temp, destination));
		}
		
	}

	private void checkExecuted() {
		if (executed) {
			throw new IllegalStateException("Zip operation has been executed");
		}
	}
	
	/**
	 * Adds a file or folder to the archive, recursing into folder contents
	 * @param file file or folder to add
	 * @param location path of the entry within the archive
	 * @throws IOException 
	 */
	private void scan(File file, IPath location) throws IOException {
		addZipEntry(file, location);
		
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (!(files == null)) {
				for (File child : files) {
					scan(child, location.append(child.getName()));
				}
			}
		}
	}
	
	/**
	 * Adds zip entry using the correct settings
	 * @param file file or folder to add
	 * @param entryPath path of the entry within the archive
	 * @throws IOException
	 */
	private void addZipEntry(File file, IPath entryPath) throws IOException {
		boolean isFolder = false;

		if (file.isDirectory()) {
			isFolder = true;
			if (!entryPath.hasTrailingSeparator()) {
				entryPath = entryPath.addTrailingSeparator();
			}
		} 

		String path = entryPath.toString();
		if (zipEntries.contains(path)) {
			// Skip entries that were already added
			return;
		}
		
		zipEntries.add(path);
		
		ZipEntry entry = new ZipEntry(path);
		zip.putNextEntry(entry);
		if (!isFolder) {
			// Copy the file contents
			InputStream is = null;
			try {
				if (file == null || !file.exists()) {
					String name = file.getAbsolutePath();
					throw new IOException(MessageFormat.format("Cannot find the file {0} in the file system. Make sure the file exists and try zipping again", name));
				}
				is = new FileInputStream(file);
				IOUtils.copy(is, zip);
			} finally {
				if (is != null) {
					is.close();	
				}
			}
		}
		zip.closeEntry();
	}
}
