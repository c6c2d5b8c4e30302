// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the adapter that gives a node its look in the outline.
package org.eclipse.wst.sse.ui.internal.contentoutline;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;

public interface IJFaceNodeAdapter extends INodeAdapter {
}
