/*
 * Eclipse view that hosts an embedded web browser. createPartControl builds the HTMLViewer and
 * loads the home address from the plugin preferences, then adds the navigation actions and the
 * browser listeners. If the browser widget could not be created, it instead shows a warning later
 * on the UI thread and hides the view. The browser's location and progress events drive which
 * actions are enabled and feed the status line's progress monitor. progressWorked carries the last
 * reported progress from one event to the next, and the actions reach the viewer back through
 * getViewer().
 */
package com.privavik.eclipse.browser;

import com.privavik.eclipse.browser.favorites.WebFavoritesDropdownAction;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

public class HTMLView extends ViewPart {
   
  private HTMLViewer viewer;
  private BackAction backAction;
  private ForwardAction forwardAction;
  private StopAction stopAction;
  private RefreshAction refreshAction;
  private HomeAction homeAction;
  private Action favoritesAction;
  /**
   * Last progress value the browser reported. worked() needs increments, so each event passes only
   * the difference: events at 300 then 700 report 300 then 400. It is reset to 0 on every location
   * change.
   */
  private int progressWorked;

  public HTMLView() {
  }

  /**
   * Creates the viewer control and the status bar action to display 
   * and change the input
   */
  public void createPartControl(final Composite parent) {
     validateLicense();
     viewer = new HTMLViewer(parent);
     // HTMLViewer catches an SWTError from creating the browser and records it here. The dialog
     // and hideView run later on the UI thread, after this method returns. The early return skips
     // the actions and listeners, all of which use the browser.
     if( !viewer.isBrowserLoaded() ) {
         parent.getDisplay().asyncExec( new Runnable() {
            public void run() {
               MessageDialog.openWarning( parent.getShell(),
                  Messages.HTMLView_title_unable_to_open_browser_warning_dialog,
                  Messages.HTMLView_warning_unable_to_open_browser );
               getViewSite().getPage().hideView(HTMLView.this);
            }
         });
         return;
     }
     IPreferenceStore prefs = BrowserPlugin.getDefault().getPreferenceStore();
     String home = null;
     home = prefs.getString("browser.home"); //$NON-NLS-1$
     // An unset or empty "browser.home" preference falls back to the built-in start page.
     viewer.setInput((home==null||home.length()==0) ? "http://www.start-page.example" : home);  //$NON-NLS-1$
     addContributions();
     handleStatusLine();
  }
  /**
   * Passing the focus request to the viewer's control.
   */
  public void setFocus() {
    viewer.getControl().setFocus();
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
     tbm.add(favoritesAction);
     tbm.update(false);
     
     IActionBars actionBars = getViewSite().getActionBars();
     // These handlers let the workbench's global back, forward and refresh commands run this
     // view's actions while the view is active.
     actionBars.setGlobalActionHandler("back", backAction); //$NON-NLS-1$
     actionBars.setGlobalActionHandler("forward", forwardAction); //$NON-NLS-1$
     actionBars.setGlobalActionHandler("refresh", refreshAction); //$NON-NLS-1$
  }

  /**
   * Must run after addContributions, because the location listener calls setEnabled on backAction,
   * forwardAction and stopAction.
   */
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
			// Each new location starts a fresh 1000-unit task named by the address, and the
			// progress events that follow are reported against it.
			statusLineMgr.getProgressMonitor().beginTask(event.location, 1000);  
			progressWorked = 0;
			// Back and forward follow the browser's own history. Stop stays disabled until the
			// next changing event turns it on again.
			backAction.setEnabled(viewer.getBrowser().isBackEnabled());
			forwardAction.setEnabled(viewer.getBrowser().isForwardEnabled());
			stopAction.setEnabled(false);
		}
		public void changing(LocationEvent event) {
			stopAction.setEnabled(true);
		}
	 });
	  
	 viewer.getBrowser().addProgressListener(new ProgressListener() {
		public void changed(ProgressEvent event) {
			IStatusLineManager statusLineMgr = getViewSite().getActionBars().getStatusLineManager();
			// This reports only the increase since the previous event, then closes the task when
			// current reaches total.
			statusLineMgr.getProgressMonitor().worked(event.current - progressWorked);
			progressWorked = event.current;
			if( event.current==event.total ) {
				   statusLineMgr.getProgressMonitor().done();
			}
		}
		// completed also calls done, so the task is closed even if no changed event reached its
		// total.
		public void completed(ProgressEvent event) {
			IStatusLineManager statusLineMgr = getViewSite().getActionBars().getStatusLineManager();
			statusLineMgr.getProgressMonitor().done();
		}
	 });
  }
  
  
  /**
   * Returns HTMLViewer.
   */
  public HTMLViewer getViewer() {
    return viewer;
  }

  /**
   * Called first in createPartControl, before any control is built.
   */
  private void validateLicense() {
     vU.B__111164asdlkfjw2asl_23(true, true);
  }
}
