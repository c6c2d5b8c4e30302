// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the factory of the propagating adapter, which
// hands a model's adapters on to the nodes added below a node. Here the model's nodes find their adapters through the
// model's factory registry when they are first asked (NodeImpl.getAdapterFor), so nodes added later get theirs the
// same way; this factory adapts a node only with an adapter of its key's class, when a subclass names one.
package org.eclipse.wst.xml.core.internal.propagate;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class PropagatingAdapterFactoryImpl implements INodeAdapterFactory {

	private final Class adapterKey;

	public PropagatingAdapterFactoryImpl() {
		this(null, true);
	}

	protected PropagatingAdapterFactoryImpl(Class adapterKey, boolean registerAdapters) {
		this.adapterKey = adapterKey;
	}

	public boolean isFactoryForType(Object type) {
		return adapterKey != null && adapterKey.equals(type);
	}

	/** The target's adapter of the key, made by the key class's no-argument constructor when it has none yet. */
	public INodeAdapter adapt(INodeNotifier target) {
		if (adapterKey == null)
			return null;
		INodeAdapter adapter = target.getAdapterFor(adapterKey);
		if (adapter == null) {
			try {
				adapter = (INodeAdapter) adapterKey.getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				return null;
			}
			target.addAdapter(adapter);
		}
		return adapter;
	}
}
