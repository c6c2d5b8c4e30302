/*
 * Serves labels for the breadcrumb toolbar through a workbench label provider wrapped with the
 * workbench decorator, and relays that provider's change notifications. When decorations change,
 * it fires a new event with the same source that names every root element of the breadcrumb
 * viewer, so each of them is relabelled. registerLabelProvListener turns the relaying on and off.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.ui.editor.breadcrumb.BreadcrumbViewer;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class BreadCrumbToolbarLabelProvider extends BaseLabelProvider implements ILabelProviderListener {

	private DecoratingLabelProvider decProvider;
	private BreadcrumbViewer viewer;

	public BreadCrumbToolbarLabelProvider(BreadcrumbViewer viewer) {
		this.viewer = viewer;
		decProvider = new DecoratingLabelProvider(new WorkbenchLabelProvider(),
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
	}

	@Override
	public void labelProviderChanged(LabelProviderChangedEvent event) {
		// The viewer's content provider must be an ITreeContentProvider, otherwise this cast
		// fails.
		Object[] elements = ((ITreeContentProvider) viewer.getContentProvider()).getElements(viewer.getInput());
		fireLabelProviderChanged(new LabelProviderChangedEvent((IBaseLabelProvider) event.getSource(), elements));
	}

	public void registerLabelProvListener(boolean add) {
		if (add) {
			decProvider.addListener(this);
		} else {
			decProvider.removeListener(this);
		}

	}

	/**
	 * Removes itself as a listener before disposing the wrapped provider, so the disposed provider
	 * keeps no reference back to this one.
	 */
	@Override
	public void dispose() {
		if (decProvider != null) {
			decProvider.removeListener(this);
			decProvider.dispose();
		}
	}
}
