/*
 * Shows a notification popup asking the user to sync custom icon definitions, and tracks in the
 * theming core preferences whether that notice has been recorded as shown. run only queues the
 * popup on the display thread. The two preference methods read and write one shared key, so a
 * caller can check it before scheduling the job and mark it afterwards.
 */
package com.privavik.eclipse.theming.icon.designer.jobs;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.pulse.client.trans.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import java.util.Calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DirectToSyncJob extends Job {
	
	/** The last sync notification time property name. */
	public static final String END_USER_LAST_SYNC_NOTIFICATION_TIME_PROP_NAME = "com.privavik.eclipse.theming.icon.designer.sync.notification.time";

	private TransNotificationPopup theDirectToSyncPopup;
	
	public DirectToSyncJob() {
		super(DirectToSyncJob.class.getName());
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		
		//need to switch to SWT thread for UI operations
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow aWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// With no active workbench window, the popup is parented to the display's active
				// shell instead, which may itself be null.
				Shell aShell = (aWindow != null) ? aWindow.getShell() : Display.getDefault().getActiveShell();
				String aTitle = "Sync your Custom Icon Definitions";
				String aMessage = "Sync your Custom Icon Definitions with the vendor.example server";
				Image anImage = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ELCL_SYNCED").createImage();
				String []aLabelsArr = new String[]{"Ok"};
			    theDirectToSyncPopup = new TransNotificationPopup( new DeliveryBrandingProvider(), aShell, aTitle, aMessage, 
	    				anImage, aLabelsArr);
			    // The popup is kept in a field, so each run replaces the reference left by the
			    // previous one.
			    theDirectToSyncPopup.open();
			}
		});
		
		return Status.OK_STATUS;
	}
	

	public boolean syncNotificationWasDisplayed() {
		boolean aDisplayedFlag = true;
		String lastSyncTime = ThemingCorePlugin.getDefault().getPreferences()
				.get(END_USER_LAST_SYNC_NOTIFICATION_TIME_PROP_NAME,"0");
		
		// Only an absent key or a stored "0" counts as not displayed; any other stored value
		// counts as displayed.
		if("0".equals(lastSyncTime)) aDisplayedFlag = false;
		
		return aDisplayedFlag;
	}
	
	public void setSyncNotificationDisplayed() {
		//save current date as last sync time
		Calendar aCalendar = Calendar.getInstance();
		// Stored as decimal text of milliseconds since the epoch, which is not "0" for a current
		// clock, so syncNotificationWasDisplayed returns true afterwards.
		String aCurrentTime = String.valueOf(aCalendar.getTimeInMillis());
		ThemingCorePlugin.getDefault().getPreferences()
		.put(END_USER_LAST_SYNC_NOTIFICATION_TIME_PROP_NAME, aCurrentTime);
	}
	
}
