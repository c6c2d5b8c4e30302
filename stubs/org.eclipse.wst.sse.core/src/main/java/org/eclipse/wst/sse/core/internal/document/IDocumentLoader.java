// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): creates the structured documents of one
// content type (the document half of a model handler).
package org.eclipse.wst.sse.core.internal.document;

public interface IDocumentLoader {

	/** A new loader of the same kind. */
	IDocumentLoader newInstance();
}
