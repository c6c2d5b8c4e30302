/*
 * Reacts to text selection changes in the XML source by finding the DOM element under the
 * selection and selecting its counterpart in the diagram editor's graphical viewer. The
 * selection's start and end offsets are resolved to indexed regions in the DOM model, and only a
 * selection lying inside one node, or ending exactly at its end, counts. The element is dispatched
 * by tag name, its diagram node is found by walking up to the enclosing package, and the edit part
 * registered for that node is selected and scrolled into view.
 */
package com.privavik.eclipse.struts2.editor;

import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2IncludeNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Listens to selection changes in the source editor, and highlights/selects the
 * correct node in the DI Editor.
 */
public class Struts2OutlineTreeSelectionListener implements
		ISelectionChangedListener {

	/**
	 * Structured DOM model of the source document; the offsets of text selections are resolved
	 * against it.
	 */
	private IDOMModel model;
	/**
	 * Editor whose graphical viewer holds the edit parts to select.
	 */
	private Struts2Editor struts2Editor;

	public Struts2OutlineTreeSelectionListener(IDOMModel model,
			Struts2Editor struts2Editor) {
		this.model = model;
		this.struts2Editor = struts2Editor;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// get the selected node and then select the node in the
		// diagram editor
		if (event.getSelection() instanceof TextSelection) {
			TextSelection sel = (TextSelection) event.getSelection();
			IndexedRegion startRegion = model.getIndexedRegion(sel.getOffset());
			IndexedRegion endRegion = model.getIndexedRegion(sel.getOffset()
					+ sel.getLength());
			IDOMNode selectedNode = (IDOMNode) startRegion;

			// Both ends in the same region means the selection lies within one node; a selection
			// from an element's start tag to the end of its end tag also passes. Text nodes are
			// then skipped, and elements are mapped only while the utility reports that the
			// diagram model may be modified.
			if (startRegion == endRegion
					|| selectedNode.getEndOffset() == sel.getOffset()
							+ sel.getLength()) {

				// only element nodes are mapped to the diagram
				if (!(selectedNode instanceof Text))
					if (selectedNode instanceof Element
							&& Struts2EditorUtils.isModifyDIModel())
						selectNodeInEditor((Element) selectedNode);
			}
		}
	}

	private void selectNodeInEditor(Element selectedElement) {

		if (selectedElement == null)
			return;

		// Only package, action, result and include elements have diagram nodes; other tags are
		// ignored.
		String nodeName = selectedElement.getNodeName();
		if (nodeName.equals("package"))
			selectPackageInEditor(selectedElement);
		else if (nodeName.equals("action"))
			selectActionInEditor(selectedElement);
		else if (nodeName.equals("result"))
			selectResultInEditor(selectedElement);
		else if (nodeName.equals("include"))
			selectIncludeInEditor(selectedElement);
	}

	private EditPart getEditPartFor(Struts2GraphNode packageNode) {
		// The GEF edit part registry is keyed by model object, so the graph node maps straight to
		// its edit part.
		return (EditPart) struts2Editor.getViewer().getEditPartRegistry().get(
				packageNode);
	}

	private Struts2DiagramNode getDiagramNode() {
		// The diagram comes from whatever editor is currently active, not from the struts2Editor
		// field, so every node lookup depends on the active editor being a Struts2Editor.
		return ((Struts2Editor) Struts2EditorUtils.getActiveEditor())
				.getDiagram();
	}

	private Struts2PackageNode getPackageNode(Element packageElement) {
		return getDiagramNode().getpackageNode(packageElement);
	}

	private Struts2ActionNode getActionNode(Element actionElement) {
		// An action's parent element is taken to be its package; the package node then resolves
		// the action node.
		Element parentPackageElement = (Element) actionElement.getParentNode();
		Struts2PackageNode parentPackageNode = getPackageNode(parentPackageElement);
		return parentPackageNode.getActionNode(actionElement);
	}

	private Struts2ResultNode getResultNode(Element resultElement) {
		// Expects the result to sit directly inside an action that sits directly inside a package;
		// otherwise no result node is returned.
		Element parentActionElement = (Element) resultElement.getParentNode();
		Element parentPackageElement = (Element) parentActionElement
				.getParentNode();
		Struts2PackageNode parentPackageNode = getPackageNode(parentPackageElement);
		Struts2ActionNode parentActionNode = parentPackageNode
				.getActionNode(parentActionElement);
		if (parentActionNode == null)
			return null;
		return parentActionNode.getResultNode(resultElement);
	}

	private Struts2IncludeNode getIncludeNode(Element includeElement) {
		return getDiagramNode().getIncludeNode(includeElement);
	}

	private void selectPackageInEditor(Element packageElement) {
		Struts2GraphNode packageNode = getPackageNode(packageElement);
		if (packageNode != null)
			selectAndRevealEditPart(getEditPartFor(packageNode));
	}

	private void selectActionInEditor(Element actionElement) {
		Struts2GraphNode actionNode = getActionNode(actionElement);
		if (actionNode != null)
			selectAndRevealEditPart(getEditPartFor(actionNode));
	}

	private void selectResultInEditor(Element resultElement) {
		Struts2GraphNode resultNode = getResultNode(resultElement);
		if (resultNode != null)
			selectAndRevealEditPart(getEditPartFor(resultNode));
	}

	private void selectIncludeInEditor(Element includeElement) {
		Struts2GraphNode IncludeNode = getIncludeNode(includeElement);
		if (IncludeNode != null)
			selectAndRevealEditPart(getEditPartFor(IncludeNode));
	}

	private void selectAndRevealEditPart(EditPart partToSelect) {
		// if it is selected, dont do anything
		if (partToSelect.getSelected() == EditPart.SELECTED)
			return;
		// GEF distinguishes SELECTED from SELECTED_PRIMARY, so the early return above fires only
		// for a part that is selected but not primary; otherwise the part becomes the selection
		// and is scrolled into view.
		struts2Editor.getViewer().select(partToSelect);
		struts2Editor.getViewer().reveal(partToSelect);
	}
}
