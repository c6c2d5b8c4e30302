/*
 * Installs requested npm versions, each into its own folder under an npm directory in the terminal
 * storage location. install returns a folder that find already accepts. Otherwise it hands
 * download-and-extract work to the inherited runOrJoinInstall. That work fetches the registry
 * tarball, unpacks its package folder into the version folder, deletes the archive and copies npm
 * launcher scripts from the bundle into bin. A version counts as installed only when its folder
 * holds both package.json and bin.
 */
package com.privavik.eclipse.code.common.core.npm;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.npm.internal.UnTarUtil;
import com.privavik.eclipse.code.common.core.util.AbstractInstaller;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class NPMInstaller extends AbstractInstaller {

	public final static String BIN_FOLDER = "bin";

	private static final String	CONFIG_FILE_NAME          = "package.json";
	/**
	 * The version fills the %s, so "6.4.1" gives the tarball npm-6.4.1.tgz on the npm registry.
	 */
	private static final String	VERSION_PATTERN           = "https://registry.npmjs.org/npm/-/npm-%s.tgz";
	private static NPMInstaller					instance      = null;

	public synchronized static NPMInstaller getInstance() {
		if (instance == null) {
			instance = new NPMInstaller();
		}
		return instance;
	}

	private File	npmFolder	= null;
	private File	cacheFolder	= null;

	private NPMInstaller() {
		npmFolder = new File(CodeCore.getTerminalStorageLocation(), "npm");
		cacheFolder = new File(npmFolder, "cache");
	}

	/**
	 * Returns the absolute folder path only when the folder, its package.json and its bin all
	 * exist; otherwise it returns null.
	 */
	public String find(String version) throws PrivavikCoreException {
		File destFolder = new File(npmFolder, version);
		if (destFolder.exists()
				&& new File(destFolder, CONFIG_FILE_NAME).exists()
				&& new File(destFolder, BIN_FOLDER).exists()) {
			return destFolder.getAbsolutePath();
		}
		return null;
	}

	public String install(final String version, IProgressMonitor monitor)
			throws PrivavikCoreException {
		String destPath = find(version);
		if (destPath != null) {
			return destPath;
		}

		// The returned path is this folder, the same one that find checks.
		final File destFolder = new File(npmFolder, version);
		runOrJoinInstall(version, "NPM " + version + " download & extract",
				new InstallWork() {

					@Override
					public void perform(IProgressMonitor monitor)
							throws PrivavikCoreException {
						// Checked again inside the work, so a folder that became complete after
						// the first check is not downloaded again.
						if (find(version) != null) {
							return;
						}

						String downloadUrl = String
								.format(VERSION_PATTERN, version);
						File archiveFile = null;
						try {
							archiveFile = downloadArchive(monitor, downloadUrl);
						} catch (Exception e) {
							throw new PrivavikCoreException(
									"Download of NPM " + version + " failed ",
									CodeCommonCore.getDefault(), e);
						}

						monitor.setTaskName("Extracting NPM archive");
						// The "package" prefix is removed from entry names, so
						// package/bin/npm-cli.js lands at destFolder/bin/npm-cli.js.
						UnTarUtil.unTar(archiveFile.getAbsolutePath(),
								"package", destFolder.getAbsolutePath());
						// The archive is removed once extracted; the result of delete is not
						// checked.
						archiveFile.delete();
						try {
							copyLauncher(destFolder);
						} catch (IOException e) {
							throw new PrivavikCoreException(
									CodeCommonCore.getDefault(), e);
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
	 * bin is created if missing. Any old launcher is deleted before each copy. Only the Unix
	 * script is marked executable; npm.cmd is copied as is.
	 */
	private static void copyLauncher(File destFolder) throws IOException {
		File binParentFolder = new File(destFolder, BIN_FOLDER);
		binParentFolder.mkdirs();
		URL resUrl = CodeCommonCore.getDefault().getBundle()
				.getResource("npm/npm");
		File destFile = new File(binParentFolder, "npm");
		destFile.delete();
		FileUtils.copyURLToFile(resUrl, destFile);
		destFile.setExecutable(true);
		resUrl = CodeCommonCore.getDefault().getBundle()
				.getResource("npm/npm.cmd");
		destFile = new File(binParentFolder, "npm.cmd");
		destFile.delete();
		FileUtils.copyURLToFile(resUrl, destFile);
	}
	
	/**
	 * Applies the same three-part existence test as find, but answers with a boolean.
	 */
	public boolean isLocalNPMInstalled(String version) {
		File destFolder = new File(npmFolder, version);
		if (destFolder.exists()
				&& new File(destFolder, CONFIG_FILE_NAME).exists()
				&& new File(destFolder, BIN_FOLDER).exists()) {
			return true;
		}
		return false;
	}
}
