package com.privavik.eclipse.jsf.sse.model;

import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapter;

/**
 * The outline adapter of the nodes of a JSF config model: it answers with the provider of its factory's current
 * mode, and refreshes the factory's listening viewers when its node changes.
 */
public class JFaceNodeAdapterForJSF implements IJFaceNodeAdapter {

	private final JFaceNodeAdapterFactoryForJSF factory;

	public JFaceNodeAdapterForJSF(JFaceNodeAdapterFactoryForJSF factory) {
		this.factory = factory;
	}

	public boolean isAdapterForType(Object type) {
		return IJFaceNodeAdapter.class.equals(type);
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		return factory.getProvider().getChildren(parentElement);
	}

	public Object getParent(Object element) {
		return factory.getProvider().getParent(element);
	}

	public boolean hasChildren(Object element) {
		return factory.getProvider().hasChildren(element);
	}

	public String getLabelText(Object element) {
		return factory.getProvider().getLabelText(this, element);
	}

	public Image getLabelImage(Object element) {
		return factory.getProvider().getLabelImage(element);
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
			Object newValue, int pos) {
		for (Iterator i = factory.getListeners().iterator(); i.hasNext();) {
			Object listener = i.next();
			if (listener instanceof StructuredViewer) {
				final StructuredViewer viewer = (StructuredViewer) listener;
				Control control = viewer.getControl();
				if (control != null && !control.isDisposed())
					control.getDisplay().asyncExec(() -> {
						if (!viewer.getControl().isDisposed())
							viewer.refresh();
					});
			}
		}
	}
}
