/*
 * Stand-in for LSP4E's org.eclipse.lsp4e.ui.LSPImages (LSP4E is not served by Maven Central): the
 * images the project's parts name by key, loaded from this bundle's icons/ folder (blank
 * placeholders) into the plug-in's image registry.
 */
package org.eclipse.lsp4e.ui;

import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.lsp4e.LanguageServerPlugin;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public final class LSPImages {

	private static final Map<String, String> PATHS = Map.of( //
			"IMG_CALLERS_CO", "icons/callers_co.png", //$NON-NLS-1$ //$NON-NLS-2$
			"IMG_CALLEES_CO", "icons/callees_co.png", //$NON-NLS-1$ //$NON-NLS-2$
			"IMG_REFRESH_CO", "icons/refresh_co.png", //$NON-NLS-1$ //$NON-NLS-2$
			"IMG_METOHD", "icons/method.png", //$NON-NLS-1$ //$NON-NLS-2$
			"IMG_CONSTRUCTOR", "icons/constructor.png", //$NON-NLS-1$ //$NON-NLS-2$
			"IMG_CLASS", "icons/class.png", //$NON-NLS-1$ //$NON-NLS-2$
			"IMG_INTERFACE", "icons/interface.png", //$NON-NLS-1$ //$NON-NLS-2$
			"IMG_ENUM", "icons/enum.png"); //$NON-NLS-1$ //$NON-NLS-2$

	private LSPImages() {
	}

	/** The descriptor of a known key, else null. */
	public static ImageDescriptor getImageDescriptor(String key) {
		ImageRegistry registry = registry();
		return registry == null ? null : registry.getDescriptor(key);
	}

	/** The image of a known key, else null; the registry owns and disposes it. */
	public static Image getImage(String key) {
		ImageRegistry registry = registry();
		return registry == null ? null : registry.get(key);
	}

	private static synchronized ImageRegistry registry() {
		LanguageServerPlugin plugin = LanguageServerPlugin.getDefault();
		if (plugin == null) {
			return null;
		}
		ImageRegistry registry = plugin.getImageRegistry();
		if (registry.getDescriptor("IMG_METOHD") == null) { //$NON-NLS-1$
			PATHS.forEach((key, path) -> registry.put(key,
					AbstractUIPlugin.imageDescriptorFromPlugin(LanguageServerPlugin.PLUGIN_ID, path)));
		}
		return registry;
	}
}
