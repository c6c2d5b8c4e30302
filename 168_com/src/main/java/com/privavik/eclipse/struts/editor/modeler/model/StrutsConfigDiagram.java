package com.privavik.eclipse.struts.editor.modeler.model;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Dimension;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import y.base.Graph;

/**
 * The Struts flow diagram's root model: one node (StrutsActivity) a global forward, an action and a page
 * that a forward or an action's input names, with transitions for the local forwards (type 1), the
 * forward actions' and global forwards' paths (type 1) and the actions' input pages (type 2). Nodes are
 * keyed by their web application path ("name;6" for a global forward), so a refresh keeps a node's place.
 * As the node that holds the others, it is an activity (the edit parts take their model as one).
 */
public class StrutsConfigDiagram extends StrutsActivity {

	public static final String CHILDREN = "Children"; //$NON-NLS-1$
	public static final String SELECTED = "selected"; //$NON-NLS-1$

	public Graph graph = new Graph();

	private final StrutsConfigEditor editor;
	private final HashMap strutsActivityMap = new HashMap();
	private final List children = new ArrayList();
	private boolean flushSourceUndoStack;
	private int pass;

	public StrutsConfigDiagram(StrutsConfigEditor editor) {
		this.editor = editor;
	}

	public StrutsConfigEditor getStrutsConfigEditor() {
		return editor;
	}

	private StrutsEditor strutsEditor;

	/** The flow page that shows this diagram (its layout mode). */
	public StrutsEditor getStrutsEditor() {
		return strutsEditor;
	}

	public void setStrutsEditor(StrutsEditor strutsEditor) {
		this.strutsEditor = strutsEditor;
	}

	/** Tells the node titles that the title font preference changed (StrutsConstants.titleFont). */
	public void updateTitleFont() {
		fireToNodes(-1, "Title Font", null); //$NON-NLS-1$
	}

	/** Hands the node details the new detail font (StrutsConstants.detailFont). */
	public void updateDetailFont() {
		fireToNodes(-1, "Detail Font", StrutsConstants.detailFont); //$NON-NLS-1$
	}

	/** Tells the nodes of a node type (see StrutsActivity) that their colours changed. */
	public void updateNodeColors(int nodeType) {
		fireToNodes(nodeType, "NodeColor", null); //$NON-NLS-1$
	}

	public void updateConnectionFont() {
		fireToTransitions("Connection Font"); //$NON-NLS-1$
	}

	public void updateConnectionColors() {
		fireToTransitions("Connection Color"); //$NON-NLS-1$
	}

	public void updateConnectionWidth() {
		fireToTransitions("Connection Width"); //$NON-NLS-1$
	}

	private void fireToNodes(int nodeType, String property, Object value) {
		for (Iterator it = children.iterator(); it.hasNext();) {
			StrutsActivity activity = (StrutsActivity) it.next();
			if (nodeType == -1 || activity.getNodeType() == nodeType)
				activity.firePropertyChange(property, null, value);
		}
	}

	private void fireToTransitions(String property) {
		for (Iterator it = children.iterator(); it.hasNext();)
			for (Iterator t = ((StrutsActivity) it.next()).getOutgoingTransitions().iterator(); t.hasNext();)
				((StrutsTransition) t.next()).firePropertyChange(property, null, null);
	}

	public IFile getFile() {
		return editor.getFile();
	}

	/** The nodes on the diagram. */
	public List getChildren() {
		return children;
	}

	/** The diagram's edit part shows its nodes. */
	public List getModelChildren() {
		return children;
	}

	public HashMap getStrutsActivityMap() {
		return strutsActivityMap;
	}

	/** The URL of an action path ("/login" is "/login.do" under *.do); the path itself without an editor. */
	public String getWebAppPath(String actionPath) {
		return editor == null ? actionPath : editor.getStrutsProject().actionPath2WebAppPath(actionPath);
	}

	/** Sets whether the source page's undo stack is flushed after a diagram change; answers the previous value. */
	public boolean setFlushSourceUndoStack(boolean flush) {
		boolean old = flushSourceUndoStack;
		flushSourceUndoStack = flush;
		return old;
	}

	public void selectNode(StrutsActivity activity) {
		firePropertyChange(SELECTED, null, activity);
	}

	/** Reads the editor's config text again and brings the diagram to it. */
	public void refresh() {
		synchronize(editor.getDocument().get());
	}

	/**
	 * The node of the path (a page or action URL, or a global forward's name for node type 6); when absent it is
	 * made if create is set (its type from the path's extension for -1), else null.
	 */
	public StrutsActivity getStrutsActivity(String path, int nodeType, boolean create) {
		String key = nodeType == 6 ? path + ";6" : path; //$NON-NLS-1$
		StrutsActivity activity = (StrutsActivity) strutsActivityMap.get(key);
		if ((activity == null || activity.isRemoved()) && create)
			activity = node(key, nodeType == 6 ? path + ";<global>" : path, nodeType); //$NON-NLS-1$
		return activity;
	}

	/** Brings the nodes and transitions to the struts-config text; a text that is not well-formed changes nothing. */
	public void synchronize(String configText) {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(configText))).getDocumentElement();
		} catch (Exception e) {
			StrutsPlugin.error("Unable to read the struts config for the flow diagram", e); //$NON-NLS-1$
			return;
		}
		pass++;
		for (Iterator it = children.iterator(); it.hasNext();) {
			StrutsActivity activity = (StrutsActivity) it.next();
			for (Iterator t = new ArrayList(activity.getOutgoingTransitions()).iterator(); t.hasNext();) {
				StrutsTransition trans = (StrutsTransition) t.next();
				activity.removeOutput(trans);
				trans.getTarget().removeInput(trans);
			}
		}
		List actions = new ArrayList();
		for (Iterator it = elements(root, "action-mappings", "action").iterator(); it.hasNext();) { //$NON-NLS-1$ //$NON-NLS-2$
			Element action = (Element) it.next();
			ActionConfig config = new ActionConfig();
			config.setPath(action.getAttribute("path")); //$NON-NLS-1$
			config.setName(attribute(action, "name")); //$NON-NLS-1$
			config.setType(attribute(action, "type")); //$NON-NLS-1$
			config.setInput(attribute(action, "input")); //$NON-NLS-1$
			config.setForward(attribute(action, "forward")); //$NON-NLS-1$
			StrutsActivity activity = node(getWebAppPath(config.getPath()), config.getPath(), config.getForward() != null ? 5 : 4);
			activity.setActionConfig(config);
			activity.setName(config.getName());
			activity.setType(config.getType());
			activity.setMissingFromSource(false);
			actions.add(action);
		}
		for (Iterator it = elements(root, "global-forwards", "forward").iterator(); it.hasNext();) { //$NON-NLS-1$ //$NON-NLS-2$
			Element forward = (Element) it.next();
			ForwardConfig config = forwardConfig(forward);
			StrutsActivity activity = node(config.getName() + ";6", config.getName() + ";<global>", 6); //$NON-NLS-1$ //$NON-NLS-2$
			activity.setForwardConfig(config);
			activity.setName(config.getPath());
			if (config.getPath() != null)
				new StrutsTransition(activity, target(config.getPath()), config, 1);
		}
		for (Iterator it = actions.iterator(); it.hasNext();) {
			Element action = (Element) it.next();
			StrutsActivity activity = (StrutsActivity) strutsActivityMap.get(getWebAppPath(action.getAttribute("path"))); //$NON-NLS-1$
			ActionConfig config = activity.getActionConfig();
			if (config.getForward() != null)
				new StrutsTransition(activity, target(config.getForward()), null, 1);
			if (config.getInput() != null)
				new StrutsTransition(target(config.getInput()), activity, null, 2);
			for (Iterator f = children(action, "forward").iterator(); f.hasNext();) { //$NON-NLS-1$
				ForwardConfig forward = forwardConfig((Element) f.next());
				config.addForwardConfig(forward);
				if (forward.getPath() != null)
					new StrutsTransition(activity, target(forward.getPath()), forward, 1);
			}
		}
		for (Iterator it = new ArrayList(children).iterator(); it.hasNext();) {
			StrutsActivity activity = (StrutsActivity) it.next();
			if (activity.synchPass != pass) {
				activity.setRemoved(true);
				children.remove(activity);
				strutsActivityMap.values().remove(activity);
				fireStructureChange(CHILDREN, activity);
			}
		}
	}

	/** The node of a forward's or input's path: the declared action of that URL, else a page (its type from the extension). */
	private StrutsActivity target(String path) {
		StrutsActivity activity = (StrutsActivity) strutsActivityMap.get(path);
		if (activity != null && activity.synchPass == pass)
			return activity;
		activity = node(path, path, -1);
		// an action URL that no declared action answers
		activity.setMissingFromSource(activity.getNodeType() == 4);
		return activity;
	}

	private StrutsActivity node(String key, String path, int nodeType) {
		StrutsActivity activity = (StrutsActivity) strutsActivityMap.get(key);
		if (activity == null || activity.isRemoved() || (nodeType != -1 && activity.getNodeType() != nodeType)) {
			if (activity != null)
				children.remove(activity);
			activity = new StrutsActivity(path, nodeType, this);
			int place = children.size();
			activity.setLocation(20 + (place % 4) * 220, 20 + (place / 4) * 130);
			activity.setSize(new Dimension(180, 90));
			strutsActivityMap.put(key, activity);
			children.add(activity);
			fireStructureChange(CHILDREN, activity);
		}
		activity.synchPass = pass;
		return activity;
	}

	private static ForwardConfig forwardConfig(Element forward) {
		ForwardConfig config = new ForwardConfig();
		config.setName(forward.getAttribute("name")); //$NON-NLS-1$
		config.setPath(attribute(forward, "path")); //$NON-NLS-1$
		config.setRedirect("true".equals(forward.getAttribute("redirect"))); //$NON-NLS-1$ //$NON-NLS-2$
		return config;
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static List elements(Element root, String container, String tag) {
		List result = new ArrayList();
		for (Iterator it = children(root, container).iterator(); it.hasNext();)
			result.addAll(children((Element) it.next(), tag));
		return result;
	}

	private static List children(Element parent, String tag) {
		List result = new ArrayList();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && tag.equals(((Element) child).getTagName()))
				result.add(child);
		return result;
	}
}
