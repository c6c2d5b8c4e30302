package com.privavik.eclipse.meexplorer.breadcrumb;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider of the breadcrumb viewer. The items draw their own labels; while the breadcrumb
 * is visible this provider listens to the workbench's label decorations and refreshes the items
 * when they change.
 */
public class BreadCrumbToolbarLabelProvider extends LabelProvider implements ILabelProviderListener {

	private final MEBreadCrumbViewer breadCrumbViewer;
	private boolean registered;

	public BreadCrumbToolbarLabelProvider(MEBreadCrumbViewer viewer) {
		this.breadCrumbViewer = viewer;
	}

	/**
	 * Starts (true) or stops (false) following label changes.
	 */
	public void registerLabelProvListener(boolean register) {
		if (register == registered) {
			return;
		}
		if (register) {
			PlatformUI.getWorkbench().getDecoratorManager().addListener(this);
		} else {
			PlatformUI.getWorkbench().getDecoratorManager().removeListener(this);
		}
		registered = register;
	}

	public void labelProviderChanged(LabelProviderChangedEvent event) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (breadCrumbViewer.getContainer().isDisposed()) {
					return;
				}
				for (BreadCrumbItem item : breadCrumbViewer.getBreadCrumbItems()) {
					if (!item.isDisposed()) {
						item.refresh();
					}
				}
				breadCrumbViewer.getContainer().layout(true);
			}
		});
	}

	@Override
	public void dispose() {
		registerLabelProvListener(false);
		super.dispose();
	}
}
