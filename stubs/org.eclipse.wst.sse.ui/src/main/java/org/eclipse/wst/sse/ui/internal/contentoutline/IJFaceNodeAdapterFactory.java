// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the factory of the outline adapters, which tells its listeners of model changes.
package org.eclipse.wst.sse.ui.internal.contentoutline;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;

public interface IJFaceNodeAdapterFactory extends INodeAdapterFactory {

	void addListener(Object listener);

	void removeListener(Object listener);
}
