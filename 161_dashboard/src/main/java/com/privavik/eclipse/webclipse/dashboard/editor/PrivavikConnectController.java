/*
 * Keeps the "Connect to Privavik.com" section in step with the account manager. A listener
 * registered with PrivavikAccountManager posts each status update to the UI thread, where recreate
 * disposes the section's children and rebuilds the title and a wrapping link for the current
 * association status; the editor is then asked to reflow. The listener is removed when the
 * section's composite is disposed. Each rebuilt link gets its own ActionRunner, either starting
 * the association or opening the account page, except while the status is still being retrieved.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.core.account.AssociationStatus;
import com.privavik.eclipse.core.account.PrivavikAccountManager;
import com.privavik.eclipse.core.account.IPrivavikAccountListener;
import com.privavik.eclipse.dashboard.common.CommonUIHelper;
import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

/**
 * Dashboard section that shows the state of the Privavik.com account link. It rebuilds its
 * contents each time the account manager reports a new association status.
 */
public class PrivavikConnectController {
	/**
	 * Icon shown beside the section title every time recreate rebuilds it.
	 */
	private ImageDescriptor connectImage = WebclipseDashboardPlugin.imageDescriptorFromPlugin(
            "com.privavik.eclipse.webclipse.dashboard", "images/connect.png");
	
	private Composite composite;
	private CommonUIHelper helper;
	private WebclipseDashboardEditor editor;
	
	public PrivavikConnectController(Composite parent, CommonUIHelper helper, 
			WebclipseDashboardEditor editor) {
		this.helper = helper;
		this.editor = editor;
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		this.composite = helper.createGridComposite(parent, true, false, layout);
		
		// The account manager may report from a background thread, so widget work is posted to the
		// display thread with asyncExec.
		final IPrivavikAccountListener listener = new IPrivavikAccountListener() {
			public void associationStatusUpdated(AssociationStatus status) {
				composite.getDisplay().asyncExec(new Runnable() {
					public void run() {
						// The update may arrive after the editor closed; touching a disposed
						// composite would throw.
						if (composite.isDisposed())
							return;
						recreate();
						// The new text can change the section's height, so the editor lays itself
						// out again.
						PrivavikConnectController.this.editor.reflow();
					}				
				});
			}
		};
		PrivavikAccountManager.addListener(listener);
		// Unregistering on dispose stops the static account manager from keeping this controller
		// alive and calling it after close.
		composite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				PrivavikAccountManager.removeListener(listener);				
			}
		});
		// Builds the first contents right away rather than waiting for a status update.
		recreate();
	}

	private void clear() {
		// Disposing every child leaves the composite empty, so repeated rebuilds never stack
		// duplicate titles or links.
		for (Control control : composite.getChildren()) {
			control.dispose();
		}
	}
	
	private void recreate() {
		clear();
		
		helper.createSectionTitle(composite, "Connect to Privavik.com", connectImage);
		Link link = new Link(composite, SWT.WRAP);
		helper.getToolkit().adapt(link, true, true);
		link.setFont(helper.getLinkFont());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The width hint lets the long messages wrap instead of widening the dashboard.
		gd.widthHint = 200;
		// Indents the text past the section title's icon so both line up.
		gd.horizontalIndent = 38;
		link.setLayoutData(gd);
		
		// Default action for the NOT_ASSOCIATED, ASSOCIATING and ERROR texts; ASSOCIATED replaces
		// it below.
		ActionRunner run = new ActionRunner() {
			protected void doAction() {
				PrivavikAccountManager.associate();				
			}
		};
		switch (PrivavikAccountManager.getAssociationStatus()) {
		case RETRIEVING:
			link.setText("Checking status of link to Privavik.com...");
			// No action while the status is still loading; the text has no anchor to click anyway.
			run = null;
			break;
		case NOT_ASSOCIATED:
			link.setText("Why not take a minute and connect this installation to your Privavik.com account?  " +
					"Linking helps keep everything in sync, including showing your badge with pride when you post " +
					"on the forums!\n\n" +
					"<a>Link to Privavik.com account</a>");
			break;
		case ASSOCIATING:
			link.setText("Waiting for Privavik.com login to be performed in external browser...\n\n" +
					"<a>Link to Privavik.com account</a>");
			break;
		case ASSOCIATED:
			link.setText("Thank you for linking your account. Click <a>here</a> to view your account page.");
			run = new ActionRunner() {
				protected void doAction() {
					PrivavikAccountManager.openAccountPage();
				}				
			};
			break;
		case ERROR:
			link.setText("Error linking to Privavik.com account. See Error Log for details.\n\n" +
					"<a>Try linking to Privavik.com account again</a>");
			break;
		}
		
		// With run null, no selection listener is attached.
		if (run != null) {
			final ActionRunner fr = run;
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					fr.run();
				}			
			});
		}		
	}
	
	/** Runs its action at most once. */
	private abstract class ActionRunner {
		/**
		 * Belongs to one runner, and recreate makes a new runner for each link, so a fresh link is
		 * clickable again after the next status update.
		 */
		private boolean started = false;
		
		public void run() {
			if (started)
				return;
			started = true;
			doAction();
		}
		
		protected abstract void doAction();
	}
}
