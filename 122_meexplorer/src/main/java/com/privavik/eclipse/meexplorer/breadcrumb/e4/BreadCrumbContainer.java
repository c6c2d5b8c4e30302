/*
 * Renders the breadcrumb tool control of a window's main toolbar. When injected, createWidget
 * skips controls inside the separate "BreadCrumbTrim" bar, and builds widgets only for the control
 * whose id is BreadCrumbModelManager.BREADCRUMB_TOOLCONTROL_ID in a workbench window. On every
 * size computation the main composite asks the model manager whether the visible tag is set, so
 * changing the tag and laying out again shows or hides it. A context menu runs the toggle command,
 * and destroy disposes whatever was built.
 */
package com.privavik.eclipse.meexplorer.breadcrumb.e4;

import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.Messages;
import com.privavik.eclipse.meexplorer.breadcrumb.BreadCrumbUtil;
import com.privavik.eclipse.meexplorer.breadcrumb.MEBreadCrumbViewer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

public class BreadCrumbContainer {
	@Inject EModelService modelService;
	private MEBreadCrumbViewer breadcrumb;
	private Composite main;
	private Composite upper;
	private IWorkbenchWindow window;
	private MToolControl breadcrumbCtrl;

	@PostConstruct
	void createWidget(Composite parent, MToolControl toolControl) {
		this.breadcrumbCtrl = toolControl;
		MWindow mwindow = modelService.getTopLevelWindowFor(toolControl);
		// The instanceof test is also false when no top-level window is found, which leaves window
		// null so no widget is built below.
		if (mwindow instanceof MWindow) {
			window = mwindow.getContext().get(IWorkbenchWindow.class);
			// no widget for controls inside the separate breadcrumb trim bar
			MUIElement element = modelService.getContainer(toolControl);
			if (element instanceof MTrimBar) {
				if ("BreadCrumbTrim".equals(((MTrimBar) element).getElementId())) { //$NON-NLS-1$
					return;
				}
			}
		}

		if (window != null && toolControl.getElementId().equals(BreadCrumbModelManager.BREADCRUMB_TOOLCONTROL_ID)) {
			createBreadCrumbWidget(parent);
		}
	}

	private void createBreadCrumbWidget(Composite parent) {
		// Placeholder composite created ahead of main; it always reports 0x0, so it never takes
		// toolbar space.
		upper = new Composite(parent, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean flushCache) {
				return new Point(0, 0);
			}
		};
		upper.setSize(0, 0);
		main = new Composite(parent, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean flushCache) {

				Point res;
				// Visibility is read from the model tag at each layout pass: the width is 2000
				// when tagged and 0 otherwise, while the height is whatever the children need.
				boolean toggleState = BreadCrumbModelManager.getInstance().getIsBreadcrumbVisible(breadcrumbCtrl);

				if (toggleState) {
					res = new Point(2000, super.computeSize(wHint, hHint, flushCache).y);
				} else {
					res = new Point(0, super.computeSize(wHint, hHint, flushCache).y);
				}
				return res;
			}
		};

		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 6;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 2;
		main.setLayout(layout);
		createContextMenu(main);

		breadcrumb = new MEBreadCrumbViewer(window, breadcrumbCtrl, main, SWT.NONE);
		breadcrumb.getContainer().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
		// Registering main as the model's widget lets BreadCrumbModelManager reach it through
		// getWidget() and lay out its parents again after a visibility change.
		breadcrumbCtrl.setWidget(main);

		parent.layout(true);
	}

	private void createContextMenu(Composite main) {
		Menu popupMenu = new Menu(main);
		final MenuItem newItem = new MenuItem(popupMenu, SWT.NONE);
		newItem.setText(Messages.Breadcrumb_toggle_hide_label);
		main.setMenu(popupMenu);
		newItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// A failure while running the command is logged rather than propagated out of
					// the menu listener.
					BreadCrumbUtil.getToggleBreadCrumbCommand().executeWithChecks(new ExecutionEvent());
				} catch (Exception ex) {
					MEExplorerPlugin.getDefault().log("Failed to hide the breadcrumb toolbar", ex, IStatus.ERROR);
				}
			}
		});
	}

	@PreDestroy
	void destroy() {
		// The viewer is disposed before main, the composite it was created in. Each field is
		// null-checked because createWidget may return before building anything.
		if (breadcrumb != null) {
			breadcrumb.dispose();
		}
		if (main != null) {
			main.dispose();
		}
		if (upper != null) {
			upper.dispose();
		}
	}
}
