// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): builds the structured model of a document.
package org.eclipse.wst.sse.core.internal.provisional;

import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public interface IModelLoader {

	IStructuredModel createModel(IStructuredDocument document, String baseLocation, IModelHandler handler);
}
