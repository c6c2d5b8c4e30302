/*
 * Lets an edit be routed to a delegate in either of two editing stacks. One overload takes the
 * Eclipse editing service with its editor handle, revision manager and presence service; the other
 * takes the Cl counterparts. Both carry the document URI, the deltas to apply, the revision and
 * checksum they are based on, and a future for the change result. An implementation must supply
 * both overloads.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeDelta;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChecksum;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceServiceClient;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler;
import com.privavik.eclipse.codetogether.idetoide.services.ClRevisionManager;
import com.privavik.eclipse.codetogether.utils.RevisionManager;

import java.util.concurrent.CompletableFuture;

public interface IEditDelegate {

	void edit(String uri, EclipseEditingService eclipseEditingService, EclipseEditingService.EditorHandle editor,
			TextDocumentContentChangeDelta[] deltas, RevisionId revision, TextDocumentContentChecksum checksum,
			CompletableFuture<TextDocumentContentChangeResult> result, RevisionManager revisionManager,
			IPresenceService rootPresenceService);

	void edit(String uri, ClEditingEventsHandler eclipseEditingService, ClEditingEventsHandler.EditorHandle editor,
			TextDocumentContentChangeDelta[] deltas, RevisionId revision, TextDocumentContentChecksum checksum,
			CompletableFuture<TextDocumentContentChangeResult> result, ClRevisionManager revisionManager,
			IClPresenceServiceClient rootPresenceService);

}
