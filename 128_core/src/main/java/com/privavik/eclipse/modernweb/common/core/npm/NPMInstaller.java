/*
 * Downloads a requested npm version as a tarball from the npm registry, unpacks it into its own
 * folder under the plug-in storage, and adds npm and npm.cmd launchers to that folder's bin
 * directory. One lazily created instance holds the storage and cache folders. install asks find
 * for an existing copy first, and only then passes the download, extract and launcher copy to
 * runOrJoinInstall from AbstractInstaller.
 */
package com.privavik.eclipse.modernweb.common.core.npm;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.common.core.util.AbstractInstaller;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.npm.internal.UnTarUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class NPMInstaller extends AbstractInstaller {

	public static final String BIN_FOLDER = "bin";
	
	private final static String CONFIG_FILE_NAME = "package.json";

	private File npmFolder;

	private File cacheFolder;

	private static NPMInstaller instance;

	/**
	 * %s is filled with the requested version string to form the tarball address on the npm
	 * registry.
	 */
	private static final String VERSION_PATTERN = "https://registry.npmjs.org/npm/-/npm-%s.tgz";

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static NPMInstaller getInstance() {
		if (instance == null) {
			instance = new NPMInstaller();
		}
		return instance;
	}

	private NPMInstaller() {
		npmFolder = new File(ModernWebCorePlugin.getWebclipseStorage(), "npm");
		cacheFolder = new File(npmFolder, "cache");
	}

	/**
	 * Returns the version folder's absolute path only when the folder holds both package.json and
	 * a bin folder, otherwise null, so a partly present folder counts as not installed.
	 */
	public String find(String version) throws PrivavikCoreException {
		File destFolder = new File(npmFolder, version);
		if (destFolder.exists()) {
			if (new File(destFolder, CONFIG_FILE_NAME).exists()) {
				// bin directory is used for wrappers

				if (new File(destFolder, BIN_FOLDER).exists()) {
					return destFolder.getAbsolutePath();				
				}
			}
		}
		return null;
	}

	public String install(final String version, IProgressMonitor monitor) throws PrivavikCoreException {
		String destPath = find(version);
		if (destPath != null) {
			return destPath;
		}
		final File destFolder = new File(npmFolder, version);
		runOrJoinInstall(version, "NPM " + version + " download & extract", new InstallWork() {

			@Override
			public void perform(IProgressMonitor monitor) throws PrivavikCoreException {
				// Checked again because another install of the same version may have finished
				// between the check at the top of install and this work running.
				if (find(version) != null) {
					return;
				}
				String downloadUrl = String.format(VERSION_PATTERN, version);
				File archiveFile;
				try {
					archiveFile = downloadArchive(monitor, downloadUrl);
				} catch (Exception e) {
					throw new PrivavikCoreException("Download of NPM " + version + " failed ",
							ModernWebCorePlugin.getDefault(), e);
				}
				monitor.setTaskName("Extracting NPM archive");
				// npm registry tarballs keep their files under a top-level package folder, which
				// is the name passed here with the archive and destination paths.
				UnTarUtil.unTar(archiveFile.getAbsolutePath(), "package", destFolder.getAbsolutePath());
				archiveFile.delete();
				
				try {
					// Launchers are copied only after extraction, so they land beside whatever the
					// unpacked package put in bin.
					copyLauncher(destFolder);
				} catch (IOException e) {
					throw new PrivavikCoreException(ModernWebCorePlugin.getDefault(), e);
				}
			}
		}, monitor);
		return destFolder.getAbsolutePath();
	}

	@Override
	protected File getCacheFolder() {
		return cacheFolder;
	}

	@Override
	protected String getCancelMsg() {
		return "NPM downloading was canceled by user";
	}

	@Override
	protected String getDownloadMsg() {
		return "Downloading NPM archive";
	}

	/**
	 * Any existing launcher is deleted before each copy. The npm script is marked executable for
	 * Unix shells, while npm.cmd serves Windows and needs no flag.
	 */
	private static void copyLauncher(File destFolder) throws IOException {
		File binParentFolder = new File(destFolder, BIN_FOLDER);
		binParentFolder.mkdirs();

		URL resUrl = ModernWebCorePlugin.getDefault().getBundle().getResource("npm/npm");
		File destFile = new File(binParentFolder, "npm");
		destFile.delete();
		FileUtils.copyURLToFile(resUrl, destFile);
		destFile.setExecutable(true);

		resUrl = ModernWebCorePlugin.getDefault().getBundle().getResource("npm/npm.cmd");
		destFile = new File(binParentFolder, "npm.cmd");
		destFile.delete();
		FileUtils.copyURLToFile(resUrl, destFile);
	}

	/**
	 * Makes the same three checks as find, reported as a boolean instead of a path.
	 */
	public boolean isLocalNPMInstalled(String version) {
		File destFolder = new File(npmFolder, version);
		if (destFolder.exists()) {
			if (new File(destFolder, CONFIG_FILE_NAME).exists()) {
				// bin directory is used for wrappers
				if (new File(destFolder, BIN_FOLDER).exists()) {
					return true;
				}
			}
		}
		return false;
		
	}

}
