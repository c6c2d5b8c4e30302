// Stand-in for the yFiles graph layout library (served by no registry): the data provider keys that describe node groups (which nodes are groups, each node's id, the id of its group).
package y.layout.grouping;

public class Grouping {

	/** Key of the node data provider that marks group nodes. */
	public static final Object GROUP_DPKEY = "y.layout.grouping.Grouping.GROUP_DPKEY"; //$NON-NLS-1$

	/** Key of the node data provider that gives each node its id. */
	public static final Object NODE_ID_DPKEY = "y.layout.grouping.Grouping.NODE_ID_DPKEY"; //$NON-NLS-1$

	/** Key of the node data provider that gives each node the id of the group it is in. */
	public static final Object PARENT_NODE_ID_DPKEY = "y.layout.grouping.Grouping.PARENT_NODE_ID_DPKEY"; //$NON-NLS-1$
}
