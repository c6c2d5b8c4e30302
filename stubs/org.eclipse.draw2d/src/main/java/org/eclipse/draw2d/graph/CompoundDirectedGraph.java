// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a directed graph whose nodes may be subgraphs.
package org.eclipse.draw2d.graph;

public class CompoundDirectedGraph extends DirectedGraph {
}
