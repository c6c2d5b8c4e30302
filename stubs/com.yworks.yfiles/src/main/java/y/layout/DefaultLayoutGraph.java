// Stand-in for the yFiles graph layout library (served by no registry): the plain layout graph.
package y.layout;

public class DefaultLayoutGraph extends LayoutGraph {
}
