// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): makes the adapters of one type for the
// nodes of a structured model.
package org.eclipse.wst.sse.core.internal.provisional;

public interface INodeAdapterFactory {

	/** Whether this factory makes adapters of the type (usually an adapter interface). */
	boolean isFactoryForType(Object type);

	/** The target's adapter of this factory's type, made and added to it when it has none yet. */
	INodeAdapter adapt(INodeNotifier target);
}
