/*
 * Wraps the three call hierarchy requests to a language server and turns each reply into tree
 * elements. Every request blocks the calling thread for up to thirty seconds. Any failure or
 * timeout is logged and, like a null or empty reply, produces the shared empty array. Incoming and
 * outgoing replies also carry call-site ranges, which become call locations labelled with the
 * called method's short name.
 */
package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import org.eclipse.lsp4e.LanguageServerPlugin;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import com.privavik.eclipse.lsp4j.services.LanguageServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class LSCallHierarchyElementHandler {

	/**
	 * The shared zero-length result is returned for every empty or failed reply; a zero-length
	 * array has no slots that could be changed.
	 */
	private static final LSCallHierarchyElement[] EMPTY_ELEMENTS = new LSCallHierarchyElement[0];

	private static final int DEFAULT_TIMEOUT = 30;

	private final LanguageServer languageServer;

	public LSCallHierarchyElementHandler(LanguageServer languageServer) {
		super();
		this.languageServer = languageServer;
	}

	LSCallHierarchyElement[] prepareCallHierarchy(CallHierarchyPrepareParams params) {
		final CompletableFuture<List<CallHierarchyItem>> future = languageServer.getTextDocumentService().prepareCallHierarchy(params);
		List<CallHierarchyItem> items = null;
		try {
			items = future.get(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		} catch (Exception e) {
			LanguageServerPlugin.logError(e);
		}
		if (items == null || items.isEmpty()) {
			return EMPTY_ELEMENTS;
		}

		LSCallHierarchyElement[] elements = new LSCallHierarchyElement[items.size()];
		for (int i = 0; i < items.size(); i++) {
			// Roots carry null locations because a prepare reply has no call sites.
			elements[i] = new LSCallHierarchyElement(items.get(i), null);
		}
		return elements;
	}


	LSCallHierarchyElement[] getIncomingCalls(CallHierarchyIncomingCallsParams params) {
		final CompletableFuture<List<CallHierarchyIncomingCall>> future = languageServer.getTextDocumentService().callHierarchyIncomingCalls(params);
		List<CallHierarchyIncomingCall> items = null;
		try {
			items = future.get(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		} catch (Exception e) {
			LanguageServerPlugin.logError(e);
		}
		if (items == null || items.isEmpty()) {
			return EMPTY_ELEMENTS;
		}

		// For incoming calls the called method is the queried item, so one short name serves every
		// location, and each range is a call site inside the caller, item.getFrom().
		String callName = getCallName(params.getItem());
		LSCallHierarchyElement[] elements = new LSCallHierarchyElement[items.size()];
		for (int i = 0; i < items.size(); i++) {
			CallHierarchyIncomingCall item = items.get(i);
			List<LSCallLocation> callLocations = new ArrayList<>();
			if(item.getFromRanges() != null) {
				item.getFromRanges().forEach((r) -> callLocations.add(new LSCallLocation(item.getFrom(), r, callName)));
			}
			elements[i] = new LSCallHierarchyElement(item.getFrom(), callLocations);
		}
		return elements;
	}

	LSCallHierarchyElement[] getOutgoingCalls(CallHierarchyOutgoingCallsParams params) {
		final CompletableFuture<List<CallHierarchyOutgoingCall>> future = languageServer.getTextDocumentService().callHierarchyOutgoingCalls(params);
		List<CallHierarchyOutgoingCall> items = null;
		try {
			items = future.get(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
		} catch (Exception e) {
			LanguageServerPlugin.logError(e);
		}
		if (items == null || items.isEmpty()) {
			return EMPTY_ELEMENTS;
		}

		LSCallHierarchyElement[] elements = new LSCallHierarchyElement[items.size()];
		for (int i = 0; i < items.size(); i++) {
			CallHierarchyOutgoingCall item = items.get(i);
			List<LSCallLocation> callLocations = new ArrayList<>();
			if(item.getFromRanges() != null) {
				// For outgoing calls the ranges lie inside the queried item, so each location
				// points at params.getItem() and is named after the callee, item.getTo().
				item.getFromRanges().forEach((r) -> callLocations.add(new LSCallLocation(params.getItem(), r, getCallName(item.getTo()))));
			}
			elements[i] = new LSCallHierarchyElement(item.getTo(), callLocations);
		}
		return elements;
	}

	/**
	 * Cuts the name at its first '(' so that a name such as foo(int, String) becomes foo. A name
	 * without a parenthesis is returned whole.
	 */
	private String getCallName(CallHierarchyItem item) {
		final String itemName = item.getName();
		int idx = itemName.indexOf('(');
		if (idx != -1) {
			return itemName.substring(0, idx);
		}
		return itemName;
	}
}
