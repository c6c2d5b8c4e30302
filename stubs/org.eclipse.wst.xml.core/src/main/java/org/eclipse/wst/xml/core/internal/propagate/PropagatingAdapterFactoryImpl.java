// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the factory of the propagating adapter, which
// hands a model's adapters on to the nodes added below a node. The model loaders ask the document node for its
// propagating adapter once its nodes are read; this factory then makes one (of its key's class, by its no-argument
// constructor; a PropagatingAdapterImpl for the plain key) and with it adapts the document's nodes.
package org.eclipse.wst.xml.core.internal.propagate;

import org.eclipse.wst.sse.core.internal.PropagatingAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class PropagatingAdapterFactoryImpl implements INodeAdapterFactory {

	private final Class adapterKey;

	public PropagatingAdapterFactoryImpl() {
		this(PropagatingAdapter.class, true);
	}

	protected PropagatingAdapterFactoryImpl(Class adapterKey, boolean registerAdapters) {
		this.adapterKey = adapterKey;
	}

	/** For its key, and for the propagating adapter type when its key is a propagating adapter class. */
	public boolean isFactoryForType(Object type) {
		return adapterKey.equals(type) || PropagatingAdapter.class.equals(type) && PropagatingAdapter.class.isAssignableFrom(adapterKey);
	}

	/** The target's adapter of the key, made when it has none yet (for a document node, it then adapts the nodes below). */
	public INodeAdapter adapt(INodeNotifier target) {
		for (Object adapter : target.getAdapters()) {
			if (adapterKey.isInstance(adapter))
				return (INodeAdapter) adapter;
		}
		INodeAdapter adapter;
		try {
			adapter = adapterKey.isInterface() ? new PropagatingAdapterImpl() : (INodeAdapter) adapterKey.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		}
		target.addAdapter(adapter);
		if (adapter instanceof PropagatingAdapterImpl && target instanceof org.w3c.dom.Document)
			((PropagatingAdapterImpl) adapter).adaptChildren(target);
		return adapter;
	}
}
