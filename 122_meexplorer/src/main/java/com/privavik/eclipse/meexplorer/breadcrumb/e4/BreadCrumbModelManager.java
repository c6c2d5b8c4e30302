/*
 * Keeps the breadcrumb's visibility in the workbench model as a tag on a tool control in each
 * window's main toolbar. It mirrors that state into a configuration-scope preference, which serves
 * as the default for newly created controls. getInstance builds a single instance; its constructor
 * reads and clears a one-shot start-up override, then schedules a UI job that runs initBreadcrumb
 * for every open and later-opened window. initBreadcrumb migrates a separate breadcrumb trim bar
 * into the toolbar control. The toggle and set methods change the tag, refresh the viewer, lay out
 * the widget again and refresh the toggle command handler.
 */
package com.privavik.eclipse.meexplorer.breadcrumb.e4;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.breadcrumb.MEBreadCrumbViewer;
import com.privavik.eclipse.meexplorer.breadcrumb.ToggleBreadCrumbCommandHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.osgi.service.prefs.BackingStoreException;

public final class BreadCrumbModelManager {

	public static final String BREADCRUMB_TOOLCONTROL_ID = "breadcrumb.toolcontrol"; //$NON-NLS-1$
	private static final String TOOLBAR_CONTROL_CONTRIBUTIONURI = "bundleclass://com.privavik.eclipse.meexplorer/com.privavik.eclipse.meexplorer.breadcrumb.e4.BreadCrumbContainer"; //$NON-NLS-1$
	private static BreadCrumbModelManager instance = null;
	private static final String BREADCRUMB_VISIBLE_TAG = "breadcrumb_visible_tag"; //$NON-NLS-1$
	private static final String BC_SHOWDEFAULT_KEY = "breadcrumb.show.default"; //$NON-NLS-1$
	private static final String FORCE_STATE_ON_START = "breadcrumb.force.on.start"; //$NON-NLS-1$
	/**
	 * One-shot override read from the preferences at construction. Null means no override;
	 * otherwise initBreadcrumb forces each initialized window to this state.
	 */
	private Boolean forceBreadcrumbStateOnStart;

	private BreadCrumbModelManager() {
		String forceStr = getMEExplorerPrefNode().get(FORCE_STATE_ON_START, null);
		if (forceStr != null) {
			forceBreadcrumbStateOnStart = Boolean.parseBoolean(forceStr);
			// The key is removed and flushed at once, so the override applies to a single start
			// only.
			getMEExplorerPrefNode().remove(FORCE_STATE_ON_START);
			try {
				getMEExplorerPrefNode().flush();
			} catch (BackingStoreException e) {
			}
		} else {
			forceBreadcrumbStateOnStart = null;
		}

		new SafeUIJob("Init breadcrumb") { //$NON-NLS-1$

			{
				// Marked as a system job, so it is not shown to the user as a progress entry.
				setSystem(true);
			}

			@Override
			protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
				// The listener covers windows opened later, and the loop below covers windows
				// already open when the job runs. Only windowOpened does any work.
				PlatformUI.getWorkbench().addWindowListener(new IWindowListener() {

					public void windowOpened(IWorkbenchWindow window) {
						initBreadcrumb((WorkbenchWindow) window);
					}

					public void windowDeactivated(IWorkbenchWindow window) {
					}

					public void windowClosed(IWorkbenchWindow window) {
					}

					public void windowActivated(IWorkbenchWindow window) {
					}

				});
				for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
					initBreadcrumb((WorkbenchWindow) window);
				}
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	public static synchronized BreadCrumbModelManager getInstance() {
		if (instance == null) {
			instance = new BreadCrumbModelManager();
		}
		return instance;
	}

	protected void initBreadcrumb(WorkbenchWindow window) {
		MWindow mWindow = window.getModel();
		// Only trimmed windows carry trim bars; other windows are left untouched.
		if (!(mWindow instanceof MTrimmedWindow)) {
			return;
		}

		boolean wasVisible = false;
		// A separate "BreadCrumbTrim" bar is emptied and removed. Whether it held the visible tag
		// is kept in wasVisible and carried over to the toolbar control below.
		for (MTrimBar mTrimBar : ((MTrimmedWindow) mWindow).getTrimBars()) {
			if ("BreadCrumbTrim".equals(mTrimBar.getElementId())) { //$NON-NLS-1$
				wasVisible = mTrimBar.getTags().contains(BREADCRUMB_VISIBLE_TAG);
				mTrimBar.getChildren().clear();
				((MTrimmedWindow) mWindow).getTrimBars().remove(mTrimBar);
				break;
			}
		}
		MToolControl breadcrumb = getBreadCrumbControlModel(window, true);
		if (breadcrumb == null) {
			return;
		}
		boolean isVisible = breadcrumb.getTags().contains(BREADCRUMB_VISIBLE_TAG);

		// The forced state wins over everything: with force = false and wasVisible = true, the
		// breadcrumb ends up hidden. Without an override, this method only ever turns visibility
		// on, never off.
		if (forceBreadcrumbStateOnStart != null) {
			setBreadCrumbVisible(window, forceBreadcrumbStateOnStart);
		} else if (wasVisible && !isVisible) {
			setBreadCrumbVisible(window, true);
		}
	}

	/**
	 * Get breadcrumb control model for specified workbench window.
	 * 
	 * @param activeWorkbenchWindow
	 * @param createIfNeeded
	 *            specify true if you need to create the breadcrumb control
	 *            model if there is not the model.
	 * @return breadcrumb control model
	 */
	public MToolControl getBreadCrumbControlModel(WorkbenchWindow activeWorkbenchWindow, boolean createIfNeeded) {
		MTrimBar topTrim = activeWorkbenchWindow.getTopTrim();
		EModelService modelService = activeWorkbenchWindow.getService(EModelService.class);
		MWindow trimwindow = modelService.getTopLevelWindowFor(topTrim);

		if (trimwindow instanceof MTrimmedWindow) {
			MTrimBar parent = null;
			for (MTrimBar mTrimBar : ((MTrimmedWindow) trimwindow).getTrimBars()) {
				// The control lives among the children of the main toolbar trim bar; without that
				// bar, nothing is found or created.
				if ("org.eclipse.ui.main.toolbar".equals(mTrimBar.getElementId())) { //$NON-NLS-1$
					parent = mTrimBar;
					break;
				}
			}
			if (parent == null) {
				return null;
			}
			for (MTrimElement element : parent.getChildren()) {
				if (element instanceof MToolControl) {
					if (BREADCRUMB_TOOLCONTROL_ID.equals(((MToolControl) element).getElementId())) {
						return (MToolControl) element;
					}
				}
			}
			// The finally block refreshes the toggle handler for the window even if creating the
			// model throws.
			if (createIfNeeded) {
				try {
					return createBreadCrumbModel(parent, modelService);
				} finally {
					ToggleBreadCrumbCommandHandler.refresh(activeWorkbenchWindow);
				}
			}
		}
		return null;
	}

	private MToolControl createBreadCrumbModel(MTrimBar parent, EModelService modelService) {
		// New controls are visible and rendered. The contribution URI points the renderer at
		// BreadCrumbContainer, which builds the widgets.
		MToolControl toolControlElement = modelService.createModelElement(MToolControl.class);
		toolControlElement.setVisible(true);
		toolControlElement.setElementId(BREADCRUMB_TOOLCONTROL_ID);
		toolControlElement.setContributionURI(TOOLBAR_CONTROL_CONTRIBUTIONURI);
		toolControlElement.setToBeRendered(true);

		if (enabledByDefault()) {
			toolControlElement.getTags().add(BREADCRUMB_VISIBLE_TAG);
		}

		parent.getChildren().add(toolControlElement);
		return toolControlElement;

	}

	private boolean enabledByDefault() {
		// A stored preference wins. With none stored, the breadcrumb is shown by default unless
		// the current product is DEVSTYLE.
		return getMEExplorerPrefNode().getBoolean(BC_SHOWDEFAULT_KEY,
				PrivavikProduct.getCurrentProduct() != PrivavikProduct.DEVSTYLE);
	}

	public IEclipsePreferences getMEExplorerPrefNode() {
		return ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.meexplorer"); //$NON-NLS-1$
	}

	/**
	 * return true if the breadcrumb is visible
	 */
	public boolean getIsBreadcrumbVisible(IWorkbenchWindow window) {
		// Passing false means that querying the state never creates the control; a window without
		// one reads as hidden.
		MToolControl trimbar = getBreadCrumbControlModel((WorkbenchWindow) window, false);
		return getIsBreadcrumbVisible(trimbar);
	}

	/**
	 * Visibility is exactly the presence of the tag; a null control counts as hidden.
	 */
	public boolean getIsBreadcrumbVisible(MToolControl toolControl) {
		if (toolControl != null) {
			return toolControl.getTags().contains(BREADCRUMB_VISIBLE_TAG);
		}
		return false;
	}

	public void toggleBreadCrumbTagState(WorkbenchWindow window) {
		MToolControl breadcrumbCtrl = getBreadCrumbControlModel(window, false);
		boolean create = (breadcrumbCtrl == null);
		if (create) {
			breadcrumbCtrl = getBreadCrumbControlModel(window, true);
			if (breadcrumbCtrl == null) {
				return;
			}
		}
		// A control that was just created is treated as hidden, so the first toggle always makes
		// it visible.
		boolean hasBreadCrumbTag = create ? false : getIsBreadcrumbVisible(breadcrumbCtrl);
		if (hasBreadCrumbTag) {
			breadcrumbCtrl.getTags().remove(BREADCRUMB_VISIBLE_TAG);
		} else {
			breadcrumbCtrl.getTags().add(BREADCRUMB_VISIBLE_TAG);
		}
		// After the tag changes, the viewer is refreshed and the parent of the widget set by
		// BreadCrumbContainer is laid out again, so its computeSize picks up the new width.
		MEBreadCrumbViewer.refresh(breadcrumbCtrl);
		((Control) breadcrumbCtrl.getWidget()).getParent().layout(true, true);

		IEclipsePreferences prefs = getMEExplorerPrefNode();
		// The new state becomes the default for controls created later; for example, hiding stores
		// false.
		prefs.putBoolean(BC_SHOWDEFAULT_KEY, !hasBreadCrumbTag);
		try {
			prefs.flush();
		} catch (BackingStoreException ex) {
			MEExplorerPlugin.getDefault().log(
					"Failed while storing preferences for breadcrumb initial visibility state", ex, IStatus.ERROR); //$NON-NLS-1$
		}
		ToggleBreadCrumbCommandHandler.refresh(window);
	}

	public void setBreadCrumbVisible(IWorkbenchWindow window, boolean visible) {
		// Unlike the toggle, this creates the control if it is missing, and it changes the tag
		// only when the tag differs from the requested state.
		MToolControl breadcrumbCtrl = getBreadCrumbControlModel((WorkbenchWindow) window, true);

		boolean hasBreadCrumbTag = getIsBreadcrumbVisible(breadcrumbCtrl);
		if (breadcrumbCtrl != null && hasBreadCrumbTag != visible) {
			if (visible) {
				breadcrumbCtrl.getTags().add(BREADCRUMB_VISIBLE_TAG);
			} else {
				breadcrumbCtrl.getTags().remove(BREADCRUMB_VISIBLE_TAG);
			}
			MEBreadCrumbViewer.refresh(breadcrumbCtrl);
			((Control) breadcrumbCtrl.getWidget()).getParent().getParent().layout(true, true);
		}

		// The preference is written even when the tag was already in the requested state or no
		// control could be found.
		IEclipsePreferences prefs = getMEExplorerPrefNode();
		prefs.putBoolean(BC_SHOWDEFAULT_KEY, visible);
		try {
			prefs.flush();
		} catch (BackingStoreException ex) {
			MEExplorerPlugin.getDefault().log(
					"Failed while storing preferences for breadcrumb initial visibility state", ex, IStatus.ERROR); //$NON-NLS-1$
		}
		ToggleBreadCrumbCommandHandler.refresh((WorkbenchWindow) window);
	}
}
