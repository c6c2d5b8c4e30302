package com.privavik.eclipse.struts2.editor;

import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.editor.layout.Struts2YFilesLayoutEditPart;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2ConnectableNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2IncludeNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.di.Struts2WebResourceNode;
import com.privavik.eclipse.struts2.model.parts.Struts2EditPartFactory;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Include;
import com.privavik.eclipse.struts2.wizard.Struts2ModelRoot;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;
import com.privavik.eclipse.struts2.wizard.Struts2WebResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The flow page of the Struts 2 configuration editor: a diagram of the file's packages with their
 * actions and results, the pages and actions the results lead to, the packages each one extends
 * and the files it includes. The diagram is read from the source page's DOM model; a merge keeps
 * the places of the nodes that are still there.
 */
public class Struts2Editor extends GraphicalEditor {

  private static final int GAP = 20;
  private static final Dimension RESULT_SIZE = new Dimension(110, 24);
  private static final Dimension ACTION_HEADER = new Dimension(150, 24);
  private static final Dimension WEB_RESOURCE_SIZE = new Dimension(150, 55);
  private static final Dimension INCLUDE_SIZE = new Dimension(150, 30);

  private Struts2DiagramNode diagram = new Struts2DiagramNode();

  public Struts2Editor() {
    // The diagram's commands run on the stack that ends a command quietly when its wizard is cancelled.
    DefaultEditDomain domain = new DefaultEditDomain(this);
    domain.setCommandStack(new Struts2EditorCommandStack());
    setEditDomain(domain);
  }

  public GraphicalViewer getViewer() {
    return getGraphicalViewer();
  }

  public Struts2DiagramNode getDiagram() {
    return diagram;
  }

  @Override
  protected void setInput(IEditorInput input) {
    super.setInput(input);
  }

  @Override
  protected void configureGraphicalViewer() {
    super.configureGraphicalViewer();
    getGraphicalViewer().setRootEditPart(new ScalableFreeformRootEditPart());
    getGraphicalViewer().setEditPartFactory(new Struts2EditPartFactory());
  }

  @Override
  protected void initializeGraphicalViewer() {
    getGraphicalViewer().setContents(diagram);
  }

  @Override
  public Object getAdapter(Class type) {
    if (type == Struts2Editor.class)
      return this;
    return super.getAdapter(type);
  }

  /** New nodes are then placed by the incremental layout, the others keep their places. */
  public void setLayoutModelIncremental() {
    if (getViewer() != null && getViewer().getContents() instanceof Struts2YFilesLayoutEditPart)
      ((Struts2YFilesLayoutEditPart) getViewer().getContents())
          .setLayoutMode(Struts2YFilesLayoutEditPart.INCREMENTAL_LAYOUT);
  }

  /** The DOM model of the source page of the configuration editor this page belongs to. */
  private IDOMModel getDomModel() {
    if (getSite() instanceof MultiPageEditorSite
        && ((MultiPageEditorSite) getSite()).getMultiPageEditor() instanceof Struts2ConfigEditor)
      return ((Struts2ConfigEditor) ((MultiPageEditorSite) getSite()).getMultiPageEditor()).getDomModel();
    return null;
  }

  /** Reads the diagram anew from the source. */
  public void performModelLoadOperation() {
    IDOMModel model = getDomModel();
    setDiagram(model == null ? new Struts2DiagramNode() : createDiagram(model.getDocument()));
  }

  /**
   * Reads the diagram from the source again, the nodes that are still there keeping their places,
   * and tells the plug-in whether the diagram changed.
   */
  public void performModelMergeOperation() {
    IDOMModel model = getDomModel();
    if (model == null)
      return;
    Struts2DiagramNode merged = createDiagram(model.getDocument());
    Struts2Core.getDefault().setModelChanged(mergeLocations(diagram, merged));
    setDiagram(merged);
  }

  private void setDiagram(Struts2DiagramNode newDiagram) {
    diagram = newDiagram;
    if (getGraphicalViewer() != null)
      getGraphicalViewer().setContents(diagram);
  }

  /** The flow page keeps no file of its own: saving marks the diagram clean. */
  @Override
  public void doSave(IProgressMonitor monitor) {
    getCommandStack().markSaveLocation();
  }

  /** Marks the diagram clean after the source page was saved. */
  public void saveEditorWithoutUpdatingDIFile() {
    getCommandStack().markSaveLocation();
  }

  /**
   * Gives the nodes of the new diagram the places of the old nodes with the same key and returns
   * whether the two differ in nodes or edges.
   */
  static boolean mergeLocations(Struts2DiagramNode oldDiagram, Struts2DiagramNode newDiagram) {
    Map<String, Struts2GraphNode> oldNodes = new HashMap<String, Struts2GraphNode>();
    collect(oldDiagram, "", oldNodes);
    Map<String, Struts2GraphNode> newNodes = new HashMap<String, Struts2GraphNode>();
    collect(newDiagram, "", newNodes);
    boolean changed = !oldNodes.keySet().equals(newNodes.keySet());
    for (Map.Entry<String, Struts2GraphNode> entry : newNodes.entrySet()) {
      Struts2GraphNode old = oldNodes.get(entry.getKey());
      if (old != null) {
        entry.getValue().setLocation(old.getLocation());
        if (old instanceof Struts2ConnectableNode
            && ((Struts2ConnectableNode) old).getSourceConnections().size()
                != ((Struts2ConnectableNode) entry.getValue()).getSourceConnections().size())
          changed = true;
      }
    }
    return changed;
  }

  private static void collect(Struts2GraphNode node, String parentKey, Map<String, Struts2GraphNode> nodes) {
    for (Struts2GraphNode child : node.getChildNodes()) {
      String key = parentKey + "/" + child.getClass().getSimpleName() + ":" + child.getName();
      if (child instanceof Struts2WebResourceNode)
        key += ":" + ((Struts2WebResourceNode) child).getPath();
      nodes.put(key, child);
      collect(child, key, nodes);
    }
  }

  /**
   * The diagram of a configuration document: a package node (actions inside, results inside those)
   * a package, one page node a result location, include nodes, and the edges of results and of
   * extends. The packages stand in a column, the pages and includes in a column to their right.
   */
  static Struts2DiagramNode createDiagram(Document document) {
    Struts2DiagramNode diagram = new Struts2DiagramNode();
    Struts2ModelRoot root = new Struts2ModelRoot();
    Element rootElement = document == null ? null : document.getDocumentElement();
    root.setElement(rootElement);
    diagram.setSemanticModel(root);
    if (rootElement == null)
      return diagram;

    int y = GAP;
    int widest = 0;
    List<Struts2ResultNode> results = new ArrayList<Struts2ResultNode>();
    for (Element pkgElement : children(rootElement, "package")) {
      Struts2Package pkg = Struts2Package.fromXML(pkgElement);
      root.addPackage(pkg);
      Struts2PackageNode pkgNode = new Struts2PackageNode();
      pkgNode.setSemanticModel(pkg);
      diagram.addChildNode(pkgNode);
      int actionY = ACTION_HEADER.height + GAP / 2;
      int width = ACTION_HEADER.width + GAP;
      for (Element actionElement : children(pkgElement, "action")) {
        Struts2Action action = Struts2Action.fromXML(actionElement);
        pkg.addAction(action);
        Struts2ActionNode actionNode = new Struts2ActionNode();
        actionNode.setSemanticModel(action);
        pkgNode.addChildNode(actionNode);
        int resultY = ACTION_HEADER.height;
        for (Struts2ActionResult result : action.getResults()) {
          Struts2ResultNode resultNode = new Struts2ResultNode();
          resultNode.setSemanticModel(result);
          resultNode.setLocation(new Point(GAP / 2, resultY));
          resultNode.setSize(RESULT_SIZE);
          actionNode.addChildNode(resultNode);
          results.add(resultNode);
          resultY += RESULT_SIZE.height + 4;
        }
        actionNode.setLocation(new Point(GAP / 2, actionY));
        actionNode.setSize(new Dimension(ACTION_HEADER.width, resultY + 4));
        actionY += resultY + 4 + GAP / 2;
      }
      pkgNode.setLocation(new Point(GAP, y));
      pkgNode.setSize(new Dimension(width, actionY));
      widest = Math.max(widest, width);
      y += actionY + GAP;
    }

    int x = widest + 4 * GAP;
    int rightY = GAP;
    for (Element includeElement : children(rootElement, "include")) {
      // The flow page shows the include by its file attribute; it does not resolve the file.
      Struts2Include include = new Struts2Include(null);
      include.setElement(includeElement);
      include.setName(Struts2Tags.getAttrValue(includeElement, "file"));
      root.addInclude(include);
      Struts2IncludeNode includeNode = new Struts2IncludeNode();
      includeNode.setSemanticModel(include);
      includeNode.setLocation(new Point(x, rightY));
      includeNode.setSize(INCLUDE_SIZE);
      diagram.addChildNode(includeNode);
      rightY += INCLUDE_SIZE.height + GAP;
    }

    // Edges: a result to its page or to the action it goes to, a package to those it extends.
    for (Struts2ResultNode resultNode : results) {
      Struts2ActionResult result = (Struts2ActionResult) resultNode.getSemanticModel();
      Struts2ConnectableNode target;
      if (result.isTargetAction()) {
        target = findActionNode(diagram, (Struts2ActionNode) resultNode.getParentNode(), result);
      } else {
        String path = result.getResultPath2();
        if (path == null)
          continue;
        target = diagram.getWebresourceNode(result.getResultName2(), path);
        if (target == null) {
          Struts2WebResourceNode page = new Struts2WebResourceNode(result.getResultName2(), new Point(x, rightY),
              WEB_RESOURCE_SIZE);
          Struts2WebResource webResource = new Struts2WebResource();
          webResource.setName(result.getResultName2());
          webResource.setPath(path);
          page.setSemanticModel(webResource);
          root.addChild(webResource);
          diagram.addChildNode(page);
          rightY += WEB_RESOURCE_SIZE.height + GAP;
          target = page;
        }
      }
      if (target != null && resultNode.isNotConnectedTo(target))
        resultNode.connect(target);
    }
    for (Struts2PackageNode pkgNode : diagram.getPackageNodes()) {
      String extendsPkg = ((Struts2Package) pkgNode.getSemanticModel()).getExtendsPkg();
      if (extendsPkg == null)
        continue;
      for (String parentName : extendsPkg.split(",")) {
        Struts2GraphNode parent = diagram.getChildNode(parentName.trim());
        if (parent instanceof Struts2PackageNode && pkgNode.isNotConnectedTo(parent))
          pkgNode.connect((Struts2PackageNode) parent);
      }
    }
    return diagram;
  }

  /**
   * The action a chaining result goes to: in the package of the namespace it names, else in the
   * result's own package.
   */
  private static Struts2ActionNode findActionNode(Struts2DiagramNode diagram, Struts2ActionNode from,
      Struts2ActionResult result) {
    String name = result.getResultActionName();
    if (name == null)
      return null;
    String namespace = result.getResultActionNamespace();
    Struts2GraphNode pkgNode = namespace != null ? diagram.getPackageNode(namespace.trim()) : from.getParentNode();
    if (pkgNode == null)
      return null;
    Struts2GraphNode target = pkgNode.getChildNode(name.trim());
    return target instanceof Struts2ActionNode ? (Struts2ActionNode) target : null;
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> elements = new ArrayList<Element>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node child = nodes.item(i);
      if (Struts2Tags.isNodeName(child, tag))
        elements.add((Element) child);
    }
    return elements;
  }
}
