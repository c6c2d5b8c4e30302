// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the listener of a structured document's changes.
package org.eclipse.wst.sse.core.internal.provisional.events;

public interface IStructuredDocumentListener {

	void newModel(NewDocumentEvent structuredDocumentEvent);

	void noChange(NoChangeEvent structuredDocumentEvent);

	void nodesReplaced(StructuredDocumentRegionsReplacedEvent structuredDocumentEvent);

	void regionChanged(RegionChangedEvent structuredDocumentEvent);

	void regionsReplaced(RegionsReplacedEvent structuredDocumentEvent);
}
