/*
 * Turns edits in CSS models into Live Preview CSS events. register maps a model id to its file,
 * listens on the model and builds the file's URL prefix once. Each style change cancels the file's
 * pending job and schedules a new one 500 ms later, so a burst of edits yields one event. For
 * every deployment of the file, the job gets or creates the file id in a read-write transaction,
 * prepends the injection header to the current text, records that as the last injected content and
 * queues a value-changed event.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.deploy.InjectCSSIDFlatFile;
import com.privavik.eclipse.code.livepreview.events.LPEventManager;
import com.privavik.eclipse.code.livepreview.events.LPEventType;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.projects.LocalServeAuthorization;
import com.privavik.eclipse.code.server.projects.ProjectsResourceServlet;
import com.google.common.net.UrlEscapers;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.css.core.internal.event.ICSSStyleListener;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelector;

public class CSSStyleListener implements ICSSStyleListener {
	
	private static final class NewCssEventJob extends Job {
		private IFile file;
		private ICSSModel srcModel;
		private String url;

		public NewCssEventJob(IFile file, ICSSModel srcModel, String url) {
			super ("Queuing new CSS Event...");
			this.file = file;
			this.srcModel = srcModel;
			this.url = url;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Removing its own entry first means a later style change schedules a new job instead
			// of cancelling this one while it runs.
			jobs.remove(file);
			LPMappingService mapper = LPMappingService.getInstance();
			LPEventManager eventMgr = LPEventManager.getInstance();
			try {
				List<LPDeploymentID> deployments = LPMappingService.getInstance().getDeploymentsFor(file);
				for (LPDeploymentID deployment: deployments) {
					LPTransaction txn = LPMappingService.getInstance().newReadWriteTransactionFor(deployment);
					try {
						LPFileID fileID = mapper.getOrCreateUniqueIDForFile(txn, file);
						if (fileID != null) {
							// The text is read when the job runs, not when the change fired, so it
							// includes every edit made during the delay.
							String contents = InjectCSSIDFlatFile.getCSSInjectionHeader(file, fileID) + srcModel.getStructuredDocument().getText();
							//Save this as the last injected content for this style sheet
							ProjectsResourceServlet.registerLPCSSContentFor(file, contents);
							eventMgr.addCSSEvent(contents, url, fileID,	LPEventType.VALUE_CHANGED, "");
						}
					}
					finally {
						// Committed in finally, so the transaction ends even when building or
						// queueing the event throws.
						txn.getTransaction().commit();
					}					
				}
			} catch (LivePreviewCoreException e) {
				Activator.getDefault().log(e);
				// A failure skips the remaining deployments and reports an error status.
				return new Status (Status.ERROR, "com.privavik.eclipse.code.livepreview", e.getMessage(), e);
			}
			finally {
				cancel();
			}
			
			return Status.OK_STATUS;
		}
	}

	private Map<String, IFile> modelsToFiles = new HashMap<>();

	/**
	 * Static and shared by all instances; holds the latest job scheduled for each file.
	 */
	protected static Map<IFile, Job> jobs = Collections.synchronizedMap(new HashMap<>());

	/**
	 * URL prefix per file, built once and reused on later changes.
	 */
	private Map<IFile, String> localServeURLs = new HashMap<>();

	public synchronized void register(ICSSModel domModel, IFile file) {
		modelsToFiles.put(domModel.getId(), file);
		domModel.addStyleListener(this);
		
		setupURLMapping(file);
	}

	private void setupURLMapping(IFile file) {
		if (!this.localServeURLs.containsKey(file)) {
			String localServerUrl = LocalServerController.getInstance().getServerURL();
			// The result is the server URL, then /p/ and the escaped project path, an
			// authorization parameter, and an empty _cssLP parameter that styleChanged fills with
			// the current time in milliseconds.
			String url = MessageFormat.format("{0}/p/{1}?_cmAuth={2}&_cssLP=", 
					localServerUrl, 
					getPathToFile(file), 
					LocalServeAuthorization.getSecret());			
			this.localServeURLs.put(file, url);
		}
	}

	protected String getPathToFile(IFile file) {
		IPath projectRelativePath = file.getProjectRelativePath();
		StringBuilder pathToFile = new StringBuilder();
		// Each segment is escaped on its own, so a project named My Site with css/main.css gives
		// My%20Site/css/main.css while the slashes stay.
		pathToFile.append(UrlEscapers.urlPathSegmentEscaper().escape(file.getProject().getName()));
		for (int i = 0; i < projectRelativePath.segmentCount(); i++) {
			pathToFile.append("/");
			pathToFile.append(UrlEscapers.urlPathSegmentEscaper().escape(projectRelativePath.segment(i)));
		}
		return pathToFile.toString();
	}

	public synchronized void unregister(ICSSModel domModel) {
		modelsToFiles.remove(domModel.getId());
		domModel.removeStyleListener(this);		
	}
	
	@Override
	public void styleChanged(ICSSModel model, ICSSSelector[] removedRules, ICSSSelector[] modifiedRules,
			String path) {
		IFile file = modelsToFiles.get(model.getId());
		// Changes from models never registered here are ignored.
		if (file == null) return;
		setupURLMapping(file);
		Job oldJob = jobs.get(file);
		if (oldJob != null) {
			oldJob.cancel();
		}
		NewCssEventJob newCssEventJob = new NewCssEventJob(file, model, localServeURLs.get(file) + System.currentTimeMillis());
		// Example: edits at 0, 200 and 400 ms cancel the first two jobs while they wait, so one
		// job runs at about 900 ms.
		newCssEventJob.schedule(500);
		jobs.put(file, newCssEventJob);
	}

	@Override
	public void styleUpdate(ICSSModel model) {
		//Not needed
	}

}
