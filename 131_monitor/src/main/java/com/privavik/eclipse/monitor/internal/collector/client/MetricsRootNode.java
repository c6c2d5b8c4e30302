package com.privavik.eclipse.monitor.internal.collector.client;

import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Merges several key maps, the current data and the saved files, whose keys are "<id>/<yyyyMMdd>".
 */
public class MetricsRootNode extends AbstractMetricsContainerNode {

	private Date start;

	private Date end;

	private List<SortedMap<String, String>> maps;

	private SortedSet<String> nodes;

	public MetricsRootNode(Date start, Date end,
			List<SortedMap<String, String>> maps) {
		super(Path.EMPTY);
		this.start = start;
		this.end = end;
		this.maps = maps;
		initNodes();
	}

	/**
	 * <p>
	 * Adds all keys to the set for fast lookup of node descendants.
	 * </p>
	 * <p>
	 * Actual data keys are in format &lt;ID&gt;/&lt;YYYYMMDD&gt;.
	 * </p>
	 * <p>
	 * It adds the &lt;ID&gt;
	 * </p>
	 */
	private void initNodes() {
		nodes = new TreeSet<String>();
		for (SortedMap<String, String> map : maps) {
			int ind;
			for (String key : map.keySet()) {
				ind = key.lastIndexOf('/');
				if (ind > 0) {
					try {
						Date date = ClientMetricsCollector.parseDate(key
								.substring(ind + 1));
						if (date.compareTo(start) >= 0
								&& date.compareTo(end) <= 0) {
							// The id is stored with a trailing '/', so "a/b/<day>" becomes "a/b/".
							// Only ids with at least one day in [start, end] are added.
							nodes.add(key.substring(0, ind) + '/');
						}
					} catch (Exception ex)
					// just ignore wrong keys
					{
					}
				}
			}
		}
	}

	@Override
	protected MetricsRootNode getRoot() {
		return this;
	}

	public String getName() {
		return "<root>";
	}

	private SortedSet<String> getNodesWithPrefix(String prefix) {
		// The empty prefix belongs to the root, so every id is a descendant.
		if (prefix.length() == 0)
			return nodes;
		// '0' is the character right after '/', so the range ["a/", "a0") holds exactly the ids
		// that start with "a/".
		return nodes.subSet(prefix, prefix.substring(0, prefix.length() - 1)
				+ '0');
	}

	/**
	 * For the container of provided path, returns it's children.
	 * 
	 * @param path
	 *            the path of container node.
	 * @return children of node containing at the provided path or empty array if
	 *         there are no child nodes.
	 */
	protected IMetricsNode[] getChildren(IPath path) {
		String prefix = path.addTrailingSeparator().makeRelative().toString();
		int prefixLength = prefix.length();
		IMetricsNode child;
		List<IMetricsNode> children = new ArrayList<IMetricsNode>();
		String lastChild = null, tmp;
		int ind;
		for (String key : getNodesWithPrefix(prefix)) {
			if (!key.startsWith(prefix)) {
				continue;
			}
			// The prefix itself is this node's own data id, not a child.
			if (key.length() == prefix.length()) {
				continue;
			}
			tmp = key.substring(prefixLength);
			if (lastChild != null) {
				// The set is sorted, so ids under the same first segment are adjacent, and only
				// the first of them creates a child.
				if (tmp.startsWith(lastChild)) {
					continue;
				}
			}
			// return compressed name for that path or real name if it is
			// data path
			ind = tmp.indexOf('/');
			lastChild = tmp.substring(0, ind + 1);
			// If the only '/' is the trailing one, this is a direct data id. Its deeper ids are
			// then skipped by the check above and reached through that data node.
			if (ind == tmp.length() - 1) {
				child = new MetricsDataNode(this, path.append(tmp));
				children.add(child);
			} else if (ind > 0) {
				children
						.add(new MetricsContainerNode(this, path.append(lastChild)));
			}
		}
		return children.toArray(new IMetricsNode[children.size()]);
	}

	public IMetricsNode getChild(IPath path) {
		String prefix = path.addTrailingSeparator().makeRelative().toString();
		for (String key : getNodesWithPrefix(prefix)) {
			if (!key.startsWith(prefix))
				continue;
			// The prefix sorts first in its range, so an exact match means a data node and any
			// other id means a container.
			if (key.equals(prefix))
				return new MetricsDataNode(this, path);
			return new MetricsContainerNode(this, path);
		}
		return null;
	}

	DataType determineDataType(IPath path) {
		throw new UnsupportedOperationException("Not implemented!");
	}

	String getValue(IPath path, Date date) {
		date = ClientMetricsCollector.normalizeDate(date);
		if (date.compareTo(start) < 0 || date.compareTo(end) > 0)
			return null;
		String value;
		// The first map holding a value wins. currentData comes first whenever it was included.
		for (SortedMap<String, String> map : maps) {
			value = map.get(path.append(
					ClientMetricsCollector.formatDate(date)).toString());
			if (value != null)
				return value;
		}
		return null;
	}

	long getLongIntValue(IPath path, Date date) {
		date = ClientMetricsCollector.normalizeDate(date);
		if (date.compareTo(start) < 0 || date.compareTo(end) > 0)
			return 0;
		long result = 0;
		String value;
		String formattedDate = ClientMetricsCollector.formatDate(date);
		// Unlike getValue, this sums the day's value across all maps and ignores unparsable
		// entries.
		for (SortedMap<String, String> map : maps) {
			value = map.get(path.append(formattedDate).toString());
			if (value != null) {
				try {
					result += Long.parseLong(value);
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}

}
