// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the adapter type of the adapter that hands a
// model's adapters on to the nodes added below the node it adapts (168's JSF propagating adapter looks it up by name).
package org.eclipse.wst.sse.core.internal;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;

public interface PropagatingAdapter extends INodeAdapter {
}
