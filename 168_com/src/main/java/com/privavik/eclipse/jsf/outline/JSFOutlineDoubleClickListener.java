/*
 * Handles double-clicks in the outline according to the adapter factory's mode. In mode 1 the
 * event goes to the wrapped listener. Otherwise, a single selected DOM node that OutlineUtil deems
 * editable is opened in a wizard editor. Outside mode 1, multi-element, empty or non-structured
 * selections do nothing.
 */
package com.privavik.eclipse.jsf.outline;

import com.privavik.eclipse.jsf.sse.model.JFaceNodeAdapterFactoryForJSF;
import com.privavik.eclipse.jsf.sse.model.OutlineUtil;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.w3c.dom.Node;

public class JSFOutlineDoubleClickListener implements IDoubleClickListener {

	/**
	 * Listener used in mode 1, kept so the default behaviour stays available.
	 */
	private final IDoubleClickListener delegate;
	private final JFaceNodeAdapterFactoryForJSF factory;

	public JSFOutlineDoubleClickListener(
			JFaceNodeAdapterFactoryForJSF factory, IDoubleClickListener doubleClickListener) {
		this.factory = factory;
		this.delegate = doubleClickListener;
	}

	public void doubleClick(DoubleClickEvent event) {
		// in mode 1 the default double-click handling applies
		if(factory.getMode() == 1) {
			this.delegate.doubleClick(event);
		} else {
			ISelection selection = event.getSelection();
			if(selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				if(structuredSelection.size() == 1) {
					Object selected = structuredSelection.getFirstElement();
					if(selected instanceof Node) {
						Node node = (Node) selected;
						if(OutlineUtil.isEditableNode(node)) {
							// The node is cast to ElementImpl, so isEditableNode is relied on to
							// accept only nodes of that type.
							OutlineUtil.openWizardAsEditor((ElementImpl) node);
						}
					}
				}
			}
		}
	}

}
