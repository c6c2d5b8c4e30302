// Stand-in for the yFiles graph layout library (served by no registry): the data provider keys of the port constraints, where an edge may leave or enter a node.
package y.layout;

public interface PortConstraintKeys {

	/** Key of the edge data provider that holds where each edge leaves its source node. */
	Object SOURCE_PORT_CONSTRAINT_KEY = "y.layout.PortConstraint.SOURCE_PORT_CONSTRAINT_KEY"; //$NON-NLS-1$
}
