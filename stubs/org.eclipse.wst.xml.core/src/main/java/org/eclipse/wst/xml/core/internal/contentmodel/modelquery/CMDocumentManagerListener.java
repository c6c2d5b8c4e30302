// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): told when a grammar manager's property or
// cache changes.
package org.eclipse.wst.xml.core.internal.contentmodel.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;

public interface CMDocumentManagerListener {

	void propertyChanged(CMDocumentManager documentManager, String propertyName);

	void cacheCleared(CMDocumentCache cache);

	void cacheUpdated(CMDocumentCache cache, String uri, int oldStatus, int newStatus, CMDocument cmDocument);
}
