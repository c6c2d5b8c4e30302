/*
 * Runs automated online activation in a background system job while an animated progress bar is
 * shown. ActivationWizard calls startActivation when this page becomes current. The job performs
 * the activation and pads its run time to a minimum display time. This page listens for the job to
 * finish, reads the result from ProductActivator, and on the display thread marks itself complete
 * and asks the wizard to show the completion page. cancelActivation cancels the job, and the
 * cancelled flag then suppresses that handoff.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.activation.ProductActivator;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AutoActivationWizardPage extends ActivationBaseWizardPage implements IJobChangeListener {

	private static final String PAGE_NAME = "LICENSE_WIZARDPAGE"; //$NON-NLS-1$
	/**
	 * Minimum time, 5000 ms, that a successful activation keeps this page on screen.
	 */
	private static final long MIN_DISPLAY_MILLIS = 5 * 1000;
	private Job activationJob;
	private IStatus status;
	private boolean cancelled;

	public AutoActivationWizardPage() {
		super(PAGE_NAME);
		setTitle("Automated Product Activation");
		setDescription("Performing online activation now");
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 20;
		layout.marginHeight = 30;		
		container.setLayout(layout);		
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
        container.setLayoutData(data);	
        
        Label infoLabel = new Label(container, SWT.NONE);
        infoLabel.setLayoutData(new GridData());
        infoLabel.setText("Activating product... process can take up to 1 minute");
        ProgressIndicator indicator = new ProgressIndicator(container);
        GridData idata = new GridData();
        idata.heightHint = convertVerticalDLUsToPixels(9);
		idata.horizontalAlignment = SWT.FILL;		
		idata.grabExcessHorizontalSpace = true;		
		indicator.setLayoutData(idata);	
        // An animated task shows activity without a known amount of work.
        indicator.beginAnimatedTask();
        
		setControl(container);
		// The page stays incomplete until activation reports a result.
		setPageComplete(false);
	}
	
	/**
	 * Always null, so Back is disabled while activation runs.
	 */
	public IWizardPage getPreviousPage() {
		return null;
	}	
	
	protected void startActivation() {	
		activationJob = new Job("Activation") { //$NON-NLS-1$

			protected IStatus run(IProgressMonitor monitor) {
				long start = System.currentTimeMillis();
				status = ProductActivator.getDefault().doAutoActivation(LicenseUtil.getCurrentLicenseCode(), LicenseUtil.getSystemId());
	            long end = System.currentTimeMillis();				
				long usedTime = end  - start;
				// Example: an activation taking 1200 ms leaves 3800 ms, so the job sleeps 3800 ms.
				// One taking 4500 ms leaves 500 ms, so there is no wait. A failed status never
				// waits.
				if(status.isOK() && (MIN_DISPLAY_MILLIS - usedTime) > 1000) { //wait out the rest of the minimum display time only if more than a second remains
					try {
						Thread.sleep(MIN_DISPLAY_MILLIS - usedTime);
					} catch (InterruptedException e) {
						//ignore
					}
				}
				// Cancellation is recorded only if the monitor is cancelled by the time the job
				// finishes.
				if(monitor.isCanceled())
					cancelled = true;
				// The job always reports OK; the real outcome is kept in status and in
				// ProductActivator.
				return PlatformUtil.getOKStatus();
			}			
		};
		activationJob.addJobChangeListener(this);
		// As a system job, it is not shown in the workbench progress views by default.
		activationJob.setSystem(true);
		activationJob.schedule();
	}
	
	public void cancelActivation() {
		if(activationJob != null)
			activationJob.cancel();
	}
	
	/**
	 * The parameter is ignored; the page status comes from ProductActivator instead. UI changes
	 * are sent to the display thread because job notifications may arrive on another thread.
	 */
	protected void activationCompleted(IStatus status) {
		final IStatus providerStatus = ProductActivator.getDefault().getStatus();
		setStatus(providerStatus);
		PlatformSWTUtil.invokeOnDisplayThread(new Runnable() {
			public void run() {
				setPageComplete(providerStatus.isOK());
				((ActivationWizard)getWizard()).autoActivationCompleted();				
			}
		});		
	}
	
	protected IStatus getStatus() {
		return status;
	}
	
	protected void setStatus(IStatus status) {
		this.status = status;
	}
	
	public void aboutToRun(IJobChangeEvent event) {
		// do nothing		
	}

	public void awake(IJobChangeEvent event) {
		// do nothing		
	}

	public void done(IJobChangeEvent event) {
		// Detaches this page from the finished job so the job no longer refers to it.
		event.getJob().removeJobChangeListener(this);
		if(!cancelled)
			activationCompleted(event.getResult());
	}

	public void running(IJobChangeEvent event) {
		// do nothing						
	}

	public void scheduled(IJobChangeEvent event) {
		// do nothing		
	}

	public void sleeping(IJobChangeEvent event) {
		// do nothing				
	}
}
