/*
 * Holds an entity-relationship diagram: table nodes kept as children of the base model, the
 * relationships between them, drawing settings, and a yFiles layout graph whose node and edge maps
 * tell the layouter what is selected. A diagram is either created from session, database and
 * schema names, or loaded from an XML file that rebuilds the tables first and then the
 * relationships; toXML writes the same structure back out. On refresh, reloadDiagram runs a wizard
 * and schedules RefreshERDJob, which builds the new table nodes in the background. The job then
 * swaps them in on the UI thread, handing each new node the XML saved from the old node of the
 * same name. The inner Relationship class gathers column pairs through addRelationship until
 * createRelationships turns them into ERRelationship objects.
 */
package com.privavik.eclipse.erdesigner.model;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.erdesigner.ERDUtils;
import com.privavik.eclipse.erdesigner.ERDesignerEditor;
import com.privavik.eclipse.erdesigner.wizard.CreateERDWizard;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import y.base.EdgeMap;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;
import y.layout.router.OrthogonalEdgeRouter;

public class ERDiagram extends ERBasicModel {
	/**
	 * Holds either an IFile or a java.io.File; loadDiagram casts anything that is not an IFile to
	 * File.
	 */
	private Object editorFile;

	private String session;

	private String database;

	private String schema;

	private SessionTreeNode sessionNode;

	private TableObjectTypeNode tableObjectTypeNode;

	/**
	 * Maps a table name to an XML Element. RefreshERDJob fills it from the old table nodes before
	 * removing them, then reads it back for new nodes with the same name.
	 */
	private HashMap tableMap = new HashMap();

	/**
	 * Maps keys from ERRelationship.getRelationshipKey(fkTable, name) to relationship XML;
	 * createRelationships passes this map to every ERRelationship it builds.
	 */
	private HashMap relationshipMap = new HashMap();

	private ERDesignerEditor editor;

	public DefaultLayoutGraph graph = new DefaultLayoutGraph();

	private OrthogonalEdgeRouter router = ERDUtils.createOrthogonalEdgeRouter();

	/**
	 * Boolean flags registered under Layouter.SELECTED_NODES; selectNode sets a node to true so
	 * layout and routing treat it as selected.
	 */
	public NodeMap nodeMap;

	public EdgeMap edgeMap;

	private List selectedNodeList = new ArrayList();

	private boolean gridVisible;

	private boolean snapOn;

	private boolean fastRouting;
	
	private boolean labelsVisible = true;

	public static final String ROUTING = "Routing";

	/**
	 * Only records the connection details; no tables are loaded, so the diagram starts empty.
	 */
	public ERDiagram(String session, String database, String schema) {
		this();
		this.session = session;
		this.database = database;
		this.schema = schema;
	}

	/**
	 * Loads at once, so a file that cannot be read or parsed makes this constructor throw a
	 * RuntimeException.
	 */
	public ERDiagram(Object file) {
		this();
		this.editorFile = file;
		loadDiagram();
	}

	/**
	 * The other constructors call this first, so the graph and its selection maps exist before
	 * loading adds any table nodes.
	 */
	public ERDiagram() {
		// Initialize the graph and its node/edge selection maps
		graph = new DefaultLayoutGraph();
		nodeMap = graph.createNodeMap();
		graph.addDataProvider(Layouter.SELECTED_NODES, nodeMap);
		edgeMap = graph.createEdgeMap();
		graph.addDataProvider(Layouter.SELECTED_EDGES, edgeMap);
	}

	public void setEditor(ERDesignerEditor editor) {
		this.editor = editor;
	}

	public ERDesignerEditor getEditor() {
		return editor;
	}

	public String getSession() {
		return session;
	}

	public String getDatabase() {
		return database;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * @return the router
	 */
	public OrthogonalEdgeRouter getOrthogonalEdgeRouter() {
		return router;
	}

	/**
	 * The result of the ERDUtils call is ignored; the answer depends only on tableObjectTypeNode
	 * as it stands after that call. If the container is found, its details are refreshed and true
	 * is returned.
	 */
	public boolean refreshTableObjectTypeNode() {
		// Hunt around trying to find the table node container
		ERDUtils.getTableObjectTypeNode(this);
		if (tableObjectTypeNode != null) {
			tableObjectTypeNode.refreshDetails();
			return true;
		}
		return false;
	}

	public TableObjectTypeNode getTableObjectTypeNode() {
		return tableObjectTypeNode;
	}

	public void setTableObjectTypeNode(TableObjectTypeNode node) {
		this.tableObjectTypeNode = node;
	}

	public void setGridSnap(boolean grid, boolean snap) {
		gridVisible = grid;
		snapOn = snap;
	}

	public void setLabelsVisible(boolean visible) {
		this.labelsVisible = visible;
	}
	
	public boolean labelsVisible() {
		return this.labelsVisible;
	}	
	
	/**
	 * Fast routing turns off local crossing minimization and uses routing style 0; otherwise
	 * minimization is on and style 2 is used. Sphere of action is 0 in both cases. Firing ROUTING
	 * with the router lets listeners re-route using the new settings.
	 */
	public void setFastRouting(boolean value) {
		this.fastRouting = value;
		if (fastRouting) {
			router.setLocalCrossingMinimizationEnabled(false);
			router.setRoutingStyle((byte) 0);
		} else {
			router.setLocalCrossingMinimizationEnabled(true);
			router.setRoutingStyle((byte) 2);
		}
		router.setSphereOfAction((byte) 0);
		fireStructureChange(ROUTING, router);
	}

	public boolean getGridVisible() {
		return gridVisible;
	}

	public boolean getSnapOn() {
		return snapOn;
	}

	public boolean getFastRouting() {
		return fastRouting;
	}

	/**
	 * Calling this twice for the same table adds its node to the list twice, although the map flag
	 * stays true.
	 */
	public void selectNode(ERTableNode tNode) {
		selectedNodeList.add(tNode.node);
		nodeMap.setBool(tNode.node, true);
	}

	public List getSelectedNodeList() {
		return selectedNodeList;
	}

	/**
	 * Builds the root from ERDUtils using the connection fields, then adds a Drawing element with
	 * the four flags, a Tables element and a Relationships element. Relationships are gathered
	 * from each table's outgoing transitions. Every child must be an ERTableNode, or the cast
	 * fails.
	 */
	public Element toXML() {
		Element rootNode = ERDUtils.getERDCreationNode(session, database,
				schema);
		Element drawingNode = new Element("Drawing");
		drawingNode.setAttribute("gridVisible", Boolean.toString(gridVisible));
		drawingNode.setAttribute("snapOn", Boolean.toString(snapOn));
		drawingNode.setAttribute("fastRouting", Boolean.toString(fastRouting));
		drawingNode.setAttribute("labelsVisible", Boolean.toString(labelsVisible));
		rootNode.addContent(drawingNode);

		List relationships = new ArrayList();

		Element tablesNode = new Element("Tables");
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			ERTableNode child = (ERTableNode) iter.next();
			tablesNode.addContent(child.toXML());
			relationships.addAll(child.getOutgoingTransitions());
		}
		rootNode.addContent(tablesNode);
		Element relnNode = new Element("Relationships");
		Iterator relationshipIter = relationships.iterator();
		while (relationshipIter.hasNext()) {
			ERRelationship reln = (ERRelationship) relationshipIter.next();
			relnNode.addContent(reln.toXML());
		}
		rootNode.addContent(relnNode);
		return rootNode;
	}

	/**
	 * Only the first content item of the document is read as the root element. When an element
	 * name repeats among its children, the last one wins. Relationships are read only when a
	 * Tables element exists, and only after the tables have been added.
	 */
	private void loadDiagram() {
		// parses the diagram file and rebuilds the model from it
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities from the diagram file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Element cNode = null;
		Element tNode = null;
		Element rNode = null;
		Element dNode = null;

		Document root = null;
		try {
			if (this.editorFile instanceof IFile) {
				root = builder.build(((IFile) this.editorFile).getContents());
			} else {
				root = builder.build((File) this.editorFile);
			}
			// The document's first content item is taken as the root element. Any read, parse or
			// cast failure is printed and rethrown, so no partial diagram is opened.
			Element element = (Element) root.getContent().get(0);
			Iterator iter = element.getContent().iterator();

			while (iter.hasNext()) {
				Object obj = iter.next();
				if (!(obj instanceof Element)) {
					continue;
				}
				Element node = (Element) obj;
				String nodeName = node.getName();
				if (nodeName.equals("Connection")) {
					cNode = node;
				} else if (nodeName.equals("Tables")) {
					tNode = node;
				} else if (nodeName.equals("Relationships")) {
					rNode = node;
				} else if (nodeName.equals("Drawing")) {
					dNode = node;
				}
			}

			// A missing attribute yields false through Boolean.valueOf(null). setFastRouting
			// reapplies the routing flag to the router and fires ROUTING. labelsVisible keeps its
			// default of true when its attribute is missing or empty.
			if (dNode != null) {
				this.gridVisible = Boolean.valueOf(
						dNode.getAttributeValue("gridVisible")).booleanValue();
				this.snapOn = Boolean.valueOf(
						dNode.getAttributeValue("snapOn")).booleanValue();
				this.fastRouting = Boolean.valueOf(
						dNode.getAttributeValue("fastRouting")).booleanValue();
				setFastRouting(this.fastRouting);
				String visible = dNode.getAttributeValue("labelsVisible");
				if (!Util.isNullOrEmpty(visible))
					this.labelsVisible = Boolean.valueOf(visible);
			}

			if (cNode != null) {
				this.session = cNode.getAttributeValue("session");
				this.database = cNode.getAttributeValue("database");
				// Schema is optional; without the attribute the field keeps its current value.
				Attribute attribute = cNode.getAttribute("schema");
				if (attribute != null)
					this.schema = attribute.getValue();
			}

			if (tNode != null) {
				addTablesFromMER(tNode);
				if (rNode != null) {
					addRelationshipsFromMER(rNode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void addTablesFromMER(Element tablesNode) {
		Iterator iter = tablesNode.getContent().iterator();
		while (iter.hasNext()) {
			Object node = iter.next();
			if (!(node instanceof Element)) {
				continue;
			}
			addChild(new ERTableNode((Element) node, this));
		}
	}

	private void addRelationshipsFromMER(Element relationshipsNode) {
		Iterator iter = relationshipsNode.getContent().iterator();
		while (iter.hasNext()) {
			Object node = iter.next();
			if (!(node instanceof Element)) {
				continue;
			}
			new ERRelationship((Element) node, this);
		}
	}

	/**
	 * Keys each child element by its name attribute; a child without that attribute throws a
	 * NullPointerException.
	 */
	private void createTableMap(Element tablesNode) {
		Iterator iter = tablesNode.getContent().iterator();
		while (iter.hasNext()) {
			Object node = iter.next();
			if (!(node instanceof Element)) {
				continue;
			}
			Element tableNode = (Element) node;
			tableMap.put(tableNode.getAttribute("name").getValue(), tableNode);
		}
	}

	private void createRelationshipMap(Element relationshipsNode) {
		Iterator iter = relationshipsNode.getContent().iterator();
		while (iter.hasNext()) {
			Object node = iter.next();
			if (!(node instanceof Element)) {
				continue;
			}
			Element relationshipNode = (Element) node;
			relationshipMap.put(relationshipNode.getAttribute("name")
					.getValue(), relationshipNode);
		}
	}

	/**
	 * Takes the first TableObjectTypeNode whose label matches the bundle message for "TABLE",
	 * ignoring case. It records that node and adds all of its children as tables, then stops. If
	 * no child matches, nothing changes.
	 */
	void findAndLoadTables(AbstractSchemaCatalogNode ascNode, HashMap tableMap) {
		Object[] catalogChildren = ascNode.getChildren();
		for (int k = 0; k < catalogChildren.length; k++) {
			// Hunt around trying to find the table node container
			if (catalogChildren[k] instanceof TableObjectTypeNode) {
				TableObjectTypeNode tableParent = (TableObjectTypeNode) catalogChildren[k];
				if (tableParent.toString().equalsIgnoreCase(
						SQLExplorerPlugin.getBundleMessage("TABLE"))) { //$NON-NLS-1$
					this.tableObjectTypeNode = tableParent;
					System.out
							.println(Messages.ERDiagram_retrieving_tables);
					Object[] tables = tableParent.getChildren();
					addTables(tables, tableMap);
					return;
				}
			}
		}
	}

	/**
	 * Each entry must be a TableNode, or the cast throws. The shared tableMap is passed into each
	 * new ERTableNode.
	 */
	private void addTables(Object[] tables, HashMap tableMap) {
		for (int i = 0; i < tables.length; i++) {
			TableNode tNode = (TableNode) tables[i];
			System.out.println(Messages.format(
					Messages.ERDiagram_adding_table,
					tNode.toString()));
			ERTableNode erTNode = new ERTableNode(tNode, tableMap, this);
			addChild(erTNode);
		}
	}

	/**
	 * Three gates must all pass before anything changes: the user confirms, the table container is
	 * found, and the wizard closes with OK.
	 */
	public void reloadDiagram() {
		if (MessageDialog
				.openConfirm(
						null,
						Messages.ERDiagram_dialog_refresh_diagram_title,
						Messages.ERDiagram_dialog_refresh_diagram_message))
			if (refreshTableObjectTypeNode()) {
				CreateERDWizard wizard = new CreateERDWizard(
						this.tableObjectTypeNode, this);
				WizardDialog dialog = new WizardDialog(null, wizard);
				if (dialog.open() == Window.OK) {
					RefreshERDJob job = new RefreshERDJob(
							Messages.ERDiagram_jod_refreshing_ERD,
							this.tableObjectTypeNode, this, wizard.getSelectedTables());
					job.schedule();
				}
			}
	}

	private class RefreshERDJob extends Job {
		private TableObjectTypeNode tableObjectTypeNode;

		private ERDiagram diagram;
		
		private List selectedTables;

		public RefreshERDJob(String name,
				TableObjectTypeNode tableObjectTypeNode, ERDiagram diagram, List selectedTables) {
			super(name);
			setUser(true); // Make the job a user job (as we want this to be a
			// visible job)
			this.tableObjectTypeNode = tableObjectTypeNode;
			this.diagram = diagram;
			this.selectedTables = selectedTables;
		}

		/**
		 * The relationships map is cleared before the new table nodes are built, so
		 * createRelationships later sees only what this run gathers. New nodes are built only for
		 * tables the wizard selected, with a null table map. Cancelling returns before the UI
		 * step, leaving the old diagram as it was.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			Object[] tables = tableObjectTypeNode.getChildren();
			monitor.beginTask(Messages.ERDiagram_taskname_refreshing_tables,
					selectedTables.size());
			final List newChildren = new ArrayList();
			relationships.clear();
			for (int i = 0; i < tables.length; i++) {
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;

				TableNode tableNode = (TableNode) tables[i];
				if (selectedTables.contains(tables[i])) {
					monitor
							.subTask(Messages
									.format(
											Messages.ERDiagram_taskname_refreshing_metadata_for_tables,
											tableNode.toString()));
					final ERTableNode erTableNode = new ERTableNode(tableNode,
							null, diagram);
					newChildren.add(erTableNode);
					monitor.worked(1);
				}
			}
			final Display display = Display.getDefault();
			// On the UI thread, the old children's XML and their outgoing relationships are saved
			// into tableMap and relationshipMap. The old nodes are then removed from the graph and
			// the children are cleared. New nodes get the XML saved under their name, which is
			// null for tables not shown before. Relationships are rebuilt, then the editor's stack
			// is flushed and the editor is marked dirty.
			display.syncExec(new Runnable() {
				public void run() {
					Iterator iter = getChildren().iterator();
					while (iter.hasNext()) {
						ERTableNode child = (ERTableNode) iter.next();
						tableMap.put(child.getName(), child.toXML());
						Iterator transitionIter = child.getOutgoingTransitions()
								.iterator();
						while (transitionIter.hasNext()) {
							ERRelationship reln = (ERRelationship) transitionIter.next();
							relationshipMap.put(ERRelationship.getRelationshipKey(reln
									.getFKTable(), reln.getName()), reln.toXML());
						}
						graph.removeNode(child.node);
					}
					getChildren().clear();
					iter = newChildren.iterator();
					while (iter.hasNext()) {
						ERTableNode erTableNode = (ERTableNode) iter.next();
						erTableNode.setTableInfoNode((Element) tableMap
								.get(erTableNode.getName()));
						addChild(erTableNode);
					}
					createRelationships();
					fireStructureChange("children", null);
					ERDiagram.this.getEditor().flushStack();
					ERDiagram.this.getEditor().makeDirty();
				}
			});
			monitor.done();
			return Status.OK_STATUS;
		}
	}

	/**
	 * Makes one ERRelationship for each Relationship gathered so far, passing the saved XML map.
	 */
	public void createRelationships() {
		Iterator iter = relationships.values().iterator();
		while (iter.hasNext()) {
			Relationship reln = (Relationship) iter.next();
			new ERRelationship(reln, relationshipMap);
		}
	}

	/**
	 * Linear search by exact name; returns null when no table matches, and a null name throws.
	 */
	public ERTableNode getTableNode(String name) {
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			ERTableNode child = (ERTableNode) iter.next();
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	public void broadcastToChildren(String property, Object value) {
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			ERTableNode child = (ERTableNode) iter.next();
			child.firePropertyChange(property, null, value);
		}
	}

	/**
	 * Fires the change on every outgoing relationship of every table.
	 */
	public void broadcastToConnections(String property, Object value) {
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			ERTableNode child = (ERTableNode) iter.next();
			Iterator transitionIter = child.getOutgoingTransitions().iterator();
			while (transitionIter.hasNext()) {
				ERRelationship reln = (ERRelationship) transitionIter.next();
				reln.firePropertyChange(property, null, value);
			}
		}
	}

	/**
	 * Separate from relationshipMap: this map holds Relationship objects built from metadata,
	 * keyed the same way. getRelationshipMap returns this map, not relationshipMap.
	 */
	private HashMap relationships = new HashMap();

	public HashMap getRelationshipMap() {
		return relationships;
	}

	public class Relationship {
		public String name;

		private String pkTable;

		private String fkTable;

		private ArrayList pkColumns = new ArrayList(2);

		private ArrayList fkColumns = new ArrayList(2);

		public Relationship(String name, String pkTable, String fkTable) {
			this.name = name;
			this.pkTable = pkTable;
			this.fkTable = fkTable;
		}

		/**
		 * Pairs are deduplicated by PK column only, which keeps the two lists aligned by index.
		 * For example, ("ID","CUST_ID") followed by ("ID","OTHER") keeps only the first pair.
		 */
		public void addColumns(String pkColumn, String fkColumn) {
			if (!pkColumns.contains(pkColumn)) {
				pkColumns.add(pkColumn);
				fkColumns.add(fkColumn);
			}
		}

		public String getPKTable() {
			return pkTable;
		}

		public String getFKTable() {
			return fkTable;
		}

		/**
		 * The source is the FK table and the target is the PK table; either is null if that table
		 * is not on the diagram.
		 */
		public ERTableNode getSourceNode() {
			return getTableNode(fkTable);
		}

		public ERTableNode getTargetNode() {
			return getTableNode(pkTable);
		}

		public ArrayList getPKColumns() {
			return pkColumns;
		}

		public ArrayList getFKColumns() {
			return fkColumns;
		}
	}

	/**
	 * Groups column pairs by FK table and relationship name. Two calls with the same name and FK
	 * table, with pairs (A,a) and (B,b), make one Relationship with PK columns [A,B] and FK
	 * columns [a,b]. The same name on another FK table becomes a separate entry.
	 */
	public void addRelationship(String rName, String pkTable, String fkTable,
			String pkColumn, String fkColumn) {
		String key = ERRelationship.getRelationshipKey(fkTable, rName);
		Relationship rShip = (Relationship) relationships.get(key);
		if (rShip == null) {
			rShip = new Relationship(rName, pkTable, fkTable);
			relationships.put(key, rShip);
		}
		rShip.addColumns(pkColumn, fkColumn);
	}

	@Override
	public String toString() {
		return database;
	}

}
