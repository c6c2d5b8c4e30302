/*
 * Root of a read-only tree built from a list of key maps, where each key is a path, a '/' and a
 * yyyyMMdd day. On construction it collects, in a sorted set, every path ending in '/' that has a
 * day within [start, end]. Child listings and lookups scan slices of that set, and values are read
 * from the maps for one day at a time.
 */
package com.privavik.eclipse.code.monitor.internal.collector.client;

import com.privavik.eclipse.code.monitor.DataType;
import com.privavik.eclipse.code.monitor.IMetricsNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The root container node for client metrics.
 * 
 */
public class MetricsRootNode extends AbstractMetricsContainerNode {

  private Date start;
  private Date end;
  /**
   * Order matters: getValue returns the first map that holds a value, while getLongIntValue sums
   * across all maps.
   */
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

  private void initNodes() {
    nodes = new TreeSet<String>();

    for (SortedMap<String, String> map : maps) {
      for (String key : map.keySet()) {
        int ind = key.lastIndexOf('/');

        if (ind > 0) {
          try {
            Date date = ClientMetricsCollector.parseDate(key.substring(ind + 1));

            if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
              nodes.add(key.substring(0, ind) + "/");
            }
          } catch (Exception ignore) {
          }
        }
      }
    }
  }

  protected MetricsRootNode getRoot() {
    return this;
  }

  /**
   * Returns the fixed name of the root node.
   * 
   * @return
   */
  @Override
  public String getName() {
    return "<root>";
  }

  /**
   * Selects the keys that start with prefix by using an upper bound with the trailing '/' replaced
   * by '0', the next character: prefix a/b/ gives the range from a/b/ up to a/b0. An empty prefix
   * returns the whole set.
   */
  private SortedSet<String> getNodesWithPrefix(String prefix) {
    if (prefix.length() == 0) {
      return nodes;
    } else {
      return nodes.subSet(prefix, prefix.substring(0, prefix.length() - 1)
          + "0");
    }
  }

  /**
   * Lists direct children by cutting off the prefix and taking the first segment. Keys are sorted,
   * so keys under one segment are adjacent, and lastChild skips all after the first. Under a/, key
   * a/b/ yields a data node and key a/c/d/ yields container a/c/.
   */
  protected IMetricsNode[] getChildren(IPath path) {
    String prefix = path.addTrailingSeparator().makeRelative().toString();
    int prefixLength = prefix.length();

    List<IMetricsNode> children = new ArrayList<IMetricsNode>();
    String lastChild = null;

    for (String key : getNodesWithPrefix(prefix)) {
      if (key.startsWith(prefix) && key.length() != prefix.length()) {
        String tmp = key.substring(prefixLength);

        if (lastChild == null || !tmp.startsWith(lastChild)) {
          int ind = tmp.indexOf('/');
          lastChild = tmp.substring(0, ind + 1);

          if (ind == tmp.length() - 1) {
            children.add(new MetricsDataNode(this, path.append(tmp)));
          } else if (ind > 0) {
            children.add(new MetricsContainerNode(this, path.append(lastChild)));
          }
        }
      }
    }

    return children.toArray(new IMetricsNode[children.size()]);
  }

  /**
   * If the exact path key exists, it sorts first in its prefix range and yields a data node; a
   * longer key yields a container; returns null when no key lies under the path.
   */
  public IMetricsNode getChild(IPath path) {
    String prefix = path.addTrailingSeparator().makeRelative().toString();

    for (String key : getNodesWithPrefix(prefix)) {
      if (key.startsWith(prefix)) {
        if (key.equals(prefix)) {
          return new MetricsDataNode(this, path);
        } else {
          return new MetricsContainerNode(this, path);
        }
      }
    }

    return null;
  }

  DataType determineDataType(IPath path) {
    throw new UnsupportedOperationException("Not implemented!");
  }

  String getValue(IPath path, Date date) {
    date = ClientMetricsCollector.normalizeDate(date);

    if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
      for (SortedMap<String, String> map : maps) {
        String value = map.get(path.append(ClientMetricsCollector.formatDate(date))
            .toString());

        if (value != null) {
          return value;
        }
      }
    }

    return null;
  }

  /**
   * Returns zero for a day outside the range. Inside the range, it sums that day's values from all
   * maps and skips values that do not parse.
   */
  long getLongIntValue(IPath path, Date date) {
    date = ClientMetricsCollector.normalizeDate(date);

    if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
      long result = 0;

      String formattedDate = ClientMetricsCollector.formatDate(date);

      for (SortedMap<String, String> map : maps) {
        String value = map.get(path.append(formattedDate).toString());

        if (value != null) {
          try {
            result += Long.parseLong(value);
          } catch (Exception ignore) {
          }
        }
      }

      return result;
    } else {
      return 0;
    }
  }

}
