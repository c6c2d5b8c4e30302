// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the factory of the document type adapter of an HTML model's document (the DOCTYPE's HTML or XHTML kind).
// Its adapters are not rebuilt here (nothing in the suite asks nodes for them), so it makes none.
package org.eclipse.wst.html.core.internal.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class HTMLDocumentTypeAdapterFactory implements INodeAdapterFactory {

	public boolean isFactoryForType(Object type) {
		return "org.eclipse.wst.xml.core.internal.document.DocumentTypeAdapter".equals(type);
	}

	public INodeAdapter adapt(INodeNotifier target) {
		return null;
	}
}
