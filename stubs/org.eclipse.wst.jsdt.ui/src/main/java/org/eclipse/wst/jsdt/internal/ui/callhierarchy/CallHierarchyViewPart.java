// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: the Call Hierarchy
// view: a tree with the function it is opened on and a list of the call locations of the entry chosen in it. Finding the
// callers is the tools' script engine, which is not rebuilt: the tree holds the function alone.
package org.eclipse.wst.jsdt.internal.ui.callhierarchy;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wst.jsdt.core.IFunction;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;

public class CallHierarchyViewPart extends ViewPart {

	protected TreeViewer fCallHierarchyViewer;
	protected TableViewer fLocationViewer;
	private IFunction fMethod;

	@Override
	public void createPartControl(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		LabelProvider labels = new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof IJavaScriptElement ? ((IJavaScriptElement) element).getElementName() : String.valueOf(element);
			}
		};
		fCallHierarchyViewer = new TreeViewer(sash, SWT.SINGLE);
		fCallHierarchyViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return (Object[]) input;
			}

			public Object[] getChildren(Object parentElement) {
				return new Object[0];
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return false;
			}
		});
		fCallHierarchyViewer.setLabelProvider(labels);
		fLocationViewer = new TableViewer(sash, SWT.SINGLE);
		fLocationViewer.setContentProvider(ArrayContentProvider.getInstance());
		fLocationViewer.setLabelProvider(labels);
		fLocationViewer.setInput(new Object[0]);
		refresh();
	}

	/** Shows the hierarchy of the function. */
	public void setMethod(IFunction method) {
		fMethod = method;
		refresh();
	}

	public IFunction getMethod() {
		return fMethod;
	}

	/** Shows the hierarchy of the function again. */
	public void refresh() {
		if (fCallHierarchyViewer != null) {
			fCallHierarchyViewer.setInput(fMethod != null ? new Object[] { fMethod } : new Object[0]);
		}
	}

	@Override
	public void setFocus() {
		fCallHierarchyViewer.getControl().setFocus();
	}
}
