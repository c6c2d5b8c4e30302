/*
 * Hosts an HTMLViewer inside a workbench view and wires it to the view's toolbar, the global
 * Back/Forward/Refresh handlers and the status line. createPartControl builds the viewer, and if
 * the SWT browser could not be created it schedules a warning and closes the view instead of
 * continuing. Otherwise it loads the home page from the "browser.home" preference or
 * HOME_PAGE_URL, creates the actions, and attaches browser listeners that mirror status text,
 * toggle Back/Forward/Stop and drive the status-line progress monitor. Those listeners read the
 * action fields, so addContributions must run before handleStatusLine.
 */
package com.privavik.eclipse.browser;

import com.privavik.eclipse.browser.favorites.WebFavoritesDropdownAction;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * View that displays HTML.
 */
public class HTMLView extends ViewPart {
	
	/**
	 * Assigned in createPartControl even when the browser fails to load; setFocus and getViewer
	 * depend on it.
	 */
	private HTMLViewer viewer;
	private BackAction backAction;
	private ForwardAction forwardAction;
	private StopAction stopAction;
	private RefreshAction refreshAction;
	private HomeAction homeAction;
	private Action favoritesAction;
	
	/**
	 * Creates a new <code>HTMLView</code>.
	 */
	public HTMLView() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(final Composite parent) {
		// Runs before the viewer is built, each time the view's control is created.
		validateLicense();		
		
		viewer = new HTMLViewer(parent);
		if (!viewer.isBrowserLoaded()) {
			// The dialog and hideView are deferred with asyncExec because the view is still being
			// created; the early return leaves actions and listeners unset.
			parent.getDisplay().asyncExec(new Runnable() {
				
				public void run() {
					MessageDialog.openWarning(parent.getShell(), Messages.HTMLView_title_unable_to_open_browser_warning_dialog,
							Messages.HTMLView_warning_unable_to_open_browser);
					
					getViewSite().getPage()
						.hideView(HTMLView.this);
				}
			});
			return;
		}
		
		// An unset preference yields an empty string from the store, which selects HOME_PAGE_URL.
		IPreferenceStore prefs = BrowserPlugin.getDefault().getPreferenceStore();
		String home = prefs.getString("browser.home"); //$NON-NLS-1$
		viewer.setInput(home != null && home.length() != 0 ? home : BrowserPlugin.HOME_PAGE_URL);
		addContributions();
		handleStatusLine();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus() {		
		Control viewerControl = viewer.getControl();
		
		viewerControl.setFocus();
		
		// On Mac, briefly shrink and restore the bounds to force the browser to repaint.
		if (PlatformUtil.isMacPlatform()) {
			// Shrinks the control by one pixel in each dimension, e.g. 400x300 to 399x299, then
			// restores the original bounds.
			Rectangle bounds = viewerControl.getBounds();
			Rectangle newBounds = new Rectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			viewerControl.setBounds(newBounds);
			viewerControl.setBounds(bounds);
		}		
	}
	
	void addContributions() {
		backAction = new BackAction(this);
		forwardAction = new ForwardAction(this);
		stopAction = new StopAction(this);
		refreshAction = new RefreshAction(this);
		homeAction = new HomeAction(this);
		favoritesAction = new WebFavoritesDropdownAction(this);
		
		IToolBarManager tbm = getViewSite().getActionBars().getToolBarManager();
		tbm.add(backAction);
		tbm.add(forwardAction);
		tbm.add(stopAction);
		tbm.add(refreshAction);
		tbm.add(homeAction);
		tbm.add(favoritesAction);
		tbm.update(false);
		
		IActionBars actionBars = getViewSite().getActionBars();
		// Binds the workbench Back, Forward and Refresh commands to this view's actions; Stop,
		// Home and favorites stay toolbar-only.
		actionBars.setGlobalActionHandler(ActionFactory.BACK.getId(), backAction);
		actionBars.setGlobalActionHandler(ActionFactory.FORWARD.getId(), forwardAction);
		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
	}
	
	private void handleStatusLine() {
		viewer.getBrowser().addStatusTextListener(new StatusTextListener() {
			public void changed(StatusTextEvent event) {
				IStatusLineManager statusLineMgr = getViewSite().getActionBars().getStatusLineManager();
				statusLineMgr.setMessage(event.text);
			}
		});
				
		viewer.getBrowser().addLocationListener(new LocationListener() {
			public void changed(LocationEvent event) {
				IStatusLineManager statusLineMgr = getViewSite().getActionBars().getStatusLineManager();
					// Each new location starts a task of 1000 units, the same scale the progress
					// listener reports in.
					statusLineMgr.getProgressMonitor().beginTask(event.location, 1000);
					backAction.setEnabled(viewer.getBrowser().isBackEnabled());
					forwardAction.setEnabled(viewer.getBrowser().isForwardEnabled());
					// Stop is enabled by changing and disabled once the new location has been
					// reached.
					stopAction.setEnabled(false);
			}
			public void changing(LocationEvent event) {
				stopAction.setEnabled(true);
			}
		});
		
		viewer.getBrowser().addProgressListener(new ProgressListener() {
			// Last per-mille value reported, so worked() receives only the increment since the
			// previous event.
			private int lastWorked;
			public void changed(ProgressEvent event) {
				IStatusLineManager statusLineMgr = getViewSite().getActionBars().getStatusLineManager();
				// Converts progress to per-mille using long math to avoid overflow; current 3 of
				// total 4 gives 750, and a total of zero or less gives 0.
				int worked = event.total > 0 ? (int) ((long) event.current * 1000 / event.total) : 0;
				// Progress going backwards means a new load began, so the baseline resets and the
				// full value is reported instead of a negative delta.
				if (worked < lastWorked)
					lastWorked = 0;
				statusLineMgr.getProgressMonitor().worked(worked - lastWorked);
				lastWorked = worked;
				// Also true for 0 of 0, which ends the task.
				if (event.current == event.total)
					statusLineMgr.getProgressMonitor().done();
			}
			public void completed(ProgressEvent event) {
				IStatusLineManager statusLineMgr = getViewSite().getActionBars().getStatusLineManager();
					// Resets the baseline so the next page's progress starts from zero.
					lastWorked = 0;
					statusLineMgr.getProgressMonitor().done();
			}
		});
	}
	
	/**
	 * Non-null after createPartControl, but isBrowserLoaded may be false.
	 */
	public HTMLViewer getViewer(){
		return viewer;
	}

	/**
	 * Validate License
	 */
	private void validateLicense() {
		vU.B__111164asdlkfjw2asl_23(true, true);
		
	}
}
