// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the adapter factories of a structured model.
package org.eclipse.wst.sse.core.internal.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;

public class FactoryRegistry {

	private final List<INodeAdapterFactory> factories = new ArrayList<INodeAdapterFactory>();

	/** Adds a factory; a later one for the same type is found only after the earlier ones. */
	public void addFactory(INodeAdapterFactory factory) {
		factories.add(factory);
	}

	public void removeFactory(INodeAdapterFactory factory) {
		factories.remove(factory);
	}

	/** The registered factories, in the order they were added (a copy). */
	public List<INodeAdapterFactory> getFactories() {
		return new ArrayList<INodeAdapterFactory>(factories);
	}

	/** The first registered factory that makes adapters of the type, or null. */
	public INodeAdapterFactory getFactoryFor(Object type) {
		for (INodeAdapterFactory factory : factories) {
			if (factory.isFactoryForType(type))
				return factory;
		}
		return null;
	}
}
