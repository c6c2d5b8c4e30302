package com.privavik.eclipse.struts2.model.di;

import com.privavik.eclipse.struts2.wizard.Struts2Package;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The root of the flow diagram, standing for the whole configuration file: it holds the package,
 * include and web resource nodes.
 */
public class Struts2DiagramNode extends Struts2GraphNode {

  public List<Struts2PackageNode> getPackageNodes() {
    List<Struts2PackageNode> packages = new ArrayList<Struts2PackageNode>();
    for (Struts2GraphNode child : getChildNodes()) {
      if (child instanceof Struts2PackageNode)
        packages.add((Struts2PackageNode) child);
    }
    return packages;
  }

  /** The node of the package tag, or null. */
  public Struts2PackageNode getpackageNode(Element packageElement) {
    Struts2GraphNode node = getChildNode(packageElement);
    return node instanceof Struts2PackageNode ? (Struts2PackageNode) node : null;
  }

  /** The node of the package, or null. */
  public Struts2PackageNode getPackageNode(Struts2Package pkg) {
    Struts2GraphNode node = getChildNodeFor(pkg);
    return node instanceof Struts2PackageNode ? (Struts2PackageNode) node : null;
  }

  /** The first package node of that namespace (a package without one is in ""), or null. */
  public Struts2PackageNode getPackageNode(String namespace) {
    for (Struts2PackageNode node : getPackageNodes()) {
      Object model = node.getSemanticModel();
      String nodeNamespace = model instanceof Struts2Package ? ((Struts2Package) model).getNamespace() : null;
      if (namespace.equals(nodeNamespace == null ? "" : nodeNamespace.trim()))
        return node;
    }
    return null;
  }

  /** The node of the include tag, or null. */
  public Struts2IncludeNode getIncludeNode(Element includeElement) {
    Struts2GraphNode node = getChildNode(includeElement);
    return node instanceof Struts2IncludeNode ? (Struts2IncludeNode) node : null;
  }

  /** The node of the page at that location (and with that name), or null. */
  public Struts2WebResourceNode getWebresourceNode(String name, String path) {
    for (Struts2GraphNode child : getChildNodes()) {
      if (child instanceof Struts2WebResourceNode) {
        Struts2WebResourceNode node = (Struts2WebResourceNode) child;
        if (path != null && path.equals(node.getPath()) && (name == null || name.equals(node.getName())))
          return node;
      }
    }
    return null;
  }
}
