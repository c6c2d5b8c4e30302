// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the factory of the CSS selector adapters of an HTML model's elements.
// Its adapters are not rebuilt here (nothing in the suite asks nodes for them), so it makes none.
package org.eclipse.wst.html.core.internal.htmlcss;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class HTMLStyleSelectorAdapterFactory implements INodeAdapterFactory {

	private static final HTMLStyleSelectorAdapterFactory INSTANCE = new HTMLStyleSelectorAdapterFactory();

	public static HTMLStyleSelectorAdapterFactory getInstance() {
		return INSTANCE;
	}

	public boolean isFactoryForType(Object type) {
		return "org.eclipse.wst.css.core.internal.provisional.adapters.IStyleSelectorAdapter".equals(type);
	}

	public INodeAdapter adapt(INodeNotifier target) {
		return null;
	}
}
