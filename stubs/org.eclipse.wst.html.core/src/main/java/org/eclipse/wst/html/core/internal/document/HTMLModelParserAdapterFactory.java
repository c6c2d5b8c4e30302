// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the factory of the parser adapter of an HTML model (implied html/head/body elements).
// Its adapters are not rebuilt here (nothing in the suite asks nodes for them), so it makes none.
package org.eclipse.wst.html.core.internal.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class HTMLModelParserAdapterFactory implements INodeAdapterFactory {

	private static final HTMLModelParserAdapterFactory INSTANCE = new HTMLModelParserAdapterFactory();

	public static HTMLModelParserAdapterFactory getInstance() {
		return INSTANCE;
	}

	public boolean isFactoryForType(Object type) {
		return "org.eclipse.wst.xml.core.internal.document.ModelParserAdapter".equals(type);
	}

	public INodeAdapter adapt(INodeNotifier target) {
		return null;
	}
}
