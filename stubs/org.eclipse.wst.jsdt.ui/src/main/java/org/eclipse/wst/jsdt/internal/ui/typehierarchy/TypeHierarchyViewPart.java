// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: the Type Hierarchy
// view: a tree of the element it is opened on. Computing the hierarchy is the tools' script engine, which is not rebuilt:
// the tree holds the element alone.
package org.eclipse.wst.jsdt.internal.ui.typehierarchy;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;

public class TypeHierarchyViewPart extends ViewPart {

	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IJavaScriptElement) element).getElementName();
			}
		});
		viewer.setInput(new Object[0]);
	}

	/** Shows the hierarchy of the element. */
	public void setInputElement(IJavaScriptElement element) {
		if (viewer != null) {
			viewer.setInput(element != null ? new Object[] { element } : new Object[0]);
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
