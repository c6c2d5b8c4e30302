/*
 * Keeps a static registry that maps model provider type strings to UI providers. The registry is
 * filled once, when the class is initialized, from the "modelUIProviders" extension point. Each
 * lookup finds the provider through the element's model root and model provider type. If no
 * provider is registered, it returns null, returns false or does nothing.
 */
package com.privavik.eclipse.rest.ui.model;

import com.privavik.eclipse.patches.InitException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.rest.RestCorePlugin;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.ui.IRestModelUIProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;

public class RestUIModelManager {
	private static final String EXT_MODEL_UI_PROVIDERS = "modelUIProviders";
	private static final String EL_MODEL_UI_PROVIDER = "model-ui-provider";
	private static final String ATTR_CLASS = "class";
	private static final String ATTR_TYPE = "type";

	/**
	 * Keyed by the type attribute; a later contribution with the same type replaces the earlier
	 * one.
	 */
	private static Map<String, IRestModelUIProvider> providers = new HashMap<String, IRestModelUIProvider>();

	static {
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.privavik.eclipse.rest.ui", EXT_MODEL_UI_PROVIDERS);
		for (IConfigurationElement el : extensionPoint.getConfigurationElements()) {
			// Configuration elements with other names are ignored.
			if (el.getName().equals(EL_MODEL_UI_PROVIDER)) {
				try {
					// A contribution without a type is reported and skipped. A class that fails to
					// instantiate is logged and skipped, so the remaining providers still load.
					if (Util.isNullOrEmpty(el.getAttribute(ATTR_TYPE))) {
						InitException.reportMissingAttribute(el, ATTR_TYPE);
					} else {
						IRestModelUIProvider provider = (IRestModelUIProvider) el.createExecutableExtension(ATTR_CLASS);
						providers.put(el.getAttribute(ATTR_TYPE), provider);
					}
				} catch (CoreException e) {
					RestCorePlugin.getDefault().log(e);
				}
			}
		}
	}

	/**
	 * Returns null when no provider is registered for the element's type, or whatever the provider
	 * itself returns.
	 */
	public static Image getIcon(IRestModelElement element) {
		IRestModelUIProvider provider = providers.get(element.getModelRoot().getModelProvider().getType());
		if (provider != null)
			return provider.getIcon(element);

		return null;
	}

	public static boolean canOpenSource(IRestModelElement element) {
		IRestModelUIProvider provider = providers.get(element.getModelRoot().getModelProvider().getType());
		if (provider != null)
			return provider.canOpenSource(element);

		return false;
	}

	public static void openSource(IRestModelElement element) {
		IRestModelUIProvider provider = providers.get(element.getModelRoot().getModelProvider().getType());
		if (provider != null) {
			provider.openSource(element);
		}
	}

	/**
	 * Looks up the provider directly by type string, for callers that have no model element.
	 */
	public static Image getTypeIcon(String modelProviderType) {
		IRestModelUIProvider provider = providers.get(modelProviderType);
		if (provider != null)
			return provider.getTypeIcon();

		return null;
	}
}
