package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.editor.Struts2ConfigEditor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * Base of the commands that add a node (package, action, result, include) to the diagram: the new
 * node goes into its parent at the given place, and its element into the semantic model.
 */
public abstract class Struts2CreationCommand extends Command {

	protected Struts2GraphNode parentNode;
	protected Struts2GraphNode childNode;
	protected Point location;
	protected Dimension size;

	public Struts2CreationCommand(Struts2GraphNode parent, Struts2GraphNode child, Point location, Dimension size) {
		this.parentNode = parent;
		this.childNode = child;
		this.location = location;
		this.size = size;
	}

	public Struts2CreationCommand(Struts2GraphNode parent, Struts2GraphNode child, Rectangle constraints) {
		this(parent, child, constraints.getLocation(), constraints.getSize());
	}

	/** Puts the child node, standing for the semantic model, into the parent node and the model. */
	protected void initModels(Object semanticModel) {
		childNode.setSemanticModel(semanticModel);
		childNode.setLocation(location);
		childNode.setSize(size);
		childNode.setParentNode(parentNode);
		parentNode.addChildNode(childNode);
		initSemanticModel(semanticModel);
	}

	/** Adds the semantic model to the parent's; the subclasses know where it goes. */
	protected void initSemanticModel(Object semanticModel) {
	}

	/** The XML model of the active configuration editor. */
	protected IDOMModel getDomModel() {
		Struts2ConfigEditor editor = Struts2EditorUtils.getConfigEditor();
		return editor != null ? editor.getDomModel() : null;
	}

	protected void setModelChanged(boolean changed) {
		Struts2CommandHelper.setModelChanged(changed);
	}
}
