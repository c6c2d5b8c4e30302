// Stand-in for WTP's JSON document model (org.eclipse.wst.json.core, served by no registry): only the members the parts call.
package org.eclipse.wst.json.core.document;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public interface IJSONModel extends IStructuredModel {
	/** The parsed document; its first child is the top-level value. */
	IJSONDocument getDocument();
}
