package com.privavik.eclipse.struts2.editor.layout;

import com.privavik.eclipse.struts2.model.parts.Struts2GraphNodeEditPart;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.IFigure;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;
import y.layout.PortConstraintKeys;
import y.layout.grouping.Grouping;

/**
 * The base layout edit part class that is inherited by concrete layout edit parts
 *
 */
public abstract class Struts2YFilesLayoutEditPart extends Struts2GraphNodeEditPart {
    /**
     * The root y layout graph
     */
   private DefaultLayoutGraph rootLayoutGraph;
   /**
    * default layout text informs that default layout is in use
    */
   public static final int DEFAULT_LAYOUT = 0;
   /**
    * auto layout informs that the auto layout is in use
    */
   public static final int AUTO_LAYOUT = 1;
   /**
    * incremental layout informs that the incremental layout is in use
    */
   public static final int INCREMENTAL_LAYOUT = 2;
   /**
    * the layout mode value which is one of default, auto or incremental
    */
   public int layoutMode;
   
   /**
    * y node map
    */
   public NodeMap nodeMap;
   /**
    * y edge map
    */
   public EdgeMap edgeMap;
   /**
    * nodes that are grouped in groups
    */
   private NodeMap groupKey;
   /**
    * unique id of a node
    */
   private NodeMap nodeID;
   /**
    * unique id of a parent node
    */
   private NodeMap parentNodeID;
   /**
    * insets that are used in layout
    */
   private NodeMap insetsKey;
   /**
    * incremental layout nodes
    */
   private NodeMap incrementalNodes;
   /**
    * minimum nodes sizes
    */
   private NodeMap miminumNodesSizes;
   /**
    * source port constraint edge map
    */
   private EdgeMap edgeSourcePC;
   
   /**
    * The getters return these map instances themselves, so callers fill them directly. They start
    * empty and link draw2d figures to layout graph nodes and edges.
    */
   private Map<IFigure, Node> figureNodeMap = new HashMap<IFigure, Node>();
   private Map<Edge, IFigure> edgeFigureMap = new HashMap<Edge, IFigure>();
   
   /**
    * initialization for the layout edit part
    * 
    */
   public Struts2YFilesLayoutEditPart()
   {
       // Every map below is created from this graph, so it is bound to this graph's nodes and
       // edges. Replacing the graph would leave every map pointing at the old one.
       rootLayoutGraph = new DefaultLayoutGraph();
       
       nodeMap=rootLayoutGraph.createNodeMap();
       // Registered under SELECTED_NODES, so layouters that honour a selection read it from this
       // map. The public field, getNodeMap and the registered provider are one and the same map.
       rootLayoutGraph.addDataProvider(Layouter.SELECTED_NODES, nodeMap);
       
       // Same arrangement for edges: the public field, getEdgeMap and the SELECTED_EDGES provider
       // share one map.
       edgeMap=rootLayoutGraph.createEdgeMap();
       rootLayoutGraph.addDataProvider(Layouter.SELECTED_EDGES, edgeMap);
       
       groupKey = rootLayoutGraph.createNodeMap();
       // Grouping reads these three keys together. groupKey marks group nodes, nodeID gives each
       // node an id, and parentNodeID holds the id of the enclosing group. The values must match
       // each other across nodes.
       rootLayoutGraph.addDataProvider(Grouping.GROUP_DPKEY,groupKey);
       
       nodeID = rootLayoutGraph.createNodeMap();
       rootLayoutGraph.addDataProvider(Grouping.NODE_ID_DPKEY,nodeID);
       
       parentNodeID = rootLayoutGraph.createNodeMap();
       rootLayoutGraph.addDataProvider(Grouping.PARENT_NODE_ID_DPKEY,parentNodeID);
       
       insetsKey = rootLayoutGraph.createNodeMap();
       
       // These two maps are not registered as data providers, so nothing looks them up through the
       // graph. Code that needs them gets them from the getters.
       incrementalNodes = rootLayoutGraph.createNodeMap();
       miminumNodesSizes = rootLayoutGraph.createNodeMap();
       
       edgeSourcePC = rootLayoutGraph.createEdgeMap();
       // Layouters read the source port constraint of each edge through this key.
       rootLayoutGraph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, edgeSourcePC);
   }

   /**
    * Returns the map for storing edge port source values
    * 
    * @return edge map containing port constraint values
    */
   public EdgeMap getEdgeSourcePC() {
      return edgeSourcePC;
   }

   public Map<Edge, IFigure> getEdgeFigureMap() {
       return edgeFigureMap;
   }

   public Map<IFigure, Node> getFigureNodeMap() {
       return figureNodeMap;
   }

   /**
    * Returns the root layout graph of this diagram
    * 
    * @return root layout graph
    */
   public DefaultLayoutGraph getRootLayoutGraph() {
      return rootLayoutGraph;
   }

   /**
    * Returns the map containing minimum node sizes
    * 
    * @return map containing minimum node sizes
    */
   public NodeMap getMiminumNodesSizes() {
      return miminumNodesSizes;
   }

   /**
    * Returns the node map
    * 
    * @return node map
    */
   public NodeMap getNodeMap() {
      return nodeMap;
   }

   /**
    * Returns the edge map
    * 
    * @return edge map
    */
   public EdgeMap getEdgeMap() {
      return edgeMap;
   }

   /**
    * Returns the key that groups nodes
    * 
    * @return group key
    */
   public NodeMap getGroupKey() {
      return groupKey;
   }

   /**
    * Returns the unique id of a node
    * 
    * @return unique id of a node
    */
   public NodeMap getNodeID() {
      return nodeID;
   }

   /**
    * Returns the unique id of a parent node
    * 
    * @return unique id of a parent node
    */
   public NodeMap getParentNodeID() {
      return parentNodeID;
   }

   /**
    * Returns the key for inset dimensions of a node
    * 
    * @return key of a dimension
    */
   public NodeMap getInsetsKey() {
      return insetsKey;
   }

   /**
    * Returns the node map containing incremental layout nodes
    * 
    * @return incremental layout node map
    */
   public NodeMap getIncrementalNodes() {
      return incrementalNodes;
   }
   
   /**
    * Returns the layout mode currently in use
    * 
    * @return layout mode
    */
   public int getLayoutMode() {
		// Expected to be DEFAULT_LAYOUT, AUTO_LAYOUT or INCREMENTAL_LAYOUT; the field is public
		// and starts at 0, which is DEFAULT_LAYOUT.
		return layoutMode;
	}

   /**
    * Sets the layout mode used for layout
    * 
    * @param layoutMode the mode of the layout
    */
   public void setLayoutMode(int layoutMode) {
		// The value is stored as given, without a range check against the three mode constants.
		this.layoutMode = layoutMode;
	}
}
