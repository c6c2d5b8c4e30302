// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a layered layout of a directed graph. Each node gets a
// rank (the longest path to it from a node with no incoming edge; edges that close a cycle are left out), the nodes of
// a rank are ordered by the mean place of their neighbours in the ranks before and after, and then placed: rank by
// rank from the top, a row centred on the widest one.
package org.eclipse.draw2d.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DirectedGraphLayout {

	/** Space between two ranks (vertical) and between two nodes of a rank (horizontal). */
	protected int rankSpacing = 60;
	protected int nodeSpacing = 40;

	public void visit(DirectedGraph graph) {
		List<Node> nodes = new ArrayList<Node>();
		for (Node n : graph.nodes)
			if (!(n instanceof Subgraph))
				nodes.add(n);
		Map<Node, List<Node>> out = new HashMap<Node, List<Node>>();
		Map<Node, List<Node>> in = new HashMap<Node, List<Node>>();
		for (Node n : nodes) {
			out.put(n, new ArrayList<Node>());
			in.put(n, new ArrayList<Node>());
		}
		for (Edge e : graph.edges)
			if (e.source != e.target && out.containsKey(e.source) && out.containsKey(e.target)) {
				out.get(e.source).add(e.target);
				in.get(e.target).add(e.source);
			}
		removeCycles(nodes, out, in);
		Map<Node, Integer> rank = new HashMap<Node, Integer>();
		for (Node n : nodes)
			rank(n, in, rank);
		List<List<Node>> ranks = new ArrayList<List<Node>>();
		for (Node n : nodes) {
			int r = rank.get(n);
			while (ranks.size() <= r)
				ranks.add(new ArrayList<Node>());
			ranks.get(r).add(n);
		}
		for (int sweep = 0; sweep < 4; sweep++) {
			for (int r = 1; r < ranks.size(); r++)
				order(ranks.get(r), ranks.get(r - 1), in);
			for (int r = ranks.size() - 2; r >= 0; r--)
				order(ranks.get(r), ranks.get(r + 1), out);
		}
		place(ranks);
	}

	/** Drops the edges that lead back to a node on the current depth-first path. */
	private void removeCycles(List<Node> nodes, Map<Node, List<Node>> out, Map<Node, List<Node>> in) {
		Set<Node> done = new HashSet<Node>();
		Set<Node> path = new HashSet<Node>();
		for (Node n : nodes)
			dropBackEdges(n, out, in, done, path);
	}

	private void dropBackEdges(Node n, Map<Node, List<Node>> out, Map<Node, List<Node>> in, Set<Node> done, Set<Node> path) {
		if (done.contains(n))
			return;
		path.add(n);
		for (Node t : new ArrayList<Node>(out.get(n))) {
			if (path.contains(t)) {
				out.get(n).remove(t);
				in.get(t).remove(n);
			} else {
				dropBackEdges(t, out, in, done, path);
			}
		}
		path.remove(n);
		done.add(n);
	}

	private int rank(Node n, Map<Node, List<Node>> in, Map<Node, Integer> rank) {
		Integer known = rank.get(n);
		if (known != null)
			return known;
		int r = 0;
		for (Node s : in.get(n))
			r = Math.max(r, rank(s, in, rank) + 1);
		rank.put(n, r);
		return r;
	}

	/** Sorts a rank by the mean index of each node's neighbours in the next rank; a node with none keeps its index. */
	private void order(List<Node> rank, List<Node> neighbourRank, Map<Node, List<Node>> neighbours) {
		final Map<Node, Double> key = new HashMap<Node, Double>();
		for (int i = 0; i < rank.size(); i++) {
			Node n = rank.get(i);
			double sum = 0;
			int count = 0;
			for (Node m : neighbours.get(n)) {
				int j = neighbourRank.indexOf(m);
				if (j >= 0) {
					sum += j;
					count++;
				}
			}
			key.put(n, count == 0 ? i : sum / count);
		}
		rank.sort((a, b) -> Double.compare(key.get(a), key.get(b)));
	}

	private void place(List<List<Node>> ranks) {
		int widest = 0;
		for (List<Node> rank : ranks)
			widest = Math.max(widest, width(rank));
		int y = 0;
		for (List<Node> rank : ranks) {
			int x = (widest - width(rank)) / 2;
			int height = 0;
			for (Node n : rank) {
				n.x = x;
				n.y = y;
				x += n.width + nodeSpacing;
				height = Math.max(height, n.height);
			}
			y += height + rankSpacing;
		}
	}

	private int width(List<Node> rank) {
		int w = 0;
		for (Node n : rank)
			w += n.width;
		return w + Math.max(0, rank.size() - 1) * nodeSpacing;
	}
}
