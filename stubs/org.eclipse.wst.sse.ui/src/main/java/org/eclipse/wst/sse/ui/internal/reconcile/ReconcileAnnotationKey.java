// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the key that groups the
// annotations of one reconcile step (its strategy and partition type).
package org.eclipse.wst.sse.ui.internal.reconcile;

public class ReconcileAnnotationKey {

	private final Object strategy;
	private final String partitionType;

	public ReconcileAnnotationKey(Object strategy, String partitionType) {
		this.strategy = strategy;
		this.partitionType = partitionType;
	}

	/** The key of a reconcile step over a partial (0) or total (1) scope; the scope is not kept: nothing asks it. */
	public ReconcileAnnotationKey(Object strategy, String partitionType, int scope) {
		this(strategy, partitionType);
	}

	public Object getStrategy() {
		return strategy;
	}

	public String getPartitionType() {
		return partitionType;
	}
}
