// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the manager that loads the grammars of a model
// query (in the background when "asyncLoad" is enabled) and tells its listeners of its cache.
package org.eclipse.wst.xml.core.internal.contentmodel.modelquery;

public interface CMDocumentManager {

	void addListener(CMDocumentManagerListener listener);

	void removeListener(CMDocumentManagerListener listener);

	void setPropertyEnabled(String propertyName, boolean enabled);
}
