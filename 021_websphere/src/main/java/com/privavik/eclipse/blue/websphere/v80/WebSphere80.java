/*
 * Extends WebSphereServer so that the native-libs-location attribute is worked out from disk. It
 * picks a subfolder of <install>/lib/native/<first entry> that matches the bitness of the
 * runtime's JVM. Every other attribute comes from the base class.
 */
package com.privavik.eclipse.blue.websphere.v80;

import com.privavik.eclipse.blue.websphere.WebSphereServer;
import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.runtime.wtp.PrivavikRuntimeDelegate;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WebSphere80 extends WebSphereServer {
	
	@Override
	public String getServerAttribute(String attr) {
		if (attr.equals(IWebSphere80Constants.ATTR_NATIVE_LIBRARY_PATH)) {
			return getNativeLibsPath();
		} else
			return super.getServerAttribute(attr);
	}

	private String getNativeLibsPath() {
		String rootDir = getServerAttribute("server-location");
		PrivavikRuntimeDelegate runtime = getPrivavikRuntime();
		if (runtime == null)
			return null;
		String jvmArch = JavaVMUtility.getJVMArch(runtime.getVMInstall(), null);
		// Any answer other than exactly "32", including null, counts as 64-bit.
		boolean is64 = !"32".equals(jvmArch);
		IPath nativeFolderPath = new Path(rootDir).append("lib").append("native");
		File nativeFolder = nativeFolderPath.toFile();
		// listFiles returns null when the path is not a readable directory, so a missing
		// lib/native gives a null attribute rather than an exception.
		File nativeSubFolders[] = nativeFolder.listFiles();
		if (nativeSubFolders == null || nativeSubFolders.length == 0)
			return null;
		// Only the first entry is used. listFiles does not guarantee any order, so when there are
		// several entries the choice depends on the file system.
		File nativeSubfolder = nativeSubFolders[0];
		String archDirs[] = nativeSubfolder.list();
		if (archDirs == null || archDirs.length == 0)
			return null;
		String foundArchDirName = null;
		for (String archdir : archDirs) {
			// Example: with entries win32 and win64, a 64-bit JVM gets win64, while a 32-bit JVM
			// matches i386 through "i" plus "86".
			if (is64 && archdir.contains("64")) {
				foundArchDirName = archdir;
				break;
			}
			else if(!is64 && (archdir.contains("32") || (archdir.contains("i") && archdir.contains("86")))) {
				foundArchDirName = archdir;
				break;
			}
		}
		// When nothing matches, the first architecture entry is used rather than returning null.
		if (foundArchDirName == null)
			foundArchDirName = archDirs[0];
		return nativeSubfolder + File.separator + foundArchDirName;
	}
}
