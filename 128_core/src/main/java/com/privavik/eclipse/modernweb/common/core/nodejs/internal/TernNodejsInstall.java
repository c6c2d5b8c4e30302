/*
 * Describes one Node.js install declared by an extension element, taking its id, name and relative
 * path from the element's attributes. When a path is given, the executable lives under a fixed
 * folder in the user's home directory. If it is missing, the zip named by the element is unpacked
 * there from the declaring bundle and the file is made executable. An install whose id equals the
 * native marker reports itself as native.
 */
package com.privavik.eclipse.modernweb.common.core.nodejs.internal;

import com.privavik.eclipse.code.common.core.node.internal.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class TernNodejsInstall {

	private static final File BASE_DIR = new File(System.getProperty("user.home"), ".webclipse/nodejs");
	
	private final String id;
	private final String name;
	private File path;
	
	private static final String NODE_NATIVE="node-native";
	
	public TernNodejsInstall(IConfigurationElement element) throws IOException {
		this.id = element.getAttribute("id");
		this.name = element.getAttribute("name");
		String pluginId = element.getNamespaceIdentifier();
		String path = element.getAttribute("path");
		// Without a path attribute the path stays null and nothing is extracted.
		if(path != null && path.length() > 0) {
			this.path = new File(BASE_DIR, path);
			if(!this.path.exists()) {
				String zip = element.getAttribute("zip");
				URL zipFile = FileLocator.find(Platform.getBundle(pluginId), new Path(zip), null);
				try(InputStream is = zipFile.openStream()) {
					ZipUtils.extract(is, BASE_DIR, "");
					if(this.path.exists()) {
						this.path.setExecutable(true);
					}
				}
			} else if(!this.path.canExecute()) {
				this.path.setExecutable(true);
			}
		}
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public File getPath() {
		return path;
	}
	
	public boolean isNative() {
		return NODE_NATIVE.equals(getId());
	}
	
}
