// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a factory for the adapters of one key; adapt
// gives the target's adapter of that key, made by createAdapter and added to the target when it has none.
package org.eclipse.wst.sse.core.internal.provisional;

public abstract class AbstractAdapterFactory implements INodeAdapterFactory {

	private final Object adapterKey;

	protected AbstractAdapterFactory(Object adapterKey) {
		this.adapterKey = adapterKey;
	}

	public boolean isFactoryForType(Object type) {
		return adapterKey.equals(type);
	}

	public INodeAdapter adapt(INodeNotifier target) {
		INodeAdapter adapter = target.getAdapterFor(adapterKey);
		if (adapter == null) {
			adapter = createAdapter(target);
			if (adapter != null && !target.getAdapters().contains(adapter))
				target.addAdapter(adapter);
		}
		return adapter;
	}

	protected abstract INodeAdapter createAdapter(INodeNotifier target);
}
