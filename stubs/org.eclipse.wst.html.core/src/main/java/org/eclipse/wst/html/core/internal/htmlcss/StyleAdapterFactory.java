// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the factory of the CSS style adapters of an HTML model's nodes (style sheets of style/link elements and style attributes).
// Its adapters are not rebuilt here (nothing in the suite asks nodes for them), so it makes none.
package org.eclipse.wst.html.core.internal.htmlcss;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class StyleAdapterFactory implements INodeAdapterFactory {

	private static final StyleAdapterFactory INSTANCE = new StyleAdapterFactory();

	public static StyleAdapterFactory getInstance() {
		return INSTANCE;
	}

	public boolean isFactoryForType(Object type) {
		return "org.eclipse.wst.css.core.internal.provisional.adapters.IStyleSheetAdapter".equals(type);
	}

	public INodeAdapter adapt(INodeNotifier target) {
		return null;
	}
}
