/*
 * Keeps one breadcrumb tool control in each trimmed workbench window's main toolbar and stores its
 * visibility as a tag on that model element. Construction schedules a system UI job that registers
 * a window listener and initializes every window already open. Initialization removes the legacy
 * "BreadCrumbTrim" bar, carries its visible tag over, and then finds or creates the tool control.
 * Toggling flips the tag, lays out the widget again so BreadCrumbContainer resizes, and saves the
 * new state as the default for controls created later.
 */
package com.privavik.eclipse.meexplorer.breadcrumb.e4;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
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

    public static final String BREADCRUMB_TOOLCONTROL_ID = "breadcrumb.toolcontrol";
    private static final String TOOLBAR_CONTROL_CONTRIBUTIONURI =
    		"bundleclass://com.privavik.eclipse.meexplorer/com.privavik.eclipse.meexplorer.breadcrumb.e4.BreadCrumbContainer";

    private static BreadCrumbModelManager instance = null;
    private static final String BREADCRUMB_VISIBLE_TAG = "breadcrumb_visible_tag";
    private static final String BC_SHOWDEFAULT_KEY = "breadcrumb.show.default";

    /**
     * Setup is deferred to a UI job, because listener registration and model changes need the
     * workbench and the UI thread.
     */
    private BreadCrumbModelManager() {
        //init on next job
        new SafeUIJob("Init breadcrumb") {
            {
                setSystem(true);
            }

            @Override
            protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
                PlatformUI.getWorkbench().addWindowListener(new IWindowListener() {

                    @Override
                    public void windowOpened(IWorkbenchWindow window) {
                        initBreadcrumb((WorkbenchWindow) window);
                    }

                    @Override
                    public void windowDeactivated(IWorkbenchWindow window) {
                    }

                    @Override
                    public void windowClosed(IWorkbenchWindow window) {
                    }

                    @Override
                    public void windowActivated(IWorkbenchWindow window) {
                    }
                });
                // The listener covers windows opened later; this loop covers windows that were
                // already open when the job ran.
                for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
                    initBreadcrumb((WorkbenchWindow) window);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    /**
     * Synchronized so that only one instance, and therefore only one init job, is created even
     * under concurrent first calls.
     */
    public static synchronized BreadCrumbModelManager getInstance() {
        if (instance == null) {
            instance = new BreadCrumbModelManager();
        }
        return instance;
    }

    protected void initBreadcrumb(final WorkbenchWindow window) {
        MWindow mWindow = window.getModel();
        if (!(mWindow instanceof MTrimmedWindow)) {
            return;
        }
        //Remove the legacy breadcrumb trim, keeping its visibility state
        boolean wasVisible = false;
        // The loop breaks right after removing from the list it iterates, so the for-each never
        // advances over the modified list.
        for (MTrimBar mTrimBar : ((MTrimmedWindow) mWindow).getTrimBars()) {
        	//Could also get the toolcontrol to check for visible tag
        	if ("BreadCrumbTrim".equals(mTrimBar.getElementId())) {
        		wasVisible = mTrimBar.getTags().contains(BREADCRUMB_VISIBLE_TAG);
        		mTrimBar.getChildren().clear();
        		((MTrimmedWindow) mWindow).getTrimBars().remove(mTrimBar);
        		break;
        	}
        }

        // Creates the control if it is missing; a newly created control may already carry the tag
        // from the preference default.
        MToolControl breadcrumb = getBreadCrumbControlModel(window, true);
        if (wasVisible) {
        	breadcrumb.getTags().add(
        			BREADCRUMB_VISIBLE_TAG);
        	ToggleBreadCrumbCommandHandler.refresh(window);
        }
    }

	/**
	 * Searches top trim, then top-level window, then the "org.eclipse.ui.main.toolbar" bar, then a
	 * child with the breadcrumb id. It returns null for a window that is not trimmed or has no
	 * main toolbar, and also when no control is found and createIfNeeded is false.
	 */
	public MToolControl getBreadCrumbControlModel(
			WorkbenchWindow activeWorkbenchWindow,
			boolean createIfNeeded) {
		//Check for the existing breadcrumb toolcontrol
		//?Alternative would have been to store the reference
		//of this MToolControl to the BreadCrumbContainer (LWT).
		final MTrimBar topTrim = activeWorkbenchWindow.getTopTrim();
		final EModelService modelService = ((EModelService) activeWorkbenchWindow.getService(EModelService.class));
		MWindow trimwindow = modelService.getTopLevelWindowFor(topTrim);
		if (trimwindow instanceof MTrimmedWindow) {
			//Find the main toolbar trim
			MTrimBar parent = null;
			for (MTrimBar mTrimBar : ((MTrimmedWindow) trimwindow).getTrimBars()) {
				if ("org.eclipse.ui.main.toolbar".equals(mTrimBar.getElementId())){
					parent = mTrimBar;
					break;
				}
			}
			if (parent == null) {
				return null;
			}
			for (MTrimElement element : parent.getChildren()) {
				if (element instanceof MToolControl) {
					if (BREADCRUMB_TOOLCONTROL_ID.equals(((MToolControl)element).getElementId())) {
						return (MToolControl)element;
					}
				}
			}

			//Didn't find anything: create it if needed
			if (createIfNeeded) {
				// The finally block refreshes the toggle command state after the creation attempt,
				// even when creation throws.
				try {
					return createBreadCrumbModel(parent, modelService);
				} finally {
					//TODO: if not renderd when the command is executed, this will cause an issue
					//when we do the execution but when trying to refresh the state and we return null
					ToggleBreadCrumbCommandHandler.refresh(activeWorkbenchWindow);
				}
			}
		}
		return null;
	}

	private MToolControl createBreadCrumbModel(MTrimBar parent,
			final EModelService modelService) {
		MToolControl toolControlElement = (MToolControl) modelService.
				createModelElement(MToolControl.class);
		// The contribution URI makes the renderer instantiate BreadCrumbContainer for this
		// element, and that class checks the same element id.
		toolControlElement.setVisible(true);
		toolControlElement.setElementId(BREADCRUMB_TOOLCONTROL_ID);
		toolControlElement.setContributionURI(
				TOOLBAR_CONTROL_CONTRIBUTIONURI);
		toolControlElement.setToBeRendered(true);


		// The default is true, so the breadcrumb starts visible until a toggle stores false.
		if (getMEExplorerPrefNode().getBoolean(BC_SHOWDEFAULT_KEY,true)) {
			toolControlElement.getTags().add(BREADCRUMB_VISIBLE_TAG);
		}

		parent.getChildren().add(toolControlElement);
		return toolControlElement;
	}

	/**
	 * Gets the ME Explorer preferences node
	 */
	public IEclipsePreferences getMEExplorerPrefNode() {
		return ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.meexplorer");
	}

	/**
	 * This query never creates the control; a missing control counts as hidden.
	 */
	public boolean getIsBreadcrumbVisible(WorkbenchWindow activeWorkbenchWindow) {
		MToolControl trimbar = getBreadCrumbControlModel(activeWorkbenchWindow, //not creating here
				false);
		return getIsBreadcrumbVisible(trimbar);
	}

	public boolean getIsBreadcrumbVisible(MToolControl toolControl) {
		if (toolControl != null) {
			return toolControl.getTags().contains(
					BREADCRUMB_VISIBLE_TAG);
		}
		return false;
	}

	public void toggleBreadCrumbTagState(final WorkbenchWindow activeWorkbenchWindow) {
		MToolControl breadcrumbCtrl = getBreadCrumbControlModel( //Do not create if needed: if not created, means we need to create and add the tag
				activeWorkbenchWindow,
				false);
		// A control created here is treated as having no tag, so the toggle always makes it
		// visible.
		boolean create = breadcrumbCtrl == null;
		if (create) {
			//Create only if it isn't initialized
			breadcrumbCtrl = getBreadCrumbControlModel(activeWorkbenchWindow, true);
		}

		//Setting or unsetting the tag
		boolean hasBreadCrumbTag = !create && getIsBreadcrumbVisible(breadcrumbCtrl);
		// An existing tagged control loses its tag and false is stored; an untagged or newly
		// created control gains the tag and true is stored.
		if (hasBreadCrumbTag) {
			breadcrumbCtrl.getTags().remove(BREADCRUMB_VISIBLE_TAG);
		} else {
			breadcrumbCtrl.getTags().add(BREADCRUMB_VISIBLE_TAG);
		}
		//No need to re-create, the visibility is adjusted in the control itself
		((Control) breadcrumbCtrl.getWidget()).getParent().layout(true, true);

		//Update persistence
		IEclipsePreferences prefs = getMEExplorerPrefNode();
		// The stored value equals the new visibility and is used as the initial state for controls
		// created later.
		prefs.putBoolean(BC_SHOWDEFAULT_KEY, !hasBreadCrumbTag);
		try {
			// A flush failure is only logged, and the tag change to the model still stands.
			prefs.flush();
		} catch (final BackingStoreException ex) {
			MEExplorerPlugin.getDefault().log("Failed while storing preferences for breadcrumb initial visibility state", ex, IStatus.ERROR);
		}
		ToggleBreadCrumbCommandHandler.refresh(activeWorkbenchWindow);
	}
}
