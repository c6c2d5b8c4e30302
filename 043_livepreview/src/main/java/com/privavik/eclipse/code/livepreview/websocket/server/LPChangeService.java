/*
 * Passes live preview events from the editor side to connected browsers through LPBrowserManager.
 * Each event first passes checkLicense, and LPMetricsProvider counts it as applied only when
 * browser sessions are active. The class also keeps, per deployment ID, an in-memory list of
 * history messages and the last selection message. File-based cleanup prunes these lists, and so
 * does prefix dedup when a new message is added. One shared instance is created lazily by
 * getInstance.
 */
package com.privavik.eclipse.code.livepreview.websocket.server;

import com.privavik.eclipse.code.livepreview.LPMetricsProvider;
import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPElementID;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LPTransaction;
import com.privavik.eclipse.code.livepreview.events.LPCSSEvent;
import com.privavik.eclipse.code.livepreview.events.LPEvent;
import com.privavik.eclipse.code.livepreview.events.LPHighlightEvent;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.server.projects.ProjectsResourceServlet;
import com.privavik.eclipse.code.vU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;

/**
 * Relays changes from Eclipse listeners to the attached WebSockets.
 */
public class LPChangeService {
	
	/**
	 * One history entry; fileID lets clearEventHistoryCacheFor remove all entries of one file.
	 */
	public class HistoryEvent {
		public String message;
		public LPFileID fileID;
	}

	private Map<Integer, String> lastSelections = new HashMap<>();
	private static LPChangeService singleton;
	String url;

	/**
	 * History lists keyed by deployment ID; getHistory creates each list on first use.
	 */
	private Map<Integer, ArrayList<HistoryEvent>> histories = new HashMap<>();
	private static final String DB_EVENTS_HISTORY = "events.history";

	/**
	 * Constructs the change service singleton.
	 */
	private LPChangeService() {
	}

	/**
	 * @return the shared instance of the change service.
	 */
	public synchronized static LPChangeService getInstance() {
		if (singleton == null) {
			singleton = new LPChangeService();
		}

		return singleton;
	}

	/**
	 * Handle the newly created event.
	 * @param event
	 */
	public void handleNewEvent(LPEvent event) {
		
		if (event.getLpId() == null) {
			// Events with no lp id are forwarded only if they are highlight events; other kinds
			// are dropped.
			if (event instanceof LPHighlightEvent){
				Set<LPElementID> ids = ((LPHighlightEvent) event).getLpIds();
				// Ids are tried in turn until one passes checkLicense, so the event is sent at
				// most once. Each id that fails shows its own pop-up.
				for (LPElementID elemId: ids){
					if(checkLicense(elemId.toFileID())) {
						LPBrowserManager.getInstance().triggerHTMLEvent(event);
						if (LPBrowserManager.getInstance().hasActiveSessions()) {
							LPMetricsProvider.changeApplied();
						}
						break;
					}
				}
			}
		} else {
			if(checkLicense(event.getLpId().toFileID())) {
				LPBrowserManager.getInstance().triggerHTMLEvent(event);
				if (LPBrowserManager.getInstance().hasActiveSessions()) {
					LPMetricsProvider.changeApplied();
				}
			}
		}
	}

	/**
	 * @param event - CSS event. 
	 * Creates an event matching the current fileID from the LPFileID
	 * in the event and the selectionID.
	 */
	public void triggerNewCSSEvent(LPCSSEvent event) {
		if (checkLicense(event.getFileID())) {
			LPBrowserManager.getInstance().handleCSSEvent(event);
			if (LPBrowserManager.getInstance().hasActiveSessions()) {
				LPMetricsProvider.changeApplied();
			}
		}
	}

	/**
	 * With a prefix, every older entry whose message starts with it is removed before the new one
	 * is appended. Example: history ["a:1","b:2"], prefix "a:", new message "a:3" gives
	 * ["b:2","a:3"].
	 */
	public void appendToHistory(LPFileID fileID, String eventMsg, String prefixToDedup) {
		List<HistoryEvent> history = getHistory(fileID.getDeploymentID());
		// Remove duplicate entries
		if (prefixToDedup != null) {
			Iterator<HistoryEvent> iter = history.iterator();
			while (iter.hasNext()) {
				HistoryEvent next = iter.next();
				if (next.message.startsWith(prefixToDedup)) {
					iter.remove();
				}
			}
		}
		
		HistoryEvent event = new HistoryEvent();
		event.message = eventMsg;
		event.fileID = fileID;
		
		history.add(event);
	}

	public void appendToHistory(LPFileID fileID, String eventMsg) {
		appendToHistory(fileID, eventMsg, null);
	}

	/**
	 * Returns the live stored list rather than a copy, so additions made by callers stay in the
	 * history.
	 */
	public List<HistoryEvent> getHistory(Integer deploymentID) {
		ArrayList<HistoryEvent> res = histories.get(deploymentID);
		if (res == null) {
			res = new ArrayList<>();
			histories.put(deploymentID, res);
		}
		return res;
	}
	
	/**
	 * Overwrites any earlier selection for the same deployment.
	 */
	public void setLastSelection(int deploymentID, String eventMsg) {
		lastSelections.put(deploymentID, eventMsg);
	}
	
	public String getLastSelection(int deploymentID) {
		return lastSelections.get(deploymentID);
	}

	/**
	 * Clears the event history cache for a file
	 * 
	 * @param fileID
	 */
	public void clearEventHistoryCacheFor(LPFileID fileID) {
		if (fileID == null) {
			return;
		}
		
		// Unlike getHistory, this never creates an empty list for an unknown deployment.
		ArrayList<HistoryEvent> res = histories.get(fileID.getDeploymentID());
		if (res == null) {
			return;
		}
		// remove entries that belong to the file
		Iterator<HistoryEvent> iter = res.iterator();
		while (iter.hasNext()) {
			HistoryEvent next = iter.next();
			// Compares by LPFileID equality, so only entries for this exact file are removed.
			if(next.fileID.equals(fileID)) {
				iter.remove();
			}
		}
	}
	
	/**
	 * Returns false and shows a LicenseExpired pop-up for the given file when the status from the
	 * vU call has ERROR severity; any other severity passes.
	 */
	public boolean checkLicense(LPFileID lpFileID) {
		if (vU.AS__111164asdfae2342fa().getSeverity() == IStatus.ERROR) {
			LPBrowserManager.getInstance().displayLicensePopUp(lpFileID, PopUpType.LicenseExpired);
			return false;
		}
		return true;
	}

	/**
	 * clears event history cache from any reference to this file.
	 * @param file
	 * @throws LivePreviewCoreException 
	 */
	public void clearCacheFor(IFile file) throws LivePreviewCoreException {
		for (LPDeploymentID deployment : LPMappingService.getInstance().getDeploymentsFor(file)) {
			LPTransaction txn = LPMappingService.getInstance().newReadWriteTransactionFor(deployment);
			try {
				// This may create an ID for the file inside the read-write transaction if none
				// existed yet.
				LPFileID fileID = LPMappingService.getInstance().getOrCreateUniqueIDForFile(txn, file);
				clearEventHistoryCacheFor(fileID);
			} finally {
				// Commits in finally, so the transaction is closed even when the lookup throws.
				txn.getTransaction().commit();
			}
		}
		// Runs after all deployments are processed, and only if none of them threw.
		ProjectsResourceServlet.clearLPCSSContentFor(file);
	}

	public void clearLastSelection(int deploymentID) {
		lastSelections.remove(deploymentID);
	}
}
