package com.privavik.eclipse.modernweb.common.core.nodejs;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.common.core.util.AbstractInstaller;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.nodejs.internal.NodeVersionUtil;
import com.privavik.eclipse.modernweb.common.core.nodejs.internal.NodejsInstall;
import com.privavik.eclipse.code.common.core.node.internal.ZipUtils;
import com.privavik.eclipse.modernweb.common.core.npm.internal.UnTarUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Downloads Node.js archives into the nodejs/<version> folder under the storage folder and
 * registers them with the install manager. Only one instance exists.
 */
public class NodeInstaller extends AbstractInstaller {
	private static final String TAR_GZ_EXT = "tar.gz";
	private static final String ZIP_EXT = "zip";
	// arguments: version, OS, architecture, archive extension
	private static final String VERSION_PATTERN = "https://nodejs.org/dist/v%1$s/node-v%1$s-%2$s-%3$s.%4$s";
	
	private static NodeInstaller instance;

	public static synchronized NodeInstaller getInstance() {
		if (instance == null) {
			instance = new NodeInstaller();
		}
		return instance;
	}
	
	private File nodeFolder;
	
	private NodeInstaller() {
		nodeFolder = new File(ModernWebCorePlugin.getWebclipseStorage(),"nodejs");
	}
	
	/**
	 * Returns the registered install if its executable exists on disk. A registration whose
	 * executable is missing is removed and its folder deleted, then null is returned. An
	 * unregistered executable is registered. Returns null when no executable exists.
	 */
	public INodejsInstall find(String version) throws PrivavikCoreException {
		File destFolder = new File(nodeFolder, version);
		File executable = new File(destFolder,getExecutableName());
		String id = NodeVersionUtil.getIdForVersion(version);
		INodejsInstallManager manager = NodejsInstallManager.getInstance();
		INodejsInstall nodeInstall = manager.findNodejsInstall(id);
		if (nodeInstall != null) {
			// make sure executable exists
			if (executable.exists()) {
				// Extraction may not keep the executable bit, so restore it before returning.
				if (!executable.canExecute()) { //ensure it's executable
					executable.setExecutable(true);
				}
				return nodeInstall;
			}
			else {
				// it's not really there, clean up
				manager.removeNodeJSInstall(id);
				try {
					FileUtils.deleteDirectory(destFolder);
				} catch (IOException e) {
					ModernWebCorePlugin.getDefault().log(e);
				}
			}
		}
		if (!executable.exists()) {
			return null;
		}
		
		// The executable exists without a registration, so it is registered.
		nodeInstall = new NodejsInstall(id,"Node " + version, executable.getAbsolutePath(),false); //$NON-NLS-1$
		manager.addNodeJSInstall(nodeInstall);
		return nodeInstall;
	}
	
	public INodejsInstall install(final String version, IProgressMonitor monitor)
			throws PrivavikCoreException {
		INodejsInstall exInstall = find(version);
		if (exInstall != null) {
			return exInstall;
		}

		final INodejsInstallManager manager = NodejsInstallManager.getInstance();
		final String id = NodeVersionUtil.getIdForVersion(version);
		runOrJoinInstall(version, "Node "+ version+ " download & extract", new InstallWork() {
			public void perform(IProgressMonitor monitor) throws PrivavikCoreException {
				// Checked again inside the work because another caller may have installed this
				// version after the first find.
				if (find(version) != null) {
					return;
				}
				
				File destFolder = new File(nodeFolder, version);
				File executable = new File(destFolder,getExecutableName());
				String downloadUrl = String.format(VERSION_PATTERN, version, getOSStr(), getArchStr(), getArchiveExt());
				File archiveFile;
				try {
					archiveFile = downloadArchive(monitor, downloadUrl);
				}
				catch (Exception e) {
					throw new PrivavikCoreException("Download of Node "+version+" failed ", ModernWebCorePlugin.getDefault(), e);
				}
				monitor.setTaskName("Extracting Node archive");
				if (archiveFile.getName().endsWith(ZIP_EXT)) {
					try {
						ZipUtils.extract(archiveFile, destFolder, removeExt(getFileName(downloadUrl)));
					} catch (IOException e) {
						throw new PrivavikCoreException(ModernWebCorePlugin.getDefault(), e);
					}
				}
				else {
					UnTarUtil.unTar(archiveFile.getAbsolutePath(),removeExt(getFileName(downloadUrl)), destFolder.getAbsolutePath());
				}
				// remove archive file to reduce disk usage
				archiveFile.delete();
				
				// mark file as executable
				executable.setExecutable(true);
				
				// register install with Webclipse
				INodejsInstall nodeInstall = new NodejsInstall(id,"Node " + version, executable.getAbsolutePath(),false); //$NON-NLS-1$
				manager.addNodeJSInstall(nodeInstall);
			}
		}, monitor);
		
		// Read back from the manager because the install work itself returns nothing.
		return manager.findNodejsInstall(id);
	}

	private String getExecutableName() {
		if (PlatformUtil.isWindowsPlatform()) {
			return "node.exe";
		}
		return "bin/node"; // windows doesn't have bin dir, it's in the root
	}

	/**
	 * Cuts at the first dot after the last dash, so the dots in the version survive:
	 * "node-v8.9.4-linux-x64.tar.gz" becomes "node-v8.9.4-linux-x64". Names without such a dash,
	 * or with it at index 0, come back unchanged.
	 */
	private String removeExt(String fileName) {
		int dashIdx = fileName.lastIndexOf('-');
		if (dashIdx > 0) {
			int dotIdx = fileName.indexOf('.', dashIdx);
			if (dotIdx > 0) {
				return fileName.substring(0, dotIdx);
			}
		}
		return fileName; // no luck, just return original
	}

	private String getArchiveExt() {
		if (PlatformUtil.isWindowsPlatform()) {
			return ZIP_EXT;
		}
		else {
			return TAR_GZ_EXT;
		}
	}

	private String getArchStr() {
		String arch = Platform.getOSArch();
		// aarch64 maps to arm64; any other architecture name ending in 64, such as x86_64, maps
		// to x64. Other names pass through unchanged.
		if (Platform.ARCH_AARCH64.equals(arch)) {
			return "arm64";
		}
		if (arch.endsWith("64")) {
			return "x64";
		}
		return arch;
	}

	/**
	 * Maps Eclipse OS names to those used in Node.js archive names. Other names, such as linux,
	 * pass through unchanged.
	 */
	private String getOSStr() {
		String os = Platform.getOS();
		if ("win32".equals(os)) {
			return "win";
		}
		else if ("macosx".equals(os)) {
			return "darwin";
		}
		return os; // use as is
	}

	protected String getCancelMsg() {
		return "Node.js download cancelled";
	}
	
	protected String getDownloadMsg() {
		return "Downloading Node.js archive";
	}
}
