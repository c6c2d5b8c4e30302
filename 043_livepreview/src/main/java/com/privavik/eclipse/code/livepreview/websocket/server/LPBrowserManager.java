/*
 * Turns editor-side change events into JSON command messages for connected preview browsers and
 * routes them over WebSocket sessions. HTML and CSS events become a DOM edit, highlight, reload or
 * stylesheet command. Each command is recorded with LPChangeService, either as history or as the
 * deployment's last selection, and is then sent to every session linked to the event's deployment
 * whose file ids include the event's file. Sessions are registered by addSocketConnection, tied to
 * a deployment and file ids by linkDeploymentToSocket (which also replays stored history), and
 * detached by removeSocketConnection. Three maps hold the shared session state and are changed
 * under the instance lock, and one counter numbers outgoing commands.
 */
package com.privavik.eclipse.code.livepreview.websocket.server;

import com.privavik.eclipse.code.LicenseURLs;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.common.util.PrivavikCoexistenceProduct;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.LPMetricsProvider;
import com.privavik.eclipse.code.livepreview.common.LPElementID;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.events.LPAttrEvent;
import com.privavik.eclipse.code.livepreview.events.LPCSSEvent;
import com.privavik.eclipse.code.livepreview.events.LPEvent;
import com.privavik.eclipse.code.livepreview.events.LPEventType;
import com.privavik.eclipse.code.livepreview.events.LPHighlightEvent;
import com.privavik.eclipse.code.livepreview.events.LPMoveNodeEvent;
import com.privavik.eclipse.code.livepreview.events.LPNewNodeEvent;
import com.privavik.eclipse.code.livepreview.events.LPTextChangedEvent;
import com.privavik.eclipse.code.livepreview.events.LPUpdateEvent;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.websocket.Session;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LPBrowserManager {

	/**
	 * Created lazily by getInstance, whose synchronization keeps two threads from each building
	 * their own instance.
	 */
	private static LPBrowserManager singleton;

	/**
	 * Each registered WebSocket mapped to its wrapper, which carries the page url, the file ids
	 * the page shows, and the send method used for every outgoing message.
	 */
	private Map<Session, LPWebBrowserSession> browserSessions = new HashMap<Session, LPWebBrowserSession>();

	/**
	 * Deployment id to the sockets linked to it; an entry is removed once its last socket is
	 * unlinked, so a missing key means the deployment has no listener.
	 */
	private Map<Integer, Set<Session>> deployment2WebSocketSessions = new HashMap<Integer, Set<Session>>();

	/**
	 * Reverse of the previous map, kept in step by linkDeploymentToSocket and
	 * unlinkWebSocketSession so that unlinking a socket only touches the deployments it was linked
	 * to.
	 */
	private Map<Session, Set<Integer>> webSocketSession2Deployment = new HashMap<Session, Set<Integer>>(); 

	/**
	 * Shared by every message builder here, so each message gets the next id starting at 1;
	 * getAndIncrement keeps ids unique across threads.
	 */
	private AtomicInteger commandId = new AtomicInteger(1);

	// add all ids to the selector
	private static final String BRACKETS_IDS = "[data-privavik=''{0}''],";

	/**
	 * Receives the comma-joined selector list, which ends up inside the double quotes of the
	 * evaluated expression.
	 */
	private static final String MULTI_HIGHLIGHT = "_LD.highlightRule(\"{0}\")";

	private static final String HIGHLIGHTCSS = "_LD.highlightRule(\"{0}\")";

	private static final String HIDE_HIGHLIGHT = "_LD.hideHighlight()";

	/**
	 * The single edit object is placed inside an array literal, so each message carries exactly
	 * one DOM edit.
	 */
	private static final String DOM_EDITS = "_LD.applyDOMEdits([{0}])";

	private static final String RUNTIME_EVALUATE_METHOD = "Runtime.evaluate"; //$NON-NLS-1$

	private static final String CSS_METHOD = "CSS.setStylesheetTextById"; //$NON-NLS-1$

	private static final String PAGE_RELOAD_METHOD = "Page.reload"; //$NON-NLS-1$

	private static final String PAGE_NOTIFICATION_METHOD = "Page.displayNotification";
	
	private static final String PAGE_POPUP_METHOD = "CL.licenseExpired";
	
	private static final String PAGE_NAVIGATE_METHOD = "Page.navigate";

	public static final String NOTIFICATION_ERROR_TYPE = "error";

	public static final String NOTIFICATION_WARNING_TYPE = "warning";

	public static final String NOTIFICATION_INFO_TYPE = "info";

	/**
	 * Selects which dashboard method name and parameter notifyFileStatus puts into its message.
	 */
	public enum DashboardNotification {
		DEPLOYMENT, ENABLEMENT, FILE_OPEN, FIND_ELEMENT; 
	}

	private LPBrowserManager() {

	}

	public static synchronized LPBrowserManager getInstance() {
		if (singleton == null) {
			singleton = new LPBrowserManager();
		}
		return singleton;
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Add/remove websocket connections and send the corresponding messages
	// to the active browser sessions
	//
	// /////////////////////////////////////////////////////////////////////////

	public void triggerHTMLEvent(LPEvent event) {
		LPEventType eventType = event.getEventType();
		Node node = event.getNode();
		String eventMsg = "";
		switch (eventType) {
		case HIGHLIGHT:
			eventMsg = this.highlightMultiElements(event);
			break;
		case DELETE:
			eventMsg = this.removeDomElement(event.getLpId());
			break;
		case VALUE_CHANGED:
			// The node's current value is sent as the replacement text of the element named by the
			// event's id.
			eventMsg = this.replaceDomElementContent(node.getNodeValue(), event.getLpId().toString());
			break;
		case PAGE_RELOAD:
			eventMsg = this.pageReload(true);
			break;
		case ADD:
			// ADD expects the node to be an Element and the event an LPNewNodeEvent; a missing
			// neighbour id becomes null here and is then left out of the edit.
			Element element = (Element) node;
			LPNewNodeEvent newNodeEvent = (LPNewNodeEvent) event;
			String beforeID = newNodeEvent.getBeforeNodeID() != null ? newNodeEvent.getBeforeNodeID().toString() : null;
			String afterID = newNodeEvent.getNextNodeID() != null ? newNodeEvent.getNextNodeID().toString() : null;
			eventMsg = this.insertDomElement(element.getTagName(), newNodeEvent.getLpId().toString(),
					newNodeEvent.getAttributes(), newNodeEvent.getParentID().toString(), beforeID, afterID);
			break;
		case ATTR_ADDED:
			if (event instanceof LPAttrEvent) {
				LPAttrEvent attrEvent = (LPAttrEvent) event;
				Attr newAttr = attrEvent.getNewAttr();
				eventMsg = this.addElementAttribute(attrEvent.getLpId().toString(), newAttr.getNodeName(),
						newAttr.getValue());
			}
			break;
		case ATTR_REMOVED:
			if (event instanceof LPAttrEvent) {
				LPAttrEvent attrEvent = (LPAttrEvent) event;
				Attr oldAttr = attrEvent.getOldAttr();
				eventMsg = this.removeElementAttribute(attrEvent.getLpId().toString(), oldAttr.getNodeName());
			}
			break;
		case ATTR_CHANGED:
			if (event instanceof LPAttrEvent) {
				LPAttrEvent attrEvent = (LPAttrEvent) event;
				Attr newAttr = attrEvent.getNewAttr();
				eventMsg = this.changeElementAttribute(attrEvent.getLpId().toString(), newAttr.getNodeName(),
						newAttr.getValue());
			}
			break;
		case TEXT_CHANGED:
			LPTextChangedEvent textEvent = (LPTextChangedEvent) event;
			// A text change without an element id produces no message.
			if (textEvent.getLpId() != null) {
				eventMsg = this.replaceElementText(textEvent.getText(), textEvent.getLpId().toString(),
						textEvent.getBeforeID(), textEvent.getAfterID());
			}
			break;
		case MOVE:
			LPMoveNodeEvent moveNodeEvent = (LPMoveNodeEvent) event;
			beforeID = moveNodeEvent.getBeforeNodeID() != null ? moveNodeEvent.getBeforeNodeID().toString() : null;
			afterID = moveNodeEvent.getNextNodeID() != null ? moveNodeEvent.getNextNodeID().toString() : null;
			eventMsg = this.moveDomElement(moveNodeEvent.getLpId().toString(), moveNodeEvent.getParentID().toString(),
					beforeID, afterID);
			break;
		default:
			break;
		}
		// Deployment and file come from the update event's file id when there is one, otherwise
		// from the element id; for HIGHLIGHT that id is the last highlighted element, set inside
		// highlightMultiElements.
		int deploymentID = -1;
		int fileID = -1;
		if (event instanceof LPUpdateEvent) {
			LPUpdateEvent updateEvent = (LPUpdateEvent) event;
			deploymentID = updateEvent.getFileId().getDeploymentID();
			fileID = updateEvent.getFileId().getFileID();
		} else {
			deploymentID = event.getLpId().getDeploymentID();
			fileID = event.getLpId().getFileID();
		}
		// store edits in the history, remember the last highlight
		if (!eventType.equals(LPEventType.HIGHLIGHT) && !eventType.equals(LPEventType.PAGE_RELOAD) && !eventMsg.equals("")) {
			LPChangeService.getInstance().appendToHistory(event.getLpId().toFileID(), eventMsg);
		} else if (eventType.equals(LPEventType.HIGHLIGHT)) {
			LPChangeService.getInstance().setLastSelection(deploymentID, eventMsg);
		}
		dispatchMsgToActiveSessions(deploymentID, fileID, eventMsg);
	}

	/**
	 * Joins one attribute selector per highlighted id into a comma-separated list and wraps it in
	 * a highlightRule expression. For example, ids 3-5-7 and 3-5-8 give two bracketed selectors
	 * separated by a single comma.
	 */
	private String highlightMultiElements(LPEvent event) {
		LPHighlightEvent highlightEvent = (LPHighlightEvent) event;
		StringBuffer ids = new StringBuffer();
		for (LPElementID next : highlightEvent.getLpIds()) {
			// In MessageFormat a doubled quote '' yields one literal quote. The id 3-5-7 becomes
			// [data-privavik='3-5-7'], with a trailing comma that is stripped below.
			ids.append(MessageFormat.format(BRACKETS_IDS, next.toString()));
			// Leaves the event's id set to the last highlighted element, which triggerHTMLEvent
			// then uses to pick the deployment and file; with no ids the event's id is left
			// unchanged.
			event.setLpId(next);
		}
		//remove last coma character
		String idsAsString = ids.toString();
		String brackets = "";
		// With no ids the list stays empty instead of calling substring with an end of -1.
		if (!idsAsString.equals("")) {
			brackets = idsAsString.substring(0, idsAsString.length() - 1);
		}
		String expression = MessageFormat.format(MULTI_HIGHLIGHT, brackets);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}

	public void handleCSSEvent(LPCSSEvent event) {
		String eventMsg = "";
		LPEventType eventType = event.getEventType();
		switch (eventType) {
		case HIGHLIGHT:
			// An empty id string means nothing to highlight, so the browser is told to hide the
			// current highlight instead.
			if (!event.getLpIds().equals("")) {
				eventMsg = this.highlightCSSElements(event.getLpIds());
			} else {
				eventMsg = this.hideHighlight(event.getLpIds());
			}
			break;
		case VALUE_CHANGED:
			eventMsg = cssChange(event.getFileSelector(), event.getCssContent(), event.getCssURL());
			// The whole message is the history entry. The third argument is its prefix ending two
			// characters before the first "url", which cuts the comma and opening quote of that
			// key. With keys in insertion order this leaves the method plus the stylesheet id,
			// e.g. up to "id":"sel".
			LPChangeService.getInstance().appendToHistory(event.getFileID(), eventMsg, eventMsg.substring(0, eventMsg.indexOf("url") - 2));
			break;
		default:
			// do nothing
			break;
		}
		// VALUE_CHANGED is recorded above, so it is excluded here. A highlight, or any other type,
		// whose message is empty overwrites the deployment's last selection, and replayHistory
		// skips an empty last selection.
		if (!eventType.equals(LPEventType.HIGHLIGHT) && !eventType.equals(LPEventType.VALUE_CHANGED) && !eventMsg.equals("")) {
			LPChangeService.getInstance().appendToHistory(event.getFileID(), eventMsg);
		} else if (!eventType.equals(LPEventType.VALUE_CHANGED)) {
			LPChangeService.getInstance().setLastSelection(event.getFileID().getDeploymentID(), eventMsg);
		}
		dispatchMsgToActiveSessions(event.getFileID().getDeploymentID(), event.getFileID().getFileID(), eventMsg);
	}

	/**
	 * No session is given, so the status goes to every linked session showing the file.
	 */
	public synchronized void updateDeployStatus(LPFileID fileID, String status) {
		notifyFileStatus(DashboardNotification.DEPLOYMENT, fileID, status, null);
	}
	
	public void notifyFileStatus(LPBrowserManager.DashboardNotification deployment, LPFileID fileID, String status,
			LPElementID object){
		notifyFileStatus(deployment, fileID, status, object, null);
	}
	
	// /////////////////////////////////////////////
	// EVENT BUILD
	// ////////////////////////////////////////////
	private String highlightCSSElements(String dataBracketsIds) {
		String expression = MessageFormat.format(HIGHLIGHTCSS, dataBracketsIds);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}

	/**
	 * The argument is not used; every call yields the same hide expression, differing only in its
	 * command id.
	 */
	public String hideHighlight(String dataBracketsId) {
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, HIDE_HIGHLIGHT);
	}

	private String removeDomElement(LPElementID tagId) {
		// MessageFormat inserts the JSON object's text at the placeholder, so the id 3-5-7 gives
		// applyDOMEdits([{"type":"elementDelete","tagID":"3-5-7"}]).
		JsonObject edit = Json.createObjectBuilder().add("type", "elementDelete").add("tagID", tagId.toString()).build();
		String expression = MessageFormat.format(DOM_EDITS, edit);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}
	
	private String replaceDomElementContent(String content, String parentId) {
		JsonObject edit = Json.createObjectBuilder().add("type", "textReplace").add("content", content).add("parentID", parentId).build();
		String expression = MessageFormat.format(DOM_EDITS, edit);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}

	private String replaceElementText(String content, String parentId, LPElementID beforeID, LPElementID afterID) {
		JsonObjectBuilder builder = Json.createObjectBuilder().add("type", "textReplace").add("content", content != null ? content : "")
				.add("parentID", parentId);
		if (afterID != null) {
			builder.add("beforeID", afterID.toString());
		}
		if (beforeID != null) {
			builder.add("afterID", beforeID.toString());
		}
		JsonObject edit = builder.build();
		String expression = MessageFormat.format(DOM_EDITS, edit);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}

	/**
	 * The new neighbours are optional: the next sibling goes under beforeID and the previous one
	 * under afterID, and each is left out when null.
	 */
	private String moveDomElement(String tagId, String parentID, String beforeNodeID, String nextNodeID) {
		JsonObjectBuilder editBuilder = Json.createObjectBuilder();
		editBuilder.add("type", "elementMove").add("tagID", tagId).add("parentID", parentID);
		if (nextNodeID != null) {
			editBuilder.add("beforeID", nextNodeID);
		}
		if (beforeNodeID != null) {
			editBuilder.add("afterID", beforeNodeID);
		}
		JsonObject edit = editBuilder.build();
		String expression = MessageFormat.format(DOM_EDITS, edit);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}

	/**
	 * Same edit shape as a move, plus the tag name and an attributes object built from the map; an
	 * empty map gives an empty object.
	 */
	private String insertDomElement(String tag, String tagId, Map<String, String> attributes, String parentID, String beforeNodeID,
			String nextNodeID) {
		JsonObjectBuilder editBuilder = Json.createObjectBuilder();

		editBuilder.add("type", "elementInsert").add("tag", tag).add("tagID", tagId).add("parentID", parentID);
		JsonObjectBuilder attrBuilder = Json.createObjectBuilder();
		for (Map.Entry<String, String> nextEntry : attributes.entrySet()) {
			attrBuilder.add(nextEntry.getKey(), nextEntry.getValue());
		}
		JsonObject jsonAttributes = attrBuilder.build();
		editBuilder.add("attributes", jsonAttributes);
		if (nextNodeID != null) {
			editBuilder.add("beforeID", nextNodeID);
		}
		if (beforeNodeID != null) {
			editBuilder.add("afterID", beforeNodeID);
		}
		JsonObject edit = editBuilder.build();

		String expression = MessageFormat.format(DOM_EDITS, edit);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}

	private String addElementAttribute(String elementId, String attributeName, String attributeValue) {
		JsonObject edit = Json.createObjectBuilder().add("type", "attrAdd").add("tagID", elementId).add("attribute", attributeName)
				.add("value", attributeValue).build();

		String expression = MessageFormat.format(DOM_EDITS, edit);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}

	private String changeElementAttribute(String elementId, String attributeName, String attributeValue) {
		JsonObject edit = Json.createObjectBuilder().add("type", "attrChange").add("tagID", elementId).add("attribute", attributeName)
				.add("value", attributeValue).build();

		String expression = MessageFormat.format(DOM_EDITS, edit);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}

	private String removeElementAttribute(String elementId, String attributeName) {
		JsonObject edit = Json.createObjectBuilder().add("type", "attrDelete").add("tagID", elementId).add("attribute", attributeName).build();
		String expression = MessageFormat.format(DOM_EDITS, edit);
		return this.buildEventMsg(RUNTIME_EVALUATE_METHOD, expression);
	}

	private String cssChange(String fileSelector, String text, String url) {
		return this.buildCSSEventMsg(CSS_METHOD, fileSelector, text, url);
	}

	/**
	 * Unlike the DOM edits, the reload parameters travel as a JSON string in the expression field,
	 * e.g. {"ignoreCache":true}.
	 */
	private String pageReload(boolean ignoreCache) {
		String expression = Json.createObjectBuilder().add("ignoreCache", ignoreCache).build().toString();
		return this.buildEventMsg(PAGE_RELOAD_METHOD, expression);
	}
	
	/**
	 * Builds a navigate command, with the url object carried as a string in the same way as the
	 * reload parameters.
	 */
	private String pageNavigate(String url) {
		String expression = Json.createObjectBuilder().add("url", url).build().toString();
		return this.buildEventMsg(PAGE_NAVIGATE_METHOD, expression);
	}
	
	// /////////////////////////////////////////////
	// SUPPORT AND UTILS
	// ////////////////////////////////////////////
	private String buildEventMsg(String method, String expression) {
		// Produces {"method":...,"params":{"expression":...},"id":n}, drawing a fresh id on every
		// call.
		JsonObject action = Json.createObjectBuilder().add("method", method)
				.add("params", Json.createObjectBuilder().add("expression", expression)).add("id", commandId.getAndIncrement()).build();
		return action.toString();
	}

	/**
	 * Sends the message to each session linked to the deployment whose file id set contains
	 * fileId. The quick empty check runs without the lock and matching runs under the instance
	 * lock. Sending happens after the lock is released, so a slow socket does not block linking,
	 * unlinking or other dispatches.
	 */
	public void dispatchMsgToActiveSessions(Integer deploymentId, int fileId, String action) {
		if (this.browserSessions == null || this.browserSessions.isEmpty()) {
			return;
		}
		
		List<LPWebBrowserSession> matchedBrowserSessions = new ArrayList<>();
		synchronized (this) {
			Set<Session> webSocketSessions = getWebSocketsSession(deploymentId);
			if(webSocketSessions==null||webSocketSessions.isEmpty()){
				return;
			}
			for (Session webSocket : webSocketSessions) {
				if(this.browserSessions.containsKey(webSocket)){
					LPWebBrowserSession matchedBrowserSession = this.browserSessions.get(webSocket);
					if (matchedBrowserSession.getFileIds().contains(fileId)) {
						matchedBrowserSessions.add(matchedBrowserSession);
					} 
				}	else {
					// A socket still linked to a deployment but no longer registered is logged and
					// skipped.
					Activator.getDefault().log("No session associate to given socket");	
				}
			}
		}
		for (LPWebBrowserSession matchedBrowserSession : matchedBrowserSessions) {
			matchedBrowserSession.send(action);
		}

	}

	/**
	 * The CSS command carries the stylesheet id, url and full new text as params rather than as an
	 * evaluated expression.
	 */
	private String buildCSSEventMsg(String method, String cssSelector, String text, String url) {
		JsonObject action = null;

		action = Json.createObjectBuilder().add("method", method)
				.add("params", Json.createObjectBuilder().add("id", cssSelector).add("url", url).add("text", text))
				.add("id", commandId.getAndIncrement()).build();
		return action.toString();
	}

	/**
	 * The socket receives no dispatched messages until linkDeploymentToSocket ties it to a
	 * deployment, because dispatch finds sockets by deployment.
	 */
	public synchronized void addSocketConnection(String url, Session websocketSession) {
		Activator.trace(new StringBuilder("Adding session for url:").append(url).append(" from:")
				.append(websocketSession.getRequestURI()).toString());

		LPWebBrowserSession session = new LPWebBrowserSession(url, websocketSession);
		this.browserSessions.put(websocketSession, session);
		LPMetricsProvider.connectionAdded();
	}

	/**
	 * Sends the deployment's stored history between two replay-status messages with id -1, the
	 * first enabling and the second disabling, and then sends the last selection if it is set. The
	 * socket must be registered, since each send looks its wrapper up in browserSessions.
	 */
	public void replayHistory(Session websocketSession, Integer deploymentId) {
		List<LPChangeService.HistoryEvent> history = LPChangeService.getInstance().getHistory(deploymentId);
		if(!history.isEmpty()) {
			this.browserSessions.get(websocketSession).send("{\"method\": \"Page.setReplayingChangesStatus\", \"params\": { \"enable\": true }, \"id\": -1 }");
			for (LPChangeService.HistoryEvent event: history) {
				this.browserSessions.get(websocketSession).send(event.message);
			}
			this.browserSessions.get(websocketSession).send("{\"method\": \"Page.setReplayingChangesStatus\", \"params\": { \"enable\": false }, \"id\": -1 }");
		}
		String lastSel = LPChangeService.getInstance().getLastSelection(deploymentId);
		if (lastSel != null && !lastSel.equals("")) {
			this.browserSessions.get(websocketSession).send(lastSel);
		}
	}

	/**
	 * Unlinking runs even for a socket that was never registered, so the deployment maps are
	 * cleaned either way.
	 */
	public synchronized void removeSocketConnection(Session socket) {
		if (this.browserSessions.containsKey(socket)) {
			Activator.trace(new StringBuilder("Removing session for url:").append(this.browserSessions.get(socket).getUrl()).toString());
			this.browserSessions.remove(socket);
		}
		unlinkWebSocketSession(socket);
	}

	/**
	 * The socket must already be registered by addSocketConnection, because its file ids are added
	 * to the registered wrapper. Map updates happen under the lock and history replay happens
	 * after it. Both map entries are created on first use and reused when the same socket links
	 * more deployments.
	 */
	public void linkDeploymentToSocket(Session session,Integer deploymentId, int []fileIDs) {
		synchronized (this) {
			linkFileIdToSession(session, fileIDs);
			if(deployment2WebSocketSessions.containsKey(deploymentId)){
				deployment2WebSocketSessions.get(deploymentId).add(session);
			}else{
				Set<Session> sessionSet = new HashSet<>();
				sessionSet.add(session);
				deployment2WebSocketSessions.put(deploymentId, sessionSet);
			}
			if(webSocketSession2Deployment.containsKey(session)){
				webSocketSession2Deployment.get(session).add(deploymentId);
			}else{
				Set<Integer> intSet = new HashSet<>();
				intSet.add(deploymentId);
				webSocketSession2Deployment.put(session, intSet);
			}
		}
		// With file ids, replay depends on the license check for the first file only; with none,
		// the history is always replayed.
		if (fileIDs.length > 0 ) {
			if (LPChangeService.getInstance().checkLicense(new LPFileID(deploymentId.intValue(), fileIDs[0]))) {
				replayHistory(session, deploymentId);
			}
		} else {
			replayHistory(session, deploymentId);
		}
	}

	private void linkFileIdToSession(Session webSocketSession, int []fileIDs) {
		for(int i = 0; i< fileIDs.length; i++){
				browserSessions.get(webSocketSession).getFileIds().add(fileIDs[i]) ; 
		}
	}
	/**
	 * Returns the live set rather than a copy, or null when no socket is linked, so callers that
	 * iterate it either hold a lock or copy it.
	 */
	public Set<Session> getWebSocketsSession(Integer deploymentId){
		return deployment2WebSocketSessions.get(deploymentId);
	}
	
	/**
	 * Walks only the deployments recorded for this socket, removing the socket from each of their
	 * sets, and then drops the reverse entry.
	 */
	public synchronized void unlinkWebSocketSession(Session webSocketSession){
		if(webSocketSession2Deployment.containsKey(webSocketSession)){
			Set<Integer> deploymentIdSet = webSocketSession2Deployment.get(webSocketSession);
			Iterator<Integer> it = deploymentIdSet.iterator();
			while(it.hasNext()){
				Integer depId = it.next();
				Set<Session> sockets = deployment2WebSocketSessions.get(depId);
				sockets.remove(webSocketSession);
				// Dropping an empty set turns a deployment without sockets into a missing key,
				// which dispatch treats as having no listeners.
				if(sockets.isEmpty()){
					deployment2WebSocketSessions.remove(depId);
				}
			}
			webSocketSession2Deployment.remove(webSocketSession);
		}else{
			Activator.trace(new StringBuilder("trying to unlink Socket not present ").append(webSocketSession).toString());
		}
	}

	/**
	 * Builds a notification with type, title, message and an optional action list; unlike the
	 * other messages it carries no command id. When saveToHistory is set the notification is also
	 * stored, so browsers that connect later receive it on replay.
	 */
	public void notifyCorruptModel(LPFileID fileID, String type, String title, String message, Map<String, String> actions,
			boolean saveToHistory) {
		JsonObject eventMsg = null;
		JsonObjectBuilder paramsBuilder = Json.createObjectBuilder().add("type", type).add("title", title).add("message", message);
		if (actions != null && !actions.isEmpty()) {
			JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
			// Each map entry becomes an object with the key as label and the value as action, in
			// the map's iteration order.
			for (Map.Entry<String, String> nextEntry : actions.entrySet()) {
				JsonObjectBuilder action = Json.createObjectBuilder();
				action.add("label", nextEntry.getKey());
				action.add("action", nextEntry.getValue());
				arrayBuilder.add(action);
			}
			paramsBuilder.add("actions", arrayBuilder);
		}
		JsonObjectBuilder builder = Json.createObjectBuilder().add("method", PAGE_NOTIFICATION_METHOD).add("params", paramsBuilder);
		eventMsg = builder.build();
		if (saveToHistory) {
			LPChangeService.getInstance().appendToHistory(fileID, eventMsg.toString());
		}
		this.dispatchMsgToActiveSessions(fileID.getDeploymentID(), fileID.getFileID(), eventMsg.toString());
	}
	
	/**
	 * If lpFileID is null, elementID must be given and supplies the deployment and file. For the
	 * three boolean kinds, a status of "true" in any letter case counts as true; for DEPLOYMENT
	 * the status string is sent unchanged. FIND_ELEMENT reuses the FILE_OPEN method name and adds
	 * the element id.
	 */
	public void notifyFileStatus(DashboardNotification notificationType, LPFileID lpFileID, String status,
			LPElementID elementID, Session session) {
		JsonObject eventMsg = null;
		if (lpFileID == null) {
			lpFileID = new LPFileID(elementID.getDeploymentID(), elementID.getFileID());
		}
		JsonObjectBuilder paramsBuilder = Json.createObjectBuilder().add("fileId", lpFileID.toString());
		String method = "";
		if (notificationType.compareTo(DashboardNotification.DEPLOYMENT) == 0) {
			method = "LP.updateDeploymentStateForFile";
			paramsBuilder.add("status", status);
		} else if (notificationType.compareTo(DashboardNotification.ENABLEMENT) == 0) {
			method = "LP.updateLivePreviewEnablementForFile";
			paramsBuilder.add("enabled", "true".equalsIgnoreCase(status));
		}  else if (notificationType.compareTo(DashboardNotification.FILE_OPEN) == 0) {
			method = "CL.fileOpened";
			paramsBuilder.add("success", "true".equalsIgnoreCase(status));
		} else if (notificationType.compareTo(DashboardNotification.FIND_ELEMENT) == 0) {
			method = "CL.fileOpened";
			paramsBuilder.add("success", "true".equalsIgnoreCase(status)).add("elementId", elementID.toString());
		} 
		eventMsg = Json.createObjectBuilder().add("method", method).add("params", paramsBuilder).add("id", commandId.getAndIncrement()).build();
		
		// Without a session the message goes to all matching sessions of the deployment. With one,
		// it goes only to that socket, and nothing is sent if the socket is not registered.
		if (session == null) {
			this.dispatchMsgToActiveSessions(lpFileID.getDeploymentID(), lpFileID.getFileID(), eventMsg.toString());
		} else if (this.browserSessions.containsKey(session)) {
			this.browserSessions.get(session).send(eventMsg.toString());
		}
	}
	
	public boolean hasActiveSessions() {
		if ((this.browserSessions == null || this.browserSessions.isEmpty())) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Sends a popup to the file's sessions. Its explanatory text is set only for LicenseExpired
	 * and depends on the current coexistence product, and its command id sits inside params.
	 * licenseURL comes from getProductPurchaseLink.
	 */
	public void displayLicensePopUp(LPFileID lpFileID, PopUpType popUpType) {
		JsonObject eventMsg = null;
		JsonObjectBuilder paramsBuilder = Json.createObjectBuilder().add("type", "popup").add("title", "CodeLive Inactive");
		if (popUpType == PopUpType.LicenseExpired) {
			if (PrivavikCoexistenceProduct.getCurrentProduct() == PrivavikCoexistenceProduct.NO_COEXISTENCE) {
				paramsBuilder.add("message", "Your license has expired. You will no longer receive automatic updates to this webpage.  To get rid of this message, you can Renew your license or disable CodeLive on the Server.");
			} else {
				paramsBuilder.add("message", "CodeLive requires a Professional or higher subscription. You will not receive automatic updates to this webpage. To get rid of this message, please upgrade to a Professsional subscription or disable CodeLive on this server.");
			}
		}
		JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
		JsonObjectBuilder action = Json.createObjectBuilder();
		action.add("label", "See More");
		action.add("action", "Page.triggerShowLicenseExpiredDialog");
		arrayBuilder.add(action);
		paramsBuilder.add("actions", arrayBuilder);
		paramsBuilder.add("id", commandId.getAndIncrement());
		paramsBuilder.add("licenseURL", getProductPurchaseLink());
		JsonObjectBuilder builder = Json.createObjectBuilder().add("method", PAGE_POPUP_METHOD).add("params", paramsBuilder);
		eventMsg = builder.build();
		this.dispatchMsgToActiveSessions(lpFileID.getDeploymentID(), lpFileID.getFileID(), eventMsg.toString());
	}

	/**
	 * Copies the deployment's socket set before closing, so the loop does not iterate a set that
	 * other code may change meanwhile; a close error is printed and the loop moves on to the next
	 * socket.
	 */
	public void disconnectBrowsersFor(int deploymentID) {
		Set<Session> sockets = null;
		if (this.browserSessions != null) {
			synchronized (this.browserSessions) {
				if (!this.browserSessions.isEmpty()) {
					sockets = getWebSocketsSession(deploymentID);
				}
				if (sockets != null) {
					sockets = new HashSet<>(sockets);
				}
			}
		}
		if (sockets != null && !sockets.isEmpty()) {
			for (Session socket : sockets) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Empties all three maps together, so none keeps entries that the others lack.
	 */
	public synchronized void clearSessions(){
		synchronized (this.browserSessions) {
			deployment2WebSocketSessions.clear();
			webSocketSession2Deployment.clear();
			browserSessions.clear();
		}
	}
	
	/**
	 * With no licensee or no code the buy URL is used; otherwise both are passed as subId and
	 * subCode data to the renew URL.
	 */
	private String getProductPurchaseLink(){
		String licensee = LicenseUtil.getCurrentLicensee();
        String licenseCode = LicenseUtil.getCurrentLicenseCode();
        String url;
        if (PlatformUtil.isNullOrEmpty(licensee) || PlatformUtil.isNullOrEmpty(licenseCode)) {
            url = LicenseURLs.getBuyURL();
        } else {
            String data = new StringBuilder("subId=").append(licensee).append("&subCode=").append(licenseCode).toString();
            url = LicenseURLs.getRenewURL(data);
        }
        return url;
	}

}
