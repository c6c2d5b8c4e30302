package com.privavik.eclipse.code.common.core.node;

import com.privavik.eclipse.code.common.core.node.internal.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * A Node.js install that a plug-in contributes (TernNodejsInstallManager.EXTENSION_POINT): id,
 * name, the executable's path below BASE_DIR and the bundle zip that holds it. The zip is
 * extracted into BASE_DIR on first use. The "node-native" install stands for the system's node.
 */
public class TernNodejsInstall {

	private static final File BASE_DIR = new File(System.getProperty("user.home"), ".webclipse/nodejs");
	private static final String NODE_NATIVE = "node-native";

	private final String id;
	private final String name;
	private File path;

	public TernNodejsInstall(IConfigurationElement element) throws IOException {
		this.id = element.getAttribute("id");
		this.name = element.getAttribute("name");
		String relPath = element.getAttribute("path");
		if (relPath != null && relPath.length() > 0) {
			this.path = new File(BASE_DIR, relPath);
			if (!this.path.exists()) {
				String zip = element.getAttribute("zip");
				URL zipFile = FileLocator.find(Platform.getBundle(element.getNamespaceIdentifier()), new Path(zip), null);
				if (zipFile == null) {
					throw new IOException("Missing " + zip + " in " + element.getNamespaceIdentifier());
				}
				try (InputStream is = zipFile.openStream()) {
					ZipUtils.extract(is, BASE_DIR, "");
				}
			}
			if (this.path.exists() && !this.path.canExecute()) {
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
		return NODE_NATIVE.equals(id);
	}
}
