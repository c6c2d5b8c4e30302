/*
 * Keeps the navigation-flow diagram and the XML views showing the same item. synchronizeSelection
 * works both ways. A selected navigation-rule, navigation-case or to-view-id element becomes a
 * key, which the flow synchronizer maps to a diagram model whose edit part is revealed and
 * selected. A selected diagram edit part yields its XML element, which is selected in the outline
 * page and highlighted in the text editor. connect must supply the graphical viewer before an XML
 * selection arrives, since that path uses it.
 */
package com.privavik.eclipse.jsf.outline;

import com.privavik.eclipse.jsf.core.JSFConstants;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowSynchronizer;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationRule;
import com.privavik.eclipse.jsf.modeler.part.JSFFlowNavigationCaseEditPart;
import com.privavik.eclipse.jsf.modeler.part.JSFFlowResourceEditPart;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JSFOutlineSelectionSynchronizer {
	
	/**
	 * Set by connect, not the constructor, so it stays null until connect is called.
	 */
	private GraphicalViewer graphicalViewer;
	private JSFFlowSynchronizer flowSynchronizer;
	private JSFConfigEditor configEditor;
	
	public JSFOutlineSelectionSynchronizer(JSFConfigEditor configEditor, JSFFlowSynchronizer synchronizer) {
		this.flowSynchronizer = synchronizer;
		this.configEditor = configEditor;
	}
	
	/**
	 * Only text selections are acted on, by printing their text; other selections are ignored.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof TextSelection) {
			System.out.println(((TextSelection) selection).getText());
		}
	}
	
	public void connect(GraphicalViewer graphicalViewer) {
		this.graphicalViewer = graphicalViewer;
	}

	public void synchronizeSelection(ISelection selection) {
		if(!(selection instanceof StructuredSelection)) {
			return;
		}
		// Stays null when the tag matches none of the three cases or a cast fails, and is then
		// still passed to getModel.
		String key = null;
		Object selected = ((StructuredSelection) selection)
				.getFirstElement();
		if (selected instanceof ElementImpl) {
			try {
				ElementImpl element = (ElementImpl) selected;
				String tagName = element.getTagName();
				// Tag names match case-insensitively, e.g. Navigation-Rule also counts.
				if (("navigation-rule")
						.compareToIgnoreCase(tagName) == 0) {
					// navigation-rule
					key = getFromViewId(element);
				} else if (("navigation-case")
						.compareToIgnoreCase(tagName) == 0) {
					// navigation-case
					String fromViewId = getFromViewId(element.getParentNode());
					// For a case, the source view comes from the parent rule, and the key combines
					// it with the case's own to-view-id, from-outcome and from-action children,
					// any of which may be null.
					String toViewId = getNodeValue(
							element,
							"to-view-id");
					String fromOutcome = getNodeValue(
							element,
							"from-outcome");
					String fromAction = getNodeValue(
							element,
							"from-action");
					key = JSFFlowNavigationCase.getKey(fromViewId,
							toViewId, fromOutcome, fromAction);
				} else if (("to-view-id").compareToIgnoreCase(tagName) == 0) {
					// to-view-id
					TextImpl childNode = (TextImpl) element.getFirstChild();
					// For a to-view-id element the key is its text; if the first child is not
					// text, the cast lands in the catch below.
					if (childNode != null)
						key = childNode.getData();
				}
			} catch (ClassCastException e) {
			}
			// When no model matches the key, the diagram selection is cleared rather than left on
			// an unrelated part.
			Object model = this.flowSynchronizer.getModel(key);
			if (model != null) {
				GraphicalEditPart editPart = (GraphicalEditPart) this.graphicalViewer
						.getEditPartRegistry().get(model);
				if (editPart != null) {
					this.graphicalViewer.reveal(editPart);
					// Reveal scrolls the part into view, then select makes it the diagram's
					// selection.
					this.graphicalViewer.select(editPart);
				}
			} else {
				this.graphicalViewer.deselectAll();
			}
			return;
		} else if(selected instanceof GraphicalEditPart) {
        	ElementImpl xmlRoot = null;
        	// A navigation case takes its XML element from its own case; a resource uses the
        	// element of its last navigation rule, if it has one.
        	if(selected instanceof JSFFlowNavigationCaseEditPart) {
        		JSFFlowNavigationCase navCase = (JSFFlowNavigationCase) ((GraphicalEditPart)selected).getModel();
        		XMLNavigationCase xmlNavCase = navCase.getXMLNavigationCase();
        		xmlRoot = xmlNavCase.getXmlRoot();
        	} else if (selected instanceof JSFFlowResourceEditPart) {
        		JSFFlowResource flowResource = (JSFFlowResource) ((GraphicalEditPart)selected).getModel();
        		XMLNavigationRule xmlNavRule = flowResource.getLastNavigationRule();
        		if(xmlNavRule != null)
        			xmlRoot = xmlNavRule.getXmlRoot();
        	}
            // The Class objects are looked up once by name and cached in the static fields, then
            // used to ask the editor for its outline page and text editor adapters.
            IContentOutlinePage page = (IContentOutlinePage) configEditor.getAdapter(contentOutlinePageClass != null ? contentOutlinePageClass
                                  : (contentOutlinePageClass = lookupClass("org.eclipse.ui.views.contentoutline.IContentOutlinePage")));
            if(xmlRoot != null) {
            	page.setSelection(new StructuredSelection(xmlRoot));
            	ITextEditor editor = (ITextEditor) configEditor.getAdapter(textEditorClass != null ? textEditorClass
                        : (textEditorClass = lookupClass("org.eclipse.ui.texteditor.ITextEditor")));
            	// Offsets span the whole element, so with start 120 and end 180 the editor selects
            	// 60 characters.
            	int end = xmlRoot.getEndOffset();
            	int start = xmlRoot.getStartOffset();
            	editor.selectAndReveal(start, end - start);
            } else {
            	// With no XML element, e.g. a resource with no rule, the outline selection is
            	// emptied and the caret goes to offset 0 with nothing selected.
            	page.setSelection(new StructuredSelection());
            	ITextEditor editor = (ITextEditor) configEditor.getAdapter(textEditorClass != null ? textEditorClass
                        : (textEditorClass = lookupClass("org.eclipse.ui.texteditor.ITextEditor")));
            	editor.selectAndReveal(0, 0);
            }
		}
	}
	
	/**
	 * Filled lazily on first use and shared by all instances.
	 */
	static Class contentOutlinePageClass;
	static Class textEditorClass;
	
    /**
     * Turns a missing class into a NoClassDefFoundError carrying the lookup message, so callers
     * need not catch a checked exception.
     */
    static Class lookupClass(String s) {
           try {
                return Class.forName(s);
         } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
         }
    }

    /**
     * A parent with no from-view-id child, or with an empty one, maps to
     * JSFConstants.DEFAULT_NODE.
     */
    private String getFromViewId(Node element) {
		String id = getNodeValue(
				element,
				"from-view-id");
		return id == null ? JSFConstants.DEFAULT_NODE : id;
	}
	
	/**
	 * Returns the text of the first direct child with the given name, or null when that child is
	 * absent or empty; a non-text first child fails the cast.
	 */
	private String getNodeValue(Node element, String name) {
		Node node = findChildNode(element, name);
		if (node != null) {
			TextImpl child = (TextImpl) node.getFirstChild();
			return child == null ? null : child.getData();
		}
		return null;
	}
	
	/**
	 * Searches direct children only, matching names exactly and case-sensitively, and returns the
	 * first match.
	 */
	private Node findChildNode(Node parent, String tagName) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeName().equals(tagName)) {
				return node;
			}
		}
		return null;
	}
}
