/*
 * Loads selector-keyed CSS replacement rules from the platform extension registry once, at
 * construction, and answers which rule applies to a selector. init collects the children of each
 * "css-replacements" element contributed to the theming core extension point. getReplacementFor
 * then returns the first rule in registry order whose selector is a substring of the one given.
 */
package com.privavik.eclipse.theming.ui.internal;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class CSSInterceptor {

	public class CSSReplacement {
		String selector;
		String key;
		String value;
	}

	/**
	 * Filled only by init; nothing shown changes it afterwards.
	 */
	List<CSSReplacement> replacements = new ArrayList<CSSReplacement>();

	public CSSInterceptor() {
		init();
	}

	private void init() {
		IConfigurationElement[] ces = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.privavik.eclipse.theming.core.extensions"); //$NON-NLS-1$
		for (IConfigurationElement next : ces) {
			if ("css-replacements".equals(next.getName()))
				for (IConfigurationElement nextTarget : next.getChildren())
					try {
						CSSReplacement r = new CSSReplacement();
						r.selector = nextTarget.getAttribute("selector");
						r.key = nextTarget.getAttribute("key");
						r.value = nextTarget.getAttribute("value");
						replacements.add(r);
					} catch (Exception e) {
						ThemingCorePlugin.getDefault().log(e);
					}
		}
	}

	public CSSReplacement getReplacementFor(String selector) {
		for (CSSReplacement next : replacements)
			if (selector.contains(next.selector))
				return next;
		return null;
	}

}
