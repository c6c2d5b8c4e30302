package com.privavik.eclipse.code.livepreview.events;

import com.privavik.eclipse.code.livepreview.common.LPElementID;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.websocket.server.LPChangeService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Passes events that have effect in the preview window on to the change
 * service; highlight events are only sent when the selection changed.
 */
public class LPEventManager {

	/**
	 * deploymentLastSelection lives on this one shared instance, so highlight filtering spans all
	 * callers.
	 */
	private static LPEventManager singleton;

	/**
	 * Last highlight sent per deployment id, prefixed "html-" or "css-". Both kinds share one
	 * entry, so an HTML highlight followed by a CSS one on the same deployment is always sent.
	 */
	private Map<Integer, String> deploymentLastSelection = new HashMap<Integer, String>();

	private LPEventManager() {
	}

	public static synchronized LPEventManager getInstance() {
		if (singleton == null) {
			singleton = new LPEventManager();
		}
		return singleton;
	}

	public void addHTMLEvent(LPEvent event) {
		// A HIGHLIGHT event must be an LPHighlightEvent, or the casts below throw
		// ClassCastException.
		if(event.getEventType() == LPEventType.HIGHLIGHT) {
			Map<Integer, Set<LPElementID>> idsPerDeployment = new HashMap<Integer, Set<LPElementID>>();
			
			// Splits the selection by deployment. For example, ids a and b in deployment 1 and c
			// in deployment 2 give two events, {a, b} and {c}. An empty id set sends nothing.
			for(LPElementID nextID : ((LPHighlightEvent) event).getLpIds()) {
				Set<LPElementID> ids = idsPerDeployment.get(nextID.getDeploymentID());
				if(ids == null) {
					ids = new HashSet<LPElementID>();
					idsPerDeployment.put(nextID.getDeploymentID(), ids);
				}
				ids.add(nextID);
			}
			for (Map.Entry<Integer, Set<LPElementID>> next : idsPerDeployment.entrySet()) {
				String selection = new StringBuilder("html-").append(next.getValue()).toString();
				// Skips a deployment whose selection text matches the last one sent, so
				// reselecting the same elements does not resend.
				if(!selection.equals(deploymentLastSelection.get(next.getKey()))) {
					deploymentLastSelection.put(next.getKey(), selection);
					//Clone and send it.
					LPHighlightEvent eventPerDeployment = ((LPHighlightEvent) event).cloneEvent();
					eventPerDeployment.setLpIds(next.getValue());
					LPChangeService.getInstance().handleNewEvent(eventPerDeployment);
				}
			}
		} else {
			LPChangeService.getInstance().handleNewEvent(event);
		}
	}

	/**
	 * Add a new CSS event to be sent
	 * 
	 * @param cssContent
	 *            The CSS content that needs to be sent to be applied on preview
	 *            tab
	 * @param cssURL The url where the CSS content is posted
	 * @param fileSelector
	 *            The file that triggered this change
	 * @param eventType
	 *            The type of the event
	 */
	public void addCSSEvent(String cssContent, String cssURL, LPFileID fileSelector, LPEventType eventType,
			String lpIds) {
		if (eventType == LPEventType.HIGHLIGHT) {
			String selection = new StringBuilder("css-").append(lpIds).toString();
			// fileSelector must be non-null for highlights, since its deployment id keys the
			// last-selection map.
			if(!selection.equals(deploymentLastSelection.get(fileSelector.getDeploymentID()))) {
				deploymentLastSelection.put(fileSelector.getDeploymentID(), selection);
				LPCSSEvent event = new LPCSSEvent(fileSelector, cssContent, cssURL, new StringBuilder("webclipse-").append(fileSelector).toString(), eventType, lpIds);
				LPChangeService.getInstance().triggerNewCSSEvent(event);
			}
		} else {
			LPCSSEvent event = new LPCSSEvent(fileSelector, cssContent, cssURL, new StringBuilder("webclipse-").append(fileSelector).toString(), eventType, lpIds);
			LPChangeService.getInstance().triggerNewCSSEvent(event);
		} 
		
	}
	
	public void addAttrEvent(LPElementID id, Node node, Attr newAttr, Attr oldAttr, LPEventType eventType) {
		LPAttrEvent event = new LPAttrEvent(id, node, eventType, newAttr, oldAttr);
		LPChangeService.getInstance().handleNewEvent(event);
	}
	
	/**
	 * After this, the next highlight for that deployment is always sent.
	 */
	public void clearLastSelection(int idDeployment) {
		deploymentLastSelection.remove(idDeployment);
	}
}
