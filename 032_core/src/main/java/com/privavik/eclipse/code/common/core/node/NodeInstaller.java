package com.privavik.eclipse.code.common.core.node;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.node.internal.ZipUtils;
import com.privavik.eclipse.code.common.core.npm.internal.UnTarUtil;
import com.privavik.eclipse.code.common.core.util.AbstractInstaller;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Nodejs installer utility
 * 
 *
 */
public class NodeInstaller extends AbstractInstaller{

	private final static String TAR_GZ_EXT = "tar.gz";
	private final static String ZIP_EXT = "zip";
	/**
	 * Arguments are version, OS, architecture and extension. Version 8.9.4 on 64-bit Linux yields
	 * the file node-v8.9.4-linux-x64.tar.gz.
	 */
	private final static String VERSION_PATTERN = "https://nodejs.org/dist/v%1$s/node-v%1$s-%2$s-%3$s.%4$s";


	private static NodeInstaller instance;

	/**
	 * Each version is extracted into its own subfolder, named after the version.
	 */
	private File nodeFolder;

	public static synchronized NodeInstaller getInstance() {
		if (instance == null) {
			instance = new NodeInstaller();
		}

		return instance;
	}

	private NodeInstaller() {
		nodeFolder = new File(CodeCore.getTerminalStorageLocation(), "nodejs");
	}

	/**
	 * Attempts to find given nodejs version based on already downloaded archive.
	 * 
	 * @param version Nodejs version to find
	 * @return INodejsInstall object to work with
	 * @throws PrivavikCoreException 
	 */
	public INodejsInstall find(String version) throws PrivavikCoreException {

		File destFolder = new File(nodeFolder, version);
		File executable = new File(destFolder, getExecutableName());

		String id = NodeVersionUtil.getIdForVersion(version);
		INodejsInstallManager manager =  NodejsInstallManager.getInstance();
		INodejsInstall install = manager.findNodejsInstall(id);
		 // A registered install is returned only while its executable still exists. Otherwise the
		 // registration and its folder are removed so the version can be installed again.
		 if (install != null) {
			 if(executable.exists()) {
				if (!executable.canExecute()) {
					// make node executable
					executable.setExecutable(true);
				}

				return install;
			 } else {
				 // we don't have the Node.js executable
				 manager.removeNodeJSInstall(id);
				 try {
					 // cleanup. remove folder and its contents if exists
					 FileUtils.deleteDirectory(destFolder);
				 } catch (IOException ioe) {
					 // just log error and proceed
					 CodeCommonCore.getDefault().log(ioe);
				 }
			 }
		 }

		 if (executable.exists()) {
			 // seems we already downloaded this before, so we have the executable on disk - register it as an install
			 install = new NodejsInstall(id, "Node " + version, executable.getAbsolutePath(), false);
			 manager.addNodeJSInstall(install);
			 return install;
		 }

		 return null;
	}

	/**
	 * Returns an existing install or downloads, extracts and registers one. The work runs through
	 * runOrJoinInstall, keyed by version.
	 */
	public INodejsInstall install(final String version, IProgressMonitor monitor) throws PrivavikCoreException {

		// check if we haven't installed it in previous steps
		INodejsInstall install = find(version);

		if (install != null) {
			// just return it
			return install;
		}

		final INodejsInstallManager manager =  NodejsInstallManager.getInstance();
		final String id = NodeVersionUtil.getIdForVersion(version);

		runOrJoinInstall(version,
			"Node " + version + " download & extract",
			new InstallWork() {
				@Override
				public void perform(IProgressMonitor monitor) throws PrivavikCoreException {

					// must check again for multithreaded access. this might have been downloaded by someone else already from other thread
					if (find(version) != null) { // found
						return;
					}

					File destFolder = new File(nodeFolder, version);
					File executable = new File(destFolder, getExecutableName());

					String downloadUrl = String.format(VERSION_PATTERN, version, getOSStr(), getArchStr(), getArchiveExt());
					File archiveFile;

					try {
						archiveFile = downloadArchive(monitor, downloadUrl);
					} catch (Exception e) {
						throw new PrivavikCoreException("Download of Node " + version + " failed ",CodeCommonCore.getDefault(), e);
					}

					monitor.setTaskName("Extracting Node archive");

					// Windows downloads a zip and other platforms a tar.gz, as chosen by
					// getArchiveExt.
					if (archiveFile.getName().endsWith(ZIP_EXT)) {
						try {
							// Both extractors get the archive name without its extension, e.g.
							// node-v8.9.4-win-x64.
							ZipUtils.extract(archiveFile, destFolder, removeExt(getFileName(downloadUrl)));
						} catch (IOException ioe) {
							throw new PrivavikCoreException(CodeCommonCore.getDefault(), ioe);
						}
					} else {
						UnTarUtil.unTar(archiveFile.getAbsolutePath(), removeExt(getFileName(downloadUrl)), destFolder.getAbsolutePath());
					}

					// clean archive
					archiveFile.delete();

					// set executable
					executable.setExecutable(true);

					// define into install
					INodejsInstall install = new NodejsInstall(id, "Node " + version, executable.getAbsolutePath(), false);
					manager.addNodeJSInstall(install);
				}
		}, monitor);

		// Read back from the manager, so the caller gets the registered install whether this
		// thread or another one installed it.
		return manager.findNodejsInstall(id);
	}

	/**
	 * Relative to the version folder. On Windows node.exe sits at the top level, elsewhere under
	 * bin.
	 */
	private String getExecutableName() {
		if (PlatformUtil.isWindowsPlatform()) {
			return "node.exe";
		}

		return "bin/node";
	}

	/**
	 * Cuts from the first dot after the last dash, so two-part extensions go too.
	 * node-v8.9.4-linux-x64.tar.gz becomes node-v8.9.4-linux-x64. Dots inside the version come
	 * before the last dash and are kept. A name with no dash, or no dot after it, is returned
	 * unchanged.
	 */
	private String removeExt(String fileName) {
		int dashIdx = fileName.lastIndexOf('-');
		if (dashIdx > 0) {
			int dotIdx = fileName.indexOf('.', dashIdx);
			if (dotIdx > 0) {
				return fileName.substring(0, dotIdx);
			}
		}

		return fileName;
	}

	private String getArchiveExt() {
		if (PlatformUtil.isWindowsPlatform()) {
			return ZIP_EXT;
		}

		return TAR_GZ_EXT;
	}

	/**
	 * aarch64 maps to arm64; any other architecture ending in 64 maps to x64, e.g. x86_64 becomes
	 * x64. Others pass through unchanged.
	 */
	private String getArchStr() {
		String arch = Platform.getOSArch();
		if (Platform.ARCH_AARCH64.equals(arch)) {
			arch = "arm64";
		} else if (arch.endsWith("64")) {
			arch = "x64";
		}

		return arch;
	}

	/**
	 * Maps Eclipse OS names to the names in the download file: win32 becomes win and macosx
	 * becomes darwin. Other names pass through as is.
	 */
	private String getOSStr() {
		String os = Platform.getOS();
		if ("win32".equals(os)) {
			return "win";
		} else if ("macosx".equals(os)) {
			return "darwin";
		}

		return os;
	}

	@Override
	protected String getCancelMsg() {
		return "Node.js download cancelled";
	}

	@Override
	protected String getDownloadMsg() {
		return "Downloading Node.js archive";
	}
}
