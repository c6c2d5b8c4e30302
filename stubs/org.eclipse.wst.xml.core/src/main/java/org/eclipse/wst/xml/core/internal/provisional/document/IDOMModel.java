// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the shared model of a structured XML document.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public interface IDOMModel extends IStructuredModel {

	/** The document node of the model. */
	IDOMDocument getDocument();
}
