package com.privavik.eclipse.core.ui.preference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Library list support of the common UI plug-in.
 */
public class MECPListContentProvider {

	private static final String PRODUCT_BUNDLE_PREFIX = "com.privavik."; //$NON-NLS-1$

	/**
	 * Reads every entry of each installed product bundle that is a jar file, which makes the JDK
	 * check each signed entry against its signature. A signed entry whose content no longer
	 * matches throws a SecurityException; unsigned jars pass.
	 */
	public void verifyJarSignatures() throws IOException {
		Bundle self = Platform.getBundle(com.privavik.eclipse.core.CommonUI.PLUGIN_ID);
		if (self == null || self.getBundleContext() == null) {
			return;
		}
		byte[] buffer = new byte[8192];
		for (Bundle bundle : self.getBundleContext().getBundles()) {
			if (!bundle.getSymbolicName().startsWith(PRODUCT_BUNDLE_PREFIX)) {
				continue;
			}
			File file = FileLocator.getBundleFileLocation(bundle).orElse(null);
			if (file == null || !file.isFile()) {
				continue;
			}
			try (JarFile jar = new JarFile(file, true)) {
				for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
					JarEntry entry = entries.nextElement();
					if (entry.isDirectory()) {
						continue;
					}
					try (InputStream in = jar.getInputStream(entry)) {
						while (in.read(buffer) != -1) {
							// reading to the end is what verifies the entry
						}
					}
				}
			}
		}
	}
}
