/*
 * Builds a panel with a single wrapping link that is shown in place of licensed content when that
 * content may not be used. In Webclipse mode the link opens the dashboard editor, or brings an
 * already open one to the front. Otherwise the message and the dialog mode depend on whether an
 * upgrade trial for the license type was already tried, and the link opens an upgrade-trial dialog
 * in that mode. EmptyEditorInput is the input given to a newly opened dashboard editor.
 * getHiddenContainer hands callers an invisible child composite.
 */
package com.privavik.eclipse.core.ui.view;

import com.privavik.eclipse.core.PrivavikCoreLicenseDialog;
import com.privavik.eclipse.core.PrivavikUpgradeTrialDialog;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.UnifiedInstallationRegistry;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class InvalidLicenseComposite extends Composite {
    /**
     * The same ID is used to find an open dashboard editor and to open a new one, so the lookup
     * only succeeds if both use this value.
     */
    private static final String DASHBOARD_EDITOR_ID = "com.privavik.eclipse.webclipse.dashboard.editor";

    /**
     * Stays null when the one-argument constructor is used; only the non-Webclipse branch of
     * buildUi reads it.
     */
    private LicenseUtil.LicenseType licenseType;

	public InvalidLicenseComposite(final Composite parent) {
	    super(parent, SWT.NONE);
        buildUi();
	}
	
    public InvalidLicenseComposite(final Composite parent, final LicenseUtil.LicenseType licenseType) {
        super(parent, SWT.NONE);
        this.licenseType = licenseType;
        buildUi();
    }
    
    private void buildUi() {
        setLayout(new GridLayout(1, false));
		Link link = new Link(this, SWT.WRAP);

		if (PlatformUtil.isWebclipse()) {
		    // The day count is a literal, so the message always reports 8 days.
		    int freeDays = 8;
            // Only the text between the a tags is clickable; selecting it runs openDashboard.
            link.setText(MessageFormat.format("To use this view, you need a valid license or free days - you have used Webclipse Pro features for free for {0} days already this month. Please click <a>here</a> for more details.", freeDays));
            link.setLayoutData(new GridData(GridData.FILL_BOTH));
            link.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    openDashboard();
                }
            });
		} else {
            link.setLayoutData(new GridData(GridData.FILL_BOTH));
            String link1text;
            // Final so the anonymous listener below can capture the mode chosen here.
            final PrivavikCoreLicenseDialog.LicenseDialogMode licMode;
            // The trial state is read once while the UI is built, not on each click. A tried trial
            // gives the purchase text with UPGRADE_TRIAL_NA; an untried one gives the trial offer
            // with UPGRADE_TRIAL_AVAILABLE.
            if (UnifiedInstallationRegistry.getDefault().hasTried(licenseType)) {
                // Both {0} placeholders are replaced with the same license type.
                link1text = MessageFormat.format("This feature requires a {0} license and your upgrade trial has expired. Click <a>here</a> to purchase a {0} license and continue using this feature.", licenseType);
                licMode = PrivavikCoreLicenseDialog.LicenseDialogMode.UPGRADE_TRIAL_NA;
            } else {
                link1text = MessageFormat.format("This feature requires a {0} license. Click <a>here</a> to activate a {0} upgrade trial and try this feature free, for 30 days.", licenseType);
                licMode = PrivavikCoreLicenseDialog.LicenseDialogMode.UPGRADE_TRIAL_AVAILABLE;
            }
            link.setText(link1text);
            link.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The dialog is parented to whichever shell is active at click time, not
                    // necessarily this composite's shell.
                    new PrivavikUpgradeTrialDialog(PlatformUIUtil.getActiveShell(), licenseType, licMode).open();
                }
            });
        }
    }

	
	/**
	 * Each call creates a new hidden child of this composite, and that child is disposed together
	 * with it.
	 */
	public Composite getHiddenContainer() {
	    Composite contentParent = new Composite(this, SWT.NONE);
	    contentParent.setVisible(false);
	    return contentParent;
	}
	
    /**
     * Minimal input whose name and tooltip are both "Dashboard". Because getPersistable returns
     * null, the workbench does not save this input.
     */
    public static class EmptyEditorInput implements IEditorInput {

        public Object getAdapter(Class adapter) {
            return null;
        }

        public boolean exists() {
            return true;
        }

        public ImageDescriptor getImageDescriptor() {
            return null;
        }

        public String getName() {
            return "Dashboard";
        }

        public IPersistableElement getPersistable() {
            return null;
        }

        public String getToolTipText() {
            return getName();
        }
        
    }

    /**
     * Deferred with asyncExec so the workbench calls run after the selection event has returned.
     * If there is no active window or page, nothing happens. A failed open is only logged.
     */
    private void openDashboard() {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (workbenchWindow != null) {
                    IWorkbenchPage activePage = workbenchWindow.getActivePage();
                    if (activePage != null) {
                        // An open dashboard is reused, so repeated clicks do not stack editors.
                        IWorkbenchPart dashboardPart = findDashboardPart(activePage );
                        if (dashboardPart != null) {
                            activePage.bringToTop(dashboardPart);
                        } else {
                            try {
                                openDashboardEditor(activePage);
                            } catch (PartInitException e) {
                                ViperCore.getDefault().log(e);
                            }
                        }
                    }
                }
            }
        });
    }

    private void openDashboardEditor(IWorkbenchPage activePage) throws PartInitException {
        // Focus is set only when openEditor actually returned a part.
        IEditorPart part = activePage.openEditor(new EmptyEditorInput(), DASHBOARD_EDITOR_ID);
        if (part != null) {
            part.setFocus();
        }
    }  
    
    private IWorkbenchPart findDashboardPart(IWorkbenchPage activePage) {
        // A null input combined with MATCH_ID matches by editor ID alone. getPart(true) restores
        // the first match if it is not yet instantiated.
        IEditorReference[] findEditors = activePage.findEditors(null, DASHBOARD_EDITOR_ID, IWorkbenchPage.MATCH_ID);
        if (findEditors.length > 0) {
            return findEditors[0].getPart(true);
        }
        return null;
    }
}
